/*
 * Tests the REST client against a local JDK HTTP server. The server records each request as one
 * line of method, URI, Authorization header and body, and answers with the status and reply
 * fields. One test checks how GET and POST are encoded; the other checks which code and error a
 * listener gets for a refusal, an HTTP error and no network.
 */
package vlive.itap;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import retrofit2.Response;
import vlive.itap.domain.api.GameRestfulApi;
import vlive.itap.domain.api.IdRestfulApi;
import vlive.itap.domain.listener.Listener;
import vlive.itap.domain.repository.UserInfoRepository;
import vlive.itap.domain.response.BaseResponse;
import vlive.itap.domain.response.UserWrapper;
import vlive.itap.exceptions.NoConnectivityException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ApiClientTest extends SdkTestCase {
    private final List<String> requests = new ArrayList<>();
    private HttpServer local;
    /**
     * Changed between calls within a test to vary the answer; the default reply is a success with
     * code 0.
     */
    private int status = 200;
    private String reply = "{\"code\":0,\"message\":\"OK\"}";

    private void startLocal() throws Exception {
        // Port 0 lets the system pick a free port, which is then read back for the base URL.
        local = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        local.createContext("/", exchange -> {
            // The body is read in full before the answer, so POST bodies appear in the log.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + " auth=" + exchange.getRequestHeaders().getFirst("Authorization")
                    + " body=" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        local.start();
        pointApiAt("http://127.0.0.1:" + local.getAddress().getPort() + "/");
    }

    @After
    public void stopLocal() {
        if (local != null) {
            local.stop(0);
        }
    }

    @Test
    public void getSendsQueryAndTokenAndPostSendsJson() throws Exception {
        startLocal();
        HashMap<String, Object> query = new HashMap<>();
        query.put("appPackage", "vn.itap.test");
        // execute runs the call on this thread, so the request is logged by the time it returns.
        Response<ResponseBody> get = GameRestfulApi.getInstance().callGetUrl("sdk-api/news/posts", query, "tok-1").execute();
        HashMap<String, Object> body = new HashMap<>();
        body.put("jwt", "abc");
        body.put("type", 1);
        IdRestfulApi.getInstance().callPostUrl("api-core/v1/x", body, null).execute();

        assertEquals(200, get.code());
        // The query map becomes the query string and the token a Bearer header; a GET has an empty
        // body.
        assertEquals("GET /sdk-api/news/posts?appPackage=vn.itap.test auth=Bearer tok-1 body=", requests.get(0));
        // No token means no header, which the log shows as null.
        assertTrue(requests.get(1).startsWith("POST /api-core/v1/x auth=null body="));
        // Adding 5 skips the text body= itself, leaving the JSON.
        JSONObject sent = new JSONObject(requests.get(1).substring(requests.get(1).indexOf("body=") + 5));
        assertEquals("abc", sent.getString("jwt"));
        assertEquals(1, sent.getInt("type"));
    }

    private Object[] callUserInfo() {
        // Slot 0 gets 0 on success or else the failure code, and slot 1 gets the error; await
        // waits for slot 0.
        Object[] failure = new Object[2];
        new UserInfoRepository(new HashMap<>()).execute(new Listener<BaseResponse<UserWrapper>>() {
            @Override
            public void onSuccess(BaseResponse<UserWrapper> result) {
                failure[0] = 0;
            }

            @Override
            public void onFailure(int code, Throwable throwable) {
                failure[0] = code;
                failure[1] = throwable;
            }

            @Override
            public void showLoading() {
            }

            @Override
            public void hideLoading() {
            }
        }, UserWrapper.class);
        await("the reply", () -> failure[0] != null);
        return failure;
    }

    @Test
    public void refusalsHttpErrorsAndNoNetworkReachTheListenerAsTheirCodes() throws Exception {
        startLocal();
        reply = "{\"code\":86,\"message\":\"expired\"}";
        Object[] refused = callUserInfo();
        // A refusal in a 200 reply, here code 86, reaches onFailure with that code and the
        // server's message.
        assertEquals(86, refused[0]);
        assertEquals("expired", ((Throwable) refused[1]).getMessage());

        status = 500;
        reply = "server down";
        Object[] httpError = callUserInfo();
        // An HTTP error is reported as -99, with the raw body as the message.
        assertEquals(-99, httpError[0]);
        assertEquals("server down", ((Throwable) httpError[1]).getMessage());

        int before = requests.size();
        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removes the active network so that the offline check fires.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Object[] offline = callUserInfo();
        assertEquals(-99998, offline[0]);
        assertTrue(offline[1] instanceof NoConnectivityException);
        // The request count is unchanged because the offline check stops the call before it is
        // sent.
        assertEquals(before, requests.size());
    }
}
