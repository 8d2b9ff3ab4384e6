/*
 * Robolectric tests for how a screen asks for runtime permissions through Dexter. A test screen
 * subclasses ErrorActivity so it can record denied permissions and refuse to dial without
 * CALL_PHONE. Dexter's own request screen is recovered from the recorded started intents, built,
 * and then answered by hand. The tests cover a second screen joining a request already pending,
 * the rationale dialog, and the call button asking for the phone permission.
 */
package uk.co.beldanor.lib.activities.patterns;

import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.karumi.dexter.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.stream.Stream;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.activities.ErrorActivity;

import static android.Manifest.permission.*;
import static android.content.pm.PackageManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    /** Records refusals; dialling throws until CALL_PHONE is granted. */
    public static class Screen extends ErrorActivity {
        /**
         * Permissions reported as denied, in the order they arrive.
         */
        final List<String> denied = new ArrayList<>();

        @Override
        public void onPermissionDenied(String permission) {
            denied.add(permission);
        }

        @Override
        public void startActivity(Intent intent) {
            // Mirrors the platform, which refuses an ACTION_CALL intent without CALL_PHONE, so
            // that dialling without the grant fails here too.
            if (Intent.ACTION_CALL.equals(intent.getAction())
                    && checkSelfPermission(CALL_PHONE) != PERMISSION_GRANTED) {
                throw new SecurityException();
            }
            super.startActivity(intent);
        }
    }

    // Dexter keeps its instance, with the application it was first given, in a static field.
    @Before
    @After
    public void freshDexter() throws Exception {
        // Clearing the static instance by reflection and initialising again ties Dexter to this
        // test's application. It runs both before and after each test so no state leaks between
        // them.
        var instance = Dexter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Dexter.initialize(RuntimeEnvironment.getApplication());
    }

    private static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    private static Screen screen() {
        return Robolectric.buildActivity(Screen.class).setup().get();
    }

    // Dexter's screen has a component; the system's permission screen and calls do not.
    private static Stream<Intent> started() {
        // Drains every recorded started intent into a list. Each call therefore sees only the
        // intents started since the previous call.
        return Stream.generate(app()::getNextStartedActivity).takeWhile(Objects::nonNull).toList().stream();
    }

    private static DexterActivity dexter() {
        // Takes the first drained intent with a component, which is Dexter's screen, and builds
        // it. Other intents drained in the same call are discarded.
        Intent intent = started().filter(i -> i.getComponent() != null).findFirst().get();
        return Robolectric.buildActivity(DexterActivity.class, intent).setup().get();
    }

    /**
     * Answers the last permission request with the same result for every permission in it.
     */
    private static void answer(DexterActivity dexter, int result) {
        String[] asked = shadowOf(dexter).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        Arrays.fill(results, result);
        dexter.onRequestPermissionsResult(42, asked, results);
    }

    @Test
    public void screenJoinsPendingRequestAndHearsEachResult() {
        // With fine location already granted, the request that reaches Dexter's screen covers only
        // the other permissions.
        app().grantPermissions(ACCESS_FINE_LOCATION);
        screen();
        DexterActivity dexter = dexter();
        // The second screen is created while the first request is pending. It starts no new Dexter
        // screen but still hears the outcome.
        Screen screen = screen();
        assertTrue(started().noneMatch(i -> i.getComponent() != null));
        answer(dexter, PERMISSION_DENIED);

        // The granted fine location is only logged, and the denials arrive coarse location first,
        // then accounts.
        assertTrue(ShadowLog.getLogsForTag("AmberActivity").stream()
                .anyMatch(l -> l.msg.equals("Permission granted: " + ACCESS_FINE_LOCATION)));
        assertEquals(List.of(ACCESS_COARSE_LOCATION, GET_ACCOUNTS), screen.denied);
    }

    @Test
    public void rationaleDialogCancelsOrContinuesTheRequest() {
        // A rationale for GET_ACCOUNTS makes Dexter show a dialog before it asks.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(GET_ACCOUNTS, true);
        Screen screen = screen();
        dexter();
        // Cancelling the dialog denies all three permissions.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(3, screen.denied.size());

        screen();
        DexterActivity dexter = dexter();
        // Continuing asks the system for all three permissions.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(3, shadowOf(dexter).getLastRequestedPermission().requestedPermissions.length);
    }

    /**
     * Presses a button on the latest dialog, then idles the main looper so the work that Dexter
     * posts runs before the test asserts.
     */
    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void callUsAsksForPhonePermissionThenDialsOrSaysWhy() {
        // With the start-up permissions granted, the start-up request is drained by dexter() and
        // cannot be confused with the phone request.
        app().grantPermissions(GET_ACCOUNTS, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        Screen screen = screen();
        dexter();
        String number = "tel:" + screen.getString(R.string.support_num);

        // Without CALL_PHONE the button shows a toast and opens a Dexter request instead of
        // dialling.
        screen.findViewById(R.id.btn_call_us).performClick();
        assertEquals(screen.getString(R.string.telephone_permission_needed), ShadowToast.getTextOfLatestToast());
        DexterActivity dexter = dexter();
        // The grant must be in place before the answer, because Screen.startActivity checks the
        // real permission state.
        app().grantPermissions(CALL_PHONE);
        answer(dexter, PERMISSION_GRANTED);
        assertTrue(started().anyMatch(i -> number.equals(i.getDataString())));

        // The second round is refused. Toasts reach three across both rounds and no dial intent is
        // started.
        app().denyPermissions(CALL_PHONE);
        screen.findViewById(R.id.btn_call_us).performClick();
        answer(dexter(), PERMISSION_DENIED);
        assertEquals(3, ShadowToast.shownToastCount());
        assertTrue(started().noneMatch(i -> number.equals(i.getDataString())));
    }
}
