/*
 * Moves input focus forward to the next failing field once the focused field becomes valid. The
 * constructor copies each pair into two parallel lists, so index i of validators matches index i
 * of views, and subscribes to that validator's results. On a valid result from the focused view,
 * the handler scans from that validator's position to the end, using the validation manager's
 * current results, and focuses the first view that is explicitly invalid, shown and focusable.
 */
package com.talrono.validation;

import android.util.Pair;
import android.view.View;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class ValidationAutoAdvanceManager {

  private final List<Validator> validators = new LinkedList<>();
  private final List<View> views = new LinkedList<>();

  public ValidationAutoAdvanceManager(final ValidationManager validationManager, final List<Pair<Validator, View>> validatorViews) {
    for (final Pair<Validator, View> validatorViewPair : validatorViews) {
      validators.add(validatorViewPair.first);
      views.add(validatorViewPair.second);

      validatorViewPair.first
        .onValidate()
        .subscribe(new Action1<Validation>() {
          @Override
          public void call(Validation validation) {
            if (!validation.isValid() || !validatorViewPair.second.hasFocus()) {
              return;
            }

            // indexOf returns the first match, so a validator listed twice always scans from its
            // first position.
            int validatorIndex = validators.indexOf(validatorViewPair.first);

            Map<Validator, Boolean> current = validationManager.getValidationResults();
            for (int i = validatorIndex; i < validators.size(); i++) {
              Validator validator = validators.get(i);
              Boolean valid = current.get(validator);
              // Both null (not yet validated) and TRUE are skipped, so focus only jumps to a field
              // already known to be invalid.
              if (!Boolean.FALSE.equals(valid)) {
                continue;
              }

              View view = views.get(i);
              if (!view.isShown() || !view.isFocusable()) {
                continue;
              }

              view.requestFocus();
              return;
            }
          }
        });
    }
  }
}
