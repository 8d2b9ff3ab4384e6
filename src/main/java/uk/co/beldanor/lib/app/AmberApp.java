/*
 * Application subclass that starts crash reporting, the Dexter permission helper and Flurry
 * analytics at start-up, and then prunes old bookings from the local database. It exposes itself
 * through a static instance and exposes settings through a static accessor. sInstance is only set
 * inside onCreate, so getInstance returns null before then.
 */
package uk.co.beldanor.lib.app;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.karumi.dexter.Dexter;

import io.fabric.sdk.android.Fabric;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.db.AmberDataHelper;

public class AmberApp extends Application {

    private static AmberApp sInstance;

    private static String TEST_FLIGHT_APP_TOKEN = "YOUR_TEST_FLIGHT_APP_TOKEN";

    public static final boolean DEBUG = false;

    public static AmberApp getInstance() {
        return sInstance;
    }

    public static Settings getSettings() {
        return Settings.get();
    }

    /**
     * Rewrites the stored Appsee user id when it is empty or when it differs from the value
     * constructAppseeUserId builds now.
     */
    public static void checkAppseeUserId() {
        if(getSettings().getAppseeUserId().isEmpty()) {
            getSettings().setAppseeUserId();
        } else {
            if (!getSettings().getAppseeUserId().equals(getSettings().constructAppseeUserId())) {
                getSettings().setAppseeUserId();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());
        Dexter.initialize(this);

        initFlurryAgent();

        // ServerFacade reads resources through getInstance, so network calls must not be made
        // before this assignment.
        sInstance = this;

        // cleaning old bookings
        AmberDataHelper.tryCleanDB();
    }


    private void initFlurryAgent() {
        new FlurryAgent.Builder()
                .withLogEnabled(false)
                .build(this, this.getResources().getString(R.string.flurry_api_key));
    }

}
