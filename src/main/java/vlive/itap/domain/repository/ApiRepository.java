/*
 * Runs one HTTP request per subclass: callApi builds a Retrofit call from the shared body map, and
 * execute enqueues it and turns the reply into a BaseResponse<T> for a Listener. Once a non-null
 * call exists, showLoading comes first and hideLoading follows every outcome, while a null call
 * only gets onFailure with -97. Failure codes are the server's own code, -99 for a non-2xx reply,
 * -99998 for a transport error and -99999 when reading or parsing throws.
 */
package vlive.itap.domain.repository;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vlive.itap.domain.listener.Listener;
import vlive.itap.domain.response.BaseResponse;
import vlive.itap.utils.Logger;

public abstract class ApiRepository {

    protected HashMap<String, Object> body = null;

    public abstract Call<ResponseBody> callApi();

    public ApiRepository(HashMap<String, Object> body) {
        this.body = body;
    }

    /**
     * classz gives Gson the runtime type argument that erasure removes from T; a null callback
     * still sends the request, but every outcome is then ignored.
     */
    public <T> void execute(Listener<BaseResponse<T>> callback, Class<T> classz) {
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
                            BaseResponse<T> baseResponse = gson.fromJson(str, TypeToken.getParameterized(BaseResponse.class, classz).getType());
                            // An empty body makes Gson return null, so getCode throws and the
                            // catch reports -99999; only code 0 counts as success.
                            if (baseResponse.getCode() == 0) {
                                callback.onSuccess(baseResponse);
                            } else {
                                String message = baseResponse.getMessage() != null ?baseResponse.getMessage() : "";
                                callback.onFailure(baseResponse.getCode(),new Exception(message));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFailure(-99999,new Exception(e.getMessage()));
                        }
                    } else {
                        try {
                            String str = response.errorBody().string();
                            Logger.d("errorBody:", str);
                            callback.onFailure(-99,new Exception(str));
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFailure(-99999,new Exception(e.getMessage()));
                        }
                    }
                    callback.hideLoading();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (callback != null) {
                    Logger.d("errorBody:", t.getMessage());

                    // The original Throwable is passed on as is, whereas the other branches wrap
                    // only its message in a new Exception.
                    callback.onFailure(-99998,t);
                    callback.hideLoading();
                }
            }
        });
    }
}
