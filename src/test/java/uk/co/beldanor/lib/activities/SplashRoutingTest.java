/*
 * Robolectric tests for where the splash sends the user, judged by the flags stored in the shared
 * Settings, and for how it keeps and sends the push id. Before each test a dispatch server starts
 * and Play services are installed, and after it the server stops. Each launch builds a new splash
 * and waits for the screen it opens. Flags set in one step carry into the next launch within the
 * same test.
 */
package uk.co.beldanor.lib.activities;

import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.beldanor.dispatch.DispatchServer;
import uk.co.beldanor.lib.BuildConfig;
import uk.co.beldanor.lib.TestSupport;
import uk.co.beldanor.lib.activities.onboarding.CardActivity;
import uk.co.beldanor.lib.app.Settings;
import uk.co.beldanor.lib.gcm.AmberGCMUtilites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashRoutingTest {

    private DispatchServer server;
    /**
     * A single Settings instance is shared by every step and is changed between launches.
     */
    private final Settings settings = Settings.get();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.installPlayServices();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a splash and waits for the intent it starts, so the caller can check which screen was
     * chosen.
     */
    private static Intent launch() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return TestSupport.awaitNextStarted();
    }

    /**
     * The preferences where the push id is kept under "regId" and the app version under
     * "appVersion".
     */
    private static SharedPreferences push() {
        return AmberGCMUtilites.getGCMPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void eachStoredStateOpensItsScreen() throws Exception {
        // Flags are changed one at a time, so each launch isolates one rule. Waiting for a code
        // opens confirmation even when signed in. Signed in and not waiting opens card onboarding
        // while the card first-launch flag is true. With that flag cleared, it opens home.
        settings.setWaitingForCode(true);
        assertTrue(TestSupport.opened(launch(), ConfirmationActivity.class));
        settings.setSignedInd(true);
        assertTrue(TestSupport.opened(launch(), ConfirmationActivity.class));
        settings.setWaitingForCode(false);
        assertTrue(TestSupport.opened(launch(), CardActivity.class));
        settings.setCardFirstLaunch(false);
        assertTrue(TestSupport.opened(launch(), HomeActivity.class));
    }

    @Test
    public void newPushIdIsKeptWithAppVersionAndSentWhenSignedIn() throws Exception {
        settings.setSignedInd(true);
        launch();

        String regId = push().getString("regId", "");
        assertFalse(regId.isEmpty());
        // The new id is stored together with the current build's version code.
        assertEquals(BuildConfig.VERSION_CODE, push().getInt("appVersion", 0));
        // When signed in, the server records the new id against this device's uuid.
        assertEquals(regId, server.deviceFor(settings.obtainUuid()));
    }

    @Test
    public void storedPushIdIsKeptForThisAppVersionAndReplacedForAnother() throws Exception {
        // A stored id whose version matches the build is kept as is.
        push().edit().putString("regId", "old").putInt("appVersion", BuildConfig.VERSION_CODE).commit();
        launch();
        assertEquals("old", push().getString("regId", ""));

        // Marking the stored id as from the previous version makes the next launch fetch a new one
        // and store the current version. No user is signed in here, so the server has no device
        // entry.
        push().edit().putInt("appVersion", BuildConfig.VERSION_CODE - 1).commit();
        launch();
        assertNotEquals("old", push().getString("regId", ""));
        assertEquals(BuildConfig.VERSION_CODE, push().getInt("appVersion", 0));
        assertNull(server.deviceFor(settings.obtainUuid()));
    }
}
