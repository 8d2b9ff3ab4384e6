/* Part of the stand-in for the card payment SDK (a billing service that can't be had here): the
 * common part of its form validators. Each watches one EditText and, through an rx
 * BehaviorSubject, gives the result for the current text on subscription and a new Validation on
 * every text change. */
package com.talrono.validation;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public abstract class EditTextValidator implements Validator {

    private final BehaviorSubject<Validation> validations;

    protected EditTextValidator(EditText editText) {
        validations = BehaviorSubject.create(new Validation(isValid(editText.getText().toString())));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                validations.onNext(new Validation(isValid(s.toString())));
            }
        });
    }

    @Override
    public Observable<Validation> onValidate() {
        return validations.asObservable();
    }

    /** Whether the given text of the field is valid. */
    protected abstract boolean isValid(String text);
}
