/*
 * Robolectric tests for the sign-up screen, run against a local dispatch server started before
 * each test. A helper fills the name, phone and email fields and presses register on the activity
 * shared by the test. Successful sign-up must send the details, store them in Settings and open
 * confirmation. Invalid input or a failed request must store nothing and open nothing.
 */
package uk.co.beldanor.lib.activities;

import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import uk.co.beldanor.dispatch.DispatchServer;
import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.TestSupport;
import uk.co.beldanor.lib.app.AmberApp;
import uk.co.beldanor.lib.app.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    private DispatchServer server;
    private RegistrationActivity activity;

    @Before
    public void setUp() throws Exception {
        // Each test has its own server, and serverDownIsToldAndNothingKept stops it before
        // registering.
        server = TestSupport.startServer();
        // The splash keeps the company id before it opens this screen.
        Settings.get().setTaxiCompanyId(AmberApp.getInstance().getResources().getStringArray(R.array.taxi_company_id)[0]);
        activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Fills all three fields and presses register. It can be called repeatedly on the same screen
     * to try several inputs in turn.
     */
    private void register(String name, String phone, String email) {
        ((EditText) activity.findViewById(R.id.etxt_name)).setText(name);
        ((EditText) activity.findViewById(R.id.etxt_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.etxt_email)).setText(email);
        activity.findViewById(R.id.btn_register).performClick();
    }

    @Test
    public void signUpSendsDetailsKeepsThemAndOpensConfirmation() throws Exception {
        // The name is sent with spaces at both ends and stored trimmed as "Jane Smith".
        register(" Jane Smith ", "07700900123", "jane@example.com");

        assertTrue(TestSupport.opened(TestSupport.awaitNextStarted(), ConfirmationActivity.class));
        // The server holds a confirmation code for the phone number, which proves the request
        // reached it.
        assertNotNull(server.codeFor("07700900123"));
        assertEquals("Jane Smith 07700900123 jane@example.com",
                Settings.get().getUserName() + " " + Settings.get().getPhoneNumber() + " " + Settings.get().getEmail());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyOrMalformedFieldIsRefusedAndNothingSent() throws Exception {
        // Three attempts, each with one bad field: an empty email, a phone with no digits, and an
        // email with no dot after the @. Each gives its own toast.
        register("Jane", "07700900123", "");
        assertEquals(activity.getString(R.string.err_fill_all_fields), ShadowToast.getTextOfLatestToast());
        register("Jane", "phone", "jane@example.com");
        assertEquals(activity.getString(R.string.err_invalid_phone), ShadowToast.getTextOfLatestToast());
        register("Jane", "07700900123", "jane@example");
        assertEquals(activity.getString(R.string.err_wrong_email), ShadowToast.getTextOfLatestToast());

        // Sleeping and then draining the main looper gives any stray request time to finish and
        // post back before the test asserts that nothing happened.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(TestSupport.nextStarted());
        assertNull(server.codeFor("07700900123"));
        // An empty phone number in Settings shows that nothing from the refused attempts was kept.
        assertEquals("", Settings.get().getPhoneNumber());
    }

    @Test
    public void serverDownIsToldAndNothingKept() throws Exception {
        server.stop();
        register("Jane Smith", "07700900123", "jane@example.com");

        // The failure arrives asynchronously, so the test idles until the generic error toast
        // appears.
        TestSupport.idleUntil(() -> activity.getString(R.string.smth_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(activity.getString(R.string.smth_wrong), ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.nextStarted());
        assertEquals("", Settings.get().getPhoneNumber());
    }
}
