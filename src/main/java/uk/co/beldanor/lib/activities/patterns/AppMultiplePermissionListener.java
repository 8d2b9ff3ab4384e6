package uk.co.beldanor.lib.activities.patterns;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

/**
 * An implementation of {@link com.karumi.dexter.listener.multi.MultiplePermissionsListener} that
 * performs operations depending of the permissions responses, besides broadcasting every
 * permission response for composition
 */
public class AppMultiplePermissionListener implements MultiplePermissionsListener {

    /**
     * Receives every permission result reported to this listener.
     */
    private final AmberActivity activity;

    /**
     * Constructor
     *
     * @param activity An {@link AmberActivity} instance that represents the UI context of the
     *                 permissions requester
     */
    public AppMultiplePermissionListener(AmberActivity activity) {
        this.activity = activity;
    }

    /**
     * Each granted and each denied permission is forwarded one at a time, granted ones first.
     * Denied ones also say whether the user chose not to be asked again.
     */
    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        // Broadcast individual permission results
        for (PermissionGrantedResponse response : report.getGrantedPermissionResponses()) {
            activity.showPermissionGranted(response.getPermissionName());
        }
        for (PermissionDeniedResponse response : report.getDeniedPermissionResponses()) {
            activity.showPermissionDenied(response.getPermissionName(),
                    response.isPermanentlyDenied());
        }
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
                                                   PermissionToken token) {
        // The request list is not used. Only the token goes on, so the activity can continue or
        // cancel the request after showing its rationale.
        activity.showPermissionRationale(token);
    }
}
