/*
 * Static helpers that set up the Facebook and AppsFlyer SDKs and log named events with Bundle
 * parameters to Firebase Analytics, AppsFlyer and Facebook. The AppsFlyer helpers first turn the
 * Bundle into a map with Utils.bundleToMap. initAppsflyer registers a conversion listener that
 * sorts the install as organic or non-organic. It stores the result and, for non-organic installs,
 * the attribution fields through SharedPref, using VGameSDK's current activity.
 */
package vlive.itap.utils;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;
import java.util.Objects;

import vlive.itap.VGameSDK;
import vlive.itap.model.AppInfo;

public class TrackingUtils {
    public static void logFirebaseEvent(Activity activity, String eventName, Bundle bundle) {
        // The instance is looked up on every call rather than kept; the null check guards the log
        // call.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics
                .getInstance(activity);

        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent(eventName, bundle);
        }

    }

    public static void logAppsflyerEvent(Activity activity, String eventName, Bundle bundle) {
        // No result reaches the caller here; logAppsflyerEventWithCallback is the variant to use
        // when success or error must be observed.
        Map<String, Object> eventValues = Utils.bundleToMap(bundle);
        AppsFlyerLib.getInstance().logEvent(activity, eventName, eventValues);
    }

    public static void logAppsflyerEventWithCallback(Activity activity, String eventName, Bundle bundle, AppsFlyerRequestListener appsFlyerRequestListener) {
        Map<String, Object> eventValues = Utils.bundleToMap(bundle);
        AppsFlyerLib.getInstance().logEvent(activity, eventName, eventValues, appsFlyerRequestListener);
    }

    public static void logFacebookEvent(Activity activity, String eventName, Bundle bundle) {
        // A new logger is created for every event.
        AppEventsLogger logger = AppEventsLogger.newLogger(activity);
        if (logger != null)
            logger.logEvent(eventName, bundle);
    }

    public static void initFacebook() {
        // Debug mode plus the APP_EVENTS logging behaviour make the SDK write its app-event
        // activity to the log.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
    }

    public static void initAppsflyer(Activity activity, AppInfo appInfo) {

        // Without an activity, app info or a non-empty afDevKey, the SDK is neither initialised
        // nor started, and only a log line is written.
        if ((activity != null) && (appInfo != null) && !TextUtils.isEmpty(appInfo.afDevKey)) {
            String appsFlyerKey = appInfo.afDevKey;

            AppsFlyerLib appsflyer = AppsFlyerLib.getInstance();
            appsflyer.setDebugLog(true);
            // A zero minimum interval lets every app open count as a new session.
            appsflyer.setMinTimeBetweenSessions(0);

            // The conversion callbacks run later, after start. They read VGameSDK's activity at
            // that time for storage, not the activity passed in.
            appsflyer.init(appsFlyerKey, new AppsFlyerConversionListener() {

                /* Returns the attribution data. */
                @Override
                public void onConversionDataSuccess(Map<String, Object> conversionData) {
                    try {
                        for (String attrName : conversionData.keySet()) {
                            Log.d("initAppsflyer", "Conversion attribute: " + attrName + " = " + conversionData.get(attrName));
                        }

                        // A missing af_status makes requireNonNull throw. The outer catch then
                        // only logs it, so nothing is stored in that case.
                        String status = Objects.requireNonNull(conversionData.get("af_status")).toString();
                        // Only the exact string Non-organic takes this branch; any other status is
                        // saved as Organic by the else branch.
                        if (status.equals("Non-organic")) {
                            try {
                                // Each field defaults to an empty string when its key is absent,
                                // so the stored values are never null.
                                String mediaSource = "";
                                Object obj = conversionData.get("media_source");
                                if (obj != null) {
                                    Log.d("initAppsflyer", "mediaSourceObj:" + obj.toString());
                                    mediaSource = obj.toString();
                                }
                                Log.d("initAppsflyer", "mediaSource:" + mediaSource);

                                String campaign = "";
                                obj = conversionData.get("campaign");
                                if (obj != null) {
                                    Log.d("initAppsflyer", "campaignObj:" + obj.toString());
                                    campaign = obj.toString();
                                }
                                Log.d("initAppsflyer", "campaign:" + campaign);

                                String adset = "";
                                obj = conversionData.get("adset");
                                if (obj != null) {
                                    Log.d("initAppsflyer", "adsetObj:" + obj.toString());
                                    adset = obj.toString();
                                }
                                // The fallback key is read only when the primary value is empty.
                                // For example, with adset absent and af_adset=X the stored adset
                                // is X; channel and af_channel below work the same way.
                                if (TextUtils.isEmpty(adset)) {
                                    obj = conversionData.get("af_adset");
                                    if (obj != null) {
                                        Log.d("initAppsflyer", "afAdsetObj:" + obj.toString());
                                        adset = obj.toString();
                                    }
                                }
                                Log.d("initAppsflyer", "adset:" + adset);


                                String channel = "";
                                obj = conversionData.get("channel");
                                if (obj != null) {
                                    Log.d("initAppsflyer", "channelObj:" + obj.toString());
                                    channel = obj.toString();
                                }
                                if (TextUtils.isEmpty(channel)) {
                                    obj = conversionData.get("af_channel");
                                    if (obj != null) {
                                        Log.d("initAppsflyer", "afChannelObj:" + obj.toString());
                                        channel = obj.toString();
                                    }
                                }
                                Log.d("initAppsflyer", "channel:" + channel);


                                // Values are stored only while VGameSDK has a current activity;
                                // otherwise this attribution is dropped and nothing retries it.
                                if (VGameSDK.getInstance() != null) {
                                    Activity activity = VGameSDK.getInstance().getActivity();
                                    if (activity != null) {
                                        SharedPref.saveData(activity, "conversionType", "Non-organic");
                                        SharedPref.saveData(activity, "mediaSource", mediaSource);
                                        SharedPref.saveData(activity, "campaign", campaign);
                                        SharedPref.saveData(activity, "adset", adset);
                                        SharedPref.saveData(activity, "adsChannel", channel);
                                    }
                                }

                            } catch (Exception e) {
                                // This uses the activity passed to initAppsflyer, because the
                                // inner activity variable is scoped to the if block; any failure
                                // while reading the fields marks the conversion as None.
                                SharedPref.saveData(activity, "conversionType", "None");
                            }
                        } else {
                            // Only conversionType is written for this case; no source fields are
                            // saved.
                            Log.d("initAppsflyer", "Conversion: This is an organic install.");
                            if (VGameSDK.getInstance() != null) {
                                Activity activity = VGameSDK.getInstance().getActivity();
                                if (activity != null) {
                                    SharedPref.saveData(activity, "conversionType", "Organic");
                                }
                            }
                        }

                    } catch (Exception e) {
                        Log.e("initAppsflyer", String.valueOf(e.getMessage()));
                    }
                }

                @Override
                public void onConversionDataFail(String errorMessage) {
                    Log.d("initAppsflyer", "error getting conversion data: " + errorMessage);
                }

                @Override
                public void onAppOpenAttribution(Map<String, String> attributionData) {
                    // Only logs; no attribution state is stored for app-open attribution.
                    Log.d("initAppsflyer", "onAppOpenAttribution: This is fake call.");

                }

                @Override
                public void onAttributionFailure(String errorMessage) {
                    Log.d("initAppsflyer", "error onAttributionFailure : " + errorMessage);
                }
            }, activity);
            // start must follow init so that the dev key and conversion listener are in place
            // before the SDK begins reporting.
            appsflyer.start(activity);
        } else
            Log.d("initAppsflyer", "no config file with afDevKey");
    }

}
