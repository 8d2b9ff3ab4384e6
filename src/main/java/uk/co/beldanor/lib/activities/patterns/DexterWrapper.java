/*
 * Wraps Dexter permission checks so activities share one pattern: each method either attaches its
 * listener to the request Dexter already has in progress or starts a new check for a fixed set of
 * dangerous permissions. checkSinglePermission turns Dexter's single-permission listener into
 * DexterCallback calls and sends rationale prompts to the activity. The group methods pass the
 * caller's composite listener straight to Dexter, so results reach whatever listeners the caller
 * combined into it.
 */
package uk.co.beldanor.lib.activities.patterns;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;

/**
 * It holds common regions for us in various activity classes all over the application. It reduces
 * boilerplate a lot and convinient of using Dexter
 */

public class DexterWrapper {

  /**
   * Checks a single permission and reports the result to the callback
   * @param activity activity that shows the permission rationale
   * @param permission permission to check
   * @param callback receives the granted or denied result
   */


    public static void checkSinglePermission(final AmberActivity activity, DangerousPermission permission, final DexterCallback callback) {

        // The listener is built before the branch because both the resume path and the new-check
        // path need it.
        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                // Only success is reported; details of the granted response are not passed on.
                callback.onPermissionSuccess();

            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                callback.onPermissionDenied();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission,
                                                           PermissionToken token) {
                // The activity receives the token and uses it to continue or cancel the pending
                // request once the rationale has been shown.
                activity.showPermissionRationale(token);
            }
        };


        // Dexter allows one request at a time. While one is pending, this listener is attached to
        // it instead, and `permission` is ignored.
        if (Dexter.isRequestOngoing()) {
            Dexter.continuePendingRequestIfPossible(permissionListener);
        } else {
            // The same-thread variant delivers callbacks on the calling thread.
            Dexter.checkPermissionOnSameThread(permissionListener, permission.getValue() );
        }
    }

    /**
     * Despite the name, only three permissions are requested: GET_ACCOUNTS, coarse location and
     * fine location; phone and storage permissions are not included.
     */
    public static void checkAllPermissions(CompositeMultiplePermissionsListener allPermissionsListener) {
        if (Dexter.isRequestOngoing()) {
            // As in checkSinglePermission, a pending request keeps its own permission list, so the
            // permissions named below are not checked on this path.
            Dexter.continuePendingRequestsIfPossible(allPermissionsListener);
        } else {
            Dexter.checkPermissionsOnSameThread(allPermissionsListener,
                    DangerousPermission.GET_ACCOUNTS.getValue(),
                    DangerousPermission.ACCESS_COARSE_LOCATION.getValue(),
                    DangerousPermission.ACCESS_FINE_LOCATION.getValue());
        }
    }

    /**
     * Requests CALL_PHONE and READ_PHONE_STATE together in one prompt sequence.
     */
    public static void checkPhonePermissions(CompositeMultiplePermissionsListener allPermissionsListener) {
        if (Dexter.isRequestOngoing()) {
            Dexter.continuePendingRequestsIfPossible(allPermissionsListener);
        } else {
            Dexter.checkPermissionsOnSameThread(allPermissionsListener,
                    DangerousPermission.CALL_PHONE.getValue(),
                    DangerousPermission.READ_PHONE_STATE.getValue());
        }
    }

    /**
     * Requests the same two location permissions that checkAllPermissions includes, without
     * GET_ACCOUNTS.
     */
    public static void checkLocationPermissions(CompositeMultiplePermissionsListener allPermissionsListener) {
        if (Dexter.isRequestOngoing()) {
            Dexter.continuePendingRequestsIfPossible(allPermissionsListener);
        } else {
            Dexter.checkPermissionsOnSameThread(allPermissionsListener,
                    DangerousPermission.ACCESS_COARSE_LOCATION.getValue(),
                    DangerousPermission.ACCESS_FINE_LOCATION.getValue());
        }
    }

    /**
     * Requests GET_ACCOUNTS alone, still through the multiple-permissions API so it accepts a
     * composite listener.
     */
    public static void checkContactsPermissions(CompositeMultiplePermissionsListener allPermissionsListener) {
        if (Dexter.isRequestOngoing()) {
            Dexter.continuePendingRequestsIfPossible(allPermissionsListener);
        } else {
            Dexter.checkPermissionsOnSameThread(allPermissionsListener,
                    DangerousPermission.GET_ACCOUNTS.getValue());

        }
    }

    /**
     * Requests WRITE_EXTERNAL_STORAGE alone.
     */
    public static void checkStoragePermissions(CompositeMultiplePermissionsListener allPermissionsListener) {
        if (Dexter.isRequestOngoing()) {
            Dexter.continuePendingRequestsIfPossible(allPermissionsListener);
        } else {
            Dexter.checkPermissionsOnSameThread(allPermissionsListener,
                    DangerousPermission.WRITE_EXTERNAL_STORAGE.getValue());
        }
    }


}
