/*
 * Robolectric tests for the card registration screen built on the form fields of
 * RegisterCardFragment. They check how focus moves once a field is complete. They also check that
 * declined, cancelled and error results from the card request are passed back unchanged and open
 * nothing. Finally, the receipt of a registered card must survive the screen being recreated while
 * the extra-data step is open.
 */
package uk.co.beldanor.lib.activities.payments;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import uk.co.beldanor.lib.TestSupport;

import static com.talrono.RegisterCardFragment.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardRegistrationActivityTest {

    @Test
    public void aCompleteFieldMovesFocusToTheNextInvalidOne() {
        CardRegistrationActivity reg = Robolectric.buildActivity(CardRegistrationActivity.class).setup().get();
        EditText number = reg.findViewById(CARD_NUMBER_ID);
        EditText expiry = reg.findViewById(EXPIRY_DATE_ID);
        EditText code = reg.findViewById(SECURITY_CODE_ID);

        number.requestFocus();
        // A partial number keeps focus even after the expiry is filled.
        number.setText("4111 1111");
        expiry.setText("12/39");
        assertTrue(number.hasFocus());
        // Completing the number skips the already valid expiry and moves to the security code.
        number.setText("4111 1111 1111 1111");
        assertTrue(code.hasFocus());

        // With the number made invalid again, completing the expiry still moves forward to the
        // code, not back to the number.
        number.setText("4111");
        expiry.requestFocus();
        expiry.setText("11/39");
        assertTrue(code.hasFocus());
    }

    @Test
    public void declinedCancelledAndErrorResultsArePassedBack() {
        CardRegistrationActivity reg = Robolectric.buildActivity(CardRegistrationActivity.class).setup().get();
        ((EditText) reg.findViewById(CARD_NUMBER_ID)).setText("4111 1111 1111 1112");
        ((EditText) reg.findViewById(EXPIRY_DATE_ID)).setText("12/39");
        ((EditText) reg.findViewById(SECURITY_CODE_ID)).setText("123");
        // This card number ends in a declined result: the screen finishes with RESULT_DECLINED.
        reg.findViewById(REGISTER_BUTTON_ID).performClick();
        assertTrue(reg.isFinishing());
        assertEquals(RESULT_DECLINED, shadowOf(reg).getResultCode());

        // Each code delivered for JUDO_REQUEST becomes the screen's own result unchanged.
        for (int code : new int[] {Activity.RESULT_CANCELED, 1, 5}) {
            reg = Robolectric.buildActivity(CardRegistrationActivity.class).setup().get();
            reg.onActivityResult(JUDO_REQUEST, code, null);
            assertTrue(reg.isFinishing());
            assertEquals(code, shadowOf(reg).getResultCode());
        }
        // None of these outcomes opens another screen.
        assertNull(TestSupport.nextStarted());
    }

    @Test
    public void theReceiptOutlivesTheScreenBeingRecreatedWhileTheCardIsNamed() {
        ActivityController<CardRegistrationActivity> controller = Robolectric.buildActivity(CardRegistrationActivity.class).setup();
        ((EditText) controller.get().findViewById(CARD_NUMBER_ID)).setText("4111 1111 1111 1111");
        ((EditText) controller.get().findViewById(EXPIRY_DATE_ID)).setText("12/39");
        ((EditText) controller.get().findViewById(SECURITY_CODE_ID)).setText("123");
        // Registering starts the extra-data step while the receipt is held by the screen.
        controller.get().findViewById(REGISTER_BUTTON_ID).performClick();

        // Recreating the screen before the name comes back must not lose the receipt. The
        // RESULT_OK reply still carries a "JudoReceipt" extra.
        CardRegistrationActivity reg = controller.recreate().get();
        reg.onActivityResult(CardRegistrationActivity.ACTION_EXTRA_CARD_DATA, Activity.RESULT_OK, new Intent().putExtra("cardName", "Personal"));

        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        assertNotNull(shadowOf(reg).getResultIntent().getParcelableExtra("JudoReceipt"));
    }
}
