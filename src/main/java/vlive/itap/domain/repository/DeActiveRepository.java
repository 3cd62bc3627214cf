/*
 * POSTs the body to the users/update/deactive path through IdRestfulApi's singleton, with null as
 * the third argument, and is run by ApiRepository.execute.
 */
package vlive.itap.domain.repository;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;

import vlive.itap.domain.api.IdRestfulApi;

public class DeActiveRepository extends ApiRepository {
    public DeActiveRepository(HashMap<String, Object> body) {
        super(body);
    }

    @Override
    public Call<ResponseBody> callApi() {
        return IdRestfulApi.getInstance().callPostUrl("api-core/v1/authen-service/users/update/deactive", body, null);
    }
}
