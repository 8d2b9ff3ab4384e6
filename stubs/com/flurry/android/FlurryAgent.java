/* Stand-in for the analytics service's SDK (Flurry): the versions served today lack
 * onStartSession(Context, String) and onPageView(), which the app calls. Only the called members
 * are here; each writes what it receives to android.util.Log, so tests can read it through
 * Robolectric's ShadowLog. */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public final class FlurryAgent {

    public static final String TAG = "FlurryAgent";

    /** Sessions started and not yet ended; an event outside any session is still logged. */
    private static int sOpenSessions;

    private FlurryAgent() {
    }

    public static synchronized void onStartSession(Context context, String apiKey) {
        sOpenSessions++;
        Log.i(TAG, "onStartSession: " + name(context) + " apiKey=" + apiKey + " open=" + sOpenSessions);
    }

    public static synchronized void onEndSession(Context context) {
        if (sOpenSessions > 0) {
            sOpenSessions--;
        }
        Log.i(TAG, "onEndSession: " + name(context) + " open=" + sOpenSessions);
    }

    public static synchronized void logEvent(String eventId) {
        Log.i(TAG, "logEvent: " + eventId);
    }

    /** The parameters are written in key order, e.g. "logEvent: BOOKING_VIEWED {BOOKING_REF=AB12}". */
    public static synchronized void logEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, "logEvent: " + eventId + " "
                + (parameters == null ? "{}" : new TreeMap<>(parameters).toString()));
    }

    public static synchronized void onPageView() {
        Log.i(TAG, "onPageView");
    }

    private static String name(Context context) {
        return context == null ? "null" : context.getClass().getName();
    }

    public static class Builder {
        private boolean logEnabled = true;

        public Builder withLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public void build(Context context, String apiKey) {
            if (context == null) {
                throw new IllegalArgumentException("Context cannot be null");
            }
            if (apiKey == null || apiKey.isEmpty()) {
                throw new IllegalArgumentException("API key not specified");
            }
            Log.i(TAG, "init: apiKey=" + apiKey + " logEnabled=" + logEnabled
                    + " package=" + context.getPackageName());
        }
    }
}
