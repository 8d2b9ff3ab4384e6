package uk.co.beldanor.lib.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.appsee.Appsee;

import java.util.UUID;

import uk.co.beldanor.lib.R;

/**
 * The app's stored settings: the user's details, the sign-in state and the device ids, kept in
 * SharedPreferences. Text getters give "" when nothing is stored.
 */
public class Settings {

    private static final String PREFS_NAME = "amber_settings";

    private static final String KEY_APPSEE_USER_ID = "appsee_user_id";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_SIGNED_IN = "signed_in";
    private static final String KEY_WAITING_FOR_CODE = "waiting_for_code";
    private static final String KEY_CARD_FIRST_LAUNCH = "card_first_launch";
    private static final String KEY_TAXI_COMPANY_ID = "taxi_company_id";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PHONE_NUMBER = "phone_number";
    private static final String KEY_USER_NAME = "user_name";

    private static Settings sInstance;

    public static synchronized Settings get() {
        if (sInstance == null) {
            sInstance = new Settings();
        }
        return sInstance;
    }

    /**
     * Read through the current application each time, so a new application instance gets its own
     * preferences.
     */
    private SharedPreferences getPrefs() {
        return AmberApp.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private String getString(String key) {
        return getPrefs().getString(key, "");
    }

    private void putString(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    public String getAppseeUserId() {
        return getString(KEY_APPSEE_USER_ID);
    }

    /**
     * Stores a freshly constructed id and hands it to Appsee.
     */
    public void setAppseeUserId() {
        String userId = constructAppseeUserId();
        putString(KEY_APPSEE_USER_ID, userId);
        Appsee.setUserId(userId);
    }

    /**
     * The user's name and phone number, e.g. "Jane Smith 07700900123".
     */
    public String constructAppseeUserId() {
        return getUserName() + " " + getPhoneNumber();
    }

    /**
     * Nothing in the app stores a token yet, so this is null until one is set; ServerFacade then
     * sends no Authorization header.
     */
    public String getAccessToken() {
        return getPrefs().getString(KEY_ACCESS_TOKEN, null);
    }

    public boolean isSignedIn() {
        return getPrefs().getBoolean(KEY_SIGNED_IN, false);
    }

    public void setSignedInd(boolean signedIn) {
        putBoolean(KEY_SIGNED_IN, signedIn);
    }

    public boolean isWaitingForCode() {
        return getPrefs().getBoolean(KEY_WAITING_FOR_CODE, false);
    }

    public void setWaitingForCode(boolean waitingForCode) {
        putBoolean(KEY_WAITING_FOR_CODE, waitingForCode);
    }

    public boolean getCardFirstLaunch() {
        return getPrefs().getBoolean(KEY_CARD_FIRST_LAUNCH, true);
    }

    public void setCardFirstLaunch(boolean firstLaunch) {
        putBoolean(KEY_CARD_FIRST_LAUNCH, firstLaunch);
    }

    public String getTaxiCompanyId() {
        return getString(KEY_TAXI_COMPANY_ID);
    }

    public void setTaxiCompanyId(String taxiCompanyId) {
        putString(KEY_TAXI_COMPANY_ID, taxiCompanyId);
    }

    /**
     * The device's id for the server: made on the first call, then kept.
     */
    public synchronized String obtainUuid() {
        String uuid = getString(KEY_UUID);
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            putString(KEY_UUID, uuid);
        }
        return uuid;
    }

    public String getGCMSender() {
        return AmberApp.getInstance().getString(R.string.gcm_sender_id);
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getEmail() {
        return getString(KEY_EMAIL);
    }

    public void setUserMail(String email) {
        putString(KEY_EMAIL, email);
    }

    public String getPhoneNumber() {
        return getString(KEY_PHONE_NUMBER);
    }

    public void setPhoneNumber(String phoneNumber) {
        putString(KEY_PHONE_NUMBER, phoneNumber);
    }

    public String getUserName() {
        return getString(KEY_USER_NAME);
    }

    public void setUserName(String userName) {
        putString(KEY_USER_NAME, userName);
    }
}
