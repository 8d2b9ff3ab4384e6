package uk.co.beldanor.lib.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.appsee.Appsee;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.activities.onboarding.CardActivity;
import uk.co.beldanor.lib.activities.patterns.AmberActivity;
import uk.co.beldanor.lib.activities.patterns.DangerousPermissionGroup;
import uk.co.beldanor.lib.app.AmberApp;
import uk.co.beldanor.lib.gcm.AmberGCMUtilites;
import uk.co.beldanor.lib.networking.ServerFacade;
import uk.co.beldanor.lib.networking.http.exception.HttpFailException;
import uk.co.beldanor.lib.utils.AmberLog;
import uk.co.beldanor.lib.utils.DevUtils;

/**
 * Splash screen that moves on only when two things have happened: TIMEOUT (1000 ms) has passed and
 * push registration has ended (an id is available, or the attempt failed and the next start tries
 * again). Both events arrive as messages on mHandler and are checked together in handleMessage.
 * Nothing opens once the screen is finishing, e.g. after Back.
 */
public class SplashActivity extends AmberActivity implements Handler.Callback {

	private static final int MSG_TIMEOUT = 0;
	private static final int MSG_REGISTER_PUSH_NOTIFICATION = 1;
	private static final int TIMEOUT = 1000;

	Context context;
	private boolean isTimeGone = false;
	/**
	 * Static and replaced in every onCreate, so a background task started by an earlier instance
	 * posts to the newest handler.
	 */
	private static Handler mHandler;
	private volatile boolean isRegistered = false; // set once push registration has ended, with an id or failed

	String regid;
	GoogleCloudMessaging gcm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be created before registerForPushNotification, which can post to it straight away
		// when an id is already stored.
		mHandler = new Handler(this);
		context = getApplicationContext();

		//Check for google play on android
		if (DevUtils.checkPlayServices(context, this)) {

			setContentView(R.layout.actv_splash);

			// Boolean.valueOf is true only for "true", in any case; any other value leaves Appsee
			// off.
			if (Boolean.valueOf(getString(R.string.appsee_active)))
			{
				Appsee.start(context.getString(R.string.appsee_api_key));
			}

			((ImageView) findViewById(R.id.splash)).setBackgroundResource(R.drawable.splash);

			// Wait for the timeout, then go to registration or main screen
			mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT);
			// Register for push notifications from the splash screen.
			// The next screen is only opened once both the timeout has passed
			// and the device is registered
			registerForPushNotification();
		} else {
			// Without Play services no message is scheduled, so this screen never moves on by
			// itself.
			Toast.makeText(this, R.string.msg_no_play, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// MSG_REGISTER_PUSH_NOTIFICATION needs no branch of its own. It only re-runs the combined
		// check below, and isRegistered is set before it is sent.
		if (msg.what == MSG_TIMEOUT) {
			isTimeGone = true;
		}

		// If REGISTERED and time is out
		if (isTimeGone && isRegistered && !isFinishing()) {
			//if waiting for confirmation
			if(AmberApp.getSettings().isSignedIn() && AmberApp.getSettings().isWaitingForCode()) {
				//user is signed in and is waiting for confirmation
				Intent intent = new Intent(this, ConfirmationActivity.class);
				startActivity(intent);
			}
			else {
				// Signed-in users get card onboarding only when payments are enabled and the
				// first-launch flag is still set.
				if(AmberApp.getSettings().isSignedIn()) {
					AmberApp.checkAppseeUserId();

					if(Boolean.valueOf(AmberApp.getInstance().getString(R.string.payments_active)))
					{
						if(AmberApp.getSettings().getCardFirstLaunch()){
							// Display OnBoarding screen
							startOnBoarding();
						}
						else {
							startHomeActivity();
						}

					} else {
						startHomeActivity();
					}
				}
				else {
					// This may still open ConfirmationActivity when a code is awaited but the user
					// is not signed in.
					startRegistration();
				}
			}
			// Runs after every branch, so Back from the next screen does not return to the splash.
			finish(); // remove splash activity from the stack
		}
		// Returning false lets the Handler's own handleMessage run too; the plain Handler made
		// here does nothing there.
		return false;
	}

	private void startHomeActivity() {
		Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.do_nothing);
	}

	private void startOnBoarding() {
		Intent intent = new Intent(SplashActivity.this, CardActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.do_nothing);
	}

	private void startRegistration() {

		// Only the first company id is used; the array needs at least one entry.
		String[] taxi_companies_ids = getResources().getStringArray(R.array.taxi_company_id);

		Class activity = RegistrationActivity.class;

		//We should set taxi company in case there will be a need to resubmit registration form.
		AmberApp.getSettings().setTaxiCompanyId(taxi_companies_ids[0]);

		// Check if we were waiting for confirmation
		if (AmberApp.getSettings().isWaitingForCode()) {
			activity = ConfirmationActivity.class;
		}

		Intent intent = new Intent(this, activity);
		startActivity(intent);
	}

	private void registerForPushNotification() {
		gcm = GoogleCloudMessaging.getInstance(this);
		regid = getRegistrationId(context);

		AmberLog.d("AMBER GCM", "Registration code is " + regid);
		// Empty means no id is stored, or the stored one was saved under another app version.
		if (regid.isEmpty()) { // Not yet registered in GCM
			// Check if online
			if (!ServerFacade.isOnline(SplashActivity.this)) {
				// The toast is only a notice; registration is still attempted while offline.
				Toast.makeText(this, R.string.msg_newtwork_unavailable,
						Toast.LENGTH_SHORT).show();
			}
			registerInBackground();
		}
		else {
			isRegistered = true;
			//send a msg to continue
			mHandler.sendEmptyMessage(MSG_REGISTER_PUSH_NOTIFICATION);
		}
	}

	/**
	 * Returns "" when no id is stored or its saved versionCode differs from the current one.
	 * Either case forces a fresh registration.
	 */
	private String getRegistrationId(Context context) {
		// Obtain current saved GCM registration id
		final SharedPreferences prefs = AmberGCMUtilites.getGCMPreferences(context);
		String registrationId = prefs.getString("regId", "");
		if (registrationId.isEmpty()) { return ""; }
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			return "";
		}

		// Return registration id if exists
		return registrationId;
	}

	/**
	 * Looking up this app's own package is expected to succeed, so a failure is rethrown
	 * unchecked.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Runs on a worker thread because register blocks on the network; onPostExecute then reports
	 * back on the main thread.
	 */
	private void registerInBackground() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {

					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}

					// Any earlier registration is dropped before a new id is requested.
					gcm.unregister();

					regid = gcm.register(AmberApp.getSettings().getGCMSender());
					Log.d("AMBER", "SENDER " + AmberApp.getSettings().getGCMSender());
					Log.d("AMBER", "REG ID " + regid);

					msg = "Device registered, registration ID=" + regid;
					//in case we are logged in
					if(AmberApp.getSettings().isSignedIn())
					{
						//sending registration code to the server
						sendRegistrationIdToBackend(regid);
					}


					// Keep the registration id in the preferences
					storeRegistrationId(context, regid);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
					// No id is stored, so the next start registers again; the splash moves on.
					isRegistered = true;
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				// Sent whether or not registration succeeded. Only isRegistered decides whether
				// the splash moves on.
				mHandler.sendEmptyMessage(MSG_REGISTER_PUSH_NOTIFICATION);
			}

		}.execute(null, null, null);
	}

	/**
	 * Sends the registration ID to the server.
	 */
	public JSONObject sendRegistrationIdToBackend(String regid) {
		HashMap<String, String> params = new HashMap<>();

		params.put("uuid", AmberApp.getSettings().obtainUuid());
		params.put("notificationDeviceId", regid);
		params.put("os", "0");
		params.put("osVersion", AmberApp.getSettings().getOsVersion());
		try {
			// If the package lookup fails, the request goes out without appVersion.
			params.put("appVersion", String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		try {
			return ServerFacade.requestJson(ServerFacade.StoreMethod.POST, "private/mobileapp/updatenotificationdeviceid", params);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (HttpFailException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached when any of the three exceptions is caught; the caller here ignores the result.
		return null;
	}

	/**
	 * Saves the id together with the current versionCode, so getRegistrationId can detect an app
	 * update. commit() writes synchronously, which suits the worker thread this runs on.
	 */
	private void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = AmberGCMUtilites.getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("regId", regId);
		editor.putInt("appVersion", appVersion);
		editor.commit();
		// Set last, after the id is saved. The field is volatile because it is written here on the
		// worker thread and read in handleMessage on the main thread.
		isRegistered = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-checks Play services on every resume; the result is not used here.
		DevUtils.checkPlayServices(context, this);
	}

	@Override
	public void checkPermissions() {
		_checkAllPermissions(this, null, DangerousPermissionGroup.ALL);
	}

	@Override
	public void onPermissionDenied(String permission) {
	}
}
