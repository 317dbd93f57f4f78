package com.blogspot.dordenix.okmoney.model.validator;

import android.content.Context;
import android.support.annotation.NonNull;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Account;
import com.blogspot.dordenix.okmoney.model.factory.AccountServiceFactory;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;
import com.blogspot.dordenix.utilslib.util.text.StringUtils;

/**
 * Account data validator before insert or update DB.
 */
public class AccountDataValidator {
    /**
     * Field name: account name.
     */
    public static final String FIELD_NAME = "name";
    /**
     * Field name: expense limit.
     */
    public static final String FIELD_MONTHLY_EXPENSE_LIMIT = "monthlyExpenseLimit";
    /**
     * Android system context.
     */
    final Context ctx;

    /**
     * Create new instance of validator.
     *
     * @param ctx Android system context
     */
    public AccountDataValidator(@NonNull Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Validate data before insert or update account.
     *
     * @param account account to validate
     * @throws ValidationException should be thrown is there are validation problems
     */
    public void validate(@NonNull Account account) throws ValidationException {
        // Name is checked first, so an entry that fails both checks reports only the name field.
        validateName(account);
        validateMonthlyLimit(account);
    }

    /**
     * Any accounts may have only positive amounts of money, otherwise it does not make any sense.
     *
     * @param account account to validate
     * @throws ValidationException should be thrown is there are validation problems
     */
    void validateMonthlyLimit(@NonNull Account account) throws ValidationException {
        // A null limit means no limit and passes; any value below 1, including 0 and negatives, is
        // rejected.
        if ((account.getMonthlyExpenseLimit() != null) && (account.getMonthlyExpenseLimit() < 1)) {
            throw new ValidationException(ctx.getString(R.string.validate_acc_wrong_limit),
                    FIELD_MONTHLY_EXPENSE_LIMIT);
        }
    }

    /**
     * All accounts may have only unique names, otherwise it will be hard to distinguish between
     * them. Also name cannot be empty.
     *
     * @param account account to validate
     * @throws ValidationException should be thrown is there are validation problems
     */
    void validateName(@NonNull Account account) throws ValidationException {
        // source data
        if (account.getName() == null || StringUtils.isBlank(account.getName())) {
            throw new ValidationException(ctx.getString(R.string.validate_acc_wrong_name),
                    FIELD_NAME);
        }
        // get all accounts
        DtoCursorWrapper<Account> accCursor =
                AccountServiceFactory.build(ctx).getAccounts(null);
        // All accounts are scanned, so names must be unique across the whole table, not within a
        // group.
        if (accCursor.moveToFirst()) {
            Account dbAcc = new Account();
            do {
                accCursor.populateFromCurrentRow(dbAcc);
                // skip current account - it may keep same name
                if (account.getId() != dbAcc.getId()) {
                    // Comparison ignores case, so "Cash" and "cash" count as duplicates; leading
                    // or trailing spaces are not trimmed and still make names differ.
                    if (dbAcc.getName().equalsIgnoreCase((account.getName()))) {
                        // The cursor is closed before throwing because the exception skips the
                        // close after the loop.
                        accCursor.close();
                        throw new ValidationException(ctx.getString(R.string.validate_acc_unique_name),
                                FIELD_NAME);
                    }
                }
            } while (accCursor.moveToNext());
        }
        accCursor.close();
    }
}
