package uk.co.beldanor.lib.utils.payments.judo;

import android.app.Activity;
import android.content.Context;

import com.talrono.Judo;
import com.talrono.JudoOptions;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.app.AmberApp;

/**
 * Sets up the card payment SDK from the app's string resources.
 */
public final class JudoWrapper {

    private JudoWrapper() {
    }

    /**
     * Gives the SDK the account's API token and secret (judo_api_token, judo_api_secret); the SDK
     * throws TokenSecretError when either is empty.
     */
    public static void init(Activity activity) {
        Judo.setup(activity.getString(R.string.judo_api_token),
                activity.getString(R.string.judo_api_secret));
    }

    /**
     * The options for RegisterCardFragment: the account (judo_id), the currency (judo_currency)
     * and this install's uuid as the consumer reference.
     */
    public static JudoOptions getJudoOptions(Context context) {
        return new JudoOptions(context.getString(R.string.judo_id),
                context.getString(R.string.judo_currency),
                AmberApp.getSettings().obtainUuid());
    }
}
