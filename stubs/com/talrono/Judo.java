/* Part of the stand-in for the card payment SDK (a billing service that can't be had here): its
 * entry point. setup keeps the account's API token and secret, refusing empty ones as the SDK
 * does, and writes what it receives (never the secret itself) to android.util.Log, so tests can
 * read it through Robolectric's ShadowLog. */
package com.talrono;

import android.util.Log;

import com.talrono.error.TokenSecretError;

public final class Judo {

    public static final String TAG = "Judo";

    private static String sApiToken;
    private static String sApiSecret;

    private Judo() {
    }

    /**
     * @throws TokenSecretError when the token or the secret is null or empty
     */
    public static synchronized void setup(String apiToken, String apiSecret) {
        if (apiToken == null || apiToken.isEmpty()) {
            Log.e(TAG, "setup: empty API token");
            throw new TokenSecretError("API token must not be empty");
        }
        if (apiSecret == null || apiSecret.isEmpty()) {
            Log.e(TAG, "setup: empty API secret");
            throw new TokenSecretError("API secret must not be empty");
        }
        sApiToken = apiToken;
        sApiSecret = apiSecret;
        Log.i(TAG, "setup: apiToken=" + sApiToken + " apiSecret=(" + sApiSecret.length() + " characters)");
    }
}
