/* Part of the stand-in for the card payment SDK (a billing service that can't be had here): the
 * security code check of its form. Valid is 3 digits, or 4 (American Express). */
package com.talrono.validation;

import android.widget.EditText;

public class SecurityCodeValidator extends EditTextValidator {

    public SecurityCodeValidator(EditText securityCodeView) {
        super(securityCodeView);
    }

    @Override
    protected boolean isValid(String text) {
        return text.matches("\\d{3,4}");
    }
}
