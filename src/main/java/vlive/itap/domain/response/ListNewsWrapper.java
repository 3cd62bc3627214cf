package vlive.itap.domain.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of news posts; an empty page ends the list.
 */
public class ListNewsWrapper {
    @SerializedName("posts")
    private List<PostInfo> posts;
    /**
     * Paging does not stop on this count. A missing value reads as 0.
     */
    @SerializedName("totalSize")
    private int totalSize;

    public List<PostInfo> getPosts() {
        return posts;
    }

    public int getTotalSize() {
        return totalSize;
    }
}
