/*
 * Asks the server for a registration event for the current account and passes the returned event
 * name to the Google/Facebook and AppsFlyer tracking calls of VGameSDK. execute resets the shared
 * counters and flags, then doGetTrackingFromServer sends one request with this worker as listener.
 * onFailure re-enters the fetch, and onSuccess passes the event on. Both the server fetch and the
 * AppsFlyer send are capped at two attempts per execute.
 */
package vlive.itap.utils;

import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.HashMap;

import vlive.itap.VGameSDK;
import vlive.itap.domain.listener.Listener;
import vlive.itap.domain.repository.TrackingEventRepository;
import vlive.itap.domain.response.BaseResponse;
import vlive.itap.domain.response.TrackingEventWrapper;
import vlive.itap.model.AppInfo;

public class TrackingRegisterWorker implements BaseWorker, Listener<BaseResponse<TrackingEventWrapper>> {

    /**
     * Counts requests started since the last execute; with the cap of 2, a first failure gives one
     * more request (0→1 fails, 1→2 fails, then stop).
     */
    int numRetryServer = 0;
    int numRetryAppsflyer = 0;
    /**
     * Set by any non-null payload, even one with an empty event name, and blocks further server
     * requests until execute resets it.
     */
    boolean hasTrackingData = false;
    /**
     * Set only by the AppsFlyer success callback; once true, doTrackingAppsflyer sends nothing
     * more until execute resets it.
     */
    boolean hasSentAppsflyer = false;

    @Override
    public void execute() {
        // Lấy sự kiện đăng ký từ server nếu có và submit để hoàn thành tracking
        numRetryServer = 0;
        // All four fields must be reset before the fetch, because the guards read them and a
        // previous run may have left them at their caps.
        hasTrackingData = false;
        hasSentAppsflyer = false;
        numRetryAppsflyer = 0;
        doGetTrackingFromServer();
    }

    private void doGetTrackingFromServer() {
        Logger.d("TAG", "doGetTrackingFromServer: " + numRetryServer);
        if (!hasTrackingData && numRetryServer < 2) {
            // The attempt is counted before the token check, so a missing token uses up one try
            // and, with no request made, no callback arrives to try again.
            numRetryServer++;

            // Khong gọi trong trường hợp chưa có thông tin account
            if (VGameSDK.getInstance().getAccessToken() == null) {
                return;
            }

            AppInfo appInfo = VGameSDK.getInstance().getAppInfo();
            // Stays empty when no activity is set, since the AppsFlyer UID lookup needs one.
            String appsflyerId = "";
            if (VGameSDK.getInstance().getActivity() != null) {
                appsflyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(VGameSDK.getInstance().getActivity());
            }
            String firebaseId = VGameSDK.getInstance().getFirebaseId();

            HashMap<String, Object> params = new HashMap<>();
            params.put("appPackage", appInfo.packageId);
            params.put("platformOS", appInfo.platformOS);
            params.put("appsflyerId", appsflyerId);
            params.put("firebaseId", firebaseId);

            new TrackingEventRepository(params).execute(this, TrackingEventWrapper.class);
        }
    }

    @Override
    public void onSuccess(BaseResponse<TrackingEventWrapper> response) {
        // A null response or payload ends the flow with no retry, because nothing calls the fetch
        // again from here.
        if (response == null || response.getData() == null)
            return;
        hasTrackingData = true;
        String eventNameValue = response.getData().getEventName();
        Logger.d("TAG: ", "TrackingEventRepository-eventNameValue:" + eventNameValue + "at time " + numRetryServer);
        // An empty event name means no tracker receives anything.
        if (!TextUtils.isEmpty(eventNameValue)) {
            doTrackingGoogleAndFacebook(eventNameValue);
            doTrackingAppsflyer(eventNameValue);
        }

    }

    @Override
    public void onFailure(int errorCode, Throwable throwable) {
        Logger.d("TAG", "error doGetTrackingFromServer: " + numRetryServer);
        // Re-entry is bounded by the numRetryServer guard, so at most two requests run per
        // execute.
        doGetTrackingFromServer();
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showLoading() {
    }


    private void doTrackingGoogleAndFacebook(String eventName) {
        VGameSDK.getInstance().trackingEventGoogleAndFace(eventName, new Bundle());

    }

    private void doTrackingAppsflyer(String eventName) {
        Logger.d("TAG", "doTrackingAppsflyer sent event " + eventName + " to appsflyer in " + numRetryAppsflyer);
        // Same two-attempt cap as the server fetch: onError calls back into this method, so a
        // first error gives one resend and a second error ends it.
        if (!hasSentAppsflyer && numRetryAppsflyer < 2) {
            numRetryAppsflyer++;
            // To track a dev customer event or an app event use the following:
            VGameSDK.getInstance().trackingEventAppsflyer(eventName, new Bundle(), new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    hasSentAppsflyer = true;
                    Logger.d("TAG", "sent event " + eventName + " to appsflyer successful in " + numRetryAppsflyer);
                }

                @Override
                public void onError(int i, String s) {
                    Logger.d("TAG", "sent event " + eventName + " to appsflyer error in " + numRetryAppsflyer);
                    doTrackingAppsflyer(eventName);
                }
            });
        }
    }

}
