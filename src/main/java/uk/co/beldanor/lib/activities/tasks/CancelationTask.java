/*
 * Cancels a booking on the server off the UI thread and then reacts to the reply on the UI thread.
 * onPreExecute checks connectivity and stores the result in a flag that doInBackground reads. When
 * offline, a toast is shown, the listener's pre-execute hook is skipped and the background step
 * returns null. Otherwise doInBackground posts the device uuid, the company id and the booking
 * reference, and parses any non-empty reply as JSON. onPostExecute always hands the result to the
 * listener, then either marks the booking cancelled locally or shows an error screen.
 */
package uk.co.beldanor.lib.activities.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.activities.BookingDetailsActivity;
import uk.co.beldanor.lib.activities.ErrorActivity;
import uk.co.beldanor.lib.app.AmberApp;
import uk.co.beldanor.lib.db.AmberDataHelper;
import uk.co.beldanor.lib.db.entities.Booking;
import uk.co.beldanor.lib.networking.ServerFacade;
import uk.co.beldanor.lib.networking.http.exception.HttpFailException;
import uk.co.beldanor.lib.utils.AmberLog;
import uk.co.beldanor.lib.utils.Analytics;

public class CancelationTask extends AsyncTask<Booking, Void, JSONObject> {

    private static final String TAG = "CancelationTask";

    private Booking mBooking;
    private Activity mActivit;
    private OnTaskExecutionListener mListener;
    /**
     * Written in onPreExecute and read in doInBackground; AsyncTask runs these in that order, so
     * the background step sees the result of this check.
     */
    private boolean isNetworkAvailable = false;

    public CancelationTask(Activity activit, OnTaskExecutionListener taskListener) {
        this.mActivit = activit;
        this.mListener = taskListener;
    }

    @Override
    protected void onPreExecute() {
        // On the offline path the listener never gets onTaskPreExecute, but onPostExecute still
        // runs with null, so it gets onTaskPostExecute(null) and the generic error screen follows
        // the toast.
        if (!ServerFacade.isOnline(mActivit)) {
            isNetworkAvailable = false;
            Toast.makeText(mActivit, R.string.msg_newtwork_unavailable, Toast.LENGTH_SHORT).show();
        } else {
            isNetworkAvailable = true;
            mListener.onTaskPreExecute();
        }
    }

    @Override
    protected JSONObject doInBackground(Booking... params) {
        JSONObject object = null;
        if (isNetworkAvailable) {
            // Only the first booking is used; mBooking must be set here because getParams and,
            // after success, notifyAppBookCanceled both read it.
            mBooking = params[0];
            try {
                String response = ServerFacade.store(ServerFacade.StoreMethod.POST, "private/mobileapp/cancelbooking", getParams());
                // An empty reply, like any caught exception, leaves the result null, which
                // onPostExecute treats as a generic failure.
                if(!TextUtils.isEmpty(response)) {
                    object = new JSONObject(response);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (HttpFailException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        AmberLog.d(TAG, "Response: " + response);
        // The listener is told before the outcome is inspected, whether or not the response is
        // null.
        mListener.onTaskPostExecute(response);
        if(response == null) {
            onCancelingFailed(null);
        } else {
            try {
                // Only success == 1 counts as cancelled; any other value shows the server's
                // description. If either key is missing, the JSONException is caught and neither
                // the success nor the failure handler runs.
                if (response.getInt("success") == 1) {
                    onCancelingSuccess();
                } else {
                    onCancelingFailed(response.getString("description"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private HashMap<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", AmberApp.getSettings().obtainUuid());
        params.put("taxiCompanyId", AmberApp.getSettings().getTaxiCompanyId());
        params.put("reference", mBooking.reference);
        return params;
    }

    /**
     * A null message shows the generic string with flags (true, false), and a server message is
     * shown with (false, true). In both cases a BookingDetailsActivity host is finished.
     */
    private void onCancelingFailed(String message) {
        if(message == null) {
            ErrorActivity.show(mActivit, mActivit.getString(R.string.smth_wrong), true, false);
        } else {
            ErrorActivity.show(mActivit, message, false, true);
        }
        if(mActivit instanceof BookingDetailsActivity) mActivit.finish();
    }

    private void onCancelingSuccess() {
        notifyAppBookCanceled();
        Analytics.logEvent(Analytics.BOOKING_CANCELLED);
    }

    /**
     * Updates only the local database, by the booking's row id, after the server has confirmed
     * success.
     */
    private void notifyAppBookCanceled() {
        AmberDataHelper.markBookingCanceled(mBooking._id);
    }

}
