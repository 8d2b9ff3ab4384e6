package uk.co.beldanor.lib.utils;

import com.crashlytics.android.Crashlytics;

/**
 * The one place the app talks to Crashlytics: AmberLog sends its lines and caught exceptions
 * here, and Analytics the signed-in user's details.
 */
public final class CrashlyticsWrapper {

    private CrashlyticsWrapper() {
    }

    /** Reports a caught exception. */
    public static void log(Throwable throwable) {
        Crashlytics.logException(throwable);
    }

    /** A log line kept with the next crash report (and written to logcat). */
    public static void log(int priority, String tag, String msg) {
        Crashlytics.log(priority, tag, msg);
    }

    /** A key/value pair kept with the next crash report; AmberLog keys it by its tag. */
    public static void setString(String key, String value) {
        Crashlytics.setString(key, value);
    }

    /** Ties later reports to this user: the phone number identifies them. */
    public static void logUser(String phone, String email, String userName) {
        Crashlytics.setUserIdentifier(phone);
        Crashlytics.setUserEmail(email);
        Crashlytics.setUserName(userName);
    }
}
