/* Part of the stand-in for the card payment SDK (a billing service that can't be had here): the
 * expiry date check of its form. Valid is "MM/YY" with a month 01-12, in this month or later
 * (a card expires at the end of its month). */
package com.talrono.validation;

import android.widget.EditText;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpiryDateValidator extends EditTextValidator {

    private static final Pattern EXPIRY = Pattern.compile("(0[1-9]|1[0-2])/(\\d{2})");

    public ExpiryDateValidator(EditText expiryDateView) {
        super(expiryDateView);
    }

    @Override
    protected boolean isValid(String text) {
        Matcher matcher = EXPIRY.matcher(text.trim());
        if (!matcher.matches()) {
            return false;
        }
        int month = Integer.parseInt(matcher.group(1));
        int year = 2000 + Integer.parseInt(matcher.group(2));
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        int thisMonth = now.get(Calendar.MONTH) + 1;
        return year > thisYear || (year == thisYear && month >= thisMonth);
    }
}
