/*
 * Holds five string settings that Gson fills from the JSON keys named in the SerializedName
 * annotations, and extends DataWrapper like the other response wrappers. Each field has a plain
 * getter and setter with no checks or conversion. The class has only the implicit no-argument
 * constructor, so a key absent from the JSON leaves its field null and callers must handle that.
 */
package vlive.itap.domain.response;

import com.google.gson.annotations.SerializedName;

public class AppConfWrapper extends DataWrapper {
    /**
     * The JSON key and the Java field share one name here, so renaming the field alone does not
     * change the wire name.
     */
    @SerializedName("hotLinkHomepage")
    private String hotLinkHomepage;

    @SerializedName("hotLinkFanpage")
    private String hotLinkFanpage;
    @SerializedName("hotLinkGroup")
    private String hotLinkGroup;
    @SerializedName("hotLinkChat")
    private String hotLinkChat;
    @SerializedName("hotline")
    private String hotline;


    public String getHotLinkHomepage() {
        return hotLinkHomepage;
    }

    public void setHotLinkHomepage(String hotLinkHomepage) {
        this.hotLinkHomepage = hotLinkHomepage;
    }

    public String getHotLinkFanpage() {
        return hotLinkFanpage;
    }

    public void setHotLinkFanpage(String hotLinkFanpage) {
        this.hotLinkFanpage = hotLinkFanpage;
    }

    public String getHotLinkGroup() {
        return hotLinkGroup;
    }

    public void setHotLinkGroup(String hotLinkGroup) {
        this.hotLinkGroup = hotLinkGroup;
    }

    public String getHotLinkChat() {
        return hotLinkChat;
    }

    public void setHotLinkChat(String hotLinkChat) {
        this.hotLinkChat = hotLinkChat;
    }

    public String getHotline() {
        return hotline;
    }

    public void setHotline(String hotline) {
        this.hotline = hotline;
    }
}
