/*
 * Shows the locally stored cards in a list and runs the flows for adding and removing them. Adding
 * starts at makePreAuth, which opens the registration screen only while fewer than two cards are
 * stored. The registration result builds a Card, then a service-charge lookup task runs, then an
 * upload task runs, and on success the card is inserted locally before the saved-card screen
 * opens. Removing starts with a long-press, which selects one row and opens an action mode whose
 * Delete item posts a delete request and drops the local row on success. The fields card, receipt,
 * deleteCard, mSelected and the single progress dialog pd are shared across these steps, so their
 * order matters.
 */
package uk.co.beldanor.lib.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrono.model.CardToken;
import com.talrono.model.Receipt;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.activities.patterns.AmberListActivity;
import uk.co.beldanor.lib.activities.patterns.DangerousPermissionGroup;
import uk.co.beldanor.lib.activities.payments.CardRegistrationActivity;
import uk.co.beldanor.lib.activities.payments.CardSavedActivity;
import uk.co.beldanor.lib.adapters.CardCursorAdapter;
import uk.co.beldanor.lib.db.AmberDataHelper;
import uk.co.beldanor.lib.db.entities.Card;
import uk.co.beldanor.lib.networking.ServerFacade;
import uk.co.beldanor.lib.networking.http.exception.HttpFailException;
import uk.co.beldanor.lib.utils.AmberLog;
import uk.co.beldanor.lib.utils.Analytics;
import uk.co.beldanor.lib.utils.exceptions.judo.JudoErrorException;
import uk.co.beldanor.lib.view.drawer.DrawerHelper;

/**
 * Activity which displays a list of cards registered with Judo
 */
public class ListCardsActivity extends AmberListActivity implements AdapterView.OnItemLongClickListener {

	private static final String TAG = "JUDO";

	public static final String JUDO_AMOUNT = "TalroNo-amount";
	public static final String JUDO_PAYMENT_REF = "TalroNo-yourPaymentReference";
	public static final String JUDO_CONSUMER = "TalroNo-consumer";
	public static final String JUDO_ID = "TalroNo-judoId";
	public static final String JUDO_CURRENCY = "TalroNo-currency";

	/**
	 * Request code passed to startActivityForResult in makePreAuth and matched in onActivityResult
	 * to route the result to processCardRegistration.
	 */
	public static final int ACTION_REGISTER_CARD = 201;
	public static final int ACTION_CARD_PAYMENT = 101;

	/**
	 * card is the card being registered: built in processCardRegistration, given its service
	 * charge by the lookup task, then uploaded and stored. The first-time popup also reads it
	 * after it is set from the "card" extra. deleteCard is the card whose delete request is in
	 * flight; DeleteCardDetails removes it locally on success.
	 */
	public Card card, deleteCard;

	public String email;

	/**
	 * Set from the registration result; the lookup task reads its consumer token when it starts
	 * the upload, so it must still be set when that task completes.
	 */
	public Receipt receipt;
	private RelativeLayout mRootView;
	/**
	 * Current action mode, or null; onDestroyActionMode resets it so the next long-press starts a
	 * fresh mode instead of invalidating a finished one.
	 */
	ActionMode mMode;
	private Cursor mCursor;
	private ListView mListView;
	private CardCursorAdapter mAdapter;

	private AsyncTask<HashMap<String, String>, String, JSONObject> mRegisterTask;

	private AsyncTask<HashMap<String, String>, String, JSONObject> mDeleteTask;

	private AsyncTask<HashMap<String, String>, String, JSONObject> mDetailsTask;

	/**
	 * Row ids of selected cards, shared with the adapter through its constructor and read by the
	 * action mode's title and delete loop.
	 */
	private Set<Long> mSelected = new HashSet<Long>();

	/**
	 * One progress dialog shared by all three tasks; their onPreExecute calls show on it, so it
	 * must exist before any task is started.
	 */
	private ProgressDialog pd;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actv_list_card);
		Toolbar actionBar = (Toolbar) findViewById(R.id.actionBar);
		setSupportActionBar(actionBar);
		new DrawerHelper(this, getSupportActionBar(), actionBar).setTitleAddCard(R.string.card_details);
		mListView = getListView();
		// Must run before the done layout is configured below, because that step reads mCursor's
		// count.
		initListView();
		// A true "payment" extra jumps straight into registration, or shows the two-card error if
		// the limit is already reached.
		boolean goesToPayment = getIntent().getBooleanExtra("payment", false);

		if (goesToPayment) {
			makePreAuth(null);
		}

		pd = new ProgressDialog(ListCardsActivity.this);

		// The popup reads the outer card field in its own onCreate, so card is assigned from the
		// extra before show is called.
		if (getIntent().getBooleanExtra("displayPopup", false)) {
			card = getIntent().getParcelableExtra("card");
			FirstTimePay dialog = new FirstTimePay(this);
			dialog.show();
		}

		RelativeLayout lyDone = (RelativeLayout) findViewById(R.id.ly_done);
		// With exactly two stored cards the done layout is hidden, matching the limit that
		// makePreAuth enforces; with zero or one it stays visible.
		lyDone.setVisibility(mCursor.getCount() == 2 ? View.GONE : View.VISIBLE);
		lyDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				makePreAuth(null);
			}
		});

		// Root layout handed to the permission check in checkPermissions.
		mRootView = (RelativeLayout) findViewById(R.id.content);

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismisses the shared dialog so a task's spinner does not outlive the visible activity.
		if (pd != null) {
			pd.dismiss();
		}
	}

	/**
	 * Dialog explaining that the fare is charged at the end of each journey, with a service-charge
	 * line built from the outer card's serviceChargeType and serviceCharge.
	 */
	public class FirstTimePay extends Dialog implements View.OnClickListener {

		public Button yes, no;

		public Dialog dialog;

		public FirstTimePay(Activity activity) {
			super(activity);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_first_pay);
			TextView text = (TextView) findViewById(R.id.fareText);
			text.setText(Html.fromHtml("The <b>fare</b> on your driver's meter<br/> will be taken from your card at<br/> the <b>end of each journey</b>"));

			// Worked cases: ABSOLUTE with "0.5" gives 0.5 × 100 = 50, shown as "+ 50p service
			// charge". ABSOLUTE with "1.50" shows the currency symbol followed by "1.50". Any
			// other type with "12.5" keeps only the text before the dot, shown as "+ 12% service
			// charge". An empty type or the literal string "null" as the charge shows "Service
			// charge unknown".
			if (card.serviceChargeType != null && !card.serviceChargeType.isEmpty() && !card.serviceCharge.equals("null")) {
				if (card.serviceChargeType.equals("ABSOLUTE")) {
					if (Float.parseFloat(card.serviceCharge) < 1) {
						float total = Float.parseFloat(card.serviceCharge) * 100;
						TextView text1 = (TextView) findViewById(R.id.exampleFareText);
						text1.setText(Html.fromHtml("<b>+ " + String.format("%.0f", total) + "p service charge</b>"));
					} else {
						TextView text1 = (TextView) findViewById(R.id.exampleFareText);
						text1.setText(Html.fromHtml("<b>+ " + getString(R.string.currency_symbol) + card.serviceCharge + " service charge</b>"));
					}
				} else {
					TextView text1 = (TextView) findViewById(R.id.exampleFareText);
					text1.setText(Html.fromHtml("<b>+ " + card.serviceCharge.split("\\.")[0] + "% service charge</b>"));
				}
			} else {
				TextView text1 = (TextView) findViewById(R.id.exampleFareText);
				text1.setText(Html.fromHtml("Service charge unknown"));
			}

			// Only the OK button is wired; clicking it just closes the dialog.
			yes = (Button) findViewById(R.id.btn_ok);
			yes.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_ok) {
				dismiss();
			}
		}
	}

	/**
	 * Loads the cards cursor and binds it to the adapter together with the shared selection set.
	 * startManagingCursor ties the cursor to the activity's lifecycle, which is why this cursor is
	 * not closed by hand while makePreAuth closes its own.
	 */
	private void initListView() {
		mCursor = AmberDataHelper.getCards();
		if (mCursor.getCount() == 2) {
			findViewById(R.id.ly_done).setVisibility(View.GONE);
		}
		mListView.setOnItemLongClickListener(this);
		mAdapter = new CardCursorAdapter(this, mCursor, true, mSelected);
		mListView.setAdapter(mAdapter);
		startManagingCursor(mCursor);
	}

	/**
	 * Keeps a single selection: earlier rows are redrawn without highlight, the set is emptied,
	 * and only this row's id is added and highlighted. An existing action mode is invalidated so
	 * its title refreshes; otherwise a new mode is started. Returning true consumes the long-press
	 * so no ordinary click follows.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		mListView.invalidateViews();
		mSelected.clear();
		if (mSelected.isEmpty()) {
			mSelected.add(id);
			view.setBackgroundResource(R.drawable.lv_item_selected);
			if (mSelected.size() == 0) {
				mMode.finish();
			} else {
				if (mMode != null) {
					mMode.invalidate();
				} else {
					mMode = startSupportActionMode(new AnActionModeOfEpicProportions());
				}
			}
		} else {
			Toast.makeText(this, R.string.msg_only_one, Toast.LENGTH_SHORT).show();
		}

		return true;
	}

	private final class AnActionModeOfEpicProportions implements ActionMode.Callback {

		/**
		 * Adds a single "Delete" item; onActionItemClicked matches on this exact title, so both
		 * strings must change together.
		 */
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			menu.add("Delete").setIcon(R.drawable.ic_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			return true;
		}

		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Title shows the selection size, for example "1 Selected".
			mode.setTitle(mSelected.size() + " Selected");
			return false;
		}

		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			if (item.getTitle().equals("Delete")) {
				// Loads each selected card from the database and starts a delete request for it;
				// under the single-selection rule above there is one id here.
				for (long id : mSelected) {
					deleteCard = AmberDataHelper.getCardFromDataBase(id);
					mDeleteTask = new DeleteCardDetails().execute(deleteCard.prepareDeleteParams());

				}
			} else {
				Toast.makeText(ListCardsActivity.this, "Got click: " + item, Toast.LENGTH_SHORT).show();
			}
			// Finishing the mode triggers onDestroyActionMode, which clears the selection and
			// redraws the rows.
			mode.finish();
			return true;
		}

		/**
		 * Resets selection state and mMode so the list returns to normal and the next long-press
		 * starts a new mode.
		 */
		public void onDestroyActionMode(ActionMode mode) {
			mSelected.clear();
			mListView.invalidateViews();
			mMode = null;
		}
	}

	/**
	 * Opens the registration screen only when fewer than two cards are stored: with a count of 1
	 * it launches, with a count of 2 it logs and toasts the two-card error. Any exception is
	 * logged and swallowed, so the user sees nothing in that case.
	 */
	public void makePreAuth(View view) {
		try {
			Cursor cursor = AmberDataHelper.getCards();
			if (cursor.getCount() < 2) {
				Intent intent = new Intent(getApplicationContext(), CardRegistrationActivity.class);
				startActivityForResult(intent, ACTION_REGISTER_CARD);
			} else {
				AmberLog.e("ICABBI_JUDO_ERROR", getString(R.string.error_more_than_two_cards));
				Toast.makeText(this, R.string.error_more_than_two_cards, Toast.LENGTH_SHORT).show();
			}
			cursor.close();
		} catch (Exception e) {
			AmberLog.e("ICABBI_JUDO_ERROR", e.getMessage(), e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only registration results are handled; other request codes are ignored.
		switch (requestCode) {
		case ACTION_REGISTER_CARD:
			processCardRegistration(resultCode, data, getApplicationContext());
			break;
		}
	}

	/**
	 * RESULT_OK builds a Card from the receipt's card token plus the returned name and email, then
	 * starts the lookup-then-upload chain. Codes 1, 2, 5, RESULT_CANCELED and 99 each log and
	 * toast their own message; any other code does nothing.
	 */
	public void processCardRegistration(int resultCode, Intent data, Context context) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			receipt = data.getParcelableExtra("JudoReceipt");

			// read the registered card's name and the owner's email
			String cardName = data.getStringExtra("cardName");
			email = data.getStringExtra("email");

			CardToken cardToken = receipt.getCardDetails();

			card = new Card();
			card.cardType = cardToken.getType();
			card.cardLastfour = cardToken.getLastFour();
			card.cardToken = cardToken.getToken();
			card.endDate = cardToken.getEndDate();
			card.cardName = cardName;
			// The name stands in as the id until onRegistrationSuccess replaces it with the id the
			// server returns.
			card.cardId = cardName;
			card.email = email;

			// First step of the chain: the lookup task's onPostExecute starts UploadCardDetails,
			// whose success path stores the card.
			mDetailsTask = new getCardTypeDetails().execute(card.prepareDetailsParams());
			Analytics.logEvent(Analytics.CARD_ADDED_SUCCESSFULLY);
			break;
		case 1:
			AmberLog.e("JUDO", "Card Registration Error");
			Toast.makeText(context, getString(R.string.err_card), Toast.LENGTH_SHORT).show();
			break;
		case 2:
			AmberLog.e("JUDO", "Card Declined Registration Error");
			Toast.makeText(context, getString(R.string.err_card_declined), Toast.LENGTH_SHORT).show();
			break;
		case 5:
			AmberLog.e("JUDO", "Card Registration Connection Error");
			Toast.makeText(context, getString(R.string.err_card), Toast.LENGTH_SHORT).show();
			break;
		case Activity.RESULT_CANCELED:
			AmberLog.d("JUDO", "Card Registration Cancelled");
			Toast.makeText(context, getString(R.string.err_card_canceled), Toast.LENGTH_SHORT).show();
			Analytics.logEvent(Analytics.ABORTED_ADDING_CARD);
			break;
		case 99:
			AmberLog.e("ICABBI_JUDO_ERROR", getString(R.string.error_more_than_two_cards));
			Toast.makeText(context, getString(R.string.error_more_than_two_cards), Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Launches the list with no extras, so neither the payment jump nor the popup runs.
	 */
	public static void start(Activity previousActivity) {
		previousActivity.startActivity(new Intent(previousActivity, ListCardsActivity.class));
	}

	/**
	 * Sends the card to the register endpoint; success 1 leads to onRegistrationSuccess, while any
	 * other value, a null result or a JSON error leads to onRegistrationFailed.
	 */
	private class UploadCardDetails extends AsyncTask<HashMap<String, String>, String, JSONObject> {
		/**
		 * Set on the UI thread in onPreExecute and read in doInBackground; when offline no request
		 * is made and the null result is reported as "Server unavailable".
		 */
		private boolean isNetworkAvailable = false;

		@Override
		protected void onPreExecute() {
			if (!ServerFacade.isOnline(ListCardsActivity.this)) {
				isNetworkAvailable = false;
				Toast.makeText(ListCardsActivity.this, R.string.msg_newtwork_unavailable, Toast.LENGTH_SHORT).show();
			} else {
				pd.setMessage(getString(R.string.lb_register_card_progress));
				pd.show();
				isNetworkAvailable = true;
			}
		}

		@Override
		protected JSONObject doInBackground(HashMap<String, String>... params) {
			JSONObject jObj = null;
			if (isNetworkAvailable) {
				try {
					jObj = ServerFacade.requestJson(ServerFacade.StoreMethod.GET, "private/mobileapp/registercardv1", params[0]);
				} catch (IOException e) {
					AmberLog.e("CARDS", "ListCardsActivity.UploadCardDetails.doInBackground", e);
				} catch (HttpFailException e) {
					AmberLog.e("CARDS", "ListCardsActivity.UploadCardDetails.doInBackground", e);
				} catch (JSONException e) {
					AmberLog.e("CARDS", "ListCardsActivity.UploadCardDetails.doInBackground", e);
				}
			}
			return jObj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			AmberLog.d(TAG, "Response: " + result);

			setSupportProgressBarIndeterminateVisibility(false);

			// Null covers being offline as well as I/O, HTTP and JSON failures, all of which
			// doInBackground logs and turns into null.
			if (result == null) {
				onRegistrationFailed("Server unavailable");
				AmberLog.e("CARDS", "ListCardsActivity.UploadCardDetails.onPostExecute", new JudoErrorException("RESULT NULL"));
			} else {

				try {
					// getInt throws JSONException when "success" is missing, which the catch below
					// treats as a failure.
					if (result.getInt("success") == 1) {

						onRegistrationSuccess(result);

					} else {
						AmberLog.e("CARDS", "ListCardsActivity.UploadCardDetails.onPostExecute", new JudoErrorException(result.toString()));
						onRegistrationFailed("failure");
					}

				} catch (JSONException e) {
					AmberLog.e("CARDS", "ListCardsActivity.UploadCardDetails.onPostExecute", e);
					onRegistrationFailed("failure");
				}
			}

		}

	}

	/**
	 * Fetches the service-charge type and amount for the new card before it is uploaded.
	 */
	private class getCardTypeDetails extends AsyncTask<HashMap<String, String>, String, JSONObject> {
		private boolean isNetworkAvailable = false;

		@Override
		protected void onPreExecute() {
			if (!ServerFacade.isOnline(ListCardsActivity.this)) {
				isNetworkAvailable = false;
				Toast.makeText(ListCardsActivity.this, R.string.msg_newtwork_unavailable, Toast.LENGTH_SHORT).show();
			} else {
				pd.setMessage(getString(R.string.lb_register_card_progress));
				pd.show();
				isNetworkAvailable = true;
			}
		}

		@Override
		protected JSONObject doInBackground(HashMap<String, String>... params) {
			JSONObject jObj = null;
			if (isNetworkAvailable) {
				try {
					jObj = ServerFacade.requestJson(ServerFacade.StoreMethod.GET, "private/mobileapp/cardtypeinfov1", params[0]);
				} catch (IOException e) {
					AmberLog.e("CARDS", "ListCardsActivity.getCardDetails.doInBackground", e);
				} catch (HttpFailException e) {
					AmberLog.e("CARDS", "ListCardsActivity.getCardDetails.doInBackground", e);
				} catch (JSONException e) {
					AmberLog.e("CARDS", "ListCardsActivity.getCardDetails.doInBackground", e);
				}
			}
			return jObj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			AmberLog.d(TAG, "Response: " + result);
			setSupportProgressBarIndeterminateVisibility(false);
			// A null result fails the registration; the upload is not started.
			if (result != null) {
				try {
					// When success is not 1, or the JSON is malformed, the service-charge fields
					// keep their current values and the upload still proceeds.
					if (result.getInt("success") == 1) {
						card.serviceChargeType = result.getString("serviceChargeType");
						card.serviceCharge = result.getString("serviceCharge");
					}
				} catch (JSONException e) {
					AmberLog.e("CARDS", "ListCardsActivity.getCardDetails.onPostExecute", e);
				}
				// The upload's onPreExecute shows the shared dialog again; it is dismissed later
				// by onRegistrationFailed or left open while the saved-card screen opens.
				mRegisterTask = new UploadCardDetails().execute(card.preparePostParams(receipt.getConsumer().getConsumerToken()));
			} else {
				AmberLog.e("CARDS", "ListCardsActivity.getCardDetails.onPostExecute", new JudoErrorException("RESULT NULL"));
				onRegistrationFailed("Server unavailable");
			}

		}

	}

	/**
	 * Posts the delete request for deleteCard; the local row is removed only after the server
	 * confirms.
	 */
	private class DeleteCardDetails extends AsyncTask<HashMap<String, String>, String, JSONObject> {
		private boolean isNetworkAvailable = false;

		@Override
		protected void onPreExecute() {
			if (!ServerFacade.isOnline(ListCardsActivity.this)) {
				isNetworkAvailable = false;
				Toast.makeText(ListCardsActivity.this, R.string.msg_newtwork_unavailable, Toast.LENGTH_SHORT).show();
			} else {
				pd.setMessage(getString(R.string.lb_deleting_card_progress));
				pd.show();
				isNetworkAvailable = true;
			}
		}

		@Override
		protected JSONObject doInBackground(HashMap<String, String>... params) {
			JSONObject jObj = null;
			if (isNetworkAvailable) {
				try {
					jObj = ServerFacade.requestJson(ServerFacade.StoreMethod.POST, "private/mobileapp/deletecardv1", params[0]);
				} catch (IOException e) {
					AmberLog.e("CARDS", "ListCardsActivity.DeleteCardDetails.doInBackground", e);
				} catch (HttpFailException e) {
					AmberLog.e("CARDS", "ListCardsActivity.DeleteCardDetails.doInBackground", e);
				} catch (JSONException e) {
					AmberLog.e("CARDS", "ListCardsActivity.DeleteCardDetails.doInBackground", e);
				}
			}

			return jObj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			AmberLog.d(TAG, "Response: " + result);

			// Dismissed before the result is examined, so every outcome, including null, closes
			// the spinner.
			pd.dismiss();
			setSupportProgressBarIndeterminateVisibility(false);

			if (result == null) {
				ErrorActivity.show(ListCardsActivity.this, "Server unavailable", true, false);
			} else {

				try {
					// On success the local row is deleted, the cursor is requeried to refresh the
					// list, and the done layout is shown again because a slot is now free. The
					// toast is formatted with the count and a plural suffix.
					if (result.getInt("success") == 1) {
						deleteCard.delete();
						int count = 1;
						String s = "";
						if (mSelected.size() > 1) {
							s = "s";
						}
						Toast.makeText(ListCardsActivity.this, String.format(getString(R.string.msg_deleted_card), count, s), Toast.LENGTH_SHORT).show();
						mCursor.requery();
						findViewById(R.id.ly_done).setVisibility(View.VISIBLE);
					} else {
						AmberLog.e("CARDS", "ListCardsActivity.DeleteCardDetails.onPostExecute", new JudoErrorException(result.toString()));
						Toast.makeText(ListCardsActivity.this, R.string.error_deleting_card, Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					AmberLog.e("CARDS", "ListCardsActivity.DeleteCardDetails.onPostExecute", e);
				}
			}

		}

	}

	/**
	 * Common failure path for both registration tasks and for onRegistrationSuccess: it closes the
	 * spinner, shows the error screen and records the failure event.
	 */
	private void onRegistrationFailed(final String pMessage) {
		pd.dismiss();
		ErrorActivity.show(this, pMessage, true, false);
        Analytics.logEvent(Analytics.REGISTRATION_CARD_FAILED);
	}

	/**
	 * Replaces the provisional id with the server's cardId, inserts the card, opens the saved-card
	 * screen with it, and finishes this activity. Any exception, such as a missing cardId, goes to
	 * the failure path.
	 */
	private void onRegistrationSuccess(final JSONObject result) {
		try {
			card.cardId = result.getString("cardId");
			AmberDataHelper.insertNewCard(card);
			Intent intent = new Intent(getApplicationContext(), CardSavedActivity.class);
			intent.putExtra("card", card);
			startActivity(intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			onRegistrationFailed("failure");
		}
	}

	@Override
	public void checkPermissions() {
		// Asks the base class to check every dangerous permission group, passing the root layout
		// captured in onCreate.
		_checkAllPermissions(this, mRootView, DangerousPermissionGroup.ALL);
	}

    /**
     * A denied permission is ignored; nothing in the list or the registration flow reacts to it.
     */
    @Override
    public void onPermissionDenied(final String permission) {

    }
}
