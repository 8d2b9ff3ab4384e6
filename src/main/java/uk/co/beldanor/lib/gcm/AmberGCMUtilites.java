package uk.co.beldanor.lib.gcm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Helpers for push notification registration.
 */
public class AmberGCMUtilites {

    private static final String PREFS_NAME = "amber_gcm";

    /**
     * The preferences holding the registration id ("regId") and the app version it was made for
     * ("appVersion").
     */
    public static SharedPreferences getGCMPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
