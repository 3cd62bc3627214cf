/*
 * Fetches the server time by GET from IdRestfulApi and reads the reply body as a bare number,
 * rather than as the BaseResponse JSON that ApiRepository.execute parses. executeCustom keeps
 * execute's loading and error sequence with two differences: a non-2xx reply reports the HTTP
 * status itself, and a numeric body goes straight to onSuccess as a Long.
 */
package vlive.itap.domain.repository;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vlive.itap.domain.api.IdRestfulApi;
import vlive.itap.domain.listener.Listener;
import vlive.itap.utils.Logger;

public class GetTimeServerRepository extends ApiRepository {

    public GetTimeServerRepository(HashMap<String, Object> body) {
        super(body);
    }

    @Override
    public Call<ResponseBody> callApi() {
        return IdRestfulApi.getInstance().callGetUrl("api-core/v1/authen-service/infos/getservertime", body, null);
    }

    /**
     * execute would expect a JSON object here, so this method parses the body itself; a null call
     * fails at once with -97 and never shows loading.
     */
    public void executeCustom(Listener<Long> callback) {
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
                            // Long.valueOf accepts only a plain decimal integer: a body of 12345
                            // gives 12345L, while 12345.6, surrounding whitespace or a JSON
                            // wrapper throw NumberFormatException and end in -99999.
                            long time = Long.valueOf(str);
                            callback.onSuccess(time);
                        }  catch (IOException e) {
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

                            // Unlike the fixed -99 in ApiRepository.execute, the HTTP status, such
                            // as 404 or 500, becomes the failure code.
                            callback.onFailure(response.code(), new Exception(str));
                        } catch (IOException e) {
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
                    // Transport failures keep the -99998 code used by execute and pass on the
                    // original Throwable.
                    callback.onFailure(-99998, t);
                    callback.hideLoading();
                }
            }
        });
    }
}
