/* Part of the stand-in for the card payment SDK (a billing service that can't be had here): its
 * card registration form. An android.app.Fragment that reads its "JudoOptions" argument and
 * builds its views in code: card number, expiry date (MM/YY) and security code fields, each
 * checked by a com.talrono.validation validator, moved through by ValidationAutoAdvanceManager,
 * and a register button enabled only while all three are valid. Registering hands the host
 * activity's onActivityResult a Receipt made from what was typed (request code 100, RESULT_OK,
 * extra "JudoReceipt"), or the declined code 2 with no receipt when the number fails the Luhn
 * check. What it does is written to android.util.Log (never the full number or the security
 * code), so tests can read it through Robolectric's ShadowLog. */
package com.talrono;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talrono.model.CardNetwork;
import com.talrono.model.CardToken;
import com.talrono.model.Consumer;
import com.talrono.model.Receipt;
import com.talrono.validation.CardNumberValidator;
import com.talrono.validation.ExpiryDateValidator;
import com.talrono.validation.SecurityCodeValidator;
import com.talrono.validation.Validation;
import com.talrono.validation.ValidationAutoAdvanceManager;
import com.talrono.validation.ValidationManager;
import com.talrono.validation.Validator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class RegisterCardFragment extends Fragment {

    public static final String TAG = "RegisterCardFragment";

    /** The argument holding the JudoOptions. */
    public static final String JUDO_OPTIONS = "JudoOptions";
    /** The result extra holding the Receipt. */
    public static final String JUDO_RECEIPT = "JudoReceipt";
    /** The request code the result is handed back under. */
    public static final int JUDO_REQUEST = 100;
    /** The result code of a declined card. */
    public static final int RESULT_DECLINED = 2;

    /** Ids of the views this fragment makes, for finding them in its view. */
    public static final int CARD_NUMBER_ID = 0x0a0d0001;
    public static final int EXPIRY_DATE_ID = 0x0a0d0002;
    public static final int SECURITY_CODE_ID = 0x0a0d0003;
    public static final int REGISTER_BUTTON_ID = 0x0a0d0004;

    private static final Random RANDOM = new Random();

    private JudoOptions options;

    private EditText cardNumberView;
    private EditText expiryDateView;
    private EditText securityCodeView;
    private Button registerButton;

    private Validator cardNumberValidator;
    private Validator expiryDateValidator;
    private Validator securityCodeValidator;
    private ValidationManager validationManager;
    private ValidationAutoAdvanceManager autoAdvanceManager;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.setClassLoader(JudoOptions.class.getClassLoader());
            options = arguments.getParcelable(JUDO_OPTIONS);
        }
        if (options == null) {
            Log.w(TAG, "no " + JUDO_OPTIONS + " argument: the receipt will carry no judo id or consumer reference");
        } else {
            Log.i(TAG, "options: " + options);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        form.setPadding(padding, padding, padding, padding);

        cardNumberView = field(context, CARD_NUMBER_ID, "Card number",
                InputType.TYPE_CLASS_NUMBER, 19);
        expiryDateView = field(context, EXPIRY_DATE_ID, "Expiry date (MM/YY)",
                InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE, 5);
        securityCodeView = field(context, SECURITY_CODE_ID, "Security code",
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, 4);

        registerButton = new Button(context);
        registerButton.setId(REGISTER_BUTTON_ID);
        registerButton.setText("Register card");
        registerButton.setEnabled(false);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                register();
            }
        });

        form.addView(cardNumberView);
        form.addView(expiryDateView);
        form.addView(securityCodeView);
        form.addView(registerButton);

        cardNumberValidator = new CardNumberValidator(cardNumberView);
        expiryDateValidator = new ExpiryDateValidator(expiryDateView);
        securityCodeValidator = new SecurityCodeValidator(securityCodeView);

        // The manager subscribes first, so the auto-advance manager and the button below read
        // results that already hold the new one.
        validationManager = new ValidationManager(Arrays.asList(
                cardNumberValidator, expiryDateValidator, securityCodeValidator));
        autoAdvanceManager = new ValidationAutoAdvanceManager(validationManager, Arrays.asList(
                new Pair<Validator, View>(cardNumberValidator, cardNumberView),
                new Pair<Validator, View>(expiryDateValidator, expiryDateView),
                new Pair<Validator, View>(securityCodeValidator, securityCodeView)));

        for (Validator validator : Arrays.asList(cardNumberValidator, expiryDateValidator, securityCodeValidator)) {
            Subscription subscription = validator.onValidate().subscribe(new Action1<Validation>() {
                @Override
                public void call(Validation validation) {
                    registerButton.setEnabled(isFormValid());
                }
            });
            subscriptions.add(subscription);
        }
        return form;
    }

    @Override
    public void onDestroyView() {
        subscriptions.clear();
        super.onDestroyView();
    }

    private static EditText field(Context context, int id, String hint, int inputType, int maxLength) {
        EditText field = new EditText(context);
        field.setId(id);
        field.setHint(hint);
        field.setContentDescription(hint);
        field.setInputType(inputType);
        field.setSingleLine(true);
        field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        return field;
    }

    /** True when every field's latest result is valid. */
    private boolean isFormValid() {
        Map<Validator, Boolean> results = validationManager.getValidationResults();
        return Boolean.TRUE.equals(results.get(cardNumberValidator))
                && Boolean.TRUE.equals(results.get(expiryDateValidator))
                && Boolean.TRUE.equals(results.get(securityCodeValidator));
    }

    private void register() {
        if (!isFormValid()) {
            Log.w(TAG, "register: the form is not complete");
            return;
        }
        Activity activity = getActivity();
        String number = CardNumberValidator.digitsOf(cardNumberView.getText().toString());
        String lastFour = number.substring(number.length() - 4);
        String endDate = expiryDateView.getText().toString().trim();

        if (!CardNumberValidator.passesLuhnCheck(number)) {
            Log.w(TAG, "register: card ending " + lastFour + " declined: the number fails the Luhn check");
            deliverResult(activity, RESULT_DECLINED, null);
            return;
        }

        String judoId = options == null ? null : options.getJudoId();
        String consumerReference = options == null ? null : options.getConsumerReference();
        CardToken cardToken = new CardToken(lastFour, endDate, freshToken(), CardNetwork.fromNumber(number));
        Consumer consumer = new Consumer(freshToken(), consumerReference);
        Receipt receipt = new Receipt(freshReceiptId(), judoId, "Success", "Card registered",
                cardToken, consumer);
        Log.i(TAG, "register: " + receipt);

        Intent data = new Intent();
        data.putExtra(JUDO_RECEIPT, receipt);
        deliverResult(activity, Activity.RESULT_OK, data);
    }

    /**
     * Hands the result to the host activity's onActivityResult under JUDO_REQUEST. That method is
     * protected, and createPendingResult gives null under Robolectric, so it is called through
     * reflection (which still reaches the host's override).
     */
    private static void deliverResult(Activity activity, int resultCode, Intent data) {
        if (activity == null) {
            throw new IllegalStateException("RegisterCardFragment is not attached to an activity");
        }
        Log.i(TAG, "result to " + activity.getClass().getName() + ": requestCode=" + JUDO_REQUEST
                + " resultCode=" + resultCode);
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod(
                    "onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, JUDO_REQUEST, resultCode, data);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not reach Activity.onActivityResult", e);
        }
    }

    private static String freshToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String freshReceiptId() {
        return String.valueOf(100000000L + (RANDOM.nextLong() & Long.MAX_VALUE) % 900000000L);
    }
}
