package vlive.itap.domain.response;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * One news post in the list. A post without a title marks the end of the list.
 */
public class PostInfo {
    /**
     * The JSON "id" maps to newsId. A missing id reads as 0.
     */
    @SerializedName("id")
    private long newsId;
    /**
     * A null title marks the end of the list.
     */
    @SerializedName("title")
    private String title;
    @SerializedName("categoryName")
    private String categoryName;
    /**
     * An unparseable date fails parsing of the whole page.
     */
    @SerializedName("createdAt")
    private Date createdAt;
    @SerializedName("thumbUrl")
    private String thumbUrl;

    public long getNewsId() {
        return newsId;
    }

    public String getTitle() {
        return title;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }
}
