/*
 * Runs the card registration fragment from the payment SDK and then chains to
 * AddCardExtraDataActivity, returning one combined result to the caller. A result with request
 * code 100 goes through processCardRegistrationResult. On success the extra-data screen is started
 * with ACTION_EXTRA_CARD_DATA, and its reply goes to response. response merges the stored receipt
 * with the returned label and email. The receipt field is shared between these two steps and
 * survives recreation through the saved instance state.
 */
package uk.co.beldanor.lib.activities.payments;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.talrono.RegisterCardFragment;
import com.talrono.model.Receipt;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.activities.patterns.AmberActivity;
import uk.co.beldanor.lib.activities.patterns.DangerousPermissionGroup;
import uk.co.beldanor.lib.app.AmberApp;
import uk.co.beldanor.lib.utils.AmberLog;
import uk.co.beldanor.lib.utils.Analytics;
import uk.co.beldanor.lib.utils.exceptions.judo.JudoCancelledException;
import uk.co.beldanor.lib.utils.exceptions.judo.JudoConnectionErrorException;
import uk.co.beldanor.lib.utils.exceptions.judo.JudoDeclinedException;
import uk.co.beldanor.lib.utils.exceptions.judo.JudoErrorException;
import uk.co.beldanor.lib.utils.payments.judo.JudoWrapper;

public class CardRegistrationActivity extends AmberActivity {

    /**
     * Request code for the extra-data screen, kept distinct from 100 so onActivityResult can tell
     * the two replies apart.
     */
    public static final int ACTION_EXTRA_CARD_DATA = 301;

    private ActionBar mActionBar;
    Receipt receipt;
    FrameLayout view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the layout used by the Activity window, used the toolbar as the ActionBar:
        setContentView(R.layout.card_registration_activity);
        view = (FrameLayout) findViewById(R.id.container);
        Analytics.markSensitiveView(view);
        // Set up a Toolbar to be used in this that acting as the ActionBar for this Activity window.
        Toolbar actionBar = (Toolbar) findViewById(R.id.actionBar);
        setSupportActionBar(actionBar);

        //We have to set to false the first launch time when a register has been made.
        AmberApp.getSettings().setCardFirstLaunch(false);

        //Don't show the home img and text.
        try {
            // Any failure while styling the action bar is caught and logged, and the screen
            // carries on with the plain toolbar.
            mActionBar = getSupportActionBar();
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            mActionBar.setCustomView(R.layout.lt_custom_abs_card);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);
            Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            upArrow.setColorFilter(getResources().getColor(R.color.navbar_text), PorterDuff.Mode.SRC_ATOP);
            mActionBar.setHomeAsUpIndicator(upArrow);

        } catch (Exception e) {
            Log.e("CardRegistration", "No Action Bar", e);
        }

        RelativeLayout lyDone = (RelativeLayout) findViewById(R.id.ly_done);
        // The done layout stays invisible. Its empty click listener consumes taps without doing
        // anything.
        lyDone.setVisibility(View.INVISIBLE);
        lyDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });



        // Initialise the Judo SDK:
        JudoWrapper.init(this);

        // Add the RegisterCardFragment to the screen:
        if (savedInstanceState == null) {
            // The fragment is added only on first creation, because the fragment manager restores
            // it on recreation and adding it again would stack a second copy.
            RegisterCardFragment fragment = new RegisterCardFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("JudoOptions", JudoWrapper.getJudoOptions(this));
            fragment.setArguments(bundle);
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        } else {
            // Restores the receipt so response() can still attach it after recreation.
            receipt = savedInstanceState.getParcelable("JudoReceipt");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("JudoReceipt", receipt);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any registration outcome other than RESULT_OK is passed straight back to the caller
        // unchanged, and the extra-data step is skipped.
        if(requestCode == 100){
            if(processCardRegistrationResult(resultCode, data, getApplicationContext())){
                Intent intent = new Intent(getApplicationContext(), AddCardExtraDataActivity.class);
                startActivityForResult(intent, ACTION_EXTRA_CARD_DATA);
            }
            else{
                setResult(resultCode);
                finish();
            }
        }
        else if(requestCode == ACTION_EXTRA_CARD_DATA){
            response(resultCode, data);
        }

    }


    /**
     * Only RESULT_OK returns true. For example, result code 2 is logged under the declined tag
     * with the receipt text and returns false. When data is null, the message stays empty.
     */
    public boolean processCardRegistrationResult(int resultCode, Intent data, Context context) {
        boolean success = false;
        String message = "";
        if (data != null) {
            // Kept in a field, and in the saved instance state, because response() needs this
            // receipt after the later extra-data step returns.
            receipt = data.getParcelableExtra("JudoReceipt");
            if (receipt != null) message = receipt.toString() + "\n" + receipt.getMessage() + "\n";
            else message += "\n";
        }
        switch (resultCode) {
            case RESULT_OK:
                success = true;
                AmberLog.i("Judo.RESULT_SUCCESS", "SUCCESS: " + receipt.toString());
                break;
            case RESULT_CANCELED:
                AmberLog.e("Judo.RESULT_CANCELED", message, new JudoCancelledException(message));
                break;
            case 1:
                AmberLog.e("Judo.RESULT_ERROR", message, new JudoErrorException(message));
                break;
            case 2:
                AmberLog.e("Judo.RESULT_DECLINED", message, new JudoDeclinedException(message));
                break;
            case 5:
                AmberLog.e("Judo.RESULT_CONNECTION_ERROR", message, new JudoConnectionErrorException(message));
                break;
            // Result codes not listed above are neither logged nor treated as success.
            default:
                break;
        }

        return success;
    }

    /**
     * On RESULT_OK the reply carries the receipt plus the cardName and email from the extra-data
     * screen. Otherwise, for example after back on that screen, an empty intent goes out with the
     * same code.
     */
    public void response(int resultCode, Intent data){

        Intent intent = new Intent();
        if(resultCode == RESULT_OK) {
            intent.putExtra("JudoReceipt",receipt);
            intent.putExtra("cardName",data.getStringExtra("cardName"));
            intent.putExtra("email",data.getStringExtra("email"));
        }
        setResult(resultCode, intent);
        finish();
    }

    @Override
    public void checkPermissions() {
        // Unlike the other payment screens, this one passes the fragment container view to the
        // permission check.
        this._checkAllPermissions(this, view, DangerousPermissionGroup.ALL);
    }

    @Override
    public void onPermissionDenied(String permission) {
    }


}
