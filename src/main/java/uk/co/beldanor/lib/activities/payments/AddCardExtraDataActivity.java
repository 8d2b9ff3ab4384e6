/*
 * Collects a label and an email address for a card and hands them back to the caller as the
 * "cardName" and "email" extras with RESULT_OK. The label comes from either the radio group or a
 * free-text field. Picking the "other" button slides the text field in place of the group, and
 * tapping the field's right-hand cross slides the group back. Saving can be triggered by the pay
 * button or by DONE on either field. saveCardExtraDetails runs isValidForm first and then reads
 * whichever label input is visible. Back and the toolbar's up button both return RESULT_CANCELED.
 */
package uk.co.beldanor.lib.activities.payments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.activities.patterns.AmberActivity;
import uk.co.beldanor.lib.activities.patterns.DangerousPermissionGroup;
import uk.co.beldanor.lib.app.AmberApp;
import uk.co.beldanor.lib.utils.UiUtils;
import uk.co.beldanor.lib.view.SearchEditText;

public class AddCardExtraDataActivity extends AmberActivity {

    /**
     * The two label inputs are swapped by the listeners in onCreate, so the visibility of this
     * group against cardName decides where saveCardExtraDetails and isValidForm take the label
     * from.
     */
    private RadioGroup radioCardGroup;
    private SearchEditText cardName;
    private EditText email;
    private ActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actv_add_card_extra_info);

        // Set up a Toolbar to be used in this that acting as the ActionBar for this Activity window.
        Toolbar mActionBar = (Toolbar) findViewById(R.id.actionBar);
        setSupportActionBar(mActionBar);

        //Don't show the home img and text.
        actionBar = getSupportActionBar();
        // Only DISPLAY_SHOW_CUSTOM is set, which clears the standard title and logo; the title
        // text is then written into the custom view inflated on the next line.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.lt_custom_abs_normal);

        ((TextView) findViewById(R.id.ab_title)).setText(R.string.card_details);

        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        email = (EditText)findViewById(R.id.etxt_email);
        // Prefilled from the stored settings. The text watcher is attached further down, after
        // this call.
        email.setText(AmberApp.getSettings().getEmail());
        Drawable emailImage = UiUtils.getTintedDrawable(this, getResources(), R.drawable.ic_email_card, R.color.orange);
        email.setCompoundDrawablesWithIntrinsicBounds(emailImage, null, null, null);

        cardName = (SearchEditText) findViewById(R.id.etxt_card_name);
        Drawable crossImage = UiUtils.getTintedDrawable(this, getResources(), R.drawable.ic_cross,R.color.orange);
        cardName.setCompoundDrawablesWithIntrinsicBounds(null, null, crossImage, null);
        radioCardGroup = (RadioGroup) findViewById(R.id.radioCard);

        radioCardGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the "other" button swaps the group out for the free-text field; the
                // keyboard is shown only if the field actually accepted focus.
                if (checkedId == R.id.radioOther) {
                    Animation slide_from_right = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);
                    Animation slide_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_left);
                    cardName.startAnimation(slide_from_right);
                    radioCardGroup.startAnimation(slide_out);
                    cardName.setVisibility(View.VISIBLE);
                    radioCardGroup.setVisibility(View.GONE);
                    if(cardName.requestFocus()){
                        UiUtils.showSoftKeyboard(cardName);
                    }
                } else {
                    // Any other selection keeps the group on screen. This branch also runs when
                    // the cross handler below re-checks the personal button.
                    UiUtils.hideSoftKeyboard(cardName);

                }
            }
        });

        //Radio button drawable, tinted tick when checked or pressed
        Drawable check = UiUtils.getTintedDrawable(this, getResources(), R.drawable.ic_selected_tick, R.color.orange);
        // A StateListDrawable uses the first state set that matches in the order added, so checked
        // or pressed shows the tinted tick and any other unchecked state shows the plain tick.
        // Only the personal button gets this drawable.
        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[]{android.R.attr.state_checked}, check);
        stateDrawable.addState(new int[]{android.R.attr.state_pressed}, check);
        stateDrawable.addState(new int[]{-android.R.attr.state_checked}, ContextCompat.getDrawable(this, R.drawable.ic_tick));
        RadioButton personal= (RadioButton) findViewById(R.id.radioPersonal);
        personal.setButtonDrawable(stateDrawable);

        cardName.setDrawableClickListener(new SearchEditText.DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                // Only taps on the right-hand (cross) drawable act. The handler clears the typed
                // label, reverses the slide, and re-checks the personal button so that choosing
                // "other" again is a real change that fires the checked-change listener.
                switch (target) {
                    case RIGHT:
                        cardName.setText("");
                        Animation slide_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_right);
                        Animation slide_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_left);
                        cardName.startAnimation(slide_out);
                        radioCardGroup.startAnimation(slide_in);
                        cardName.setVisibility(View.GONE);
                        radioCardGroup.setVisibility(View.VISIBLE);
                        radioCardGroup.requestFocus();
                        ((RadioButton)findViewById(R.id.radioPersonal)).setChecked(true);
                        ((RadioButton)findViewById(R.id.radioOther)).setChecked(false);
                        break;
                    default:
                        break;
                }
            }
        });

        email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // NEXT moves focus to whichever label input is visible and sets the keyboard to
                // match. DONE submits the form. Any other action returns false so the default
                // handling still runs.
                boolean handled = true;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if(radioCardGroup.getVisibility() == View.VISIBLE){
                        radioCardGroup.requestFocus();
                        UiUtils.hideSoftKeyboard(cardName);
                    }
                    else{
                        cardName.requestFocus();
                        UiUtils.showSoftKeyboard(cardName);
                    }
                }else if (actionId == EditorInfo.IME_ACTION_DONE) {
                    saveCardExtraDetails();
                } else {
                    handled = false;
                }
                return handled;
            }
        });

        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The pay button is shown only while the current text passes the email check. For
                // example, deleting the last character of a valid address hides it again.
                if(UiUtils.validEmailAddres(s.toString())){
                    findViewById(R.id.payButton).setVisibility(View.VISIBLE);
                }
                else{
                    findViewById(R.id.payButton).setVisibility(View.GONE);
                }
            }
        });

        //Listener on DONE press
        cardName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only DONE is consumed here; other actions return false and get the default
                // behaviour.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    saveCardExtraDetails();
                    handled = true;
                }
                return handled;
            }
        });

        findViewById(R.id.payButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCardExtraDetails();
            }
        });

    }

    /**
     * For example, with "other" chosen, "Work" typed and a valid email, the result carries
     * cardName "Work" and that email. If validation fails, a toast is shown and nothing else
     * happens.
     */
    private void saveCardExtraDetails(){
        if(isValidForm()){
            // Hides the keyboard and shows the loading overlay before the result is set.
            showLoadingSpinner(true);

            String name;
            if(cardName.getVisibility() == View.VISIBLE){
                name = cardName.getText().toString();
            }
            else{
                // When the group is visible, the checked button's own text becomes the label.
                int selectedId = radioCardGroup.getCheckedRadioButtonId();
                RadioButton radioCard = (RadioButton) findViewById(selectedId);
                name = radioCard.getText().toString();
            }

            String mail = email.getText().toString();
            // finish() makes isFinishing() return true, so a second trigger, such as DONE followed
            // by the pay button, does not set the result again.
            if(!isFinishing()){
                Intent intent = new Intent();
                intent.putExtra("cardName",name);
                intent.putExtra("email",mail);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Checks run in a fixed order and only the first failure is reported. A visible but empty
     * label field shows the required-card toast even if the email is also invalid. A hidden label
     * field is never checked.
     */
    public boolean isValidForm() {
        boolean valid = false;
        if (cardName.getVisibility() == View.VISIBLE && cardName.getText().length() == 0) {
            Toast.makeText(AddCardExtraDataActivity.this, getString(R.string.all_required_card), Toast.LENGTH_SHORT).show();
        } else if (!UiUtils.validEmailAddres(email.getText().toString())) {
            Toast.makeText(AddCardExtraDataActivity.this, getString(R.string.err_wrong_email), Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * View click handler that behaves exactly like the back key.
     */
    public void onClickToggle(View v){
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.flip_activity_first, R.anim.flip_activity_final);
        setResult(RESULT_CANCELED);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toRet = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The result is set before finish() so the caller receives the cancellation.
                setResult(RESULT_CANCELED);
                finish();
                overridePendingTransition(R.anim.flip_activity_first, R.anim.flip_activity_final);
                break;
            default:
                toRet = super.onOptionsItemSelected(item);
        }
        return toRet;
    }

    @Override
    public void checkPermissions() {
        // Requests the whole dangerous-permission group, passing no view.
        this._checkAllPermissions(this, null, DangerousPermissionGroup.ALL);
    }

    @Override
    public void onPermissionDenied(String permission) {
    }


    /**
     * The body is posted with runOnUiThread so it can be called from any thread. It uses the pay
     * button's window token to close the soft keyboard, then shows or hides the loading overlay.
     */
    public void showLoadingSpinner(final boolean show) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(findViewById(R.id.payButton).getWindowToken(), 0);

                findViewById(R.id.loadingLayout).setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }
}
