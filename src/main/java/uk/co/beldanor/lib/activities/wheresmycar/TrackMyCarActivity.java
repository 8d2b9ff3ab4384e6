/*
 * Shows the car status for the booking that AmberDataHelper returns as the latest active one.
 * onCreate picks one of three messages and logs a matching analytics event. It shows "no active
 * booking" when there is no booking and "not dispatched" when the booking has no car registration;
 * otherwise it shows the car's registration plate label.
 */
package uk.co.beldanor.lib.activities.wheresmycar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.activities.patterns.AmberActivity;
import uk.co.beldanor.lib.activities.patterns.DangerousPermissionGroup;
import uk.co.beldanor.lib.db.AmberDataHelper;
import uk.co.beldanor.lib.db.entities.Booking;
import uk.co.beldanor.lib.utils.Analytics;

/**
 * Shows the car of the latest booking that is not canceled, or says that no car is dispatched yet
 * or that there is no active booking. The map is a placeholder.
 */
public class TrackMyCarActivity extends AmberActivity {

    public static void show(Activity pActivity) {
        pActivity.startActivity(new Intent(pActivity, TrackMyCarActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actv_track_my_car);

        Toolbar actionBar = (Toolbar) findViewById(R.id.actionBar);
        setSupportActionBar(actionBar);
        getSupportActionBar().setTitle(R.string.lb_track_car);

        TextView status = (TextView) findViewById(R.id.txt_car_status);
        Booking booking = AmberDataHelper.getLatestActiveBooking();
        // The null check must come first, since the later branches call methods on the booking.
        if (booking == null) {
            status.setText(R.string.msg_no_active_booking);
            // Each branch logs its own event, so analytics can count how often the screen opened
            // with no booking, with no car, or with a car.
            Analytics.logEvent(Analytics.VIEWING_MAP_NO_ACTIVE_BOOKINGS);
        } else if (!booking.isCarRegExist()) {
            status.setText(R.string.lb_car_not_dispatched);
            Analytics.logEvent(Analytics.VIEWING_MAP_NOT_DISPATCHED);
        } else {
            status.setText(booking.getCarRegPlateLabel());
            Analytics.logEvent(Analytics.VIEWING_MAP_SUCCESS);
        }
    }

    @Override
    public void checkPermissions() {
        // This screen requests only the location group, not ALL.
        _checkAllPermissions(this, null, DangerousPermissionGroup.LOCATION);
    }

    @Override
    public void onPermissionDenied(String permission) {
    }
}
