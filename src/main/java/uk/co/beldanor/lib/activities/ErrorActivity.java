package uk.co.beldanor.lib.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.activities.patterns.AmberActivity;
import uk.co.beldanor.lib.activities.patterns.DangerousPermissionGroup;
import uk.co.beldanor.lib.utils.Analytics;
import uk.co.beldanor.lib.utils.CallHelper;

/**
 * Shows an error message. Depending on show()'s flags it also offers to try again, which closes
 * this screen and leaves the user where they were, and to call the support number.
 */
public class ErrorActivity extends AmberActivity {
    private static final String EXTRA_MESSAGE = "extra_message";
    private static final String EXTRA_TRY_AGAIN = "extra_try_again";
    private static final String EXTRA_CALL_US = "extra_call_us";

    public static void show(Activity pActivity, String message, boolean offerTryAgain, boolean offerCallUs) {
        Intent intent = new Intent(pActivity, ErrorActivity.class);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_TRY_AGAIN, offerTryAgain);
        intent.putExtra(EXTRA_CALL_US, offerCallUs);
        pActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actv_error);

        Toolbar actionBar = (Toolbar) findViewById(R.id.actionBar);
        setSupportActionBar(actionBar);
        getSupportActionBar().setTitle(R.string.lb_error);

        ((TextView) findViewById(R.id.txt_error_message)).setText(getIntent().getStringExtra(EXTRA_MESSAGE));
        findViewById(R.id.btn_try_again).setVisibility(
                getIntent().getBooleanExtra(EXTRA_TRY_AGAIN, false) ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_call_us).setVisibility(
                getIntent().getBooleanExtra(EXTRA_CALL_US, false) ? View.VISIBLE : View.GONE);

        Analytics.logEvent(Analytics.OPPS_ERROR_MESSAGE);
    }

    /**
     * Try again and OK both close the error, back to the screen the user was on.
     */
    public void onClose(View pView) {
        finish();
    }

    public void onCallUs(View pView) {
        new CallHelper(this).callSupport();
    }

    @Override
    public void checkPermissions() {
        _checkAllPermissions(this, null, DangerousPermissionGroup.ALL);
    }

    @Override
    public void onPermissionDenied(String permission) {
    }
}
