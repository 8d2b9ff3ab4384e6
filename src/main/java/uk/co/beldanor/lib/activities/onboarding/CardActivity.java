/*
 * Shows a one-time onboarding screen that offers to add a payment card before reaching home.
 * Creating the screen clears the card-first-launch flag in settings, so later launches skip it
 * even if the user leaves without tapping a button. The two button handlers either open the card
 * list with a "payment" extra set to true or go straight to the home screen, and both finish this
 * activity.
 */
package uk.co.beldanor.lib.activities.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.activities.HomeActivity;
import uk.co.beldanor.lib.activities.ListCardsActivity;
import uk.co.beldanor.lib.activities.patterns.AmberActivity;
import uk.co.beldanor.lib.activities.patterns.DangerousPermissionGroup;
import uk.co.beldanor.lib.app.AmberApp;

public class CardActivity extends AmberActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.actv_onboarding_card);

        Toolbar actionBar = (Toolbar) findViewById(R.id.actionBar);
        setSupportActionBar(actionBar);

        // getSupportActionBar returns the toolbar registered just above, so that call must come
        // first.
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setTitle(getString(R.string.app_name));

        // So it not gonna be shown next time
        AmberApp.getSettings().setCardFirstLaunch(false);

    }

    /**
     * Go to ListCardsActivity
     */
    public void enterCardDetails(View view) {

        Intent intent = new Intent(CardActivity.this, ListCardsActivity.class);
        // Only this path sets the "payment" extra; skip opens the home screen without it.
        intent.putExtra("payment", true);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.do_nothing);
        // Finishing removes the onboarding screen from the back stack, so Back from the card list
        // does not return here.
        finish();
    }

    /**
     * Go directly to home screen
     */
    public void skip(View view) {

        Intent intent = new Intent(CardActivity.this, HomeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.do_nothing);
        finish();
    }

    /**
     * The check uses the ALL permission group through the base class helper; a denial is ignored
     * because onPermissionDenied is empty.
     */
    @Override
    public void checkPermissions() {
        _checkAllPermissions(this, null, DangerousPermissionGroup.ALL);
    }

    @Override
    public void onPermissionDenied(String permission) {
    }
}
