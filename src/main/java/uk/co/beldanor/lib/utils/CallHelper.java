/*
 * Places phone calls from an AmberActivity using numbers held in string resources. The int
 * overload resolves the resource and hands the text to the String overload, which starts an
 * ACTION_CALL intent. When the system refuses it with a SecurityException, the user is told the
 * telephone permission is needed, CALL_PHONE is requested, and the same call is retried if it is
 * granted.
 */
package uk.co.beldanor.lib.utils;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.activities.patterns.AmberActivity;
import uk.co.beldanor.lib.activities.patterns.DangerousPermission;
import uk.co.beldanor.lib.activities.patterns.DexterCallback;
import uk.co.beldanor.lib.activities.patterns.DexterWrapper;

/**
 * Class for tasks related to phone calls, like dialing a number or managing call permissions.
 */
public class CallHelper {

    private final AmberActivity activity;

    /**
     * Constructor.
     */
    public CallHelper(AmberActivity activity) {
        this.activity = activity;
    }

    /**
     * Function to call the support number defined in the xml strings.
     */
    public void callSupport() {
        call(R.string.support_num);
    }

    /**
     * Function to call the driver number defined in the xml strings.
     */
    public void callDriver() {
        call(R.string.driver_num);
        // Logged after the call attempt, so the event is recorded even when the call waits on a
        // permission request or is denied.
        Analytics.logEvent(Analytics.CALL_DRIVER_TAPPED);
    }

    private void call(final String phoneNumber){
        try {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
            activity.startActivity(intent);
        } catch(SecurityException e){
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.telephone_permission_needed), Toast.LENGTH_LONG).show();
            // The callback keeps the final phoneNumber so the granted branch can rebuild the
            // identical intent; a denial only repeats the toast.
            DexterWrapper.checkSinglePermission(activity, DangerousPermission.CALL_PHONE, new DexterCallback() {
                @Override
                public void onPermissionSuccess() {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                    activity.startActivity(intent);
                }

                @Override
                public void onPermissionDenied() {
                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.telephone_permission_needed), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private void call(int resIdPhoneNumber){
        String phoneNumber = activity.getString(resIdPhoneNumber);
        call(phoneNumber);
    }
}
