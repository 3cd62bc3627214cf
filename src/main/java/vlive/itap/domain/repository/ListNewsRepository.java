/*
 * GETs the news post list from GameRestfulApi, passing the body and the access token that VGameSDK
 * holds at the moment callApi runs.
 */
package vlive.itap.domain.repository;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;

import vlive.itap.VGameSDK;
import vlive.itap.domain.api.GameRestfulApi;

public class ListNewsRepository extends ApiRepository {
    public ListNewsRepository(HashMap<String, Object> body) {
        super(body);
    }

    @Override
    public Call<ResponseBody> callApi() {
        return GameRestfulApi.getInstance().callGetUrl("sdk-api/news/posts", body, VGameSDK.getInstance().getAccessToken());
    }
}
