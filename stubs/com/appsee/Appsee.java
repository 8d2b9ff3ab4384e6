/* Stand-in for the session recording service's SDK (Appsee): not served by any registry this
 * project can reach. Only the members the app calls are here; each writes what it receives to
 * android.util.Log, so tests can read it through Robolectric's ShadowLog. */
package com.appsee;

import android.util.Log;
import android.view.View;

import java.util.Map;
import java.util.TreeMap;

public final class Appsee {

    public static final String TAG = "Appsee";

    private Appsee() {
    }

    public static void start(String apiKey) {
        Log.i(TAG, "start: apiKey=" + apiKey);
    }

    public static void addEvent(String eventName) {
        Log.i(TAG, "addEvent: " + eventName);
    }

    /** The properties are written in key order, e.g. "addEvent: Push Opened {APP_ACTIVE=true}". */
    public static void addEvent(String eventName, Map<String, Object> properties) {
        Log.i(TAG, "addEvent: " + eventName + " "
                + (properties == null ? "{}" : new TreeMap<>(properties).toString()));
    }

    /** Recordings leave this view out. */
    public static void markViewAsSensitive(View view) {
        Log.i(TAG, "markViewAsSensitive: " + (view == null ? "null"
                : view.getClass().getName() + " id=" + view.getId()));
    }

    public static void setUserId(String userId) {
        Log.i(TAG, "setUserId: " + userId);
    }
}
