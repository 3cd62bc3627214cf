/*
 * Stand-in for the Facebook SDK's app events (an analytics service, not rebuilt here): it keeps and
 * prints the events it is given.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    /** Every event logged, by name, oldest first. */
    public static final List<String> events = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        System.out.println("[Facebook] " + eventName + " " + parameters);
        events.add(eventName);
    }
}
