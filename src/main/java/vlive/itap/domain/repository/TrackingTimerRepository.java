/*
 * POSTs the body to the auth/af-tracking path through GameRestfulApi, with VGameSDK's access token
 * read again each time callApi runs.
 */
package vlive.itap.domain.repository;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;

import vlive.itap.VGameSDK;
import vlive.itap.domain.api.GameRestfulApi;

public class TrackingTimerRepository extends ApiRepository {
    public TrackingTimerRepository(HashMap<String, Object> body) {
        super(body);
    }

    @Override
    public Call<ResponseBody> callApi() {
        return GameRestfulApi.getInstance().callPostUrl("sdk-api/auth/af-tracking", body, VGameSDK.getInstance().getAccessToken());
    }
}
