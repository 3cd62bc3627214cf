/*
 * Loads the in-app product list by GET from GameRestfulApi and parses it as a BaseResponse
 * wrapping a List of ProductWrapper. executeCustom repeats the flow of ApiRepository.execute
 * (showLoading, enqueue, one outcome, then hideLoading) with two changes: the target type comes
 * from a TypeToken subclass, and a non-2xx reply reports the HTTP status instead of -99.
 */
package vlive.itap.domain.repository;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vlive.itap.domain.api.GameRestfulApi;
import vlive.itap.domain.listener.Listener;
import vlive.itap.domain.response.BaseResponse;
import vlive.itap.domain.response.ProductWrapper;
import vlive.itap.utils.Logger;

public class ListProductRepository extends ApiRepository {

    public ListProductRepository(HashMap<String, Object> body) {
        super(body);
    }

    @Override
    public Call<ResponseBody> callApi() {
        // Passes null as the third argument, unlike the game calls that pass VGameSDK's access
        // token.
        return GameRestfulApi.getInstance().callGetUrl("sdk-api/payment/GetIapProduct", body, null);
    }

    /**
     * execute cannot serve here: its Class<T> parameter could only name List, which loses the
     * ProductWrapper element type, so Gson would build plain maps.
     */
    public void executeCustom(Listener<BaseResponse<List<ProductWrapper>>> callback) {
        Call<ResponseBody> call = callApi();
        if (call == null) {
            if (callback != null) {
                callback.onFailure(-97, new Exception("Error due call api"));
            }
            return;
        }
        if (callback != null) {
            callback.showLoading();
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (callback != null) {
                    if (response.isSuccessful()) {
                        try {
                            String str = new String(response.body().bytes());
                            Logger.d("Result:", str);
                            Gson gson = new Gson();
                            // The anonymous TypeToken subclass keeps the full generic type at
                            // runtime so that Gson can see it.
                            Type type = new TypeToken<BaseResponse<List<ProductWrapper>>>() {}.getType();
                            BaseResponse<List<ProductWrapper>> baseResponse = gson.fromJson(str, type);
                            // Code 0 is success; any other server code, for example 401 with a
                            // message, reaches onFailure with that code, and an absent message
                            // becomes an empty string.
                            if (baseResponse.getCode() == 0) {
                                callback.onSuccess(baseResponse);
                            } else {
                                String message = baseResponse.getMessage() != null ? baseResponse.getMessage() : "";
                                callback.onFailure(baseResponse.getCode(),new Exception(message));
                            }
                        }  catch (IOException e) {
                            // Read errors and all other exceptions, including the null result Gson
                            // returns for an empty body, are reported as -99999.
                            e.printStackTrace();
                            callback.onFailure(-99999, new Exception(e.getMessage()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFailure(-99999,new Exception(e.getMessage()));
                        }
                    } else {
                        try {
                            String str = response.errorBody().string();
                            Logger.d("errorBody:", str);

                            // The HTTP status, for example 503, is the failure code here, where
                            // execute would send -99.
                            callback.onFailure(response.code(), new Exception(str));
                        } catch (IOException e) {
                            e.printStackTrace();
                            callback.onFailure(-99999,new Exception(e.getMessage()));
                        }
                    }
                    // Runs after each onResponse branch, matching the showLoading call made before
                    // enqueue.
                    callback.hideLoading();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (callback != null) {
                    callback.onFailure(-99998, t);
                    callback.hideLoading();
                }
            }
        });
    }
}
