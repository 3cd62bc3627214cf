/*
 * GETs the sdk-api/service/hotlink path through GameRestfulApi's singleton, passing the body and
 * null as the third argument.
 */
package vlive.itap.domain.repository;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;

import vlive.itap.domain.api.GameRestfulApi;

public class AppConfRepository extends ApiRepository {
    public AppConfRepository(HashMap<String, Object> body) {
        super(body);
    }

    @Override
    public Call<ResponseBody> callApi() {
        return GameRestfulApi.getInstance().callGetUrl("sdk-api/service/hotlink", body, null);
    }
}
