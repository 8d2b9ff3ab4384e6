package com.talrono.validation;

import rx.Observable;

/**
 * Checks one input of a form. onValidate gives the result for what the input holds when a
 * subscriber subscribes, then a new result each time the input changes.
 */
public interface Validator {

  Observable<Validation> onValidate();
}
