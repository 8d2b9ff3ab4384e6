package com.talrono.validation;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

/**
 * Watches a form's validators and keeps the latest result of each.
 *
 * <p>It subscribes to the validators when it is made. Anything that reads getValidationResults()
 * when a validator emits (as ValidationAutoAdvanceManager does) must therefore subscribe after
 * this manager is made, so that the map already holds the new result.
 */
public class ValidationManager {

  private final Map<Validator, Boolean> validationResults = new LinkedHashMap<>();

  public ValidationManager(final List<Validator> validators) {
    for (final Validator validator : validators) {
      validator
        .onValidate()
        .subscribe(new Action1<Validation>() {
          @Override
          public void call(Validation validation) {
            validationResults.put(validator, validation.isValid());
          }
        });
    }
  }

  /**
   * The latest result of each validator, in the order they were given; a validator that has not
   * emitted yet has no entry. A read-only view that follows later results.
   */
  public Map<Validator, Boolean> getValidationResults() {
    return Collections.unmodifiableMap(validationResults);
  }
}
