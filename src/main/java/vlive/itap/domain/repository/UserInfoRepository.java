/*
 * Binds the get-info endpoint to ApiRepository: callApi posts the constructor's body map to that
 * path through the shared IdRestfulApi instance, with null as the third argument.
 */
package vlive.itap.domain.repository;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;

import vlive.itap.domain.api.IdRestfulApi;

public class UserInfoRepository extends ApiRepository{
  public UserInfoRepository(HashMap<String, Object> body) {
    super(body);
  }

  @Override
  public Call<ResponseBody> callApi() {
    return IdRestfulApi.getInstance().callPostUrl("api-core/v1/authen-service/users/get/info",  body,  null);
  }
}
