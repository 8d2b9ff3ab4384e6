package uk.co.beldanor.lib.utils.exceptions.judo;

/**
 * Reported (not thrown) when the user left card registration; the message holds what the SDK returned.
 */
public class JudoCancelledException extends Exception {

    public JudoCancelledException(String message) {
        super(message);
    }
}
