/*
 * Checked exception that carries only a caller-supplied message, with no cause.
 */
package uk.co.beldanor.lib.networking.http.exception;

public class HttpFailException extends Exception {

    public HttpFailException(String message) {
        super(message);
    }
}
