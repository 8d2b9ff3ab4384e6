/*
 * Shows the screen that confirms a booking has been placed. The static show method copies booking
 * fields into Intent extras, and onCreate reads them back by the same keys to fill the layout.
 * onCreate also looks up the payment card in the local database and passes a rating prompt with
 * the booking time to NotificationIntentService. The card, fare and destination sections appear
 * only when their extras carry data. Leaving by the Up button or the done handler opens
 * HomeActivity with the stack above it cleared.
 */
package uk.co.beldanor.lib.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import uk.co.beldanor.lib.NotificationIntentService;
import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.activities.patterns.AmberActivity;
import uk.co.beldanor.lib.activities.patterns.DangerousPermissionGroup;
import uk.co.beldanor.lib.db.AmberDataHelper;
import uk.co.beldanor.lib.db.entities.Booking;
import uk.co.beldanor.lib.db.entities.Card;
import uk.co.beldanor.lib.utils.UiUtils;

public class CompletionActivity extends AmberActivity {
	private ActionBar mActionBar;
	private FrameLayout mRootView;

	/**
	 * pass booking as parameter
	 */
	public static void show(Activity pActivity, Booking booking) {
		// Keys here must match those read in onCreate: "passengers" holds the numeric count read
		// with getIntExtra, while "num_passengers" holds getPassengers() and is read back as a
		// String.
		final Intent i = new Intent(pActivity, CompletionActivity.class);
		i.putExtra("destination", booking.address);
		i.putExtra("post_code",booking.postCode);
		i.putExtra("reference", booking.bookCustomerReference);
		i.putExtra("booking_time", booking.bookingTime);
		i.putExtra("num_passengers", booking.getPassengers());
		i.putExtra("passengers", booking.numberOfPassengers);
		i.putExtra("paymentType", booking.paymentType);
		i.putExtra("cardId", booking.cardId);
		i.putExtra("fareEstimate", booking.fareEstimate);
		i.putExtra("destinationAddress", booking.destinationAddress);
		i.putExtra("destinationPostcode", booking.destinationPostcode);

		pActivity.startActivity(i);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actv_completion);

		// The content frame is the root that UiUtils.setText searches, and it is also the view
		// given to the permission check.
		mRootView = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);

		Toolbar actionBar = (Toolbar) findViewById(R.id.actionBar);
		setSupportActionBar(actionBar);
		mActionBar = getSupportActionBar();
		// Only the custom view is displayed, so the title text is set on ab_title inside the
		// inflated custom layout rather than through setTitle.
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		mActionBar.setCustomView(R.layout.lt_custom_abs_normal);
		((TextView) findViewById(R.id.ab_title)).setText(R.string.lb_booking_complete);

		UiUtils.setText(mRootView, R.id.txt_address, getIntent().getStringExtra("destination"));

		// Missing extras fall back to 0 passengers, payment type -1 (no card section) and card id
		// -1.
		Integer passengers = getIntent().getIntExtra("passengers", 0);
		Integer paymentType = getIntent().getIntExtra("paymentType", -1);
		long cardId = getIntent().getLongExtra("cardId", -1);
		Card card = AmberDataHelper.getCardFromDataBase(cardId);

		String booking_time = UiUtils.convertDate(getIntent().getLongExtra("booking_time", 0), this);
		Log.i("radiocab-date", String.valueOf(getIntent().getLongExtra("booking_time", 0)));
		Log.i("radiocab-date", booking_time);
		UiUtils.setText(mRootView, R.id.txt_booking_time, booking_time);
		UiUtils.setText(mRootView, R.id.txt_post_code, getIntent().getStringExtra("post_code"));

		// The same booking_time millis, defaulting to 0, go to the notification service together
		// with the rating prompt.
		NotificationIntentService.generateNotificationInTime(CompletionActivity.this, "How would you rate our service?", getIntent().getLongExtra("booking_time", 0));

		// Any payment type other than -1 reveals the card row and the separator, filled from the
		// card looked up by cardId above.
		if (paymentType != -1){
			findViewById(R.id.lyCard).setVisibility(View.VISIBLE);
			findViewById(R.id.separator).setVisibility(View.VISIBLE);
			((ImageView)findViewById(R.id.ic_card)).setImageResource(card.getTypeCompletion());
			// Avoids doubling the word: a name "Visa" becomes "<payment_method> Visa Card", while
			// "Debit Card" is shown unchanged because it already contains "card" in some case.
			if (card.cardName.toLowerCase().contains("card")){
				((TextView) findViewById(R.id.nameCard)).setText(getString(R.string.payment_method)+ " "+card.cardName);
			}
			else {
				((TextView) findViewById(R.id.nameCard)).setText(getString(R.string.payment_method)+ " " +card.cardName + " Card");
			}
			((TextView) findViewById(R.id.numberCard)).setText("**** " + card.cardLastfour);
		}

		// Counts from 0 to 4 collapse to the label "1-4"; five or more show the num_passengers
		// string, e.g. "6", followed by the passengers suffix.
		if (passengers < 5) {
			UiUtils.setText(mRootView, R.id.txt_passengers, "1-4" + getString(R.string.lb_passengers_space));
		} else {
			UiUtils.setText(mRootView, R.id.txt_passengers, getIntent().getStringExtra("num_passengers") + getString(R.string.lb_passengers_space));
		}

		String fareEstimate = getIntent().getStringExtra("fareEstimate");
		// An empty fare hides its row; the separator is made visible when either the fare or the
		// card row is shown.
		if(fareEstimate.isEmpty()){
			findViewById(R.id.lyFare).setVisibility(View.GONE);
		} else {
			findViewById(R.id.separator).setVisibility(View.VISIBLE);
			findViewById(R.id.lyFare).setVisibility(View.VISIBLE);
			UiUtils.setText(mRootView, R.id.farePrice, fareEstimate);
		}

		String destinationPostcode = getIntent().getStringExtra("destinationPostcode");
		String destinationAddress = getIntent().getStringExtra("destinationAddress");
		// The "to" label and both destination fields appear only when address and postcode are
		// both non-empty.
		if(destinationAddress.isEmpty() || destinationPostcode.isEmpty()){
			findViewById(R.id.lb_to).setVisibility(View.GONE);
			findViewById(R.id.txt_address_dest).setVisibility(View.GONE);
			findViewById(R.id.txt_post_code_dest).setVisibility(View.GONE);
		} else {
			findViewById(R.id.lb_to).setVisibility(View.VISIBLE);
			findViewById(R.id.txt_address_dest).setVisibility(View.VISIBLE);
			findViewById(R.id.txt_post_code_dest).setVisibility(View.VISIBLE);
			UiUtils.setText(mRootView, R.id.txt_address_dest, destinationAddress);
			UiUtils.setText(mRootView, R.id.txt_post_code_dest, destinationPostcode);
		}


	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
			// The Up button behaves exactly like the done handler.
			case android.R.id.home:
				onDone(null);
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * pView is not read, which is why the menu handler passes null. CLEAR_TOP removes activities
	 * above an existing HomeActivity, and finish drops this screen as well.
	 */
	public void onDone(View pView) {
		final Intent i = new Intent(this, HomeActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}


	/**
	 * Finishing here means back from the feedback screen does not return to this confirmation.
	 */
	public void onFeedBackClicked(View view)
	{
		LeaveFeedbackActivity.show(this);
		finish();
	}




	@Override
	public void checkPermissions() {
		_checkAllPermissions(this, mRootView, DangerousPermissionGroup.ALL);
	}


	@Override
	public void onPermissionDenied(final String pPermission) {
	}
}
