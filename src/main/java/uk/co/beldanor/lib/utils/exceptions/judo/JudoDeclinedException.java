package uk.co.beldanor.lib.utils.exceptions.judo;

/**
 * Reported (not thrown) when the payment service declined the card; the message holds what the SDK returned.
 */
public class JudoDeclinedException extends Exception {

    public JudoDeclinedException(String message) {
        super(message);
    }
}
