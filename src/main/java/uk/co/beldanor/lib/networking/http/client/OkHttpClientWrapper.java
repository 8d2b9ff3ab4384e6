package uk.co.beldanor.lib.networking.http.client;

import com.squareup.okhttp.OkHttpClient;

/**
 * Shared single instance of OkHttpClient.
 */
public class OkHttpClientWrapper extends OkHttpClient {
    private static OkHttpClientWrapper client;

    /**
     * Created on first call and reused afterwards, so every caller shares one client and its
     * configuration.
     */
    public static synchronized OkHttpClientWrapper getInstance() {
        if (client == null) {
            //ensure only one instance
            client = new OkHttpClientWrapper();
        }
        return client;
    }
}
