/*
 * Sends app events to Flurry and, when the appsee_active string resource parses as true, mirrors
 * them to Appsee under a readable name built by uppercaseFirstLetters. The Context overload of
 * logEvent wraps the event in its own onStartSession/onEndSession pair, while the other logging
 * methods assume a Flurry session is already open. The Appsee flag is re-read from resources
 * through AmberApp on every call, so the application instance must exist before any of these
 * methods runs. It also passes the stored phone, email and user name to Crashlytics.
 */
package uk.co.beldanor.lib.utils;

import android.content.Context;
import android.view.View;

import com.appsee.Appsee;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.app.AmberApp;
import uk.co.beldanor.lib.app.Settings;

/**
 * Wrapper class for Flurry analytics methods
 */
@SuppressWarnings("unused")
public class Analytics {
    private static final String TAG = "Analytics";
    /**
     * Flurry API key, read from resources on the first onStartSession and reused for later
     * sessions.
     */
    private static String sFlurryId;

    /**
     * Flurry event names
     */
    public static final String ERROR_UPDATING_API_DEVICE_TOKEN = "ERROR_UPDATING_API_DEVICE_TOKEN";


    /**
     * Event names are sent verbatim to Flurry; Appsee gets them with underscores turned into
     * spaces and each word capitalized.
     */
    public static final String INBOX_VIEWED = "INBOX_VIEWED";

    public static final String REGISTRATION_CARD_FAILED = "REGISTRATION_CARD_FAILED";
    public static final String CARD_ADDED_SUCCESSFULLY = "CARD_ADDED_SUCCESSFULLY";
    public static final String ABORTED_ADDING_CARD = "ABORTED_ADDING_CARD";
    public static final String STARTED_ADDING_CARD = "STARTED_ADDING_CARD";

    public static final String RECENT_BOOKINGS_VIEWED = "RECENT_BOOKINGS_VIEWED";
    public static final String CHOSE_TO_PAY_CARD = "CHOSE_TO_PAY_CARD";
    public static final String CHOSE_TO_PAY_CASH = "CHOSE_TO_PAY_CASH";

    public static final String OPPS_ERROR_MESSAGE = "OPPS_ERROR_MESSAGE";
    public static final String PASSCODE_CANCELLED = "PASSCODE_CANCELLED";
    public static final String SUBMIT_FEEDBACK_BUTTON = "SUBMIT_FEEDBACK_BUTTON";
    public static final String FULLY_BOOKED_ALERT = "FULLY_BOOKED_ALERT";

    public static final String REGISTRATION_SUCCESSFUL = "REGISTRATION_SUCCESSFUL";
    public static final String REGISTRATION_FAILED = "REGISTRATION_FAILED";
	public static final String PUSH_REGISTRATION_FAIL ="PUSH_REGISTRATION_FAIL";

    public static final String CALL_DRIVER_TAPPED = "CALL_DRIVER_TAPPED";
    public static final String VIEWING_MAP_ERROR = "VIEWING_MAP_ERROR";
    public static final String VIEWING_MAP_SUCCESS = "VIEWING_MAP_SUCCESS";
    public static final String VIEWING_MAP_NOT_DISPATCHED = "VIEWING_MAP_NOT_DISPATCHED";
    public static final String VIEWING_MAP_NO_ACTIVE_BOOKINGS = "VIEWING_MAP_NO_ACTIVE_BOOKINGS";

    public static final String BOOKING_DETAILS_REG_API_FAILED = "BOOKING_DETAILS_REG_API_FAILED";

    public static final String SEARCH_FOR_ADDRESS = "SEARCH_FOR_ADDRESS";
    public static final String NO_SEARCH_RESULTS_FOUND = "NO_SEARCH_RESULTS_FOUND";

    public static final String PUSH_OPENED = "PUSH_OPENED";

    public static final String BOOKING_SUCCESSFUL  = "BOOKING_SUCCESSFUL";
    public static final String BOOKING_CANCELLED  = "BOOKING_CANCELLED";
    public static final String BOOKING_VIEWED = "BOOKING_VIEWED";



    /**
     * This is intended to be the application opening
     */
    public static void onStartSession(Context context) {
        // The key comes from the resources of whichever context makes the first call.
        if (sFlurryId == null) {
            sFlurryId = context.getString(R.string.flurry_api_key);
        }
        FlurryAgent.onStartSession(context, sFlurryId);
        AmberLog.d(TAG, "onStartSession for " + context.getClass().getName());
    }

    public static void onEndSession(Context context) {
        AmberLog.d(TAG, "onEndSession for " + context.getClass().getName());
        FlurryAgent.onEndSession(context);
    }

    /**
     * Log an event which reports 'how many times' something happens (e.g. button press)
     */
    public static void logEvent(Context context, String event) {
        // Opening and closing a session around the event lets it be sent from places with no
        // active session; the session is tied to the passed context.
        onStartSession(context);
        FlurryAgent.logEvent(event);
        // Appsee name example: CALL_DRIVER_TAPPED becomes "CALL DRIVER TAPPED", then "call driver
        // tapped", then "Call Driver Tapped".
        String appseeEvent = event.replace('_', ' ');
        // Boolean.valueOf is true only for "true" in any letter case; any other resource value
        // leaves Appsee untouched.
        if (Boolean.valueOf(AmberApp.getInstance().getString(R.string.appsee_active))) {
                Appsee.addEvent(uppercaseFirstLetters(appseeEvent.toLowerCase()));
        }
        onEndSession(context);
    }

    /**
     * Log an event which reports 'how many times' something happens (e.g. button press)
     * When this variant is used, the context is unknown, assumes onStart () has been called.
     */
    public static void logEvent(String event) {
        // Unlike the Context overload, this one writes the event itself to AmberLog at debug level
        // and opens no session.
        AmberLog.d(TAG, event);
        FlurryAgent.logEvent(event);
        String appseeEvent = event.replace('_', ' ');
        if (Boolean.valueOf(AmberApp.getInstance().getString(R.string.appsee_active))) {
                Appsee.addEvent(uppercaseFirstLetters(appseeEvent.toLowerCase()));
        }
    }

    /**
     * Flurry only: the route id travels as a decimal string parameter, so 42 becomes "42", and
     * nothing is sent to Appsee.
     */
    public static void logRouteEvent(String event, long routeId) {
        Map<String,String> params = new HashMap<>();
        params.put("route_id", Long.toString(routeId));
        FlurryAgent.logEvent(event, params);
    }

    /**
     * This event will be reported under screens usage report (= page view report)
     */
    public static void onPageView() {
        FlurryAgent.onPageView();
    }

    public static void logViewBooking(String bookingRef) {
        // Flurry takes a String-valued map and Appsee an Object-valued one, so the same key and
        // value go into both.
        Map<String,String> params = new HashMap<>();
        Map<String,Object> appseeParams = new HashMap<>();
        params.put("BOOKING_REF", bookingRef);
        appseeParams.put("BOOKING_REF", bookingRef);
        FlurryAgent.logEvent(Analytics.BOOKING_VIEWED, params);
        String appseeEvent = Analytics.BOOKING_VIEWED.replace('_', ' ');
        if (Boolean.valueOf(AmberApp.getInstance().getString(R.string.appsee_active))) {
                Appsee.addEvent(uppercaseFirstLetters(appseeEvent.toLowerCase()), appseeParams);
        }
    }

    public static void logEventSearchAdress(String searchText) {
        Map<String,String> params = new HashMap<>();
        Map<String,Object> appseeParams = new HashMap<>();
        params.put("SEARCH_TEXT", searchText);
        appseeParams.put("SEARCH_TEXT", searchText);
        FlurryAgent.logEvent(Analytics.SEARCH_FOR_ADDRESS, params);
        String appseeEvent = Analytics.SEARCH_FOR_ADDRESS.replace('_', ' ');
        if (Boolean.valueOf(AmberApp.getInstance().getString(R.string.appsee_active))) {
                Appsee.addEvent(uppercaseFirstLetters(appseeEvent.toLowerCase()), appseeParams);
        }
    }

    public static void logEventNoSearchFound(String searchText) {
        Map<String,String> params = new HashMap<>();
        Map<String, Object> appseeParams = new HashMap<>();
        params.put("SEARCH_TEXT", searchText);
        appseeParams.put("SEARCH_TEXT", searchText);
        FlurryAgent.logEvent(Analytics.NO_SEARCH_RESULTS_FOUND, params);
        String appseeEvent = Analytics.NO_SEARCH_RESULTS_FOUND.replace('_', ' ');
        if (Boolean.valueOf(AmberApp.getInstance().getString(R.string.appsee_active))) {
                Appsee.addEvent(uppercaseFirstLetters(appseeEvent.toLowerCase()), appseeParams);
        }
    }

    public static void logPushOpened(boolean isAppActive) {
        Map<String,String> params = new HashMap<>();
        Map<String, Object> appseeParams = new HashMap<>();
        // The boolean is sent as the text "true" or "false" under APP_ACTIVE.
        params.put("APP_ACTIVE", String.valueOf(isAppActive));
        appseeParams.put("APP_ACTIVE", String.valueOf(isAppActive));
        FlurryAgent.logEvent(Analytics.PUSH_OPENED, params);
        String appseeEvent = Analytics.PUSH_OPENED.replace('_', ' ');
        if (Boolean.valueOf(AmberApp.getInstance().getString(R.string.appsee_active))) {
                Appsee.addEvent(uppercaseFirstLetters(appseeEvent.toLowerCase()), appseeParams);
        }
    }

    /**
     * Marks the view as sensitive for Appsee only when the flag is on; otherwise the call does
     * nothing.
     */
    public static void markSensitiveView(View v) {
        if (Boolean.valueOf(AmberApp.getInstance().getString(R.string.appsee_active))) {
            Appsee.markViewAsSensitive(v);
        }
    }

    /**
     * Uppercases a letter when it is the first character or follows whitespace; any other
     * non-letter, such as an apostrophe or a digit, clears the flag, so "o'neil" becomes "O'neil"
     * and "2nd" stays "2nd". Other letters are left unchanged, which is why callers lowercase the
     * text first.
     */
    public static String uppercaseFirstLetters(String str) {
        boolean prevWasWhiteSp = true;
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (Character.isLetter(chars[i])) {
                if (prevWasWhiteSp) {
                    chars[i] = Character.toUpperCase(chars[i]);
                }
                prevWasWhiteSp = false;
            } else {
                prevWasWhiteSp = Character.isWhitespace(chars[i]);
            }
        }
        return new String(chars);
    }

    /**
     * Reads the stored user details from the app settings and hands them to Crashlytics in phone,
     * email, name order.
     */
    public static void logUserAtCrashlytics() {
        Settings mAppSettings = AmberApp.getSettings();
        String phone = mAppSettings.getPhoneNumber();
        String email = mAppSettings.getEmail();
        String userName = mAppSettings.getUserName();
        CrashlyticsWrapper.logUser(phone, email, userName);
    }
}
