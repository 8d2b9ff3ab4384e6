/*
 * Error subclass pairing a fixed SSL-initialization failure message with the underlying cause.
 */
package com.talrono.error;

public class SslInitializationError extends Error {

  public SslInitializationError(Throwable throwable) {
    super("SSL initialization failed", throwable);
  }

}
