/*
 * Wraps login, in-app billing, product listing, analytics events and play-time reporting behind
 * one lazily created singleton that a host game calls. init must run first: it stores the Activity
 * that most methods need for SharedPref, screens and analytics, connects billing, loads game
 * config and registers lifecycle callbacks that pause and resume the play-time countdown. Products
 * come from the server, are priced through the billing client and cached in availableProducts for
 * later lookups by product id. handlePurchase consumes a completed purchase through consumeAsync,
 * which saves the confirm body and the character, server and order ids in SharedPref under keys
 * built from the purchase token, confirms with the server and removes those keys on success.
 * Events pass through trackingEvent, which prefixes dev_ outside production and sends them to each
 * enabled analytics sink.
 */
package vlive.itap;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vlive.itap.domain.api.GameRestfulApi;
import vlive.itap.domain.api.IdRestfulApi;
import vlive.itap.domain.api.PaymentRestfulApi;
import vlive.itap.domain.listener.Listener;
import vlive.itap.domain.repository.ConfirmOrderIAPRepository;
import vlive.itap.domain.repository.ListProductRepository;
import vlive.itap.domain.repository.MappingUserRepository;
import vlive.itap.domain.repository.SignOutRepository;
import vlive.itap.domain.response.BaseResponse;
import vlive.itap.domain.response.DataWrapper;
import vlive.itap.domain.response.ProductWrapper;
import vlive.itap.gui.HostActivity;
import vlive.itap.gui.custom.FloatingButton;
import vlive.itap.model.AppInfo;
import vlive.itap.model.ProductInfo;
import vlive.itap.model.UserInfo;
import vlive.itap.utils.Constant;
import vlive.itap.utils.DeviceUtils;
import vlive.itap.utils.Logger;
import vlive.itap.utils.NavConstant;
import vlive.itap.utils.SharedPref;
import vlive.itap.utils.TrackingPlaytimeWorker;
import vlive.itap.utils.TrackingUtils;
import vlive.itap.utils.Utils;

public class VGameSDK {

    private static final String TAG = "VGameSDK";

    /**
     * Single shared instance; it is assigned only in getInstance and never reset, so state such as
     * the play-time step and cached products lives as long as the process.
     */
    private static VGameSDK INSTANCE;

    /**
     * Static, so the Activity passed to the latest init is what every caller of getInstance works
     * with; many methods check it for null and do nothing before init.
     */
    private static Activity activity;

    /**
     * Each flag gates one analytics sink in trackingEvent and its variants; all three start
     * enabled.
     */
    private boolean enableFirebaseLog = true;
    private boolean enableFacebookLog = true;
    private boolean enableAppsflyer = true;

    /**
     * When false, trackingEvent and its variants prefix every event name with dev_.
     */
    private boolean prodEnv = true;

    /**
     * Created once by initBilling; payProduct and consumeAsync check isReady before use because
     * the connection is set up asynchronously.
     */
    private BillingClient billingClient;

    /**
     * App instance id filled asynchronously by getFirebaseId; stays null until that task succeeds.
     */
    public String firebaseId;

    private VGameListener gameListener;
    private VGameProductListener gameProductListener;

    private AppInfo appInfo;
    /**
     * Products priced by the store in getPriceFromStore; cleared and refilled on each listing and
     * searched by product id in payProduct, doPayProduct and handlePurchase.
     */
    private List<ProductInfo> availableProducts;
    /**
     * Context of the current purchase, set by doPayProduct and read by consumeAsync; when one is
     * empty, consumeAsync restores it from SharedPref before building the confirm request.
     */
    private String characterId;
    private String paymentOrderId;
    private String serverId;

    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks;

    /**
     * Created once in init; showOrHideFloatingButton sets it to null if toggling throws, and the
     * next init then builds a new one.
     */
    FloatingButton floatingButton;

    /**
     * Index of the current play-time step; getPlayTime and registerTimerTask both branch on it,
     * and onFinish increments it after each report.
     */
    private int count = 0;
    private long timer;
    /**
     * Static so the lifecycle callbacks and logout reach the running countdown; non-null means a
     * play-time countdown is running or paused.
     */
    public static CountDownTimer mCountDownTimer;
    /**
     * Milliseconds left at the last tick, used by onActivityStarted to resume a paused countdown;
     * accuracy is limited to the 1000 ms tick interval.
     */
    private long mTimeRemaining;

    /**
     * Returns the live list, not a copy, so callers see it cleared and refilled by later listings.
     */
    public List<ProductInfo> getAvailableProducts() {
        return availableProducts;
    }

    /**
     * Stops play-time tracking and resets the step so the next registerTimerTask starts again at
     * step 0. When no timer exists nothing happens, including no reset of count.
     */
    private void unregisterTimerTask() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            count = 0;
            mCountDownTimer = null;
        }
    }

    /**
     * Replaces any running countdown with one of pTimer milliseconds ticking every second. On
     * finish it reports getPlayTime for the current step, increments count and schedules the next
     * step, so reporting continues as a chain of timers until one is cancelled.
     */
    private void countDownTimer(long pTimer) {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        mCountDownTimer = new CountDownTimer(pTimer, 1000) {
            @Override
            public void onTick(long l) {
                // Kept so a countdown cancelled in onActivitySaveInstanceState can restart from
                // about where it stopped.
                mTimeRemaining = l;
            }

            @Override
            public void onFinish() {
                // getPlayTime is read before count++, so the report belongs to the step that just
                // ended: the first finish reports 15, the second 900.
                VGameSDK.getInstance().callApiTracking(getPlayTime());
                count++;
                registerTimerTask();
            }

        }.start();

    }

    // total play time in seconds reported for the current timer step
    private long getPlayTime(){
        // Maps the step to cumulative seconds: count 0 gives 15, counts 1 to 4 give count × 900 (3
        // gives 2700), 5 and 6 give (count − 2) × 1800 (5 gives 5400, 6 gives 7200), and 7 upward
        // give (count − 4) × 3600 (7 gives 10800, 8 gives 14400). Only a negative count reaches
        // the final else and returns 0.
        long playTime = 0;
        if (count == 0)
            playTime = 15L;
        else if (count >= 1 && count <= 4) {
            playTime = count * 900;
        } else if (count >= 5 && count < 7) {
            playTime = (count - 2) * 1800;
        } else if (count >= 7) {
            playTime = (count - 4) * 3600;
        }
        else
            return 0 ;
        return playTime;
    }

    /**
     * Chooses the next countdown length from count and starts it; called by the game to begin
     * tracking and by onFinish to chain steps. Step 0 runs TIMER_DURATION / 60, step 1 runs
     * TIMER_DURATION less 15000 ms (the 15 seconds getPlayTime reports for step 0), step 2 a full
     * TIMER_DURATION, step 5 twice it and step 7 onward four times it. Counts 3, 4 and 6 match no
     * branch, so timer keeps the previous step's value.
     */
    public void registerTimerTask() {
        if (count == 0)
            timer = Constant.TIMER_DURATION / 60L;
        else if (count == 1) {
            timer = Constant.TIMER_DURATION - 15 * 1000L;
        } else if (count == 2) {
            timer = Constant.TIMER_DURATION;
        } else if (count == 5) {
            timer = 2 * Constant.TIMER_DURATION;
        } else if (count >= 7) {
            timer = 4 * Constant.TIMER_DURATION;
        }
        countDownTimer(timer);
    }

    private void callApiTracking(final long timer) {
        // Passes the seconds value to a new TrackingPlaytimeWorker and executes it; the result is
        // neither awaited nor checked here.
        TrackingPlaytimeWorker playTimeWorker = new TrackingPlaytimeWorker(timer);
        playTimeWorker.execute();
    }

    /**
     * Ensures availableProducts exists even without an Activity, then either builds the client and
     * starts connecting, or restarts the connection of an existing client that is not ready. A
     * ready client is left alone, so repeated calls do not start extra connections.
     */
    private void initBilling() {
        if (availableProducts == null)
            availableProducts = new ArrayList<>();
        if (activity == null)
            return;
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity)
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

                        }
                    })
                    .enablePendingPurchases()
                    .build();
            // Returns right after the first startConnection because a fresh client cannot be ready
            // yet; setup finishes in billingClientStateListener.
            billingClient.startConnection(billingClientStateListener);
            return;
        }

        if (!billingClient.isReady())
            billingClient.startConnection(billingClientStateListener);
    }

    public void setVGameListener(VGameListener gameListener) {
        this.gameListener = gameListener;
    }

    public VGameListener getVGameListener() {
        return gameListener;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public String getDeviceName() {
      return DeviceUtils.getDeviceName();
    }

    /**
     * Null until init has been called.
     */
    public Activity getActivity() {
        return activity;
    }

    /**
     * Lazily creates the singleton on the first call; every later call returns that same object.
     */
    public static VGameSDK getInstance() {
        if (INSTANCE == null)
            INSTANCE = new VGameSDK();
        return INSTANCE;
    }

    /**
     * Private so getInstance is the only entry point; it only builds the lifecycle callbacks,
     * which init registers once an Application is available.
     */
    private VGameSDK() {
        Log.d(TAG, "init VGameSDK");
        initLifecycle();
    }

    /**
     * Builds the callbacks that pause the play-time countdown when an Activity saves state and
     * resume it when an Activity starts.
     */
    private void initLifecycle() {
        activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Logger.d("TAG", "onActivityStarte");
                // Application-level callbacks fire for every Activity of the app, HostActivity
                // included. Because the cancel in onActivitySaveInstanceState leaves the field
                // non-null, this restarts with the time left at the last tick instead of a full
                // step; before any timer is registered the field is null and nothing starts.
                if (mCountDownTimer != null) {
                    countDownTimer(mTimeRemaining);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Logger.d("TAG", "onActivityResumed");
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Logger.d("TAG", "onActivityPaused");
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                Logger.d("TAG", "onActivitySaveInstanceState");
                // Cancels without clearing mCountDownTimer, which is how onActivityStarted knows a
                // countdown should resume.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Logger.d("TAG", "onActivityDestroyed");
            }
        };
    }

    private void getGameConfig() {
        // Hands the current AppInfo to Utils.doGameConfig; init calls this after billing setup has
        // started.
        Utils.doGameConfig(getAppInfo());
    }

    /**
     * Connection callbacks for billingClient; both only log, and products are priced later on
     * demand through listProducts.
     */
    private BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Logger.d(TAG, "onBillingSetupFinished");
                Log.i(TAG, "try query iap");

                if (billingClient != null && billingClient.isReady()) {
                }
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            Logger.d(TAG, "onBillingServiceDisconnected");
        }

    };

    /**
     * Last level and VIP accepted by levelUpUser; both start null, so the first call with values
     * fires both change events.
     */
    private String lastCharacterLevel = null;
    private String lastCharacterVip = null;

    /**
     * Fires change and milestone events when the reported level or VIP differs from the previous
     * call. Empty VIP or level returns early without updating the remembered values. Example: with
     * achievedLevels {"10", "20"} and a previous level of "9", a call with level "10" fires
     * af_level_achievement and af_level_achieved_at_10; repeating the call with "10" fires
     * neither.
     */
    public void levelUpUser(final String characterName,
                            final String characterId,
                            final String characterLevel,
                            final String serverName,
                            final String serverId, final String characterVip) {


        Logger.d("TAG", "levelUpUser");
        Logger.d("TAG", "levelUpUser characterName:" + characterName);
        Logger.d("TAG", "levelUpUser characterId:" + characterId);
        Logger.d("TAG", "levelUpUser vip:" + characterVip);

        if (TextUtils.isEmpty(characterVip)) {
            return;
        }

        if (TextUtils.isEmpty(characterLevel)) {
            return;
        }

        // Against the initial null, equals returns false, so the first valid call always counts as
        // a change.
        if (!characterLevel.equals(lastCharacterLevel)) {
            trackingEvent("af_level_achievement", new Bundle());
        }

        if (!characterVip.equals(lastCharacterVip)) {
            trackingEvent("af_vip_achievement", new Bundle());
        }

        final AppInfo appInfo = getAppInfo();

        // Every non-empty configured entry equal to the current level fires its own event, so
        // duplicate entries in the array fire once each.
        if (appInfo != null && appInfo.achievedLevels != null) {

            for (int i = 0; i < appInfo.achievedLevels.length; i++) {
                String levelValue = appInfo.achievedLevels[i];
                if (TextUtils.isEmpty(levelValue)) {
                    continue;
                }
                if (levelValue.equals(characterLevel) && !characterLevel.equals(lastCharacterLevel)) {
                    // Event name is the fixed prefix joined to the entry with an underscore, e.g.
                    // entry "20" gives af_level_achieved_at_20.
                    String levelValueTracking = String.format("%s_%s", "af_level_achieved_at", levelValue);
                    Logger.d("TAG", "levelUpUser levelValueTracking:" + levelValueTracking);
                    trackingEvent(levelValueTracking, new Bundle());
                }

            }

        }

        if (appInfo != null && appInfo.achievedVips != null) {
            for (int i = 0; i < appInfo.achievedVips.length; i++) {
                String vipValue = appInfo.achievedVips[i];
                if (TextUtils.isEmpty(vipValue)) {
                    continue;
                }
                if (vipValue.equals(characterVip) && !characterVip.equals(lastCharacterVip)) {
                    String vipValueTracking = String.format("%s_%s", "af_vip_achieved_at", vipValue);
                    Logger.d("TAG", "levelUpUser vipValueTracking:" + vipValueTracking);
                    trackingEvent(vipValueTracking, new Bundle());
                }
            }

        }

        // Updated only after both loops, so the comparisons above still see the values from the
        // previous call.
        lastCharacterLevel = characterLevel;
        lastCharacterVip = characterVip;

    }

    /**
     * Reports the character to the server when an access token exists, then forwards to
     * levelUpUser with VIP "0" whether or not a token exists. A retry after a token refresh
     * forwards to levelUpUser again, but with unchanged level and VIP it fires no new events.
     */
    public void mappingUser(final String characterName,
                            final String characterId,
                            final String characterLevel,
                            final String serverName,
                            final String serverId) {

        if (!TextUtils.isEmpty(getAccessToken())) {
            Logger.d("TAG", "mappingUser");

            HashMap<String, Object> params = new HashMap<>();
            params.put("appPackage", getAppInfo().packageId);
            params.put("platformOS", getAppInfo().platformOS.toLowerCase());
            params.put("device", getDeviceName());
            params.put("server", serverId);
            params.put("characterId", characterId);
            params.put("characterName", characterName);
            params.put("characterLevel", characterLevel);
            params.put("serverName", serverName);

            MappingUserRepository mapping = new MappingUserRepository(params);
            mapping.execute(new Listener<BaseResponse<String>>() {
                @Override
                public void showLoading() {

                }

                @Override
                public void hideLoading() {

                }

                @Override
                public void onSuccess(BaseResponse<String> response) {
                }

                @Override
                public void onFailure(int code, Throwable t) {

                    // Each failure with code 86 leads to a token refresh and a fresh call; other
                    // codes and refresh failures end without any callback.
                    if (code == 86) {
                        Utils.doRefeshToken(new Listener<BaseResponse<DataWrapper>>() {
                            @Override
                            public void showLoading() {

                            }

                            @Override
                            public void hideLoading() {

                            }

                            @Override
                            public void onSuccess(BaseResponse<DataWrapper> response) {
                                //callback this
                                VGameSDK.getInstance().mappingUser(characterName, characterId, characterLevel, serverName, serverId);
                            }

                            @Override
                            public void onFailure(int code, Throwable t) {

                            }

                        }, activity);
                    }

                }
            }, String.class);
        }
        // VIP is fixed at "0" here, so a VIP reported earlier through levelUpUser counts as a
        // change and fires af_vip_achievement again.
        VGameSDK.getInstance().levelUpUser(characterName, characterId, characterLevel, serverName, serverId, "0");


    }

    /**
     * FCM registration token, read from SharedPref or fetched from Firebase Messaging.
     */
    private String pushId;

    /**
     * Uses the cached token when present; otherwise starts an asynchronous fetch and saves a
     * non-empty result under PREF_PUSH_ID. Utils.updatePushId runs straight after the fetch
     * starts, so on that path it gets the value held before the fetch finished, and the fetched
     * token reaches it only on a later call that reads it from SharedPref.
     */
    private void getPushId() {
        pushId = SharedPref.getString(activity, "PREF_PUSH_ID");
        Log.d(TAG, "pushId = " + pushId);
        if(TextUtils.isEmpty(pushId)){
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        pushId = task.getResult();
                        if(!TextUtils.isEmpty(pushId)){
                            Log.d(TAG, "callback pushId = " + pushId);
                            SharedPref.saveData(activity, "PREF_PUSH_ID", pushId);
                        }
                    })  
                    .addOnFailureListener(e -> Log.d("TAGs", e.getMessage()));
        }
        Utils.updatePushId(activity,pushId);
    }

    /**
     * Must run before other SDK calls: it stores the Activity, keeps the previous AppInfo when
     * null is passed, and sets up the floating button, REST clients, analytics, push token,
     * billing and game config. It then registers the lifecycle callbacks, fires launch,
     * first-launch and upgrade events, and starts the Firebase id fetch.
     */
    public void init(Activity activity, AppInfo appInfo) {
        // Writes the static field, so this replaces the Activity for every caller of getInstance.
        this.activity = activity;
        if (appInfo != null) {
            this.appInfo = appInfo;
        }
        DeviceUtils.showInfoDevices(activity);

        if (floatingButton == null) {
            floatingButton = new FloatingButton(activity);
            floatingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes 2 under KEY_ACTIVITY_EXTRA_DATA; the same key carries 1 from login, 3
                    // from payProduct and 99 from the dialog methods.
                    Intent i = new Intent(activity, HostActivity.class);
                    i.putExtra(NavConstant.KEY_ACTIVITY_EXTRA_DATA, 2);
                    activity.startActivity(i);
                }
            });
        }

        // Called for the side effect of obtaining each REST singleton; the returned objects are
        // not kept.
        IdRestfulApi.getInstance();
        GameRestfulApi.getInstance();
        PaymentRestfulApi.getInstance();

        initFacebook();
        initAppsflyer();
        getPushId();

        initBilling();

        getGameConfig();

        // Unregistering first keeps a single registration when init is called more than once.
        activity.getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        activity.getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

        // Sent after activity has been set above, because trackingEvent drops events while it is
        // null.
        trackingEvent("af_app_launch", new Bundle());

        // Inside this block appInfo is the parameter, not the field, so passing null skips the
        // version checks even when an earlier AppInfo is stored.
        if (activity != null) {
            boolean isFirstLaunch = SharedPref.getBoolean(activity, "PREF_IS_FIRST_LAUNCH", false);
            if (!isFirstLaunch) {
                SharedPref.saveData(activity, "PREF_IS_FIRST_LAUNCH", true);
                trackingEvent("af_first_launch", new Bundle());
            }
            // No stored version means a first install: the current one is saved without an event.
            // A stored value that differs from the current version is overwritten and fires
            // af_upgrade_version_success once; an equal one fires nothing.
            String appLastVersion = SharedPref.getString(activity, "PREF_LAST_VERSION");
            if (!TextUtils.isEmpty(appLastVersion)) {
                if (appInfo != null && appInfo.version != null && !appInfo.version.equals(appLastVersion)) {
                    SharedPref.saveData(activity, "PREF_LAST_VERSION", appInfo.version);
                    trackingEvent("af_upgrade_version_success", new Bundle());
                }
            } else {
                if (appInfo != null && appInfo.version != null) {
                    SharedPref.saveData(activity, "PREF_LAST_VERSION", appInfo.version);
                }
            }
        }

        getFirebaseId();
    }


    /**
     * Stores the language under "language", defaulting to "vi" when AppInfo has no locale; login
     * and the floating-button toggle call it before opening SDK screens.
     */
    private void setupLocale() {
        String appLanguage = "vi";
        if (appInfo != null && !TextUtils.isEmpty(appInfo.locale)) {
            appLanguage = appInfo.locale;
        }
        SharedPref.saveData(activity, "language", appLanguage);
    }

    private void initFacebook() {
        TrackingUtils.initFacebook();
    }

    private void initAppsflyer() {
        TrackingUtils.initAppsflyer(activity, appInfo);
    }

    /**
     * Reads the flag and body that consumeAsync stores under a purchase token key and its body_
     * form, building the keys from the argument as-is. Returns early when no Activity is set, when
     * the flag is not set or when there is no access token.
     */
    private void handlePurchaseFromHistory(String productId) {
        if (activity == null)
            return;

        String effectTrackingKey = String.format("%s", productId);
        String bodyKey = String.format("body_%s", productId);

        boolean isNotReceived = SharedPref.getBoolean(activity, effectTrackingKey, false);

        Logger.d("TAG", "handlePurchaseFromHistory isNotReceived:" + isNotReceived);

        if (!isNotReceived)
            return;

        SharedPref.saveData(activity, effectTrackingKey, true);

        if(getAccessToken() == null) {
            return;
        }

        String body = SharedPref.getString(activity, bodyKey);

        if (body != null) {
            try {
                JSONObject obj = new JSONObject(body);
                Utils.jsonToMap(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

       
    /**
     * Consumes a completed purchase and fires af_purchase for each SKU found in availableProducts;
     * SKUs missing from that list are consumed but not tracked. A pending purchase is neither
     * consumed nor tracked, only reported as an error to the game listener; any other state also
     * fires af_error_purchase per SKU.
     */
    private void handlePurchase(Purchase purchase) {
        Logger.d("TAG", "handlePurchase");
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            consumeAsync(purchase, purchase.getPurchaseToken());

            int size = purchase.getSkus().size();
            for (int i = 0; i < size; i++) {
                Bundle params = new Bundle();
                String productId = purchase.getSkus().get(i);

                ProductInfo pI = Utils.findProductInfo(availableProducts, productId);
                if (pI != null) {
                    params.putString("af_content_id", productId);
                    params.putString("af_receipt_id", purchase.getOrderId());
                    params.putString("af_order_id", purchase.getOrderId());
                    params.putString("af_quantity", "" + purchase.getQuantity());
                    // Micros to currency units, then truncated to at most two decimals: 12345678
                    // micros gives 12.345678 and formats as "12.34"; 20000000000 micros formats as
                    // "20000".
                    float amountPrice = pI.getSkuDetails().getPriceAmountMicros() / 1000000F;
                    DecimalFormat df = new DecimalFormat("0.##");
                    df.setRoundingMode(RoundingMode.DOWN);
                    params.putString("af_revenue", df.format(amountPrice));
                    params.putString("af_currency", pI.getSkuDetails().getPriceCurrencyCode());
                    trackingEvent("af_purchase", params);
                }
            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            if (gameListener != null) {
                gameListener.onPayProductError(new Error("Có lỗi trong quá trình thanh toán"));
            }
        } else {
            if (gameListener != null) {
                gameListener.onPayProductError(new Error("Có lỗi trong quá trình thanh toán"));
            }
            for (String sku : purchase.getSkus()) {
                Bundle params = new Bundle();
                params.putString("af_content_id", sku);
                trackingEvent("af_error_purchase", params);
            }
        }


    }

    /**
     * Consumes the purchase token; the callback fills missing character, order and server ids,
     * builds the confirm request, saves it with the ids under keys built from the token and sends
     * it to the server only for an OK consume result. Returns without consuming when billing is
     * not ready.
     */
    private void consumeAsync(Purchase purchase, String purchasedToken) {
        Logger.d("TAG", "consumeAsync.purchasedToken:" + purchasedToken);
        if (billingClient == null || !billingClient.isReady()) return;

        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchasedToken)
                .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                Logger.d("TAG", "onConsumeResponse: OK");

                // Fallback order for each id: the in-memory field, then the per-token key, then
                // the Last key saved by doPayProduct. The fields keep their values between
                // purchases, so these lookups run only while a field is empty.
                if (TextUtils.isEmpty(characterId)) {
                    String characterKey = String.format("%s_%s", "Character", purchase.getPurchaseToken());
                    if (activity != null) {
                        characterId = SharedPref.getString(activity, characterKey);
                    }
                }

                if (TextUtils.isEmpty(characterId)) {
                    String characterKey = String.format("%s", "LastCharacter");
                    if (activity != null) {
                        characterId = SharedPref.getString(activity, characterKey);
                    }
                }

                if (TextUtils.isEmpty(paymentOrderId)) {
                    String characterKey = String.format("%s_%s", "Order", purchase.getPurchaseToken());
                    if (activity != null) {
                        paymentOrderId = SharedPref.getString(activity, characterKey);
                    }
                }

                if (TextUtils.isEmpty(paymentOrderId)) {
                    String characterKey = String.format("%s", "LastPaymentOrderId");
                    if (activity != null) {
                        paymentOrderId = SharedPref.getString(activity, characterKey);
                    }
                }

                if (TextUtils.isEmpty(serverId)) {
                    String characterKey = String.format("%s_%s", "Server", purchase.getPurchaseToken());
                    if (activity != null) {
                        serverId = SharedPref.getString(activity, characterKey);
                    }
                }

                if (TextUtils.isEmpty(serverId)) {
                    String characterKey = String.format("%s", "LastServer");
                    if (activity != null) {
                        serverId = SharedPref.getString(activity, characterKey);
                    }
                }

                HashMap<String, Object> data = new HashMap<>();

                AppInfo appInfo = VGameSDK.getInstance().getAppInfo();
                String accessToken = VGameSDK.getInstance().getAccessToken();
                Utils.getAccountIdInPayload(accessToken, null);

                // The payload carries the access token as jwt, the purchase token as bank_code
                // and, when present, the first SKU as makercode.
                data.put("jwt", accessToken);
                data.put("os", appInfo.platformOS.toLowerCase());
                data.put("transId", paymentOrderId);
                data.put("cid", appInfo.clientId);
                data.put("client_id", appInfo.clientId);
                data.put("bank_code", purchase.getPurchaseToken());
                data.put("characterId", characterId);
                data.put("serverId", serverId);
                if (purchase.getSkus().size() > 0) {
                    data.put("makercode", purchase.getSkus().get(0));
                }

                // Saved before the server call, a true flag plus the JSON body, so the order stays
                // recorded if confirmation fails; the ids are also written under both their
                // per-token and Last keys for the fallbacks above.
                try {
                        if (activity != null) {
                            Type typeOfHashMap = new TypeToken<HashMap<String, Object>>(){}.getType();
                            String gson = new Gson().toJson(data, typeOfHashMap);
                            String effectTrackingKey = String.format("%s", purchase.getPurchaseToken());
                            String bodyKey = String.format("body_%s", purchase.getPurchaseToken());
                            SharedPref.saveData(activity, effectTrackingKey, true);
                            SharedPref.saveData(activity, bodyKey, gson);
                            Logger.d("TAG", "saveData:" + effectTrackingKey + "-true");
                            if (characterId != null) {
                                String characterKey = String.format("%s_%s", "Character", purchase.getPurchaseToken());
                                SharedPref.saveData(activity, characterKey, characterId);

                                characterKey = String.format("%s", "LastCharacter");
                                SharedPref.saveData(activity, characterKey, characterId);
                            }

                            if (serverId != null) {
                                String serverKey = String.format("%s_%s", "Server", purchase.getPurchaseToken());
                                SharedPref.saveData(activity, serverKey, serverId);

                                serverKey = String.format("%s", "LastServer");
                                SharedPref.saveData(activity, serverKey, serverId);
                            }

                            if (paymentOrderId != null) {
                                String orderKey = String.format("%s_%s", "Order", purchase.getPurchaseToken());
                                SharedPref.saveData(activity, orderKey, paymentOrderId);

                                orderKey = String.format("%s", "LastPaymentOrderId");
                                SharedPref.saveData(activity, orderKey, paymentOrderId);
                            }
                        }

                } catch (Exception e) {
                    Logger.d("TAG", e.getMessage());
                }


                // The saving above happens whatever the consume result; only an OK result leads to
                // server confirmation, otherwise the saved keys stay and nothing is reported to
                // the game.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // confirm the order with the server
                    ConfirmOrderIAPRepository confirmOrderIAPRepository = new ConfirmOrderIAPRepository(data);
                    confirmOrderIAPRepository.execute(new Listener<BaseResponse<Object>>() {
                        @Override
                        public void showLoading() {

                        }

                        @Override
                        public void hideLoading() {

                        }

                        // On confirmation every key written for this token is removed, along with
                        // the shared Last keys, then the game gets paymentOrderId and an empty
                        // second argument. The try covers both steps, so an exception during
                        // cleanup also skips the success callback.
                        @Override
                        public void onSuccess(BaseResponse<Object> response) {
                            try {
                                if (activity != null) {

                                    String effectTrackingKey = String.format("%s", purchase.getPurchaseToken());
                                    String bodyKey = String.format("body_%s", purchase.getPurchaseToken());

                                    SharedPref.removeKey(activity, effectTrackingKey);
                                    SharedPref.removeKey(activity, bodyKey);

                                    String serverKey = String.format("%s", "LastServer");
                                    SharedPref.removeKey(activity, serverKey);

                                    serverKey = String.format("%s_%s", "Server", purchase.getPurchaseToken());
                                    SharedPref.removeKey(activity, serverKey);

                                    String characterKey = String.format("%s", "LastCharacter");
                                    SharedPref.removeKey(activity, characterKey);

                                    characterKey = String.format("%s_%s", "Character", purchase.getPurchaseToken());
                                    SharedPref.removeKey(activity, characterKey);

                                    String orderKey = String.format("%s", "LastPaymentOrderId");
                                    SharedPref.removeKey(activity, orderKey);

                                    orderKey = String.format("%s_%s", "Order", purchase.getPurchaseToken());
                                    SharedPref.removeKey(activity, orderKey);

                                    Logger.d("TAG", "saveData:" + effectTrackingKey + "-false");
                                }

                                if (gameListener != null) {
                                    gameListener.onPayProductSuccess(paymentOrderId, "");
                                }

                            } catch (Exception e) {
                            }
                        }

                        // The saved keys stay on failure; the game gets the error message and each
                        // SKU fires af_error_purchase.
                        @Override
                        public void onFailure(int code, Throwable t) {
                            if (gameListener != null) {
                                gameListener.onPayProductError(new Error(t.getMessage()));
                            }
                            for (String string : purchase.getSkus()) {
                                Bundle bundle = new Bundle();
                                bundle.putString("af_content_id", string);
                                trackingEvent("af_error_purchase", bundle);
                            }
                        }
                    }, Object.class);
                } else {
                    Logger.d("TAG", "onConsumeResponse: Error");
                }

            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Sets the language first, then opens HostActivity with code 1; needs init to have stored an
     * Activity.
     */
    public void login() {
        Logger.d(TAG, "check login or login");
        setupLocale();
        Intent intent = new Intent(activity, HostActivity.class);
        intent.putExtra(NavConstant.KEY_ACTIVITY_EXTRA_DATA, 1);
        activity.startActivity(intent);
    }


    /**
     * Clears the cached list first, even when billing is not ready, then asks the store for INAPP
     * details of every server product id. Each returned SKU becomes a ProductInfo with the store
     * price, title and SkuDetails; a server entry with the same id adds item id, amount and app
     * amount and replaces the store description. When the store returns no list, the listener
     * still receives the now empty list.
     */
    private void getPriceFromStore(List<ProductWrapper> listProduct) {

        if (availableProducts != null) {
            availableProducts.clear();
        }

        Logger.d("TAG", "getPriceFromStore count" + listProduct.size());
        if (billingClient.isReady()) {
            List<String> skuList = new ArrayList<>();
            for (ProductWrapper productInfo : listProduct) {
                Logger.d("TAG", "skuList.add" + productInfo.getProductId());
                skuList.add(productInfo.getProductId());
            }

            Logger.d("TAG", "skuList.count" + skuList.size());

            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            Logger.d("TAG", "" + billingResult.getResponseCode());
                            if (skuDetailsList != null) {
                                Logger.d("TAG", "count products: " + skuDetailsList.size());
                                for (SkuDetails skuDetail : skuDetailsList) {
                                    ProductInfo pI = new ProductInfo();
                                    pI.setProductId(skuDetail.getSku());
                                    pI.setProductPrice(skuDetail.getPrice());
                                    pI.setProductName(skuDetail.getTitle());
                                    pI.setProductDescription(skuDetail.getDescription());
                                    pI.setSkuDetails(skuDetail);
                                    Logger.d("TAG", skuDetail.getSku());
                                    Logger.d("TAG", skuDetail.getPrice());
                                    Logger.d("TAG", skuDetail.getTitle());

                                    for (ProductWrapper vgameProduct : listProduct) {
                                        if (vgameProduct.getProductId().equals(skuDetail.getSku())) {
                                            pI.setItemId(vgameProduct.getProductId());
                                            pI.setvXu(vgameProduct.getAmount());
                                            pI.setProductDescription(vgameProduct.getDescription());
                                            pI.setAppAmount(vgameProduct.getAppAmount());
                                            break;
                                        }
                                    }
                                    availableProducts.add(pI);
                                }
                            }
                            Logger.d("TAG", "list add count products: " + availableProducts.size());
                            if (gameProductListener != null) {
                                gameProductListener.onProducts(availableProducts);
                            }
                        }
                    });


        } else {
            Logger.d("TAG", "can't getPriceFromStore");
        }
    }

    /**
     * Fetches product ids for this package and platform from the server and hands them to
     * getPriceFromStore, which notifies the stored listener. A null argument keeps the earlier
     * listener, as payProduct does on a refetch; server errors go only to the argument, so such a
     * call reports none.
     */
    public void listProducts(final VGameProductListener vGameProductListener) {
        if (vGameProductListener != null) {
            gameProductListener = vGameProductListener;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("appPackage", getAppInfo().packageId);
        params.put("platform", getAppInfo().platformOS.toLowerCase());

        ListProductRepository listProductRepository = new ListProductRepository(params);
        listProductRepository.executeCustom(new Listener<BaseResponse<List<ProductWrapper>>>() {
            @Override
            public void showLoading() {

            }

            @Override
            public void hideLoading() {

            }

            @Override
            public void onSuccess(BaseResponse<List<ProductWrapper>> response) {
                if (response != null) {
                    getPriceFromStore(response.getData());
                }
            }

            @Override
            public void onFailure(int code, Throwable t) {
                if (vGameProductListener != null) {
                    vGameProductListener.onError(new Error("Can't get products due to connection to server"));
                }
            }
        });
    }


    /**
     * Posts to the main thread so it can be called from game threads; opens HostActivity with code
     * 99 and the message. The logged main-thread check reads false on API levels below 23.
     */
    public void dialogConfirm(final String msg) {
        if (activity != null) {

            Logger.d("TAG", "dialogConfirm on mainThread:" + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Looper.getMainLooper().isCurrentThread() : false));

            ContextCompat.getMainExecutor(activity).execute(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(activity, HostActivity.class);
                    i.putExtra(NavConstant.KEY_ACTIVITY_EXTRA_DATA, 99);
                    i.putExtra(NavConstant.KEY_ACTIVITY_STRING_DATA, msg);
                    activity.startActivity(i);
                }
            });


        }
    }

    /**
     * Records the purchase context in the fields and in the Last SharedPref keys that consumeAsync
     * falls back to, then launches the store flow for a cached product when billing is ready.
     * af_open_payment_screen fires in every case, even when the product is missing or billing is
     * not ready.
     */
    private void doPayProduct(final String productId, final String characterId, final String serverId, final String orderId) {

        this.serverId = serverId;
        this.characterId = characterId;
        this.paymentOrderId = orderId;

        if (characterId != null && activity != null) {
            String characterKey = String.format("%s", "LastCharacter");
            SharedPref.saveData(activity, characterKey, characterId);
        }

        if (serverId != null && activity != null) {
            String serverKey = String.format("%s", "LastServer");
            SharedPref.saveData(activity, serverKey, serverId);
        }

        if (orderId != null && activity != null) {
            String orderKey = String.format("%s", "LastPaymentOrderId");
            SharedPref.saveData(activity, orderKey, orderId);
        }

        ProductInfo pI = Utils.findProductInfo(availableProducts, productId);
        if (pI != null) {
            if (billingClient != null && billingClient.isReady()) {
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(pI.getSkuDetails())
                        .build();
                billingClient.launchBillingFlow(activity, billingFlowParams);
            }
        } else {
            if (gameListener != null) {
                gameListener.onPayProductError(new Error("Không tìm thấy sản phẩm :" + productId));
            }
        }

        Bundle params = new Bundle();
        params.putString("af_content_id", productId);
        trackingEvent("af_open_payment_screen", params);

    }

    /**
     * Opens the same screen as dialogConfirm, but starts it on the calling thread.
     */
    private void showDialog(final String msg) {
        if (activity != null) {
            Intent i = new Intent(activity, HostActivity.class);
            i.putExtra(NavConstant.KEY_ACTIVITY_EXTRA_DATA, 99);
            i.putExtra(NavConstant.KEY_ACTIVITY_STRING_DATA, msg);
            activity.startActivity(i);
        }
    }

    /**
     * Billing must be connected and products cached before a purchase screen opens. Either billing
     * check restarts the connection and shows an error dialog, so the game has to call again once
     * connected. An empty cache shows a no-product dialog and refetches with listProducts(null),
     * so a later call can find the product. A found product opens HostActivity with code 3 and the
     * product, server and character ids; no order id is passed from here.
     */
    public void payProduct(final String productId, final String characterId, final String serverId) {

        if (billingClient == null) {
            initBilling();

            if (activity != null) {
                Intent i = new Intent(activity, HostActivity.class);
                i.putExtra(NavConstant.KEY_ACTIVITY_EXTRA_DATA, 99);
                i.putExtra(NavConstant.KEY_ACTIVITY_STRING_DATA, activity.getString(R.string.sdk_vgame_string_error_init_iap));
                activity.startActivity(i);
            }
            return;
        }

        if (billingClient != null && !billingClient.isReady()) {
            initBilling();

            if (activity != null) {
                Intent i = new Intent(activity, HostActivity.class);
                i.putExtra(NavConstant.KEY_ACTIVITY_EXTRA_DATA, 99);
                i.putExtra(NavConstant.KEY_ACTIVITY_STRING_DATA, activity.getString(R.string.sdk_vgame_string_error_init_iap));
                activity.startActivity(i);
            }
            return;
        }


        if (availableProducts != null && availableProducts.size() > 0) {

            ProductInfo pI = Utils.findProductInfo(availableProducts, productId);
            if (pI != null) {

                if (activity != null) {
                    Intent i = new Intent(activity, HostActivity.class);
                    i.putExtra(NavConstant.KEY_ACTIVITY_EXTRA_DATA, 3);
                    i.putExtra("LastProductId", productId);
                    i.putExtra("LastServerId", serverId);
                    i.putExtra("LastCharacterId", characterId);
                    activity.startActivity(i);
                }

            } else {
                if (activity != null) {
                   showDialog(activity.getString(R.string.sdk_vgame_string_error_no_product));
                }
            }

        } else {
            if (activity != null) {
                showDialog(activity.getString(R.string.sdk_vgame_string_error_no_product));
            }
            //fetch
            listProducts(null);
        }
    }

    /**
     * Local sign-out without a server call: hides the button if shown, clears SDK prefs, logs out
     * of Facebook when its token is still valid and signs out of Google, then fires af_logout and
     * notifies the game. Unlike logout it leaves the play-time timer running.
     */
    public void forceLogout() {
        Logger.d(TAG, "forceLogout!!!");

        // showOrHideFloatingButton toggles, so it is called only while the button is showing,
        // which makes it hide.
        if (floatingButton != null && floatingButton.isShow()) {
            showOrHideFloatingButton();
        }

        SharedPref.clearSdkAll(activity);

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedInFacebook = accessToken != null && !accessToken.isExpired();
        if (isLoggedInFacebook) {
            LoginManager.getInstance().logOut();
        }

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(appInfo.googleWebClientId)
                .requestEmail()
                .build();

        // The Google client is built only to sign out; the returned task completes later and is
        // only logged, so the game is notified before it finishes.
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
        if (googleSignInClient != null) {
            googleSignInClient.signOut()
                    .addOnCompleteListener(getActivity(),
                            new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    Logger.d(TAG, "forceLogout google!!!");
                                }
                            });
        }

        trackingEvent("af_logout", new Bundle());
        if (gameListener != null) {
            gameListener.onLogoutSuccessful(null);
        }
    }

    /**
     * Full logout: does what forceLogout does, and also posts the refresh token to the sign-out
     * endpoint and stops play-time tracking.
     */
    public void logout() {
        Logger.d(TAG, "logout");
        // Read at entry, before clearSdkAll below, so the sign-out request carries the token held
        // when logout started.
        String refresh = getRefreshToken();
        AppInfo appInfo = getAppInfo();
        String clientId = "";
        if(appInfo != null){
            clientId = appInfo.clientId;
        }
        if (floatingButton != null && floatingButton.isShow()) {
            showOrHideFloatingButton();
        }

        HashMap<String, Object> params = new HashMap<>();

        params.put("jwt", refresh);
        params.put("cid", clientId);
        params.put("client_id", clientId);

        // The request is not awaited and both callbacks are empty; local state is cleared right
        // after it starts, whatever the server answers.
        SignOutRepository repository = new SignOutRepository(params);
        repository.execute(new Listener<BaseResponse<DataWrapper>>() {
            @Override
            public void showLoading() {
            }

            @Override
            public void hideLoading() {

            }

            @Override
            public void onSuccess(BaseResponse<DataWrapper> response) {

            }

            @Override
            public void onFailure(int code, Throwable t) {
            }
        }, DataWrapper.class);

        // Runs after the sign-out parameters were built, so clearing prefs cannot change them.
        SharedPref.clearSdkAll(activity);

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedInFacebook = accessToken != null && !accessToken.isExpired();
        if (isLoggedInFacebook) {
            LoginManager.getInstance().logOut();
        }

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(appInfo.googleWebClientId)
                .requestEmail()
                .build();

        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
        if (googleSignInClient != null) {
            googleSignInClient.signOut()
                    .addOnCompleteListener(getActivity(),
                            new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    Logger.d(TAG, "logout google!!!");
                                }
                            });
        }

        trackingEvent("af_logout", new Bundle());
        if (gameListener != null) {
            gameListener.onLogoutSuccessful(null);
        }

        // When a timer exists this also resets count, so the next registerTimerTask starts again
        // at the 15-second step.
        unregisterTimerTask();
    }

    /**
     * Toggles the floating button on the main thread, setting the language first. If show or
     * dismiss throws, the button is dropped and later toggles do nothing until init creates a new
     * one.
     */
    public void showOrHideFloatingButton() {
        if (activity != null) {

            Logger.d("TAG", "showOrHideFloatingButton on mainThread:" + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Looper.getMainLooper().isCurrentThread() : false));

            ContextCompat.getMainExecutor(activity).execute(new Runnable() {
                @Override
                public void run() {
                    setupLocale();//important

                    if (floatingButton == null) return;
                    try {


                        if (!floatingButton.isShow()) {
                            floatingButton.showFloatingButton();
                        } else {
                            floatingButton.dismiss();
                        }

                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                        floatingButton = null;
                    }

                }
            });

        }
    }

    /**
     * Returns the cached id, or an empty string while starting an asynchronous fetch that fills
     * firebaseId on success; the id is returned only by a later call. Without an Activity no fetch
     * starts.
     */
    public String getFirebaseId() {
        if (!TextUtils.isEmpty(firebaseId)) {
            return firebaseId;
        }
        if (activity != null) {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
            analytics.getAppInstanceId().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (task.isSuccessful()) {
                        firebaseId = task.getResult();
                    }
                }
            });
        }


        return "";
    }

    /**
     * Null before init; otherwise whatever SharedPref holds for the access-token key, which
     * mappingUser and handlePurchaseFromHistory check to decide whether to go on.
     */
    public String getAccessToken() {
        if (activity != null) {
            return SharedPref.getString(activity, SharedPref.PREF_ACCESS_TOKEN);
        }
        return null;
    }

    public String getRefreshToken() {
        if (activity != null) {
            return SharedPref.getString(activity, SharedPref.PREF_REFRESH_TOKEN);
        }
        return null;
    }

    /**
     * Parses the JSON stored under PREF_USER_INFO into a UserInfo; returns null when nothing is
     * stored.
     */
    public UserInfo getCurrentUser() {
        Gson gson = new Gson();
        String user = SharedPref.getString(activity, "PREF_USER_INFO");

        if (!TextUtils.isEmpty(user)) {
            UserInfo response = gson.fromJson(user, UserInfo.class);
            if (response != null) {
                return response;
            }
        }
        return null;
    }

    public boolean isProdEnv() {
        return prodEnv;
    }

    /**
     * Only affects the dev_ prefix added by the tracking methods.
     */
    public void setEnableProdEnv(boolean prodEnv) {
        this.prodEnv = prodEnv;
    }

    public void setEnableFirebaseLog(boolean enableFirebaseLog) {
        this.enableFirebaseLog = enableFirebaseLog;
    }

    public void setEnableFacebookLog(boolean enableFacebookLog) {
        this.enableFacebookLog = enableFacebookLog;
    }

    public void setEnableAppsflyerLog(boolean enableAppsflyerLog) {
        this.enableAppsflyer = enableAppsflyerLog;
    }

    /**
     * Drops the event when no Activity is set, prefixes dev_ outside production (af_app_launch
     * becomes dev_af_app_launch), then logs to Firebase, Facebook and AppsFlyer according to their
     * flags. The same Bundle goes to every enabled sink.
     */
    public void trackingEvent(String eventName, Bundle eventParams) {
        if (activity != null) {
            //auto gen key here dev_
            if (!isProdEnv()) {
                eventName = String.format("dev_%s", eventName);
            }
           
            Logger.d("LOG TAG",eventName);

            if (enableFirebaseLog) {
                TrackingUtils.logFirebaseEvent(activity, eventName, eventParams);
            }

            if (enableFacebookLog) {
                TrackingUtils.logFacebookEvent(activity, eventName, eventParams);
            }

            if (enableAppsflyer) {
                TrackingUtils.logAppsflyerEvent(activity, eventName, eventParams);
            }
        }
    }

    /**
     * Same as trackingEvent, but AppsFlyer is never called.
     */
    public void trackingEventGoogleAndFace(String eventName, Bundle eventParams) {
        if (activity != null) {
            //auto gen key here dev_
            if (!isProdEnv()) {
                eventName = String.format("dev_%s", eventName);
            }

            Logger.d("LOG GOOGLEFACE TAG",eventName);

            if (enableFirebaseLog) {
                TrackingUtils.logFirebaseEvent(activity, eventName, eventParams);
            }

            if (enableFacebookLog) {
                TrackingUtils.logFacebookEvent(activity, eventName, eventParams);
            }
        }
    }

    /**
     * AppsFlyer-only variant that passes the listener through so the caller learns the request
     * result. With no Activity or AppsFlyer disabled, nothing is sent and the listener is not
     * called here.
     */
    public void trackingEventAppsflyer(String eventName, Bundle eventParams, AppsFlyerRequestListener listener) {
        if (activity != null) {
            //auto gen key here dev_
            if (!isProdEnv()) {
                eventName = String.format("dev_%s", eventName);
            }

            Logger.d("LOG APPSFLYER TAG",eventName);

            if (enableAppsflyer) {
                TrackingUtils.logAppsflyerEventWithCallback(activity, eventName, eventParams, listener);
            }
        }
    }

    /**
     * Fixed-name milestone events; each passes an empty Bundle through trackingEvent, so the dev_
     * prefix and sink flags apply.
     */
    public void logStartGameScreen() {
        trackingEvent("af_show_start_game", new Bundle());
    }

    public void logEnterGamePlay() {
        trackingEvent("af_enter_gameplay", new Bundle());
    }

    public void logStartTutorial() {
        trackingEvent("af_start_tutorial", new Bundle());
    }

    public void logCompleteTutorial() {
        trackingEvent("af_complete_tutorial", new Bundle());
    }

    public void logStartedResource() {
        trackingEvent("af_resource_started", new Bundle());
    }

    public void logFinishedResource() {
        trackingEvent("af_resource_finished", new Bundle());
    }

    public void logStartedExtraction() {
        trackingEvent("af_extract_started", new Bundle());
    }

    public void logFinishedExtraction() {
        trackingEvent("af_extract_finished", new Bundle());
    }

    public void logStartedCharacterCreation() {
        trackingEvent("af_character_creation_started", new Bundle());
    }

    public void logFinishedCharacterCreation() {
        trackingEvent("af_character_creation_finished", new Bundle());
    }

    /**
     * Returns a fixed literal, independent of AppInfo.version, which init uses for upgrade
     * tracking.
     */
    public String sdkVersion(){
        return "ver.3.0.0";
    }
}
