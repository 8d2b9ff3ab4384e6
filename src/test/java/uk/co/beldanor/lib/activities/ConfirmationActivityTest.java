/*
 * Exercises the screen where the user enters the four-digit code the server sent for PHONE. A
 * right code signs in and moves on, and a wrong code or a stopped server leaves the user waiting
 * with a toast. The digit fields pass focus forward as digits are typed and back on delete.
 * codeSent makes the local dispatch server hold a code, which type then feeds, key by key, to
 * whichever field has focus.
 */
package uk.co.beldanor.lib.activities;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import uk.co.beldanor.dispatch.DispatchServer;
import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.TestSupport;
import uk.co.beldanor.lib.activities.onboarding.CardActivity;
import uk.co.beldanor.lib.app.AmberApp;
import uk.co.beldanor.lib.app.Settings;
import uk.co.beldanor.lib.db.AmberDataHelper;
import uk.co.beldanor.lib.networking.ServerFacade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfirmationActivityTest {

    private static final String PHONE = "07700900123";

    private DispatchServer server;
    private ConfirmationActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Has the server make a code for the phone, as sign-up does. */
    private String codeSent() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", Settings.get().obtainUuid());
        // The first entry of taxi_company_id is sent, with the email left empty.
        params.put("taxiCompanyId", AmberApp.getInstance().getResources().getStringArray(R.array.taxi_company_id)[0]);
        params.put("telephone", PHONE);
        params.put("name", "Jane Smith");
        params.put("email", "");
        ServerFacade.requestJson(ServerFacade.StoreMethod.POST, "private/mobileapp/registerv1", params);
        // The code is read from the server right after the registration request returns.
        return server.codeFor(PHONE);
    }

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(ConfirmationActivity.class, intent).setup().get();
    }

    private EditText digit(int id) {
        return activity.findViewById(id);
    }

    private View done() {
        return activity.findViewById(R.id.btn_register);
    }

    private void type(String keys) throws Exception {
        for (char key : keys.toCharArray()) {
            ((EditText) activity.getWindow().getDecorView().findFocus()).append(String.valueOf(key));
            settle();
        }
    }

    private static void settle() throws Exception {
        // Sleeps, then runs everything queued on the main looper, so the screen's response to one
        // digit has happened before the next key.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rightCodeSignsInKeepsAddressesAndOpensOnboarding() throws Exception {
        // With no extras in the intent, the screen takes the phone number from settings.
        Settings.get().setPhoneNumber(PHONE);
        String code = codeSent();
        open(new Intent());
        type(code);
        done().performClick();

        // With the card-first-launch setting left untouched, CardActivity opens next.
        assertTrue(TestSupport.opened(TestSupport.awaitNextStarted(), CardActivity.class));
        assertTrue(Settings.get().isSignedIn());
        assertFalse(Settings.get().isWaitingForCode());
        // Signing in leaves exactly two rows in the locations table.
        assertEquals(2, DatabaseUtils.queryNumEntries(AmberDataHelper.getDatabase(), AmberDataHelper.TABLE_LOCATIONS));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withPhoneExtraSavesDetailsAndOpensHomeOnceCardsSeen() throws Exception {
        // Marking the card screen as already seen sends the user straight home instead.
        Settings.get().setCardFirstLaunch(false);
        String code = codeSent();
        // Phone, name and email extras are saved into settings once the code is accepted.
        open(new Intent().putExtra("telephone", PHONE).putExtra("name", "Sam").putExtra("email", "s@example.com"));
        type(code);
        done().performClick();

        assertTrue(TestSupport.opened(TestSupport.awaitNextStarted(), HomeActivity.class));
        assertEquals(PHONE + " Sam s@example.com",
                Settings.get().getPhoneNumber() + " " + Settings.get().getUserName() + " " + Settings.get().getEmail());
    }

    @Test
    public void wrongCodeOrNoServerIsToldAndLeavesTheUserWaiting() throws Exception {
        Settings.get().setPhoneNumber(PHONE);
        String code = codeSent();
        open(new Intent());
        // Only the first digit is swapped for a different one: a code of 1234 becomes 2234, and
        // 5678 becomes 1678.
        type((code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        done().performClick();
        TestSupport.idleUntil(() -> "Wrong passcode".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Wrong passcode", ShadowToast.getTextOfLatestToast());

        server.stop();
        // The fields still hold the wrong code, so this second click retries against no server.
        done().performClick();
        TestSupport.idleUntil(() -> "Server unavailable".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Server unavailable", ShadowToast.getTextOfLatestToast());
        assertFalse(Settings.get().isSignedIn());
        assertTrue(Settings.get().isWaitingForCode());
        // Neither failure opened a screen.
        assertNull(TestSupport.nextStarted());
    }

    @Test
    public void digitFieldsHoldOneDigitMoveFocusAndShowDoneWithFour() throws Exception {
        open(new Intent());
        type("12");
        digit(R.id.etxt1).requestFocus();
        // Typing into a filled field replaces its digit instead of adding to it, then focus moves
        // on to the next field.
        type("7");
        assertEquals("7", digit(R.id.etxt1).getText().toString());
        assertTrue(digit(R.id.etxt2).isFocused());
        digit(R.id.etxt3).requestFocus();
        type("3");
        // Only three fields hold digits here, so done stays hidden.
        assertEquals(View.GONE, done().getVisibility());
        type("4");
        // Focus stays on the last field once it is filled, and done appears, enabled, only when
        // all four fields hold a digit.
        assertTrue(digit(R.id.etxt4).isFocused());
        assertEquals(View.VISIBLE, done().getVisibility());
        assertTrue(done().isEnabled());

        KeyEvent delete = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        // The first delete clears the fourth digit and hides done again; the second, on the now
        // empty field, moves focus back to the third.
        digit(R.id.etxt4).dispatchKeyEvent(delete);
        assertEquals(View.GONE, done().getVisibility());
        digit(R.id.etxt4).dispatchKeyEvent(delete);
        assertTrue(digit(R.id.etxt3).isFocused());

        // The soft keyboard path: the first deleteSurroundingText(1, 0) removes the third field's
        // digit, settle lets that change land, and the second call, on the empty field, moves
        // focus back to the second.
        InputConnection keyboard = digit(R.id.etxt3).onCreateInputConnection(new EditorInfo());
        keyboard.deleteSurroundingText(1, 0);
        settle();
        assertEquals("", digit(R.id.etxt3).getText().toString());
        keyboard.deleteSurroundingText(1, 0);
        assertTrue(digit(R.id.etxt2).isFocused());
    }
}
