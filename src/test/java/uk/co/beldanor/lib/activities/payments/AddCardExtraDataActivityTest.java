/*
 * Robolectric test for the screen that names a new card and takes an email. It checks that an
 * invalid email hides the save button and is refused with a toast. Choosing "Other" swaps the
 * label radios for a name field, and the cross inside that field brings the radios back with
 * Personal selected. A valid save finishes with RESULT_OK and returns the name and email as
 * extras.
 */
package uk.co.beldanor.lib.activities.payments;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import uk.co.beldanor.lib.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddCardExtraDataActivityTest {

    @Test
    public void aTypedNameUnderOtherAndAValidEmailAreReturnedAndTheCrossBringsTheLabelsBack() {
        AddCardExtraDataActivity naming = Robolectric.buildActivity(AddCardExtraDataActivity.class).setup().get();
        EditText email = naming.findViewById(R.id.etxt_email);
        EditText name = naming.findViewById(R.id.etxt_card_name);
        View labels = naming.findViewById(R.id.radioCard);
        View save = naming.findViewById(R.id.payButton);

        // An email without a domain hides the save button. performClick still works on a hidden
        // view, so the refusal toast is tested too.
        email.setText("jane@");
        assertEquals(View.GONE, save.getVisibility());
        save.performClick();
        assertEquals(naming.getString(R.string.err_wrong_email), ShadowToast.getTextOfLatestToast());

        email.setText("jane@example.com");
        ((RadioButton) naming.findViewById(R.id.radioOther)).setChecked(true);
        assertEquals(View.GONE, labels.getVisibility());
        save.performClick();
        assertEquals(naming.getString(R.string.all_required_card), ShadowToast.getTextOfLatestToast());

        name.setText("Work");
        // An ACTION_UP one pixel from the field's right edge lands on its end icon. That clears
        // the text, hides the field and re-checks Personal.
        name.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, name.getWidth() - 1, 1, 0));
        assertEquals("", name.getText().toString());
        assertEquals(View.GONE, name.getVisibility());
        assertEquals(View.VISIBLE, labels.getVisibility());
        assertTrue(((RadioButton) naming.findViewById(R.id.radioPersonal)).isChecked());

        ((RadioButton) naming.findViewById(R.id.radioOther)).setChecked(true);
        name.setText("Work");
        save.performClick();

        assertTrue(naming.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(naming).getResultCode());
        assertEquals("Work", shadowOf(naming).getResultIntent().getStringExtra("cardName"));
        assertEquals("jane@example.com", shadowOf(naming).getResultIntent().getStringExtra("email"));
    }
}
