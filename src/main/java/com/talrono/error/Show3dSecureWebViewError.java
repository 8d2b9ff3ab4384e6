/*
 * Error subclass that carries the given throwable as its cause, with no message of its own.
 */
package com.talrono.error;

public class Show3dSecureWebViewError extends Error {

  public Show3dSecureWebViewError(Throwable throwable) {
    super(throwable);
  }

}
