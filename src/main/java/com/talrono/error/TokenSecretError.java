/*
 * Error subclass that carries only a caller-supplied message and no cause.
 */
package com.talrono.error;

public class TokenSecretError extends Error {

  public TokenSecretError(String message) {
    super(message);
  }
}
