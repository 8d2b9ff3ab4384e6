package uk.co.beldanor.lib.utils.exceptions.judo;

/**
 * Reported (not thrown) when card registration could not reach the payment service; the message holds what the SDK returned.
 */
public class JudoConnectionErrorException extends Exception {

    public JudoConnectionErrorException(String message) {
        super(message);
    }
}
