/*
 * First step of sign-up. onRegister trims and checks the three fields, stops with a toast at the
 * first rule that fails, and hands a parameter map to RegistrationTask. The task checks
 * connectivity on the UI thread and posts the map to the registration endpoint off it. Back on the
 * UI thread it either keeps the accepted values in Settings and opens ConfirmationActivity, or
 * shows a generic error and logs the failure. The same map object is both sent and later stored,
 * so what is saved is exactly what the server accepted.
 */
package uk.co.beldanor.lib.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.activities.patterns.AmberActivity;
import uk.co.beldanor.lib.activities.patterns.DangerousPermissionGroup;
import uk.co.beldanor.lib.app.AmberApp;
import uk.co.beldanor.lib.app.Settings;
import uk.co.beldanor.lib.networking.ServerFacade;
import uk.co.beldanor.lib.networking.http.exception.HttpFailException;
import uk.co.beldanor.lib.utils.AmberLog;
import uk.co.beldanor.lib.utils.Analytics;
import uk.co.beldanor.lib.utils.UiUtils;

/**
 * Start of sign-up: the user's name, phone and email are sent to the server, which texts a code
 * to that phone. Once accepted they are kept in Settings and ConfirmationActivity asks for the
 * code.
 */
public class RegistrationActivity extends AmberActivity {
    private static final String TAG = "RegistrationActivity";

    private EditText mName, mPhone, mEmail;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actv_registration);

        Toolbar actionBar = (Toolbar) findViewById(R.id.actionBar);
        setSupportActionBar(actionBar);
        getSupportActionBar().setTitle(R.string.lb_register);

        mName = (EditText) findViewById(R.id.etxt_name);
        mPhone = (EditText) findViewById(R.id.etxt_phone);
        mEmail = (EditText) findViewById(R.id.etxt_email);

        pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.lb_register_progress));
    }

    public void onRegister(View pView) {
        // Trimming first makes a field of only spaces count as empty, and keeps stray spaces out
        // of what is sent and stored.
        String name = mName.getText().toString().trim();
        String phone = mPhone.getText().toString().trim();
        String email = mEmail.getText().toString().trim();

        // Nothing is sent until every field is filled and valid.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(email)) {
            Toast.makeText(this, R.string.err_fill_all_fields, Toast.LENGTH_SHORT).show();
            return;
        }
        // Patterns.PHONE accepts digits with common separators, so a number written with spaces or
        // a leading plus passes and is sent as typed.
        if (!Patterns.PHONE.matcher(phone).matches()) {
            Toast.makeText(this, R.string.err_invalid_phone, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!UiUtils.validEmailAddres(email)) {
            Toast.makeText(this, R.string.err_wrong_email, Toast.LENGTH_SHORT).show();
            return;
        }

        UiUtils.hideSoftKeyboard(mEmail);

        HashMap<String, String> params = new HashMap<>();
        // obtainUuid makes and stores the device id on first use.
        params.put("uuid", AmberApp.getSettings().obtainUuid());
        params.put("taxiCompanyId", AmberApp.getSettings().getTaxiCompanyId());
        params.put("telephone", phone);
        params.put("name", name);
        params.put("email", email);
        new RegistrationTask().execute(params);
    }

    private void onRegistered(HashMap<String, String> params) {
        Settings settings = AmberApp.getSettings();
        // These values come from the map that was sent, already trimmed, not from the fields,
        // which the user may have edited while the request ran.
        settings.setPhoneNumber(params.get("telephone"));
        settings.setUserName(params.get("name"));
        settings.setUserMail(params.get("email"));
        Analytics.logEvent(Analytics.REGISTRATION_SUCCESSFUL);

        // No "telephone" extra: the confirmation uses the phone number stored above.
        startActivity(new Intent(this, ConfirmationActivity.class));
        // finish removes the form from the back stack, so Back from the confirmation screen does
        // not return to it.
        finish();
    }

    private class RegistrationTask extends AsyncTask<HashMap<String, String>, Void, JSONObject> {
        /**
         * Decided in onPreExecute on the UI thread before the request. When it is false,
         * doInBackground sends nothing and onPostExecute leaves pd alone, since pd was never
         * shown.
         */
        private boolean isNetworkAvailable = false;
        private HashMap<String, String> mParams;

        @Override
        protected void onPreExecute() {
            // When offline no request is made and onPostExecute adds no second message.
            if (!ServerFacade.isOnline(RegistrationActivity.this)) {
                isNetworkAvailable = false;
                Toast.makeText(RegistrationActivity.this, R.string.msg_newtwork_unavailable, Toast.LENGTH_SHORT).show();
            } else {
                isNetworkAvailable = true;
                pd.show();
            }
        }

        @Override
        protected JSONObject doInBackground(HashMap<String, String>... params) {
            JSONObject result = null;
            // Kept on the task so onPostExecute can pass the sent values to onRegistered.
            // AsyncTask makes a field set in doInBackground visible to onPostExecute.
            mParams = params[0];
            if (isNetworkAvailable) {
                try {
                    // An exception here is only logged; result stays null and is reported as the
                    // generic error.
                    result = ServerFacade.requestJson(ServerFacade.StoreMethod.POST, "private/mobileapp/registerv1", mParams);
                } catch (IOException e) {
                    AmberLog.e(TAG, "RegistrationTask.doInBackground", e);
                } catch (HttpFailException e) {
                    AmberLog.e(TAG, "RegistrationTask.doInBackground", e);
                } catch (JSONException e) {
                    AmberLog.e(TAG, "RegistrationTask.doInBackground", e);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            AmberLog.d(TAG, "Response: " + result);
            if (!isNetworkAvailable) {
                return;
            }
            pd.dismiss();
            // Only a reply whose "success" field is 1 counts; through optInt a missing field reads
            // as 0.
            if (result != null && result.optInt("success") == 1) {
                onRegistered(mParams);
            } else {
                Toast.makeText(RegistrationActivity.this, R.string.smth_wrong, Toast.LENGTH_SHORT).show();
                Analytics.logEvent(Analytics.REGISTRATION_FAILED);
            }
        }
    }

    @Override
    public void checkPermissions() {
        _checkAllPermissions(this, null, DangerousPermissionGroup.ALL);
    }

    @Override
    public void onPermissionDenied(String permission) {
    }
}
