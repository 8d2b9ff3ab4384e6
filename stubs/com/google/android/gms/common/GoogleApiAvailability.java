/* Stand-in for Google Play services' availability check (play-services-base): the served one
 * needs AndroidX and can never answer SUCCESS under Robolectric. Only the members the app calls
 * are here. It answers from the device itself: SUCCESS when the package com.google.android.gms
 * is installed, SERVICE_MISSING otherwise, using the real ConnectionResult constants of
 * play-services-basement. Each call writes what it receives to android.util.Log, so tests can
 * read it through Robolectric's ShadowLog. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class GoogleApiAvailability {

    public static final String TAG = "GoogleApiAvailability";

    /** The package that holds Google Play services on a device. */
    public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        int result;
        try {
            context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            result = ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            result = ConnectionResult.SERVICE_MISSING;
        }
        Log.i(TAG, "isGooglePlayServicesAvailable: " + result);
        return result;
    }

    /** As in the real library: missing, out of date, disabled or invalid services can be fixed by the user. */
    public boolean isUserResolvableError(int errorCode) {
        boolean resolvable;
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_DISABLED:
            case ConnectionResult.SERVICE_INVALID:
                resolvable = true;
                break;
            default:
                resolvable = false;
        }
        Log.i(TAG, "isUserResolvableError: " + errorCode + " -> " + resolvable);
        return resolvable;
    }

    /**
     * A plain AlertDialog telling the user what is wrong with Play services (for SERVICE_MISSING,
     * that they are missing), with an OK button that closes it. Null for SUCCESS.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        Log.i(TAG, "getErrorDialog: errorCode=" + errorCode + " requestCode=" + requestCode);
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage(messageFor(errorCode))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    private static String messageFor(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                return "This app won't run unless you update Google Play services.";
            case ConnectionResult.SERVICE_DISABLED:
                return "This app won't run unless you enable Google Play services.";
            case ConnectionResult.SERVICE_INVALID:
                return "This app won't run until Google Play services are reinstalled on your device.";
            case ConnectionResult.SERVICE_MISSING:
            default:
                return "This app won't run without Google Play services, which are missing from your device.";
        }
    }
}
