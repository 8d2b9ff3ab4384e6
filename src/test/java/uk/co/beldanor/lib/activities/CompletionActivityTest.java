/*
 * Checks the completed-trip screen built from a booking row: which rows it shows or hides for paid
 * and plain bookings, the feedback path back home, and the rating notification set for the booking
 * time. complete inserts the row, builds a fresh HomeActivity and starts CompletionActivity from
 * it. Each test drives that one screen, with the local dispatch server that setUp starts there to
 * answer feedback.
 */
package uk.co.beldanor.lib.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import uk.co.beldanor.dispatch.DispatchServer;
import uk.co.beldanor.lib.NotificationIntentService;
import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.TestSupport;
import uk.co.beldanor.lib.app.AmberApp;
import uk.co.beldanor.lib.db.entities.Card;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.beldanor.lib.db.AmberDataHelper.*;

@RunWith(RobolectricTestRunner.class)
public class CompletionActivityTest {

    private DispatchServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        AmberApp.getSettings().setTaxiCompanyId("1"); // the splash sets it on the way in
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aPaidBookingShowsEveryRowAndItsFeedbackIsSent() throws Exception {
        Card card = new Card();
        card.cardType = 1;
        card.cardName = "Visa";
        card.cardLastfour = "4242";
        // card._id is read only after insertNewCard, so the booking row points at the stored card.
        insertNewCard(card);
        // Payment type 1 with a card id brings the card rows in, and the non-empty destination
        // postcode shows the "to" label.
        CompletionActivity paid = complete(5, 1, card._id, "12.50", "RG2 2BB");
        assertEquals("1 High St", text(paid, R.id.txt_address));
        assertEquals("5 passengers", text(paid, R.id.txt_passengers));
        // The card row adds " Card" to the card name, and the number row masks everything but the
        // last four digits.
        assertEquals("Payment method: Visa Card", text(paid, R.id.nameCard));
        assertEquals("**** 4242", text(paid, R.id.numberCard));
        assertEquals("12.50", text(paid, R.id.farePrice));
        assertEquals("2 Mill Lane", text(paid, R.id.txt_address_dest));
        assertEquals(View.VISIBLE, paid.findViewById(R.id.lb_to).getVisibility());

        // Opens LeaveFeedbackActivity; the rating and comment are then set on its views directly
        // before submit.
        paid.onFeedBackClicked(null);
        Intent next = TestSupport.nextStarted();
        assertTrue(TestSupport.opened(next, LeaveFeedbackActivity.class));
        LeaveFeedbackActivity feedback = Robolectric.buildActivity(LeaveFeedbackActivity.class, next).setup().get();
        ((RatingBar) feedback.findViewById(R.id.rating_bar)).setRating(4);
        ((TextView) feedback.findViewById(R.id.etxt_comment)).setText("Prompt driver");
        feedback.findViewById(R.id.btn_submit).performClick();
        // Submitting waits on background work, so the test waits until home opens, then expects
        // the thank you toast.
        assertTrue(TestSupport.opened(TestSupport.awaitNextStarted(), HomeActivity.class));
        assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPlainBookingHidesItsEmptyRowsAndDoneGoesHome() {
        // A payment type and card id of -1, with an empty fare and postcode, leave the card,
        // separator, fare and "to" rows gone.
        CompletionActivity plain = complete(4, -1, -1, "", "");
        // Four passengers show as the range 1-4, while five in the paid test show as a plain
        // count.
        assertEquals("1-4 passengers", text(plain, R.id.txt_passengers));
        assertEquals(View.GONE, plain.findViewById(R.id.lyCard).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.separator).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.lyFare).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.lb_to).getVisibility());

        plain.onDone(null);
        assertTrue(TestSupport.opened(TestSupport.nextStarted(), HomeActivity.class));
        assertTrue(plain.isFinishing());
    }

    @Test
    public void theRatingNotificationComesAtTheBookingTimeAndOpensFeedback() throws Exception {
        CompletionActivity done = complete(2, -1, -1, "", "");
        // The alarm is set for the booking time itself, the same milliseconds that complete
        // stores.
        ScheduledAlarm alarm = shadowOf(done.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(1700000000000L, alarm.getTriggerAtMs());

        // Fires the alarm by hand: the PendingIntent's saved intent is run through
        // NotificationIntentService. The notification is awaited, not read at once, so it can
        // still arrive after startCommand returns.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        Robolectric.buildIntentService(NotificationIntentService.class, fired).create().startCommand(0, 1);
        NotificationManager manager = done.getSystemService(NotificationManager.class);
        TestSupport.idleUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("How would you rate our service?", shadowOf(notification).getContentText());
        // The notification's tap intent opens the feedback screen.
        assertTrue(TestSupport.opened(shadowOf(notification.contentIntent).getSavedIntent(), LeaveFeedbackActivity.class));
    }

    /**
     * No booking reference is set; the time always equals the alarm time checked above.
     */
    private static CompletionActivity complete(int passengers, int paymentType, long cardId, String fare, String destinationPostcode) {
        ContentValues row = new ContentValues();
        row.put(BOOKING_ADDRESS, "1 High St");
        row.put(BOOKING_TIME, 1700000000000L);
        row.put(BOOKING_PASSENGERS, passengers);
        row.put(BOOKING_PAYMENT_TYPE, paymentType);
        row.put(BOOKING_CARD_ID, cardId);
        row.put(BOOKING_FARE_ESTIMATE, fare);
        row.put(BOOKING_DESTINATION_ADDRESS, "2 Mill Lane");
        row.put(BOOKING_DESTINATION_POSTCODE, destinationPostcode);
        getDatabase().insert(TABLE_BOOKINGS, null, row);
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        CompletionActivity.show(home, getLatestActiveBooking());
        return Robolectric.buildActivity(CompletionActivity.class, TestSupport.nextStarted()).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
