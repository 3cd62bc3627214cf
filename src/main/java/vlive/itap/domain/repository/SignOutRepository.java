/*
 * POSTs the body to the logout path through IdRestfulApi's singleton, with null as the third
 * argument, and is run by ApiRepository.execute.
 */
package vlive.itap.domain.repository;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;

import vlive.itap.domain.api.IdRestfulApi;

public class SignOutRepository extends ApiRepository {

    public SignOutRepository(HashMap<String, Object> body) {
        super(body);
    }


    @Override
    public Call<ResponseBody> callApi() {
        return IdRestfulApi.getInstance().callPostUrl("api-core/v1/authen-service/logout", body, null);
    }
}
