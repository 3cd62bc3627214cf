/*
 * Shared base of the per-server REST clients. A subclass passes its production and dev base URLs,
 * and the constructor picks one, adds an offline check and builds a Retrofit service. callGetUrl
 * and callPostUrl only build a Call, which the caller runs; any enqueued callback is posted to the
 * main thread.
 */
package vlive.itap.domain.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import vlive.itap.VGameSDK;
import vlive.itap.exceptions.NoConnectivityException;
import vlive.itap.utils.Utils;

/**
 * REST client of one server. GET sends the map as query parameters, POST as a JSON body, and a
 * token as "Authorization: Bearer". The system property vgame.api.url, when set, points every
 * server at that base URL instead of the production or dev one. Callbacks arrive on the main
 * looper.
 */
public abstract class BaseRestfulApi {
    public static final String API_URL_PROPERTY = "vgame.api.url";

    private final Service service;

    protected BaseRestfulApi(String prodUrl, String devUrl) {
        // The property is read only here, so an instance built before it is set keeps the
        // production or dev URL.
        String baseUrl = System.getProperty(API_URL_PROPERTY);
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = VGameSDK.getInstance().isProdEnv() ? prodUrl : devUrl;
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Activity activity = VGameSDK.getInstance().getActivity();
                    // Fails the request before it is sent when the device is offline; with no
                    // Activity known, the check is skipped.
                    if (activity != null && !Utils.isOnline(activity)) {
                        throw new NoConnectivityException();
                    }
                    return chain.proceed(chain.request());
                })
                .build();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Retrofit needs the base URL to end in a slash. Encoded paths are then joined as they
        // are, so sdk-api/news/posts keeps its slashes.
        service = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .callbackExecutor(mainHandler::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Service.class);
    }

    public Call<ResponseBody> callGetUrl(String path, HashMap<String, Object> query, String token) {
        // Retrofit refuses a null query map or body, hence the empty map.
        return service.get(path, query != null ? query : new HashMap<>(), bearer(token));
    }

    public Call<ResponseBody> callPostUrl(String path, HashMap<String, Object> body, String token) {
        return service.post(path, body != null ? body : new HashMap<>(), bearer(token));
    }

    private static String bearer(String token) {
        // A null header value makes Retrofit leave the Authorization header out, so an empty or
        // null token sends none.
        return TextUtils.isEmpty(token) ? null : "Bearer " + token;
    }

    interface Service {
        @GET("{path}")
        Call<ResponseBody> get(@Path(value = "path", encoded = true) String path,
                               @QueryMap Map<String, Object> query,
                               @Header("Authorization") String authorization);

        @POST("{path}")
        Call<ResponseBody> post(@Path(value = "path", encoded = true) String path,
                                @Body Map<String, Object> body,
                                @Header("Authorization") String authorization);
    }
}
