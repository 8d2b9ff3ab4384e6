/*
 * Sends HTTP requests to the app's backend and returns raw response bodies or parsed JSON. On
 * every call, the string resource ssl_connection, parsed with Boolean.valueOf, chooses between two
 * targets: the USUAL base URL over HTTPS with the custom hostname verifier, or the TESTING base
 * URL over plain HTTP. Form requests pass through store and storeNormal, which send URL-encoded
 * parameters as the body. GET requests pass through get, request and requestNormal, adding an
 * Authorization header when one is given. Both paths turn every status other than 200 into
 * HttpFailException and disconnect in a finally block, and both need AmberApp.getInstance() to be
 * set.
 */
package uk.co.beldanor.lib.networking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.app.AmberApp;
import uk.co.beldanor.lib.networking.http.exception.HttpFailException;
import uk.co.beldanor.lib.utils.AmberLog;

/**
 * Networking class for server requests
 *
 */
public final class ServerFacade {

    private static final String TAG = "ServerFacade";

    // Checks the session certificate against the configured domain
    static HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // The hostname argument is not consulted; the default verifier is asked whether the
            // session matches the configured domain, and a fixed domain is used when the resource
            // is empty.
            String mobiDomain = AmberApp.getInstance().getString(R.string.mobitexi_domain);
            if(mobiDomain == null || mobiDomain.isEmpty()) {
                mobiDomain = "dispatch.example";
            }
            HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
            return hv.verify(mobiDomain, session);
        }
    };

    public enum StoreMethod {
        POST, PUT, GET
    }

    /**
     * Counts a connecting network as online; a null active network gives false.
     */
    public static boolean isOnline(Context pContext) {
        ConnectivityManager cm = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * A null map encodes to null content, so storeNormal then sends no body and sets no form
     * headers.
     */
    public static String store(StoreMethod pMethod, String pRelativePath, HashMap<String, String> pParams) throws IOException, HttpFailException {
        return store(pMethod, pRelativePath, convertToPostParams(pParams));
    }

    /**
     * Always POST; an empty body makes the JSONObject constructor throw JSONException.
     */
    public static JSONObject requestJson(String path, HashMap<String, String> params) throws IOException, JSONException, HttpFailException {
        String response = ServerFacade.store(ServerFacade.StoreMethod.POST, path, params);
        return new JSONObject(response);
    }

    /**
     * Boolean.valueOf is true only for "true", ignoring case; any other resource value selects
     * TESTING. A null authorization omits the header.
     */
    public static String get(String pRelativePath, String pAuthorization) throws IOException, HttpFailException {
        return Boolean.valueOf(AmberApp.getInstance().getString(R.string.ssl_connection)) ? get(APIURL.BASE_URL.USUAL, pRelativePath, pAuthorization) : get(APIURL.BASE_URL.TESTING, pRelativePath, pAuthorization);
    }

    public static JSONObject requestJson(StoreMethod method, String path, HashMap<String, String> params) throws IOException, JSONException, HttpFailException {
        // Sets a JVM-wide system property, so keep-alive is disabled for every later
        // HttpURLConnection, not just this call.
        System.setProperty("http.keepAlive", "false");

        String response;
        if(method == ServerFacade.StoreMethod.POST) {
            response = ServerFacade.store(method, path, params);
        } else {
            // PUT and GET both go out as a GET with the parameters in the query string, for
            // example {a=1} gives path?a=1, and that GET uses the stored access token as its
            // authorization.
            String postParams = convertToPostParams(params);
            response = ServerFacade.get(path + "?" + postParams);
        }

        return new JSONObject(response);
    }

    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    private static String store(StoreMethod pMethod, String pRelativePath, String pContent) throws IOException, HttpFailException {
        if (Boolean.valueOf(AmberApp.getInstance().getString(R.string.ssl_connection))) {
            URL url = new URL(APIURL.BASE_URL.USUAL.getUrl() + pRelativePath);
            AmberLog.v(TAG, pMethod.toString() + ": " + url.toString() + " data:" + (pContent == null ? "<null>" : pContent));
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setHostnameVerifier(hostnameVerifier);
            return storeNormal(pMethod, pRelativePath, pContent, conn);
        } else {
            URL url = new URL(APIURL.BASE_URL.TESTING.getUrl() + pRelativePath);
            AmberLog.v(TAG, pMethod.toString() + ": " + url.toString() + " data:" + (pContent == null ? "<null>" : pContent));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            return storeNormal(pMethod, pRelativePath, pContent, conn);
        }
    }

    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    private static String storeNormal(StoreMethod pMethod, String pRelativePath, String pContent, HttpURLConnection con) throws IOException, HttpFailException {
        String response;
        // Content-Length is counted from the same string that writeBytes sends; the two match
        // because URL-encoded values are ASCII.
        con.setRequestMethod(pMethod.toString());
        if (pContent != null) {
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.setRequestProperty("Content-Length", Integer.toString(pContent.getBytes().length));
            con.setRequestProperty("Content-Language", "en-US");
            con.setUseCaches(false);
            con.setDoInput(true);
            con.setDoOutput(true);

            try {
                OutputStream outputStream = con.getOutputStream();
                DataOutputStream wr = new DataOutputStream(outputStream);
                wr.writeBytes(pContent);
                wr.flush();
                wr.close();
            } catch (Exception e) {
                System.out.println("ERROR:" + e.getStackTrace().toString());
                con.disconnect();
                throw new IOException(e);
            }
        }

        try {
            final int responseCode = con.getResponseCode();
            // Every status except 200 raises HttpFailException, including 201 and 204. The finally
            // block disconnects on both paths (a failed write disconnects above).
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new HttpFailException(String.format("HTTP ERROR %s (%d)", con.getResponseMessage(), responseCode));
            }
            // is2str joins the body's lines without separators.
            response = is2str(con.getInputStream());
            AmberLog.v(TAG, "Response:" + response);
        } finally {
            con.disconnect();
        }

        return response;
    }

    /**
     * Uses the stored access token from settings as the Authorization value.
     */
    private static String get(String pRelativePath) throws IOException, HttpFailException {
        return Boolean.valueOf(AmberApp.getInstance().getString(R.string.ssl_connection)) ? get(APIURL.BASE_URL.USUAL, pRelativePath) : get(APIURL.BASE_URL.TESTING, pRelativePath);
    }

    private static String get(APIURL.BASE_URL baseUrl, String pRelativePath) throws IOException, HttpFailException {
        return request(baseUrl.getUrl() + pRelativePath, AmberApp.getSettings().getAccessToken());
    }

    private static String get(APIURL.BASE_URL baseUrl, String pRelativePath, String pAuthorization) throws IOException, HttpFailException {
        return request(baseUrl.getUrl() + pRelativePath, pAuthorization);
    }

    private static String request(String pUrl, String pAuthorization) throws IOException, HttpFailException {
        URL url = new URL(pUrl);
        // The token is masked as *** in the log; only the fact that it is present shows.
        AmberLog.v(TAG, "GET: " + url.toString() + " [Authorization: " + (pAuthorization == null ? null : "***") + "]");
        if (Boolean.valueOf(AmberApp.getInstance().getString(R.string.ssl_connection))) {
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setHostnameVerifier(hostnameVerifier);
            return requestNormal(pUrl, pAuthorization, conn);
        } else {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            return requestNormal(pUrl, pAuthorization, conn);
        }
    }

    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    private static String requestNormal(String pUrl, String pAuthorization, HttpURLConnection con) throws IOException, HttpFailException {
        String response;
        con.setRequestMethod("GET");
        con.setRequestProperty("Accept", "application/json");
        // Only headers are set and no body is written; getResponseCode below triggers the actual
        // request.
        con.setRequestProperty("Content-type", "application/json");
        if (pAuthorization != null) {
            con.setRequestProperty("Authorization", pAuthorization);
        }
        try {
            final int responseCode = con.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new HttpFailException(String.format("HTTP ERROR %s (%d)", con.getResponseMessage(), responseCode));
            }
            response = is2str(con.getInputStream());
            AmberLog.v(TAG, "RESPONSE: " + response);
        } finally {
            con.disconnect();
        }

        return response;
    }

    /**
     * readLine strips line terminators, so a body "a\nb" becomes "ab". Bytes are decoded with the
     * platform default charset.
     */
    private static String is2str(InputStream is) throws IOException {
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = rd.readLine()) != null)
            sb.append(line);
        rd.close();
        return sb.toString();
    }

    /**
     * Only values are URL-encoded, and pairs follow HashMap iteration order; for example
     * {reference=R 7} gives "reference=R+7". A null map returns null, an empty map returns "", and
     * a null value makes URLEncoder.encode throw NullPointerException, which is not caught here.
     */
    private static String convertToPostParams(HashMap<String, String> pParams) {
        StringBuilder encodedParams = null;
        if (pParams == null) return null;

        encodedParams = new StringBuilder();
        try {
            for (String key : pParams.keySet()) {
                String template = key + "=" + URLEncoder.encode(pParams.get(key), "UTF-8") + "&";
                encodedParams.append(template);
            }
            // drop the trailing '&'
            if (encodedParams.length() > 0) {
                encodedParams.deleteCharAt(encodedParams.length() - 1);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        AmberLog.d(TAG, "Converted params: " + encodedParams.toString());
        return encodedParams.toString();
    }

}
