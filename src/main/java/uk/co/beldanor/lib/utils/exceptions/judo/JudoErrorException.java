package uk.co.beldanor.lib.utils.exceptions.judo;

/**
 * Reported (not thrown) when card registration failed with an error; the message holds what the SDK returned.
 */
public class JudoErrorException extends Exception {

    public JudoErrorException(String message) {
        super(message);
    }
}
