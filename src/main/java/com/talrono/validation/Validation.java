package com.talrono.validation;

/**
 * One result of a Validator: whether the input it checked was valid at that moment.
 */
public final class Validation {

  private final boolean valid;

  public Validation(boolean valid) {
    this.valid = valid;
  }

  public boolean isValid() {
    return valid;
  }

  @Override
  public String toString() {
    return "Validation{valid=" + valid + "}";
  }
}
