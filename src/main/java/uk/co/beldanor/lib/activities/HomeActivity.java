/*
 * Sets up the home screen's toolbar and decides once, in onCreate, whether the payment cards entry
 * appears; tapping that entry opens the cards list.
 */
package uk.co.beldanor.lib.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.activities.patterns.AmberActivity;
import uk.co.beldanor.lib.activities.patterns.DangerousPermissionGroup;
import uk.co.beldanor.lib.app.AmberApp;

/**
 * Landing screen of a signed-in user. Its one entry, the payment cards list, is shown only while
 * payments are active.
 */
public class HomeActivity extends AmberActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actv_home);

        Toolbar actionBar = (Toolbar) findViewById(R.id.actionBar);
        setSupportActionBar(actionBar);
        getSupportActionBar().setTitle(R.string.app_name);

        // Boolean.valueOf is true only for the text "true" in any letter case; any other resource
        // value, such as "yes" or "1", hides the entry.
        boolean paymentsActive = Boolean.valueOf(AmberApp.getInstance().getString(R.string.payments_active));
        findViewById(R.id.btn_payment_cards).setVisibility(paymentsActive ? View.VISIBLE : View.GONE);
    }

    public void onPaymentCards(View pView) {
        ListCardsActivity.start(this);
    }

    @Override
    public void checkPermissions() {
        // The home screen asks for every permission group once it is created.
        _checkAllPermissions(this, null, DangerousPermissionGroup.ALL);
    }

    @Override
    public void onPermissionDenied(String permission) {
    }
}
