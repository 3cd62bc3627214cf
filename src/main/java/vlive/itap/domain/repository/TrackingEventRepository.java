/*
 * GETs the auth/retention-day path from GameRestfulApi with the body and VGameSDK's access token,
 * which is read again each time callApi runs.
 */
package vlive.itap.domain.repository;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;

import vlive.itap.VGameSDK;
import vlive.itap.domain.api.GameRestfulApi;

public class TrackingEventRepository extends ApiRepository {

    public TrackingEventRepository(HashMap<String, Object> body) {
        super(body);
    }

    @Override
    public Call<ResponseBody> callApi() {
        return GameRestfulApi.getInstance().callGetUrl("sdk-api/auth/retention-day", body, VGameSDK.getInstance().getAccessToken());
    }
}
