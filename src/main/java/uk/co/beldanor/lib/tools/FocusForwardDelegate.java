package uk.co.beldanor.lib.tools;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Moves focus to the next field once a character is typed into the watched one. Re-setting the
 * same text or deleting does not move focus.
 */
public class FocusForwardDelegate implements TextWatcher {

    private EditText mNext;

    /**
     * @param next the field to focus, or null for none
     */
    public FocusForwardDelegate(EditText next) {
        mNext = next;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mNext != null && count > before) {
            mNext.requestFocus();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
