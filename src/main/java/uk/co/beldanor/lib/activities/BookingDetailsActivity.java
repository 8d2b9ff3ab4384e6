/*
 * Shows one booking passed in the "booking_item" extra, and lets the user cancel it, call support
 * or track the car. onResume posts mTimerRefresh, which runs CarRegistrationTask and reposts
 * itself every minute. Polling stops when a registration arrives or when onPause or onStop removes
 * the callback. Cancel and call go through confirmation dialogs whose results come back in
 * onActivityResult. A confirmed cancel runs CancelationTask, which reports back through the
 * OnTaskExecutionListener callbacks, and a success redraws the screen with updateUI. onDestroy
 * cancels both tasks.
 */
package uk.co.beldanor.lib.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.activities.patterns.AmberActivity;
import uk.co.beldanor.lib.activities.patterns.DangerousPermissionGroup;
import uk.co.beldanor.lib.activities.patterns.Dialog;
import uk.co.beldanor.lib.activities.tasks.CancelationTask;
import uk.co.beldanor.lib.activities.tasks.OnTaskExecutionListener;
import uk.co.beldanor.lib.activities.wheresmycar.TrackMyCarActivity;
import uk.co.beldanor.lib.app.AmberApp;
import uk.co.beldanor.lib.db.entities.Booking;
import uk.co.beldanor.lib.networking.ServerFacade;
import uk.co.beldanor.lib.networking.http.exception.HttpFailException;
import uk.co.beldanor.lib.utils.Analytics;
import uk.co.beldanor.lib.utils.CallHelper;
import uk.co.beldanor.lib.utils.UiUtils;

public class BookingDetailsActivity extends AmberActivity implements OnTaskExecutionListener
{
    /**
     * Request codes that onActivityResult uses to tell the cancel-confirmation result from the
     * call-confirmation result.
     */
    private static final int REQUEST_CANCELING = 2;
    private static final int REQUEST_CALL = 4;

    // Milliseconds
    private static final long REFRESH_TIME = 60000;

    private Booking mBooking;
    private Handler mHandler = new Handler();

    private CarRegistrationTask mCarRegTask;
    private CancelationTask mCAncelationTask;

    private View mRootView;
    private RelativeLayout contentView;

    /**
     * Runs on the main-thread handler and schedules itself again after each run, so only
     * removeCallbacks ends the loop. The reschedule happens even when startCarRegistrationTask
     * skips the request.
     */
    private Runnable mTimerRefresh = new Runnable() {

        @Override
        public void run()
        {
            startCarRegistrationTask();
            mHandler.postDelayed(this, REFRESH_TIME);
        }
    };

    /**
     * Starting with slide-in-right/slide-out-left pairs with the reversed animation used when
     * leaving by back or up.
     */
    public static void show(Activity pActivity, Booking pData)
    {
        Intent intent = new Intent(pActivity, BookingDetailsActivity.class);
        intent.putExtra("booking_item", pData);
        pActivity.startActivity(intent);
        pActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before content is set, so this precedes super.onCreate
        // and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actv_details);
        contentView = (RelativeLayout) findViewById(R.id.content);
        // The spinner starts hidden and is shown only while a registration lookup or a
        // cancellation is running.
        setSupportProgressBarIndeterminateVisibility(false);
        Toolbar mActionBar = (Toolbar) findViewById(R.id.actionBar);
        setSupportActionBar(mActionBar);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.lt_custom_abs_normal);
        ((TextView) findViewById(R.id.ab_title)).setText(R.string.lb_booking_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Tints the stock back arrow with the nav bar text colour using SRC_ATOP.
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(R.color.navbar_text), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        // The caller must supply this extra, as show does, because mBooking is dereferenced
        // immediately afterwards by updateUI and analytics.
        mBooking = getIntent().getParcelableExtra("booking_item");
        // Root content view that the UiUtils setters look up child views in.
        mRootView = getWindow().getDecorView().findViewById(android.R.id.content);
        updateUI();
        Analytics.logViewBooking(mBooking.reference);
    }

    private void startCarRegistrationTask()
    {
        // A canceled booking, or one whose registration is already known, needs no lookup, so each
        // tick does nothing for it.
        if (!mBooking.isCanceled && !mBooking.isCarRegExist())
        {
            mCarRegTask = new CarRegistrationTask();
            mCarRegTask.execute(mBooking);
        }
    }

    private class CarRegistrationTask extends AsyncTask<Booking, Void, JSONObject>
    {
        /**
         * Set on the UI thread in onPreExecute and read afterwards in doInBackground, which skips
         * the request when it is false.
         */
        private boolean isNetworkAvailable = false;

        @Override
        protected void onPreExecute()
        {
            // When offline the spinner is not shown and doInBackground returns null without
            // calling the server.
            if (!ServerFacade.isOnline(BookingDetailsActivity.this))
            {
                isNetworkAvailable = false;
            }
            else
            {
                setSupportProgress(Window.PROGRESS_END);
                setSupportProgressBarIndeterminateVisibility(true);
                isNetworkAvailable = true;
            }
        }

        @Override
        protected JSONObject doInBackground(Booking... params)
        {
            JSONObject result = null;
            if (isNetworkAvailable && !isCancelled())
            {
                try
                {
                    // Sends uuid, company id and booking reference. Any IO, HTTP or JSON failure
                    // is logged to analytics and leaves result null, which onPostExecute ignores.
                    result = ServerFacade.requestJson(ServerFacade.StoreMethod.GET, "private/mobileapp/retrievebookingreference", getParams());
                }
                catch (IOException e)
                {
                    Analytics.logEvent(Analytics.BOOKING_DETAILS_REG_API_FAILED);
                    e.printStackTrace();
                }
                catch (HttpFailException e)
                {
                    Analytics.logEvent(Analytics.BOOKING_DETAILS_REG_API_FAILED);
                    e.printStackTrace();
                }
                catch (JSONException e)
                {
                    Analytics.logEvent(Analytics.BOOKING_DETAILS_REG_API_FAILED);
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result)
        {
            setSupportProgressBarIndeterminateVisibility(false);
            // Only a non-null, non-cancelled response with success equal to 1 updates the screen.
            // Anything else leaves polling running for the next minute.
            if (result != null && !isCancelled() && result.optInt("success") == 1)
            {
                // "-1" means no vehicle has been assigned yet
                if (!result.optString("vehicleRegistration").equals("-1"))
                {
                    // Stores the plate, refreshes its label and stops the polling loop. A later
                    // onResume posts the runnable again.
                    mBooking.updateCarReg(result.optString("vehicleRegistration"));
                    UiUtils.setText(mRootView, R.id.txt_car_reg, mBooking.getCarRegPlateLabel());
                    mHandler.removeCallbacks(mTimerRefresh);
                }
            }
        }

        /**
         * Builds the request fields from app settings and the booking reference.
         */
        private HashMap<String, String> getParams()
        {
            HashMap<String, String> params = new HashMap<>();
            params.put("uuid", AmberApp.getSettings().obtainUuid());
            params.put("taxiCompanyId", AmberApp.getSettings().getTaxiCompanyId());
            params.put("reference", mBooking.reference);
            return params;
        }

    }

    @Override
    public void onBackPressed()
    {
        // Plays the reverse of the entry animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Removed in both onPause and onStop so no lookup runs while the screen is hidden.
        // onResume starts the loop again.
        mHandler.removeCallbacks(mTimerRefresh);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mHandler.removeCallbacks(mTimerRefresh);
    }

    @Override
    protected void onDestroy()
    {
        // cancel(true) may interrupt running work. Each task is only non-null after it has been
        // started.
        if (mCAncelationTask != null)
        {
            mCAncelationTask.cancel(true);
        }

        if (mCarRegTask != null)
        {
            mCarRegTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // post rather than postDelayed, so the first lookup happens right after every resume.
        mHandler.post(mTimerRefresh);
    }

    /**
     * Fills the text fields from mBooking, then sets visibility for three states. If cancel is
     * allowed, the cancel button shows and the hint is hidden. If the booking is canceled, a red
     * canceled message and the stamp show and the track button is hidden. Otherwise a grey "cannot
     * be canceled" hint shows.
     */
    private void updateUI()
    {
        UiUtils.setText(mRootView, R.id.txt_address, mBooking.address);
        UiUtils.setText(mRootView, R.id.txt_post_code, mBooking.postCode);
        UiUtils.setText(mRootView, R.id.txt_reference, mBooking.bookCustomerReference);
        UiUtils.setText(mRootView, R.id.txt_booked_for, UiUtils.convertDate(mBooking.bookingTime, this));
        UiUtils.setText(mRootView, R.id.txt_car_reg, mBooking.getCarRegPlateLabel());
        // The passenger count is concatenated directly with the localized suffix string.
        UiUtils.setText(mRootView, R.id.txt_passengers, mBooking.getPassengers() + getString(R.string.lb_passengers_space));

        // A bookingTime of 0 hides both the label and the value of the booked-for row.
        if (mBooking.bookingTime == 0)
        {
            findViewById(R.id.anc3).setVisibility(View.INVISIBLE);
            findViewById(R.id.txt_booked_for).setVisibility(View.INVISIBLE);
        }
        else
        {
            findViewById(R.id.anc3).setVisibility(View.VISIBLE);
            findViewById(R.id.txt_booked_for).setVisibility(View.VISIBLE);
        }

        if (!mBooking.isCancelAllowed())
        {
            findViewById(R.id.btn_cancel).setVisibility(View.GONE);
            findViewById(R.id.txt_hint).setVisibility(View.VISIBLE);

            if (mBooking.isCanceled)
            {
                UiUtils.setText(mRootView, R.id.txt_hint, R.string.msg_booking_has_been_canceled);
                UiUtils.setTextColor(mRootView, R.id.txt_hint, getResources().getColor(R.color.text_red));
                findViewById(R.id.btn_where_is).setVisibility(View.GONE);
                findViewById(R.id.img_stamp_cancel).setVisibility(View.VISIBLE);
            }
            else
            {
                findViewById(R.id.img_stamp_cancel).setVisibility(View.GONE);
                UiUtils.setText(mRootView, R.id.txt_hint, R.string.lb_booking_cannot_be_canceled);
                UiUtils.setTextColor(mRootView, R.id.txt_hint, getResources().getColor(R.color.text_gray));
            }
        }
        else
        {
            findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
            findViewById(R.id.txt_hint).setVisibility(View.GONE);
        }
    }

    /**
     * Formats bookingTime as two-digit day, abbreviated month name with a dot, four-digit year,
     * then 24-hour hour:minute, using the default locale.
     */
    @SuppressLint("DefaultLocale")
    private String formatTime()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mBooking.bookingTime);
        return String.format("%1$td %1$tb. %1$tY, %1$tH:%1$tM", calendar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = false;
        // The up button finishes with the same reverse animation as back. Other items go to the
        // base class.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            result = true;
        }
        else
        {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public void onMakeCall(View pView)
    {
        // Confirmation dialog whose OK result returns as REQUEST_CALL.
        Dialog.show(this, R.string.support_num, R.string.lb_make_a_call, REQUEST_CALL);
    }

    public void onCancelBooking(View pView)
    {
        // Yes/no confirmation. Only a RESULT_OK reply with REQUEST_CANCELING starts the
        // cancellation.
        Intent intent = new Intent(this, Dialog.class);
        intent.putExtra("extra_dialog_title", getString(R.string.dlg_title_cancel_booking));
        intent.putExtra("extra_dialog_content", getString(R.string.msg_your_booking_will_be_cancelled));
        intent.putExtra("extra_ok_button", getString(R.string.yes));
        intent.putExtra("extra_cancel_button", getString(R.string.no));
        startActivityForResult(intent, REQUEST_CANCELING);
    }

    public void onTrackCar(View pView)
    {
        TrackMyCarActivity.show(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Passes this activity to the task, which calls back into onTaskPreExecute and
        // onTaskPostExecute.
        if (requestCode == REQUEST_CANCELING && resultCode == RESULT_OK)
        {
            mCAncelationTask = new CancelationTask(this, this);
            mCAncelationTask.execute(mBooking);
        }
        if (requestCode == REQUEST_CALL && resultCode == RESULT_OK)
        {
            CallHelper cHelper = new CallHelper(this);
            cHelper.callSupport();
        }
    }

    /**
     * Only the cancel button is toggled, which blocks a second cancel request while one is in
     * flight.
     */
    private void setUiEnabled(boolean isAnabled)
    {
        findViewById(R.id.btn_cancel).setEnabled(isAnabled);
    }

    @Override
    public void onTaskPreExecute()
    {
        setUiEnabled(false);
        setSupportProgress(Window.PROGRESS_END);
        setSupportProgressBarIndeterminateVisibility(true);
    }

    /**
     * Re-enables the button and hides the spinner whatever the outcome. Only success equal to 1
     * marks the booking canceled and redraws it. A null or failed result leaves the screen
     * unchanged with no message.
     */
    @Override
    public void onTaskPostExecute(JSONObject result)
    {
        setSupportProgressBarIndeterminateVisibility(false);
        setUiEnabled(true);
        if (result != null)
        {
            if (result.optInt("success") == 1)
            {
                mBooking.isCanceled = true;
                updateUI();
            }
        }
    }

    @Override
    public void checkPermissions() {
        // Delegates to the base class for every permission group, with contentView as the view it
        // is given.
        _checkAllPermissions(this, contentView, DangerousPermissionGroup.ALL);
    }

    @Override
    public void onPermissionDenied(String permissionType) {

    }
}
