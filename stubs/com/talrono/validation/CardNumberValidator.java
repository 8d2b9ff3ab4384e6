/* Part of the stand-in for the card payment SDK (a billing service that can't be had here): the
 * card number check of its form. A number is complete when it has the length of its network
 * (15 digits for American Express, 16 for the rest), spaces ignored. The Luhn check is not part
 * of it: the SDK declines such a number when it is registered. */
package com.talrono.validation;

import android.widget.EditText;

import com.talrono.model.CardNetwork;

public class CardNumberValidator extends EditTextValidator {

    public CardNumberValidator(EditText cardNumberView) {
        super(cardNumberView);
    }

    @Override
    protected boolean isValid(String text) {
        String digits = digitsOf(text);
        return digits != null && digits.length() == CardNetwork.numberLength(CardNetwork.fromNumber(digits));
    }

    /** The digits of a typed number with spaces taken out, or null when it holds anything else. */
    public static String digitsOf(String text) {
        String digits = text.replace(" ", "");
        for (int i = 0; i < digits.length(); i++) {
            if (digits.charAt(i) < '0' || digits.charAt(i) > '9') {
                return null;
            }
        }
        return digits;
    }

    /** The Luhn (mod 10) check that every real card number passes, e.g. 4111111111111111. */
    public static boolean passesLuhnCheck(String digits) {
        if (digits == null || digits.isEmpty()) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int digit = digits.charAt(i) - '0';
            if (digit < 0 || digit > 9) {
                return false;
            }
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }
}
