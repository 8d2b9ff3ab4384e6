package uk.co.beldanor.lib.networking;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.app.AmberApp;

/**
 * Base URLs of the dispatch server. Each ends with "/" so a relative path can follow it.
 */
public class APIURL {

    public enum BASE_URL {
        /** The live server, over HTTPS. */
        USUAL(R.string.api_url_usual),
        /** The test server, over plain HTTP. */
        TESTING(R.string.api_url_testing);

        private final int mUrlRes;

        BASE_URL(int urlRes) {
            mUrlRes = urlRes;
        }

        public String getUrl() {
            return AmberApp.getInstance().getString(mUrlRes);
        }
    }
}
