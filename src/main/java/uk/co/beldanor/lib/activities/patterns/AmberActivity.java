package uk.co.beldanor.lib.activities.patterns;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.utils.AmberLog;
import uk.co.beldanor.lib.utils.Analytics;

/**
 * Base of every screen: keeps an analytics session open while the screen is visible and asks for
 * the dangerous permissions once onCreate has finished.
 */
public abstract class AmberActivity extends AppCompatActivity {
    private static final String TAG = "AmberActivity";

    /**
     * Asks for the permissions this screen needs. Called once onCreate has finished, so the views
     * it passes on exist.
     */
    public abstract void checkPermissions();

    /**
     * Called for each permission the user refused.
     */
    public abstract void onPermissionDenied(String permission);

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        checkPermissions();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.onEndSession(this);
    }

    /**
     * Requests the permissions of the group; each result comes back to the activity through
     * {@link AppMultiplePermissionListener}. The root view is the screen the request is made from.
     */
    protected void _checkAllPermissions(AmberActivity activity, View rootView, DangerousPermissionGroup group) {
        CompositeMultiplePermissionsListener listener =
                new CompositeMultiplePermissionsListener(new AppMultiplePermissionListener(activity));
        switch (group) {
            case PHONE:
                DexterWrapper.checkPhonePermissions(listener);
                break;
            case LOCATION:
                DexterWrapper.checkLocationPermissions(listener);
                break;
            case CONTACTS:
                DexterWrapper.checkContactsPermissions(listener);
                break;
            case STORAGE:
                DexterWrapper.checkStoragePermissions(listener);
                break;
            default:
                DexterWrapper.checkAllPermissions(listener);
                break;
        }
    }

    public void showPermissionGranted(String permission) {
        AmberLog.d(TAG, "Permission granted: " + permission);
    }

    public void showPermissionDenied(String permission, boolean permanentlyDenied) {
        AmberLog.d(TAG, "Permission denied: " + permission + (permanentlyDenied ? " (permanently)" : ""));
        onPermissionDenied(permission);
    }

    /**
     * Explains why the permissions are needed; OK goes on with the request, Cancel or Back ends it.
     */
    public void showPermissionRationale(final PermissionToken token) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.permission_rationale_title)
                .setMessage(R.string.permission_rationale_message)
                .setPositiveButton(R.string.lb_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        token.continuePermissionRequest();
                    }
                })
                .setNegativeButton(R.string.lb_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        token.cancelPermissionRequest();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        token.cancelPermissionRequest();
                    }
                })
                .show();
    }
}
