/*
 * Stateless static helpers for development tasks: timing a Runnable with a toast, bearing math
 * between coordinate pairs, naming the screen size and density buckets, and checking Google Play
 * Services. Each method reads what it needs from the Context or Activity passed in.
 */
package uk.co.beldanor.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.model.LatLng;

/**
 * Utils for tasks done rarely during development
 */

public class DevUtils {
    /**
     * Show toast with milliseconds for first parameter
     * @param tag text that will placed before elapsed milliseconds
     */
    public static final void executingTimeToast(Runnable runnable,Context context,String tag){
        // The runnable runs synchronously on the calling thread, so the toast appears only after
        // it returns; with tag "load: " and 42 ms elapsed the text is "load: 42 ms".
        long time = System.currentTimeMillis();
        runnable.run();
        long delta = System.currentTimeMillis() - time;
        Toast.makeText(context, tag + delta + " ms", Toast.LENGTH_SHORT).show();
    }

    /**
     * Return the bearing between two lat longs
     **/
    public static float calculateBearing(double longitude,double latitude, double longitude1, double latitude1)
    {
        // The coordinates go straight into Math.sin and Math.cos, which treat them as radians; the
        // atan2 result is converted to degrees and moved into [0, 360) by adding 360 and taking
        // the remainder.
        double longDiff = longitude1 - longitude;
        double y = Math.sin(longDiff) * Math.cos(latitude1);
        double x = Math.cos(latitude) * Math.sin(latitude1) - Math.sin(latitude) * Math.cos(latitude1) * Math.cos(longDiff);
        double adjBearing = (360 + Math.toDegrees(Math.atan2(y, x))) % 360;
        // The result is measured in the opposite direction: an adjusted bearing of 90 gives 270,
        // and 0 gives 360.
        return (float)(360 - adjBearing);
    }

    private static Location convertLatLngToLocation(LatLng latLng) {
        Location location = new Location("someLoc");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        return location;
    }

    /**
     * Parameters come longitude first, while LatLng takes latitude first, hence the swapped order
     * below.
     */
    public static float bearingBetweenLatLngs(double longitude,double latitude, double longitude1, double latitude1) {
        LatLng beginLatLng = new LatLng(latitude, longitude);
        LatLng endLatLng = new LatLng(latitude1, longitude1);

        // Identical points have no direction, so -1 is returned; normal results are never
        // negative, so callers can tell it apart.
        if (beginLatLng.equals(endLatLng)) {
            return -1;
        }
        Location beginLocation = convertLatLngToLocation(beginLatLng);
        Location endLocation = convertLatLngToLocation(endLatLng);
        // Location.bearingTo gives degrees east of true north from -180 to 180, which
        // normalizeDegree folds into 0 to 360.
        return normalizeDegree(beginLocation.bearingTo(endLocation));
    }

    public static float normalizeDegree(float value) {
        if (value >= 0.0f && value <= 180.0f) {
            return value;
        } else {
            // Negative bearings are moved up one full turn: -90 gives 180 + (180 - 90) = 270.
            return 180 + (180 + value);
        }
    }

    /**
     * Return string name of screen size
     */
    public static String getSizeName(Context ctx) {

        int screenLayout = ctx.getResources().getConfiguration().screenLayout;
        // The mask keeps only the size bits of screenLayout, so the cases below ignore the other
        // layout flags.
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;

        String sizeName;
        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                sizeName = "small";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                sizeName = "normal";
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                sizeName = "large";
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                sizeName = "xlarge";
                break;
            default:
                sizeName = "undefined";
        }
        return sizeName;
    }

    //returns text representation of dpi density
    public static String getDeviceResolution(Context ctx) {
        String sresolution;
        int density = ctx.getResources().getDisplayMetrics().densityDpi;
        // Only exact matches to these constants are named; any other densityDpi value, such as one
        // between two buckets, yields "Unknown".
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                sresolution = "LDPI";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                sresolution = "MDPI";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                sresolution = "HDPI";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                sresolution = "XHDPI";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                sresolution = "XXHDPI";
                break;
            case DisplayMetrics.DENSITY_TV:
                sresolution = "TV";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                sresolution = "XXXHDPI";
                break;
            default:
                sresolution = "Unknown";
                break;
        }

        return sresolution;
    }

    /**
     * Check if google play services are available; shows a resolution dialog or finishes the activity otherwise
     *
     * @return true if the device has Google Play Services
     */
    public static boolean checkPlayServices(Context context, Activity activity) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                // 9000 is the request code passed to the dialog, delivered back to the activity's
                // onActivityResult when the dialog closes.
                googleAPI.getErrorDialog(activity, result, 9000).show();
            } else {
                activity.finish();//disable app if device is unsupported
            }
            // False is returned both when a dialog is shown and after the activity is finished, so
            // the return value does not tell the two cases apart.
            return false;
        }

        return true;
    }
}
