package com.blogspot.dordenix.okmoney.model.validator;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.utilslib.util.text.StringUtils;

/**
 * Re-deposit money from one Account to other (with exchange).
 */
public class MoneyExchangeValidator {
    /**
     * Field: target account.
     */
    public static final String FIELD_TO_ACC = "TO_ACC";
    /**
     * Field: outgone amount.
     */
    public static final String FIELD_FROM_AMOUNT = "FROM_AMOUNT";
    /**
     * Field: income amount.
     */
    public static final String FIELD_TO_AMOUNT = "TO_AMOUNT";
    /**
     * Field: exchange rate.
     */
    public static final String FIELD_RATE = "RATE";

    /**
     * Android system context.
     */
    final Context ctx;

    /**
     * Create new instance of validator.
     *
     * @param ctx Android system context
     */
    public MoneyExchangeValidator(@NonNull Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Validate data before creation of money transfer with exchange.
     *
     * @param accFromId   outcome account ID
     * @param accToId     income account ID
     * @param amountFrom  outgone amount
     * @param amountTo    income amount
     * @param amountRate  exchange rate, it can be empty
     * @throws ValidationException should be thrown is there are validation problems
     */
    public void validate(long accFromId,
                         long accToId,
                         String amountFrom,
                         String amountTo,
                         String amountRate) throws ValidationException {
        // Account check comes first, so equal accounts are reported even when amounts are also
        // invalid.
        validateAccounts(accFromId, accToId);
        validateAmounts(amountFrom, amountTo, amountRate);
    }

    /**
     * Money may be sent not to same account, need 2 accounts minimum.
     *
     * @param accFromId   outcome account ID
     * @param accToId     income account ID
     * @throws ValidationException should be thrown is there are validation problems
     */
    void validateAccounts(long accFromId, long accToId) throws ValidationException {
        if (accFromId == accToId) {
            throw new ValidationException(ctx.getString(
                    R.string.validate_acc_exchange_same_acc), FIELD_TO_ACC);
        }
    }

    /**
     * Source amounts must not be empty, and target amount also should be greater than 0.00.
     *
     * @param amountFrom  outgone amount
     * @param amountTo    income amount
     * @param amountRate  exchange rate, it can be empty
     * @throws ValidationException should be thrown is there are validation problems
     */
    void validateAmounts(String amountFrom, String amountTo, String amountRate) throws ValidationException {
        // Both empty checks run before either parse check, so an empty field gets the "no data"
        // message rather than the "bad data" one.
        validateNonEmpty(amountFrom,
                R.string.validate_acc_exchange_no_data,
                FIELD_FROM_AMOUNT);
        validateNonEmpty(amountTo,
                R.string.validate_acc_exchange_no_data,
                FIELD_TO_AMOUNT);
        validateAmount(amountFrom,
                R.string.validate_acc_exchange_bad_data,
                FIELD_FROM_AMOUNT);
        validateAmount(amountTo,
                R.string.validate_acc_exchange_bad_data,
                FIELD_TO_AMOUNT);
        // The rate is optional: blank skips validation, but any non-blank rate must parse and be
        // at least 0.01.
        if (!StringUtils.isBlank(amountRate)) {
            validateAmount(amountRate,
                    R.string.validate_acc_exchange_bad_data,
                    FIELD_RATE);
        }
    }

    /**
     * Each field must contains valid {@code double} value.
     *
     * @param v     field value
     * @param msgId field error message resource ID
     * @param field field identifier
     * @throws ValidationException should be thrown is there are validation problems
     */
    void validateAmount(String v, @StringRes int msgId, @NonNull String field) throws ValidationException {
        try {
            // Values below 0.01 fail, so 0.005, 0 and negatives are rejected while 0.01 passes;
            // Double.valueOf trims surrounding whitespace and also accepts forms like "1e3", "NaN"
            // and "Infinity", and NaN passes because comparisons with NaN are false.
            if (Double.valueOf(v) < 0.01) {
                throw new ValidationException(ctx.getString(msgId), field);
            }
        } catch (NumberFormatException e) {
            // Unparseable text is reported with the same message and field as an out-of-range
            // value.
            throw new ValidationException(ctx.getString(msgId), field);
        }
    }

    /**
     * Each field may be not blank.
     *
     * @param v     field value
     * @param msgId field error message resource ID
     * @param field field identifier
     * @throws ValidationException should be thrown is there are validation problems
     */
    void validateNonEmpty(String v, @StringRes int msgId, @NonNull String field) throws ValidationException {
        if (StringUtils.isBlank(v)) {
            throw new ValidationException(ctx.getString(msgId), field);
        }
    }
}
