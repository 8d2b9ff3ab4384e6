/*
 * Shows a yes/no question as a separate activity and reports the answer as an activity result.
 * show resolves the title and content resources in the caller, labels the buttons with the yes and
 * no strings, and starts this screen for a result. onCreate copies the four extras into the views.
 */
package uk.co.beldanor.lib.activities.patterns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import uk.co.beldanor.lib.R;

/**
 * A question shown as its own screen: title, content and two buttons from the intent extras. The
 * first button answers RESULT_OK, the second RESULT_CANCELED.
 */
public class Dialog extends AmberActivity {
    private static final String EXTRA_DIALOG_TITLE = "extra_dialog_title";
    private static final String EXTRA_DIALOG_CONTENT = "extra_dialog_content";
    private static final String EXTRA_OK_BUTTON = "extra_ok_button";
    private static final String EXTRA_CANCEL_BUTTON = "extra_cancel_button";

    /**
     * Asks a yes/no question; the answer comes back to onActivityResult under requestCode.
     */
    public static void show(Activity pActivity, int titleRes, int contentRes, int requestCode) {
        Intent intent = new Intent(pActivity, Dialog.class);
        intent.putExtra(EXTRA_DIALOG_TITLE, pActivity.getString(titleRes));
        intent.putExtra(EXTRA_DIALOG_CONTENT, pActivity.getString(contentRes));
        intent.putExtra(EXTRA_OK_BUTTON, pActivity.getString(R.string.yes));
        intent.putExtra(EXTRA_CANCEL_BUTTON, pActivity.getString(R.string.no));
        // The caller reads the answer in onActivityResult under this requestCode. Leaving with
        // Back sets no result, which arrives as RESULT_CANCELED, the same as the second button.
        pActivity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actv_dialog);

        Intent intent = getIntent();
        ((TextView) findViewById(R.id.txt_dialog_title)).setText(intent.getStringExtra(EXTRA_DIALOG_TITLE));
        ((TextView) findViewById(R.id.txt_dialog_content)).setText(intent.getStringExtra(EXTRA_DIALOG_CONTENT));
        ((Button) findViewById(R.id.btn_dialog_ok)).setText(intent.getStringExtra(EXTRA_OK_BUTTON));
        ((Button) findViewById(R.id.btn_dialog_cancel)).setText(intent.getStringExtra(EXTRA_CANCEL_BUTTON));
    }

    public void onOkClicked(View pView) {
        // setResult must come before finish so the result is delivered when this activity closes.
        setResult(RESULT_OK);
        finish();
    }

    public void onCancelClicked(View pView) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void checkPermissions() {
        // Even this small dialog asks for every permission group once it is created.
        _checkAllPermissions(this, null, DangerousPermissionGroup.ALL);
    }

    @Override
    public void onPermissionDenied(String permission) {
    }
}
