package uk.co.beldanor.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/**
 * One digit field of a passcode. Delete on an empty field moves focus back to next, the field
 * before it, whether the delete comes as a key event or from a soft keyboard.
 */
public class PasscodeEditText extends EditText {

    /** The field that gets focus on delete when this one is empty. */
    public PasscodeEditText next;

    public PasscodeEditText(Context context) {
        super(context);
    }

    public PasscodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PasscodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Moves focus to next when this field is empty; true when it did.
     */
    private boolean moveBack() {
        if (next != null && getText().length() == 0) {
            next.requestFocus();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && moveBack()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return new InputConnectionWrapper(super.onCreateInputConnection(outAttrs), true) {
            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                if (beforeLength == 1 && afterLength == 0 && moveBack()) {
                    return true;
                }
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        };
    }
}
