/* Stand-in for the Fabric SDK, the crash reporting service's loader (not served by any registry
 * this project can reach). Only Fabric.with is here: it takes the kits it is given (the app gives
 * only Crashlytics) and writes what it receives to android.util.Log, so tests can read it through
 * Robolectric's ShadowLog. */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static final String TAG = "Fabric";

    private final String packageName;
    private final Object[] kits;

    private Fabric(String packageName, Object[] kits) {
        this.packageName = packageName;
        this.kits = kits.clone();
    }

    /** Starts the given kits for the app of this context and returns the Fabric that holds them. */
    public static Fabric with(Context context, Object... kits) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }
        if (kits == null || kits.length == 0) {
            throw new IllegalArgumentException("Kits must not be empty.");
        }
        Fabric fabric = new Fabric(context.getPackageName(), kits);
        for (Object kit : fabric.kits) {
            Log.i(TAG, "with: started " + (kit == null ? "null" : kit.getClass().getName())
                    + " for " + fabric.packageName);
        }
        return fabric;
    }
}
