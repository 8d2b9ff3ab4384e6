package uk.co.beldanor.lib.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.util.List;
import java.util.stream.Collectors;

import uk.co.beldanor.lib.TestSupport;
import uk.co.beldanor.lib.activities.ErrorActivity;
import uk.co.beldanor.lib.app.Settings;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    // Flurry's stand-in counts the sessions other tests left open; that count is left out.
    private static List<String> logs(String tag) {
        // For example, "onEndSession: X open=2" becomes "onEndSession: X".
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg.replaceAll(" open=\\d+", ""))
                .collect(Collectors.toList());
    }

    @Test
    public void screenSessionAndEventReachBothServices() {
        ShadowLog.clear();
        // Running setup, then pause, then stop covers the screen's whole visible life. The
        // expected lines show that its event is logged before the Flurry session starts.
        Robolectric.buildActivity(ErrorActivity.class).setup().pause().stop();

        String screen = ErrorActivity.class.getName();
        assertEquals(List.of("logEvent: OPPS_ERROR_MESSAGE", "onStartSession: " + screen + " apiKey=flurry-key",
                "onEndSession: " + screen), logs("FlurryAgent"));
        // Appsee receives the same event with each word's first letter in upper case.
        assertEquals(List.of("addEvent: Opps Error Message"), logs("Appsee"));
    }

    @Test
    public void eventsWithParameters() {
        ShadowLog.clear();
        // With a Context, the event is wrapped in a session for that Context: start, event, end.
        Analytics.logEvent(RuntimeEnvironment.getApplication(), Analytics.CARD_ADDED_SUCCESSFULLY);
        Analytics.logViewBooking("BK1003");
        // A route event goes only to Flurry, so the Appsee list has two lines, not three.
        Analytics.logRouteEvent("ROUTE", 42);

        String app = RuntimeEnvironment.getApplication().getClass().getName();
        assertEquals(List.of("onStartSession: " + app + " apiKey=flurry-key", "logEvent: CARD_ADDED_SUCCESSFULLY",
                "onEndSession: " + app, "logEvent: BOOKING_VIEWED {BOOKING_REF=BK1003}",
                "logEvent: ROUTE {route_id=42}"), logs("FlurryAgent"));
        assertEquals(List.of("addEvent: Card Added Successfully", "addEvent: Booking Viewed {BOOKING_REF=BK1003}"),
                logs("Appsee"));
        // Runs of spaces and the tab are kept. Only a letter after whitespace, or at the start, is
        // raised: "x-ray" becomes "X-ray", and "2nd" is left alone.
        assertEquals("X-ray  Of\tThe 2nd Car", Analytics.uppercaseFirstLetters("x-ray  of\tthe 2nd car"));
    }

    @Test
    public void sensitiveViewAndUserDetails() {
        ShadowLog.clear();
        // A View built in code has no id, so it is logged with id=-1.
        Analytics.markSensitiveView(new View(RuntimeEnvironment.getApplication()));
        Settings settings = Settings.get();
        settings.setPhoneNumber("07700900123");
        settings.setUserMail("jane@example.com");
        settings.setUserName("Jane");
        // Sends the phone number as the identifier, then the mail, then the name, in that order.
        Analytics.logUserAtCrashlytics();

        assertEquals(List.of("markViewAsSensitive: android.view.View id=-1"), logs("Appsee"));
        assertEquals(List.of("setUserIdentifier: 07700900123", "setUserEmail: jane@example.com", "setUserName: Jane"),
                logs("Crashlytics"));
    }

    @Test
    public void amberLogKeepsLevelTagAndThrowable() {
        ShadowLog.clear();
        AmberLog.v("T", "v");
        AmberLog.d("T", "d");
        AmberLog.i("T", "i");
        AmberLog.w("T", "w");
        AmberLog.e("T", "e", new IllegalStateException("boom"));

        // The numbers are Log priorities, 2 VERBOSE to 6 ERROR. The error call also passes its
        // throwable on to Crashlytics at error level.
        assertEquals(List.of("2 T v", "3 T d", "4 T i", "5 T w", "6 T e",
                "6 Crashlytics logException: java.lang.IllegalStateException: boom"),
                ShadowLog.getLogs().stream().filter(l -> !l.msg.startsWith("setString"))
                        .map(l -> l.type + " " + l.tag + " " + l.msg).collect(Collectors.toList()));
    }

    @Test
    public void bearings() {
        assertEquals(270f, DevUtils.calculateBearing(0, 0, 0.1, 0), 0.01f);
        // From the origin, +1 in the first coordinate gives 90 and -1 gives 270, each within half
        // a degree.
        assertEquals(90f, DevUtils.bearingBetweenLatLngs(0, 0, 1, 0), 0.5f);
        assertEquals(270f, DevUtils.bearingBetweenLatLngs(0, 0, -1, 0), 0.5f);
        // The same point as start and end gives exactly -1, since the tolerance is zero.
        assertEquals(-1f, DevUtils.bearingBetweenLatLngs(-0.97, 51.45, -0.97, 51.45), 0f);
    }

    @Test
    @Config(qualifiers = "large-hdpi")
    public void screenSizeAndDensityNames() {
        assertEquals("large", DevUtils.getSizeName(RuntimeEnvironment.getApplication()));
        assertEquals("HDPI", DevUtils.getDeviceResolution(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void executingTimeToast() {
        boolean[] ran = {false};
        DevUtils.executingTimeToast(() -> ran[0] = true, RuntimeEnvironment.getApplication(), "load ");
        // The toast text is the given prefix, then the elapsed milliseconds, then " ms".
        assertTrue(ran[0] && ShadowToast.getTextOfLatestToast().matches("load \\d+ ms"));
    }

    @Test
    public void playServicesCheck() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Play services are not installed yet, so the check fails and shows an error dialog
        // without finishing the activity.
        assertFalse(DevUtils.checkPlayServices(activity, activity));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // Once the services package is installed, the availability check answers SUCCESS.
        TestSupport.installPlayServices();
        assertTrue(DevUtils.checkPlayServices(activity, activity));
        // The latest dialog is still the first one, so the passing check showed no new dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
