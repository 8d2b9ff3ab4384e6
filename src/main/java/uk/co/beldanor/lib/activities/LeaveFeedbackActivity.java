/*
 * Collects a star rating and a comment and posts them, with the device id and the taxi company id
 * from Settings, to the feedback endpoint. onSubmit builds the parameter map and hands it to
 * FeedbackTask. The task checks connectivity on the UI thread and sends the request off it. Back
 * on the UI thread it either thanks the user and returns to HomeActivity or shows a generic error.
 * The progress dialog pd is shared with the task: it is shown only when a request will be made,
 * and dismissed only in that case.
 */
package uk.co.beldanor.lib.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.activities.patterns.AmberActivity;
import uk.co.beldanor.lib.activities.patterns.DangerousPermissionGroup;
import uk.co.beldanor.lib.app.AmberApp;
import uk.co.beldanor.lib.networking.ServerFacade;
import uk.co.beldanor.lib.networking.http.exception.HttpFailException;
import uk.co.beldanor.lib.utils.AmberLog;
import uk.co.beldanor.lib.utils.Analytics;

/**
 * Lets the user rate the service in whole stars and add a comment, both sent to the server.
 */
public class LeaveFeedbackActivity extends AmberActivity {
    private static final String TAG = "LeaveFeedbackActivity";

    private RatingBar mRating;
    private EditText mComment;
    private ProgressDialog pd;

    public static void show(Activity pActivity) {
        pActivity.startActivity(new Intent(pActivity, LeaveFeedbackActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actv_leave_feedback);

        Toolbar actionBar = (Toolbar) findViewById(R.id.actionBar);
        setSupportActionBar(actionBar);
        getSupportActionBar().setTitle(R.string.lb_leave_feedback);

        mRating = (RatingBar) findViewById(R.id.rating_bar);
        mComment = (EditText) findViewById(R.id.etxt_comment);

        pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.lb_register_progress));
    }

    public void onSubmit(View pView) {
        Analytics.logEvent(Analytics.SUBMIT_FEEDBACK_BUTTON);

        HashMap<String, String> params = new HashMap<>();
        // obtainUuid makes and stores the id on first use, so the first submit from a fresh
        // install still sends one.
        params.put("uuid", AmberApp.getSettings().obtainUuid());
        params.put("taxiCompanyId", AmberApp.getSettings().getTaxiCompanyId());
        // The cast drops any fraction, so a rating of 3.5 is sent as "3".
        params.put("rating", String.valueOf((int) mRating.getRating()));
        params.put("comment", mComment.getText().toString());
        new FeedbackTask().execute(params);
    }

    private void onFeedbackSent() {
        Toast.makeText(this, R.string.msg_feedback_thanks, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP reuses a HomeActivity already in the task and closes the screens above it, so
        // Back from home does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private class FeedbackTask extends AsyncTask<HashMap<String, String>, Void, JSONObject> {
        /**
         * Set in onPreExecute on the UI thread before doInBackground runs. Both later steps read
         * it, so an offline start makes no request and never touches the dialog.
         */
        private boolean isNetworkAvailable = false;

        @Override
        protected void onPreExecute() {
            if (!ServerFacade.isOnline(LeaveFeedbackActivity.this)) {
                isNetworkAvailable = false;
                Toast.makeText(LeaveFeedbackActivity.this, R.string.msg_newtwork_unavailable, Toast.LENGTH_SHORT).show();
            } else {
                isNetworkAvailable = true;
                pd.show();
            }
        }

        @Override
        protected JSONObject doInBackground(HashMap<String, String>... params) {
            JSONObject result = null;
            if (isNetworkAvailable) {
                try {
                    // Any failure below is only logged and leaves result null, which onPostExecute
                    // reports as the generic error.
                    result = ServerFacade.requestJson(ServerFacade.StoreMethod.POST, "private/mobileapp/feedbackv1", params[0]);
                } catch (IOException e) {
                    AmberLog.e(TAG, "FeedbackTask.doInBackground", e);
                } catch (HttpFailException e) {
                    AmberLog.e(TAG, "FeedbackTask.doInBackground", e);
                } catch (JSONException e) {
                    AmberLog.e(TAG, "FeedbackTask.doInBackground", e);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            AmberLog.d(TAG, "Response: " + result);
            // Offline was already reported in onPreExecute.
            if (!isNetworkAvailable) {
                return;
            }
            pd.dismiss();
            // Success needs a reply whose "success" field is 1. optInt gives 0 when the field is
            // missing, so a reply without it counts as a failure.
            if (result != null && result.optInt("success") == 1) {
                onFeedbackSent();
            } else {
                Toast.makeText(LeaveFeedbackActivity.this, R.string.smth_wrong, Toast.LENGTH_SHORT).show();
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
