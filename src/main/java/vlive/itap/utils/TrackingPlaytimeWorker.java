/*
 * Reports the play time given to the constructor, first to the app's own server. Once that
 * succeeds, it sends the value as an AppsFlyer event through VGameSDK.trackingEvent. execute
 * resets the retry state, derives the user ID from the access token, and sends the first server
 * request with this worker as the listener. onFailure makes another attempt, and onSuccess
 * forwards the event to the partner. At most two server requests are made per execute.
 */
package vlive.itap.utils;

import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.json.JSONObject;

import vlive.itap.VGameSDK;
import vlive.itap.domain.listener.Listener;
import vlive.itap.domain.repository.TrackingTimerRepository;
import vlive.itap.domain.response.BaseResponse;
import vlive.itap.model.AppInfo;

public class TrackingPlaytimeWorker implements BaseWorker, Listener<BaseResponse<String>> {

    private long playTime = 0;
    /**
     * Stays 0 when there is no access token, and is then sent as "0".
     */
    private long userID = 0;

    /**
     * Shared by execute, the callbacks and the request method. execute resets both fields so the
     * worker can run again.
     */
    int numRetryServer = 0;
    boolean hasTrackingData = false;

    public TrackingPlaytimeWorker(long playTimeSeconds) {
        playTime = playTimeSeconds;
    }

    @Override
    public void showLoading() {}

    @Override
    public void hideLoading() {}

    @Override
    public void onSuccess(BaseResponse<String> data) {
        // A success with null data is neither retried nor forwarded. A success with data sets
        // hasTrackingData, which stops any further server attempts.
        if (data != null && data.getData() != null) {
            hasTrackingData = true;
            Logger.d("TAG", "doTrackingTimeWithOwnerServer success");
            doTrackingTimeWithPartner();
        }
    }

    @Override
    public void onFailure(int code, Throwable e) {
        // Re-enters the request method, which does nothing once two requests have gone out or data
        // has arrived.
        doTrackingTimeWithOwnerServer();
    }

    @Override
    public void execute() {
        numRetryServer = 0;
        hasTrackingData = false;

        //find userID
        String token = VGameSDK.getInstance().getAccessToken();
        if (token != null) {
            JSONObject payload = Utils.getPayloadInToken(token);
            userID = Utils.getAccountIdInPayload(token, payload);
        }

        doTrackingTimeWithOwnerServer();
    }

    private void doTrackingTimeWithPartner() {
        Bundle bundle = new Bundle();
        bundle.putLong("af_play_time", playTime);
        bundle.putString("af_customer_id", String.valueOf(userID));

        Logger.d("TAG", String.format("doTrackingTimeWithPartner playTime: %d and bundler: %s", numRetryServer, bundle.toString()));
        VGameSDK.getInstance().trackingEvent("af_play_time", bundle);
    }

    private void doTrackingTimeWithOwnerServer() {

        Logger.d("TAG", String.format("doTrackingTimeWithOwnerServer numRetryServer:%d and playTime: %d", numRetryServer, playTime));
        // retry the own server at most twice
        if (!hasTrackingData && numRetryServer < 2) {
            // Incremented before sending. The first call sends attempt 1, and a failure sends
            // attempt 2. A third call sees 2 and stops.
            numRetryServer++;

            HashMap<String, Object> params = new HashMap<>();
            HashMap<String, Object> value = new HashMap<>();

            String appsflyerId = "";
            // Getting the AppsFlyer UID needs a Context, so it stays "" while the SDK holds no
            // activity.
            if (VGameSDK.getInstance().getActivity() != null) {
                appsflyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(VGameSDK.getInstance().getActivity());
            }
            String firebaseId = VGameSDK.getInstance().getFirebaseId();

            AppInfo appInfo = VGameSDK.getInstance().getAppInfo();

            value.put("af_play_time", playTime);
            value.put("af_customer_id", String.valueOf(userID));
            Gson gson = new GsonBuilder().create();
            // eventValue is the JSON text of the two fields, e.g.
            // {"af_play_time":120,"af_customer_id":"42"}. Key order follows the HashMap and is not
            // fixed.
            String eventValue = gson.toJson(value);

            params.put("appPackage", appInfo.packageId);
            params.put("platformOS", appInfo.platformOS);

            params.put("eventName", "af_play_time");
            params.put("appsflyerId", appsflyerId);
            params.put("firebaseId", firebaseId);
            params.put("customerId", String.valueOf(userID));
            params.put("eventValue", eventValue);

            // Passes the worker itself as the listener and asks for a response with String data,
            // which matches onSuccess's BaseResponse<String>.
            new TrackingTimerRepository(params).execute(this, String.class);
        }

    }

}
