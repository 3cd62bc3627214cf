/*
 * Read-only holder that Gson fills from a news post's JSON by the serialized names; fields stay
 * null when the reply lacks them.
 */
package vlive.itap.domain.response;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A news post with its HTML content.
 */
public class DetailPostWrapper {
    @SerializedName("title")
    private String title;
    @SerializedName("thumbUrl")
    private String thumbUrl;
    /**
     * Parsed by the converter's Gson date handling, so the text must match its format.
     */
    @SerializedName("publishedAt")
    private Date publishedAt;
    @SerializedName("content")
    private String content;

    public String getTitle() {
        return title;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public Date getPublishedAt() {
        return publishedAt;
    }

    public String getContent() {
        return content;
    }
}
