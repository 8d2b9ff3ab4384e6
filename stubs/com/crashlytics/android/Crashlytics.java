/* Stand-in for the crash reporting service's SDK (Crashlytics, a Fabric kit): it is not served by
 * any registry this project can reach. Only the members the app calls are here; each writes what
 * it receives to android.util.Log, so tests can read it back through Robolectric's ShadowLog. */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    /** Tag of every line this stand-in writes, except log(priority, tag, msg), which keeps the caller's tag. */
    public static final String TAG = "Crashlytics";

    /**
     * Like the real SDK, a custom log line also goes to logcat under the caller's own priority
     * and tag.
     */
    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag == null ? TAG : tag, msg == null ? "null" : msg);
    }

    /** Records a caught (non-fatal) exception. A null throwable is ignored with a warning. */
    public static void logException(Throwable throwable) {
        if (throwable == null) {
            Log.w(TAG, "logException: null throwable ignored");
            return;
        }
        Log.e(TAG, "logException: " + throwable, throwable);
    }

    /** A key/value pair attached to the next crash report. */
    public static void setString(String key, String value) {
        Log.d(TAG, "setString: " + key + "=" + value);
    }

    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "setUserIdentifier: " + identifier);
    }

    public static void setUserEmail(String email) {
        Log.i(TAG, "setUserEmail: " + email);
    }

    public static void setUserName(String name) {
        Log.i(TAG, "setUserName: " + name);
    }
}
