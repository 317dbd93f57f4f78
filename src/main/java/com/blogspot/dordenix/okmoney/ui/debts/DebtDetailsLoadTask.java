/*
 * Computes one debtor's balance in the report currency as a background short task. execute builds
 * a transaction service and queries this debtor's transactions in reportsCurrency. fillDetails
 * then adds their amounts to a starting balance, the cursor is closed, and the DebDetails object
 * is marked prepared. The task writes into the DebDetails instance it was constructed with and
 * returns that same instance, so the caller reads the result from its own object.
 */
package com.blogspot.dordenix.okmoney.ui.debts;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.blogspot.dordenix.okmoney.model.dto.Project;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.factory.TransactionServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.TransactionService;
import com.blogspot.dordenix.utilslib.background.ShortTask;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;

public class DebtDetailsLoadTask extends ShortTask<DebDetails> {
    private static final long serialVersionUID = 8439223693008332949L;

    final Project debtor;
    final String reportsCurrency;
    final DebDetails debtorDetails;
    final String defaultCurrency;

    public DebtDetailsLoadTask(
            @NonNull String id,
            @NonNull Project deb,
            @NonNull DebDetails debDetails,
            @NonNull String reportCurrency,
            @NonNull String baseCurrency
    ) {
        super(id);
        debtor = deb;
        debtorDetails = debDetails;
        reportsCurrency = reportCurrency;
        defaultCurrency = baseCurrency;
    }

    @Override
    @Nullable
    public DebDetails execute(@NonNull Context serviceCtx) {
        // get data
        TransactionService transactionService = TransactionServiceFactory.build(serviceCtx);

        DtoCursorWrapper<Transaction> allDebtorTransactions = transactionService
                .getTransactions(
                        null,
                        null,
                        null,
                        null,
                        true,
                        null,
                        null,
                        debtor.getId(),
                        reportsCurrency
                );

        // populate data
        fillDetails(allDebtorTransactions);

        // The cursor is closed only after fillDetails has read every row; if fillDetails throws,
        // the cursor stays open and prepared stays false.
        allDebtorTransactions.close();
        debtorDetails.prepared = true;

        return debtorDetails;
    }

    void fillDetails(@NonNull DtoCursorWrapper<Transaction> allTransactions) {
        debtorDetails.currency = reportsCurrency;
        // The negated absolute expense limit seeds the balance only when the report currency is
        // the base currency. Example: limit 500, transactions +200 and -100; in the base currency
        // the balance is -500+200-100 = -400, in any other currency it starts at 0 and ends at
        // 100.
        if (debtor.getAbsoluteExpenseLimit() != null && reportsCurrency.equals(defaultCurrency)) {
            debtorDetails.balance = -debtor.getAbsoluteExpenseLimit();
        } else {
            debtorDetails.balance = 0.0;
        }
        if (allTransactions.moveToFirst()) {
            // A single Transaction is reused for every row: populateFromCurrentRow overwrites it,
            // and only its amount is read before the cursor moves on.
            Transaction tran = new Transaction();

            do {
                allTransactions.populateFromCurrentRow(tran);
                debtorDetails.balance += tran.getAmount();
            } while (allTransactions.moveToNext());
        }
    }

}
