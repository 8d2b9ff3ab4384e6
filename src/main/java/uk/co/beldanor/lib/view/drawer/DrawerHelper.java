package uk.co.beldanor.lib.view.drawer;

import android.app.Activity;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import uk.co.beldanor.lib.R;

/**
 * Sets up a screen's action bar: the custom bar with a title and the add card button (ly_done),
 * whose click the screen sets itself.
 */
public class DrawerHelper {

    private final ActionBar mActionBar;
    private final Toolbar mToolbar;

    public DrawerHelper(Activity activity, ActionBar actionBar, Toolbar toolbar) {
        mActionBar = actionBar;
        mToolbar = toolbar;
    }

    public void setTitleAddCard(int titleRes) {
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(R.layout.lt_custom_abs_card);
        ((TextView) mToolbar.findViewById(R.id.ab_title)).setText(titleRes);
    }
}
