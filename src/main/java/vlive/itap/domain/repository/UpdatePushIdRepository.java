/*
 * POSTs the body to the auth/add-push-id path through GameRestfulApi, with VGameSDK's access token
 * read again each time callApi runs.
 */
package vlive.itap.domain.repository;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;

import vlive.itap.VGameSDK;
import vlive.itap.domain.api.GameRestfulApi;

public class UpdatePushIdRepository extends ApiRepository {
    public UpdatePushIdRepository(HashMap<String, Object> body) {
        super(body);
    }

    @Override
    public Call<ResponseBody> callApi() {
        return GameRestfulApi.getInstance().callPostUrl("sdk-api/auth/add-push-id", body, VGameSDK.getInstance().getAccessToken());
    }
}
