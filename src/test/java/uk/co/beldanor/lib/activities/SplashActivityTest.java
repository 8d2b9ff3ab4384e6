/*
 * Robolectric tests for the splash screen's start-up. With Play services it registers for push
 * messages, waits out its delay and then opens registration for a new user. Without Play services
 * it stays put and shows a toast and a dialog. Losing the network does not stop navigation, and
 * leaving during the delay stops it. Push state is read back from the GCM preferences under the
 * "regId" key.
 */
package uk.co.beldanor.lib.activities;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.TestSupport;
import uk.co.beldanor.lib.gcm.AmberGCMUtilites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void newUserWithPlayServicesReachesRegistrationOnceTimedOutAndRegistered() throws Exception {
        // Without installPlayServices the splash takes the no-Play-services path, as the second
        // test shows.
        TestSupport.installPlayServices();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // awaitNextStarted lets the main looper and background work run until a screen is started,
        // which covers both the delay and the push registration.
        Intent next = TestSupport.awaitNextStarted();

        assertTrue(TestSupport.opened(next, RegistrationActivity.class));
        assertTrue(splash.isFinishing());
        // A non-empty regId means the push registration finished and stored its id.
        assertFalse(AmberGCMUtilites.getGCMPreferences(RuntimeEnvironment.getApplication()).getString("regId", "").isEmpty());
    }

    @Test
    public void withoutPlayServicesTheSplashStaysAndSaysSo() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // Lets posted work due within two seconds run, so any delayed navigation has had its
        // chance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertNull(TestSupport.nextStarted());
        assertFalse(splash.isFinishing());
        assertEquals(splash.getString(R.string.msg_no_play), ShadowToast.getTextOfLatestToast());
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void offlineAtFirstLaunchThePushRegistrationFailsAndTheSplashStillMovesOn() throws Exception {
        TestSupport.installPlayServices();
        // With no active network, push registration fails.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SplashActivity.class).setup();

        assertTrue(TestSupport.opened(TestSupport.awaitNextStarted(), RegistrationActivity.class));
        // The regId stays empty, yet registration still opened.
        assertTrue(AmberGCMUtilites.getGCMPreferences(RuntimeEnvironment.getApplication()).getString("regId", "").isEmpty());
    }

    @Test
    public void backDuringTheDelayOpensNoScreen() throws Exception {
        TestSupport.installPlayServices();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();

        // Back is pressed during the delay and the screen is torn down.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // Waiting for the regId lets the push registration complete first, so its callback has
        // also had its chance to start a screen before the final check.
        TestSupport.idleUntil(() -> !AmberGCMUtilites.getGCMPreferences(RuntimeEnvironment.getApplication()).getString("regId", "").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertNull(TestSupport.nextStarted());
    }
}
