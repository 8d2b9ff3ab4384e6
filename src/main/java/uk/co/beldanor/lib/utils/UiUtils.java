/*
 * Static helpers for screens: they set text and colour on TextViews found under a root view,
 * format a millisecond time in the device's date and time formats, tint a private copy of a
 * drawable, show and hide the soft keyboard, and check an email address. None of them keep state
 * between calls.
 */
package uk.co.beldanor.lib.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.Date;

/**
 * Small helpers for views: texts, colours, tinted images, the soft keyboard and input checks.
 */
public class UiUtils {

    /**
     * The id must exist under root and be a TextView, or the cast fails.
     */
    public static void setText(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    public static void setText(View root, int id, int resId) {
        ((TextView) root.findViewById(id)).setText(resId);
    }

    public static void setTextColor(View root, int id, int color) {
        ((TextView) root.findViewById(id)).setTextColor(color);
    }

    /**
     * The date and time in the device's formats, e.g. "12 Mar 2016, 14:05".
     */
    public static String convertDate(long millis, Context context) {
        Date date = new Date(millis);
        // Medium date and time formats follow the device's locale and 12/24-hour setting, joined
        // by ", ".
        return DateFormat.getMediumDateFormat(context).format(date) + ", " + DateFormat.getTimeFormat(context).format(date);
    }

    /**
     * A copy of the drawable tinted with the colour resource; the shared drawable stays as it is.
     */
    @SuppressWarnings("deprecation")
    public static Drawable getTintedDrawable(Context context, Resources resources, int drawableRes, int colorRes) {
        // mutate gives this drawable its own state, so the colour filter doesn't reach other users
        // of the same resource.
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes).mutate();
        // SRC_IN keeps the image's alpha and replaces its colours with the one colour;
        // getColor(int) is the deprecated form, hence the suppression.
        drawable.setColorFilter(resources.getColor(colorRes), PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    public static void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard as if the user hadn't explicitly requested it; the
        // view should already have focus.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Works from the view's window token, so the view must be attached to a window.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean validEmailAddres(String email) {
        // The whole string must match, not just part of it; a null email throws
        // NullPointerException.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
