/*
 * Storage contract for transactions. Besides single-row operations, it lists rows by date range,
 * amount range, confirmation state and sets of account, category and project ids, and sums a
 * balance over similar filters. It can also confirm or drop all unconfirmed rows in bulk, move
 * transactions from one account, category or project to another, and suggest an account, category
 * and project combination.
 */
package com.blogspot.dordenix.okmoney.model.dao.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;

import java.util.Date;
import java.util.Set;

public interface TransactionDao {
    long addTransaction(@NonNull Transaction dto);
    boolean updateTransaction(@NonNull Transaction dto);

    @Nullable
    Transaction getTransaction(long transactionId);

    @NonNull
    DtoCursorWrapper<Transaction> getTransactions(@Nullable Date beginDate, @Nullable Date endDate,
                                          @Nullable Double fromAmount, @Nullable Double toAmount,
                                          @Nullable Boolean confirmed,
                                          @Nullable Set<Long> accountIds, @Nullable Set<Long> categoryIds, @Nullable Set<Long> projectIds
    );

    double getBalance(@Nullable Date beginDate, @Nullable Date endDate,
                      @Nullable Set<Long> accountIds, @Nullable Long categoryId, @Nullable Long projectId, @Nullable Boolean confirmed
    );

    boolean removeTransaction(long transactionId);
    void removeAllUnconfirmed();
    void setAllConfirmed();
    void removeAll();

    void moveAccTransactions(long fromAccountId, long toAccountId);
    void moveCatTransactions(long fromCategoryId, long toCategoryId);
    void movePrjTransactions(long fromProjectId, long toProjectId);

    @NonNull
    Transaction findMostProbablyAccCatPrj(
            @Nullable Long accountId, @Nullable Long categoryId, @Nullable Long projectId
    );
}
