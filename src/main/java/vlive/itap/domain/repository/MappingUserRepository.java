/*
 * POSTs the body to the service-account-character/on-selected path through GameRestfulApi, passing
 * as the third argument the access token that VGameSDK holds when callApi runs.
 */
package vlive.itap.domain.repository;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;

import vlive.itap.VGameSDK;
import vlive.itap.domain.api.GameRestfulApi;

public class MappingUserRepository extends ApiRepository {

    public MappingUserRepository(HashMap<String, Object> body) {
        super(body);
    }

    @Override
    public Call<ResponseBody> callApi() {
        return GameRestfulApi.getInstance().callPostUrl("sdk-api/service-account-character/on-selected", body, VGameSDK.getInstance().getAccessToken());
    }
}
