/*
 * Collects a four-digit registration code, one digit per PasscodeEditText, and posts it with a
 * phone number and the device UUID to the server. The mode comes from the intent: with no
 * telephone extra it confirms the registration in progress using the number in Settings, otherwise
 * it uses the intent's telephone, name and email and stores them after success. Each digit field
 * has a CusotmTextWatcher that keeps a single character and then recomputes the full code, which
 * shows or hides the done button. ConfirmationTask performs the request off the UI thread, and a
 * response whose success is "1" reaches onConfirmed, which marks the user signed in and opens card
 * onboarding or HomeActivity.
 */
package uk.co.beldanor.lib.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.activities.onboarding.CardActivity;
import uk.co.beldanor.lib.activities.patterns.AmberActivity;
import uk.co.beldanor.lib.activities.patterns.DangerousPermissionGroup;
import uk.co.beldanor.lib.app.AmberApp;
import uk.co.beldanor.lib.app.Settings;
import uk.co.beldanor.lib.db.AmberDataHelper;
import uk.co.beldanor.lib.networking.ServerFacade;
import uk.co.beldanor.lib.networking.http.exception.HttpFailException;
import uk.co.beldanor.lib.tools.FocusForwardDelegate;
import uk.co.beldanor.lib.utils.AmberLog;
import uk.co.beldanor.lib.utils.Analytics;
import uk.co.beldanor.lib.utils.UiUtils;
import uk.co.beldanor.lib.view.PasscodeEditText;

public class ConfirmationActivity extends AmberActivity implements View.OnFocusChangeListener {
    private final static String TAG = "ConfirmationActivity";
    /**
     * Milliseconds a typed digit stays as typed before the watcher re-sets the field's text from
     * the UI thread.
     */
    private static final int CHARACTER_VISIBILITY_INTERVAL = 120;

    private ProgressDialog pd;
    private PasscodeEditText mDigit1,mDigit2,mDigit3,mDigit4;
    private Button btnRegister;

    private ActionBar mActionBar;

    /**
     * True while all four digits are present; it decides whether the done button is enabled.
     */
    private boolean isEnteredPassCode = false;
    /**
     * True when the intent carries no telephone extra, meaning the number is taken from Settings
     * rather than from the intent.
     */
    private boolean isConfirmRegMode = true;
	private LinearLayout mRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this call comes
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.actv_confirmation);

        Toolbar actionBar = (Toolbar) findViewById(R.id.actionBar);
        setSupportActionBar(actionBar);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Marks in Settings that a code is awaited; onConfirmed clears the mark on success.
        AmberApp.getSettings().setWaitingForCode(true);

        isConfirmRegMode = TextUtils.isEmpty(getIntent().getStringExtra("telephone"));


        mActionBar = getSupportActionBar();
        mActionBar.setTitle(R.string.lb_confirmation);
        // Overrides the earlier call, so the Up button appears only when a telephone number was
        // supplied in the intent.
        mActionBar.setDisplayHomeAsUpEnabled(!isConfirmRegMode);

        mDigit1 = (PasscodeEditText)findViewById(R.id.etxt1);
        mDigit2 = (PasscodeEditText)findViewById(R.id.etxt2);
        mDigit3 = (PasscodeEditText)findViewById(R.id.etxt3);
        mDigit4 = (PasscodeEditText)findViewById(R.id.etxt4);

        pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.lb_register_progress));

        btnRegister =  (Button)findViewById(R.id.btn_register);
        btnRegister.setText(getString(R.string.lb_done));
        // The button starts hidden and disabled; onPassCodeEntered reveals it once four digits are
        // present.
        btnRegister.setEnabled(false);
        btnRegister.setVisibility(View.GONE);

        setPasswordMode(mDigit1);
        setPasswordMode(mDigit2);
        setPasswordMode(mDigit3);
        setPasswordMode(mDigit4);

        // Each field's next points to the field before it, the reverse of the forward focus links
        // set in initListeners.
        mDigit4.next = mDigit3;
        mDigit3.next = mDigit2;
        mDigit2.next = mDigit1;

        initListeners();
        mDigit1.requestFocus();
        showKeyboard();

        btnRegister.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onConfirm(btnRegister);
                }
            }
        );

		mRootView = (LinearLayout) findViewById(R.id.content);
    }

    private void showKeyboard() {
        getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
        );
    }

    private void setPasswordMode(EditText etxt) {
        etxt.setInputType(InputType.TYPE_CLASS_NUMBER);  //show numpad
        etxt.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    public void onHome(View pView) {
        // In registration mode the Up action follows the back path to RegistrationActivity;
        // otherwise it opens home and logs the cancellation itself, because onBackPressed is not
        // called on that path.
        if (isConfirmRegMode)   onBackPressed();
        else {
            startHomeActivity();
            Analytics.logEvent(Analytics.PASSCODE_CANCELLED);
        }
    }
    /**
     * Builds the request from the phone number, the concatenated code and the UUID; the number
     * comes from Settings in registration mode and from the intent otherwise.
     */
    public void onConfirm(View pButton){

        UiUtils.hideSoftKeyboard(mDigit4);

        final HashMap<String, String> params = new HashMap<String, String>();

        final Intent intent = getIntent();
        final String phoneNo = intent.getStringExtra("telephone");

        if (isConfirmRegMode) {
            params.put("telephone", AmberApp.getSettings().getPhoneNumber());
        }
        else {
            params.put("telephone", phoneNo);
        }

        // Enter on the fourth field calls onConfirm only once all four digits are typed.
        params.put("registrationCode", getPassCode());
        params.put("uuid", AmberApp.getSettings().obtainUuid());
        // Only the parameter names are logged, never the code or phone values.
        Log.d(TAG, "sending params: " + params.keySet());
        new ConfirmationTask().execute(params);
    }

    @Override
    public void onBackPressed() {
        // In registration mode back opens RegistrationActivity instead of taking the default back
        // path; in both modes a cancellation is logged.
        if (isConfirmRegMode) {
            final Intent i = new Intent(this, RegistrationActivity.class);
            startActivity(i);
        }
        else super.onBackPressed();

        Analytics.logEvent(Analytics.PASSCODE_CANCELLED);
    }

    private void onConfirmed(JSONObject registration) {
        try {
            if (isConfirmRegMode) {
                // Only in registration mode are the returned registerAddresses stored. A missing
                // array throws JSONException, which is logged, and the confirmation still goes on.
                JSONArray registrationAddresses = registration.getJSONArray("registerAddresses");
                if(registrationAddresses.length() > 0){
                    AmberDataHelper.updateLocationsFromJson(registrationAddresses);
                }
            }
        } catch (JSONException e) {
            AmberLog.e(TAG, "onConfirmed", e);
        }

        // RESULT_OK is set before finish so that a caller waiting for a result sees success.
        setResult(RESULT_OK);

        Settings settings = AmberApp.getSettings();
        settings.setSignedInd(true);
        settings.setWaitingForCode(false);

        Analytics.logUserAtCrashlytics();


        // Boolean.valueOf yields true only for the text "true" in any case, so CardActivity opens
        // only when that resource says so and the first-launch card flag is set; otherwise
        // HomeActivity opens.
        if(Boolean.valueOf(AmberApp.getInstance().getString(R.string.payments_active)) && AmberApp.getSettings().getCardFirstLaunch())
            startOnBoarding();
        else
            startHomeActivity();

        // Runs after the next activity has been started but before finish, so the intent's
        // credentials are in Settings by the time this screen closes.
        trySaveCredentials();

        if (Boolean.valueOf(AmberApp.getInstance().getString(R.string.appsee_active)))
            AmberApp.checkAppseeUserId();

        finish();
    }



	private void startHomeActivity()
	{
		final Intent i = new Intent(this, HomeActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	private void startOnBoarding()
	{
		final Intent i = new Intent(this, CardActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

    /* Save phone number, name and e-mail from the intent to settings */
    private void trySaveCredentials() {
        // Only the intent-supplied mode has credentials to save; a null email leaves the stored
        // address untouched.
        if (!isConfirmRegMode) {
            String phoneNo = getIntent().getStringExtra("telephone");
            String userName = getIntent().getStringExtra("name");
            String userMail = getIntent().getStringExtra("email");

            Settings settings =  AmberApp.getSettings();
            settings.setPhoneNumber(phoneNo);
            settings.setUserName(userName);
            if (userMail!=null) {
                settings.setUserMail(userMail);
            }
        }
    }

    public void changeBackground(EditText editFiled, Drawable drawable) {
        // setBackground exists only from Jelly Bean (API 16), so older versions fall back to
        // setBackgroundDrawable.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN )  {
            //noinspection deprecation
            editFiled.setBackgroundDrawable(drawable);
        }
        else {
            editFiled.setBackground(drawable);
        }
    }

    /* Show message */
    public void onConfirmationFailed(String pMessage) {
        Toast.makeText(this, pMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Fields 1 to 3 use the delayed watcher, while field 4 skips the delay so the code is checked
     * as soon as the last digit lands. Each focus-forward delegate gets the following field, with
     * null for the last one.
     */
    private void initListeners() {
        mDigit3.addTextChangedListener(new CusotmTextWatcher(mDigit3));
        mDigit2.addTextChangedListener(new CusotmTextWatcher(mDigit2));
        mDigit1.addTextChangedListener(new CusotmTextWatcher(mDigit1));
        mDigit4.addTextChangedListener(new CusotmTextWatcher(mDigit4,false));

        mDigit1.addTextChangedListener(new FocusForwardDelegate(mDigit2));
        mDigit2.addTextChangedListener(new FocusForwardDelegate(mDigit3));
        mDigit3.addTextChangedListener(new FocusForwardDelegate(mDigit4));
        mDigit4.addTextChangedListener(new FocusForwardDelegate(null));

        mDigit1.setOnFocusChangeListener(this);
        mDigit2.setOnFocusChangeListener(this);
        mDigit3.setOnFocusChangeListener(this);
        mDigit4.setOnFocusChangeListener(this);

        mDigit4.setOnKeyListener(
            new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-down of Enter with four digits submits; returning false lets
                    // the field still handle the key as usual.
                    if(event.getAction() == KeyEvent.ACTION_DOWN &&
                    keyCode == KeyEvent.KEYCODE_ENTER && getPassCode().length() == 4)
                    {
                        // Perform action on key press
                        onConfirm(null);
                    }
                    return false;
                }
            }
        );
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(v instanceof EditText) {
            EditText edt = (EditText)v;
            // Places the cursor after any existing digit whenever a field gains focus.
            edt.setSelection(edt.getText().length());
        }
    }

    private String getPassCode() {

        // Empty fields add nothing, so the length equals the number of filled fields: "1" + "" +
        // "4" + "" gives "14", length 2.
        return mDigit1.getText().toString()
                    + mDigit2.getText().toString()
                    + mDigit3.getText().toString()
                    + mDigit4.getText().toString();
    }

    private void onPassCodeEntered(String pPassCode) {
        Log.d(TAG, "PASSCODE length: " + pPassCode.length());
        // A full code shows the button; a shorter one hides it only if it was shown before, and
        // the enabled state then follows the flag.
        if (pPassCode.length() == 4) {
            isEnteredPassCode = true;
            btnRegister.setVisibility(View.VISIBLE);
        }
        else if (isEnteredPassCode) {
            isEnteredPassCode = false;
            btnRegister.setVisibility(View.GONE);
        }

        btnRegister.setEnabled(isEnteredPassCode);
    }

    public void setUiEnabled(boolean pIsEnabled) {
        mDigit1.setEnabled(pIsEnabled);
        mDigit2.setEnabled(pIsEnabled);
        mDigit3.setEnabled(pIsEnabled);
        mDigit4.setEnabled(pIsEnabled);


        // Disabling clears the flag and re-enabling sets it to true, whatever the current code
        // length.
        isEnteredPassCode = pIsEnabled;
        invalidateOptionsMenu();
    }


    /**
     * Posts the code on a background thread; onPreExecute decides whether a request is made, and
     * onPostExecute turns the outcome into a toast or a call to onConfirmed.
     */
    class ConfirmationTask extends AsyncTask<HashMap<String, String>, Void, String> {

        private boolean isNetworkAvailable =false;

        @Override
        protected void onPreExecute() {

            boolean isOnline = ServerFacade.isOnline(ConfirmationActivity.this);

            // When offline a toast appears, the fields stay enabled and doInBackground returns
            // null without sending anything.
            if(!isOnline){
                isNetworkAvailable =false;
                Toast.makeText(ConfirmationActivity.this,R.string.msg_newtwork_unavailable,Toast.LENGTH_SHORT).show();
            }
            else {
                isNetworkAvailable =true;
                setUiEnabled(false);
                pd.show();
            }
        }

        @Override
        protected String doInBackground(HashMap<String, String> ... params) {
            String result = null;

            if(isNetworkAvailable) {

                try {
                    // Waits two seconds before the POST; an interrupt during the wait is logged
                    // and leaves result null.
                    Thread.sleep(2000);
                    // IOException and HttpFailException are logged and also leave result null,
                    // which onPostExecute reports as "Server unavailable".
                    result = ServerFacade.store(ServerFacade.StoreMethod.POST, "private/mobileapp/registercodev1", params[0]);
                } catch (IOException e) {
                    AmberLog.e(TAG, "ConfirmationTask.doInBackground", e);
                } catch (HttpFailException e) {
                    AmberLog.e(TAG, "ConfirmationTask.doInBackground", e);
                }catch (InterruptedException ex){
                    AmberLog.e(TAG, "ConfirmationTask.doInBackground", ex);
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            JSONObject registration;

            Log.d(TAG, "Response: " + result);

            pd.dismiss();
            setUiEnabled(true);

            // A null result is reported only when a request was attempted, since the offline case
            // has already shown its own toast.
            if (result == null) {
                if (isNetworkAvailable){
                    onConfirmationFailed("Server unavailable");
                }
            } else {
                try {
                    registration = new JSONObject(result);
                    String success = registration.getString("success");
                    // Only the exact string "1" counts as success; any other value shows "Wrong
                    // passcode", while malformed JSON or a missing key is only logged and no
                    // message appears.
                    if (success.equals("1")) {
                        onConfirmed(registration);
                    }
                    else {
                        onConfirmationFailed("Wrong passcode");
                    }
                } catch (JSONException e) {
                    AmberLog.e(TAG, "ConfirmationTask.onPostExecute", e);
                }
            }

        }
    }  // end of class ConfirmationTask




    /**
     * Keeps each digit field at one character and defers the code check: after a keystroke in a
     * field that uses the delay, a thread waits CHARACTER_VISIBILITY_INTERVAL and then posts
     * mUpdator, whose programmatic setText is the change that runs onPassCodeEntered.
     */
    private class CusotmTextWatcher implements TextWatcher {

        private EditText mSubject;
        private String mPrevString;
        /**
         * Latest text of the field, written in afterTextChanged and written back to the field by
         * mUpdator.
         */
        private volatile String mCurrentChar;
        private boolean isFromKeybord = true;

        private boolean isUseHack = true;

        private Runnable mUpdator = new Runnable() {

            @Override
            public void run() {
                // Clearing the flag first makes the afterTextChanged triggered by this setText
                // take the check branch instead of starting another delay.
                isFromKeybord = false;
                mSubject.setText(mCurrentChar);
            }

        };

        private CusotmTextWatcher(EditText pSubject) {
            mSubject = pSubject;

        }

        public CusotmTextWatcher(EditText pSubject, boolean pIsUseHack) {
            mSubject = pSubject;
            isUseHack = pIsUseHack;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            // Text before the edit, used below to isolate the newly typed character.
            mPrevString = s.toString();
        }

        @SuppressWarnings("deprecation")
        @Override
        public void afterTextChanged(Editable s) {
            // Starts with the full-field drawable and switches to the empty-field one when the
            // text is empty.
            Drawable bgEmptyInput = getResources().getDrawable(R.drawable.bg_edit_code_full);
            
            mCurrentChar = s.toString();

            if (s.length() == 0) {
                bgEmptyInput = getResources().getDrawable(R.drawable.bg_edit_code);
            }

            // Example: with "3" in the field, typing "7" gives "37"; removing "3" leaves "7",
            // which replaces the text. Typing "3" again gives "33", the removal leaves nothing, so
            // the last character '3' is kept. The clear and append re-enter this watcher with the
            // intermediate texts.
            if (s.length() > 1) {
                mCurrentChar = mCurrentChar.replace(mPrevString, "");
                char chr;
                if (TextUtils.isEmpty(mCurrentChar)) {
                    chr = s.charAt(s.length() - 1);
                }
                else {
                    chr = mCurrentChar.charAt(0);
                }
                s.clear();
                s.append(chr);
            }

            // Holds for every length, including 0, so a cleared field also goes through the delay
            // or check path.
            if (s.length() >= 0) {
                if (isFromKeybord && isUseHack) {
                    // Keep the typed digit visible briefly before it is masked
                    new Thread() {

                        @Override
                        public void run() {
                            try {
                                sleep(CHARACTER_VISIBILITY_INTERVAL);
                                runOnUiThread(mUpdator);
                            }
                            catch (InterruptedException e) {
                                AmberLog.e(TAG, "CusotmTextWatcher.afterTextChanged", e);
                            }
                        }

                    }.start();
                }
                else {
                    // Reached at once for the fourth field and, for the others, on the re-set
                    // issued by mUpdator; the flag is then restored for the next keystroke.
                    final String passCode = getPassCode();
                    onPassCodeEntered(passCode);

                    isFromKeybord = true;

                }
            }

        }

    } // end of class CusotmTextWatcher



	@Override
	public void checkPermissions()
	{
		// Uses the content layout found in onCreate, so it depends on onCreate having run first.
		_checkAllPermissions(this, mRootView, DangerousPermissionGroup.ALL);
	}


	@Override
	public void onPermissionDenied(final String pPermission)
	{
	}
}
