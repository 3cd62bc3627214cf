/*
 * Carries a maintenance flag with its message, three login-enable flags and a topic list, all read
 * by Gson from the keys in the SerializedName annotations. It extends DataWrapper, and every
 * member is a plain getter or setter. Because the flags are primitive booleans, any flag missing
 * from the JSON reads as false rather than null.
 */
package vlive.itap.domain.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MaitainCheckerWrapper extends DataWrapper {
    /**
     * Gson maps the isMaintained key here; a missing key gives false, so the app is treated as not
     * in maintenance.
     */
    @SerializedName("isMaintained")
    private boolean isMaintained;
    @SerializedName("messageMaintain")
    private String messageMaintain;

    @SerializedName("enableGoogleLogin")
    private boolean enableGoogleLogin;
    @SerializedName("enableFacebookLogin")
    private boolean enableFacebookLogin;
    @SerializedName("enableAppleLogin")
    private boolean enableAppleLogin;

    /**
     * The list is a raw ArrayList, so Gson fills it with whatever JSON types appear and each
     * element must be cast by the caller.
     */
    @SerializedName("fcmTopics")
    private ArrayList fcmTopics;

    public boolean isMaintained() {
        return isMaintained;
    }

    public void setMaintained(boolean maintained) {
        isMaintained = maintained;
    }

    public String getMessageMaintain() {
        return messageMaintain;
    }

    public void setMessageMaintain(String messageMaintain) {
        this.messageMaintain = messageMaintain;
    }

    public boolean isEnableGoogleLogin() {
        return enableGoogleLogin;
    }

    public void setEnableGoogleLogin(boolean enableGoogleLogin) {
        this.enableGoogleLogin = enableGoogleLogin;
    }

    public boolean isEnableFacebookLogin() {
        return enableFacebookLogin;
    }

    public void setEnableFacebookLogin(boolean enableFacebookLogin) {
        this.enableFacebookLogin = enableFacebookLogin;
    }

    public boolean isEnableAppleLogin() {
        return enableAppleLogin;
    }

    public void setEnableAppleLogin(boolean enableAppleLogin) {
        this.enableAppleLogin = enableAppleLogin;
    }

    public ArrayList getFcmTopics() {
        return fcmTopics;
    }

    public void setFcmTopics(ArrayList fcmTopics) {
        this.fcmTopics = fcmTopics;
    }
}
