/*
 * Stand-in for the AppsFlyer SDK (an ads attribution service, not rebuilt here): it keeps and prints
 * the events it is given, and gives this install an id. Attribution data never arrives, so the
 * conversion listener is never called.
 */
package com.appsflyer;

import android.content.Context;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static AppsFlyerLib instance;

    /** Every event logged, as "name values", oldest first. */
    public final List<String> events = new ArrayList<>();
    public String devKey;
    public String customerUserId;

    private final String appsFlyerUID = System.currentTimeMillis() + "-" + UUID.randomUUID().getMostSignificantBits();

    public static AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.devKey = devKey;
        return this;
    }

    public void start(Context context) {
    }

    public void setDebugLog(boolean enabled) {
    }

    public void setMinTimeBetweenSessions(int seconds) {
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public String getAppsFlyerUID(Context context) {
        return appsFlyerUID;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        System.out.println("[AppsFlyer] " + eventName + " " + eventValues);
        events.add(eventName + " " + eventValues);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues, AppsFlyerRequestListener listener) {
        logEvent(context, eventName, eventValues);
        // Always succeeds at once, unlike the SDK, which reports onSuccess or onError after
        // sending.
        listener.onSuccess();
    }
}
