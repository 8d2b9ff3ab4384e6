/* Stand-in for the push service's client (Google Cloud Messaging, play-services-gcm): not served
 * by any registry this project can reach, and its server is not to be had. Only the members the
 * app calls are here: register gives a fresh registration id made for the sender id(s) and the
 * app's package (or fails with SERVICE_NOT_AVAILABLE while the device has no network),
 * unregister drops the current one. Each writes what it receives to
 * android.util.Log, so tests can read it through Robolectric's ShadowLog. */
package com.google.android.gms.gcm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String TAG = "GoogleCloudMessaging";

    private static GoogleCloudMessaging sInstance;

    private final String packageName;
    private String registrationId;
    private Context context;

    private GoogleCloudMessaging(String packageName) {
        this.packageName = packageName;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging(context.getPackageName());
        }
        sInstance.context = context.getApplicationContext();
        return sInstance;
    }

    /**
     * Registers the app for messages from the given senders and returns the new registration id,
     * "package:sender[,sender...]:random hex", e.g. "uk.co.beldanor.lib:123456789:3f0c...".
     * Each call gives a new id, which replaces the current one.
     *
     * @throws IllegalArgumentException when no sender id is given
     * @throws IOException "INVALID_SENDER" when a sender id is null or blank,
     *         "SERVICE_NOT_AVAILABLE" when the device has no network
     */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            Log.w(TAG, "register: no network");
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        StringBuilder senders = new StringBuilder();
        for (String senderId : senderIds) {
            if (senderId == null || senderId.trim().isEmpty()) {
                Log.w(TAG, "register: invalid sender id '" + senderId + "'");
                throw new IOException("INVALID_SENDER");
            }
            if (senders.length() > 0) {
                senders.append(',');
            }
            senders.append(senderId.trim());
        }
        registrationId = packageName + ":" + senders + ":"
                + UUID.randomUUID().toString().replace("-", "");
        Log.i(TAG, "register: senders=" + senders + " package=" + packageName
                + " registrationId=" + registrationId);
        return registrationId;
    }

    /** Drops the current registration id; without one there is nothing to drop. */
    public synchronized void unregister() throws IOException {
        if (registrationId == null) {
            Log.i(TAG, "unregister: no registration for " + packageName);
            return;
        }
        Log.i(TAG, "unregister: dropped registrationId=" + registrationId);
        registrationId = null;
    }
}
