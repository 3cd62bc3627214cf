/*
 * GETs one news post, appending its id to the posts path and sending the body and VGameSDK's
 * access token, as read when callApi runs.
 */
package vlive.itap.domain.repository;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;

import vlive.itap.VGameSDK;
import vlive.itap.domain.api.GameRestfulApi;

public class DetailNewsRepository extends ApiRepository {
    String postId;

    public DetailNewsRepository(HashMap<String, Object> body, String postId) {
        super(body);
        this.postId = postId;
    }

    @Override
    public Call<ResponseBody> callApi() {
        // For example, postId 42 gives sdk-api/news/posts/42, while a null postId gives the
        // literal segment null.
        return GameRestfulApi.getInstance().callGetUrl(String.format("%s/%s", "sdk-api/news/posts",postId), body, VGameSDK.getInstance().getAccessToken());
    }
}
