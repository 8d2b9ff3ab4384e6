/*
 * Drives the booking details screen against the local dispatch server. Each test inserts booking
 * rows straight into the app database and opens the screen from a HomeActivity through
 * BookingDetailsActivity.show. It then moves the main looper clock and waits for background tasks,
 * to see what the screen fetched or changed. The helpers chain as store, then open, then
 * optionally cancel, which answers the confirmation Dialog by hand, and error, which checks the
 * ErrorActivity that follows a failed cancel.
 */
package uk.co.beldanor.lib.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import uk.co.beldanor.dispatch.DispatchServer;
import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.TestSupport;
import uk.co.beldanor.lib.activities.patterns.Dialog;
import uk.co.beldanor.lib.activities.wheresmycar.TrackMyCarActivity;
import uk.co.beldanor.lib.app.AmberApp;
import uk.co.beldanor.lib.db.entities.Booking;
import uk.co.beldanor.lib.utils.UiUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.beldanor.lib.db.AmberDataHelper.*;

@RunWith(RobolectricTestRunner.class)
public class BookingDetailsActivityTest {

    private DispatchServer server;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        AmberApp.getSettings().setTaxiCompanyId("1"); // the splash sets it on the way in
        // HomeActivity is built only to be the caller that the show methods start the other
        // screens from.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The cancel test stops the server and starts a new one into this field, so this stops
        // whichever instance the field holds when the test ends.
        server.stop();
    }

    @Test
    public void detailsShowTheBookingAndAskEveryMinuteUntilACarComes() throws Exception {
        BookingDetailsActivity details = open(store("BK1001", ""));
        assertEquals("1 High St", text(details, R.id.txt_address));
        assertEquals("RG1 1AA", text(details, R.id.txt_post_code));
        assertEquals("CUST7", text(details, R.id.txt_reference));
        assertEquals(UiUtils.convertDate(1700000000000L, details), text(details, R.id.txt_booked_for));
        assertEquals("3 passengers", text(details, R.id.txt_passengers));
        assertEquals(View.VISIBLE, details.findViewById(R.id.btn_cancel).getVisibility());
        // Zero seconds runs only what is already due, so this checks that the first poll made on
        // opening has come back without a car.
        idleFor(0);
        assertEquals("Not dispatched yet", text(details, R.id.txt_car_reg));

        // The car is assigned just after that poll. At 59 seconds the screen has not asked again,
        // and one more second, 60 in all, brings the next poll.
        server.assignCar("BK1001", "XY99ZZZ");
        idleFor(59);
        assertEquals("Not dispatched yet", text(details, R.id.txt_car_reg));
        idleFor(1);
        assertEquals("XY99ZZZ", text(details, R.id.txt_car_reg));
        // The new reg is also written back to the stored booking row.
        assertEquals("XY99ZZZ", getLatestActiveBooking().carReg);
        // Nothing is left on the looper once a car is known, so polling ends instead of scheduling
        // itself again.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void yesCancelsTheBookingWhileARefusalOrNoReplyShowsTheError() throws Exception {
        BookingDetailsActivity details = cancel(store("BK1001", ""));
        // The stamp appears only after the cancel call has come back from background work, so this
        // waits on it instead of idling for a fixed time.
        TestSupport.idleUntil(() -> details.findViewById(R.id.img_stamp_cancel).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, details.findViewById(R.id.btn_cancel).getVisibility());
        // A canceled booking no longer counts as the latest active one.
        assertNull(getLatestActiveBooking());
        server.assignCar("BK1001", "XY99ZZZ");
        // 61 seconds covers a full poll interval, so the reg staying unset shows that canceling
        // also ends polling.
        idleFor(61);
        assertEquals("Not dispatched yet", text(details, R.id.txt_car_reg));

        // BK1001 is stored and canceled a second time, so the server refuses it with its own
        // message, which the error screen shows beside a call button.
        assertEquals("booking already canceled", error(cancel(store("BK1001", "")), R.id.btn_call_us));
        // With no server the cancel gets no reply, and the error screen shows the app's generic
        // message with a try again button. The server is restarted so tearDown has one to stop.
        server.stop();
        assertEquals(details.getString(R.string.smth_wrong), error(cancel(store("BK1002", "")), R.id.btn_try_again));
        server = TestSupport.startServer();
    }

    @Test
    public void yesToCallingDialsTheSupportNumber() throws Exception {
        BookingDetailsActivity details = open(store("BK1001", ""));
        details.onMakeCall(null);
        // Calling first asks for confirmation in a Dialog; handing RESULT_OK back makes the screen
        // start the call.
        Intent ask = TestSupport.nextStarted();
        assertTrue(TestSupport.opened(ask, Dialog.class));
        shadowOf(details).receiveResult(ask, Activity.RESULT_OK, null);
        Intent call = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:02079460000"), call.getData());
    }

    @Test
    public void trackingShowsTheLatestActiveBookingsCar() throws Exception {
        // No booking is stored yet, so the map screen reports that there is none and logs that
        // case.
        TrackMyCarActivity.show(home);
        assertEquals("You have no active booking", tracked("VIEWING_MAP_NO_ACTIVE_BOOKINGS"));
        store("BK1002", "");
        TrackMyCarActivity.show(home);
        assertEquals("Not dispatched yet", tracked("VIEWING_MAP_NOT_DISPATCHED"));
        BookingDetailsActivity details = open(store("BK1003", "AB12CDE"));
        assertEquals("AB12CDE", text(details, R.id.txt_car_reg));
        assertEquals(View.GONE, details.findViewById(R.id.btn_cancel).getVisibility());
        // store returns BK1001 while it is still active, which gives its _id. BK1001 is stored
        // after BK1003 and then canceled, yet the map still shows BK1003's car, so canceled rows
        // are passed over when finding the latest active booking.
        markBookingCanceled(store("BK1001", "")._id);
        details.findViewById(R.id.btn_where_is).performClick();
        assertEquals("AB12CDE", tracked("VIEWING_MAP_SUCCESS"));
    }

    /**
     * Builds the map screen that the last show or click opened, checks that the event was logged
     * under the FlurryAgent tag, and returns the car status it shows.
     */
    private static String tracked(String event) {
        Intent next = TestSupport.nextStarted();
        assertTrue(TestSupport.opened(next, TrackMyCarActivity.class));
        Activity track = Robolectric.buildActivity(TrackMyCarActivity.class, next).setup().get();
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(l -> l.msg.equals("logEvent: " + event)));
        return text(track, R.id.txt_car_status);
    }

    /**
     * The Dialog is built as an activity of its own, so after OK is clicked its result code is
     * handed to details by hand, as onActivityResult would receive it.
     */
    private BookingDetailsActivity cancel(Booking booking) {
        BookingDetailsActivity details = open(booking);
        details.findViewById(R.id.btn_cancel).performClick();
        Intent ask = TestSupport.nextStarted();
        Dialog dialog = Robolectric.buildActivity(Dialog.class, ask).setup().get();
        dialog.findViewById(R.id.btn_dialog_ok).performClick();
        shadowOf(details).receiveResult(ask, shadowOf(dialog).getResultCode(), null);
        return details;
    }

    /**
     * Waits because the failure arrives from background work. Details must already be finishing,
     * and the offered button shows which kind of failure the error screen took it for.
     */
    private static String error(Activity details, int offered) throws Exception {
        Intent next = TestSupport.awaitNextStarted();
        assertTrue(TestSupport.opened(next, ErrorActivity.class));
        assertTrue(details.isFinishing());
        Activity error = Robolectric.buildActivity(ErrorActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, error.findViewById(offered).getVisibility());
        return text(error, R.id.txt_error_message);
    }

    private BookingDetailsActivity open(Booking booking) {
        BookingDetailsActivity.show(home, booking);
        return Robolectric.buildActivity(BookingDetailsActivity.class, TestSupport.nextStarted()).setup().get();
    }

    /**
     * Every row gets the same address, post code, customer reference, time and passenger count, so
     * only the reference and reg tell bookings apart. The returned booking is the latest active
     * one, which is this row while it is the newest uncanceled row.
     */
    private static Booking store(String reference, String carReg) {
        ContentValues row = new ContentValues();
        row.put(BOOKING_REFERENCE, reference);
        row.put(BOOKING_ADDRESS, "1 High St");
        row.put(BOOKING_POST_CODE, "RG1 1AA");
        row.put(BOOKING_CUSTOMER_REFERENCE, "CUST7");
        row.put(BOOKING_TIME, 1700000000000L);
        row.put(BOOKING_PASSENGERS, 3);
        row.put(BOOKING_CAR_REG, carReg);
        getDatabase().insert(TABLE_BOOKINGS, null, row);
        return getLatestActiveBooking();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Idles that many seconds on, then until the AsyncTasks begun (run one at a time) are done. */
    private static void idleFor(int seconds) throws InterruptedException {
        // Moves the paused looper clock on, firing any timers that fall due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        AtomicBoolean done = new AtomicBoolean();
        // The serial executor runs its tasks in order, so this marker's flag turns true only after
        // every task queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        TestSupport.idleUntil(done::get);
    }
}
