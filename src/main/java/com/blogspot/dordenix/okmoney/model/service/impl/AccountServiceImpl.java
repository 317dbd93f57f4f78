/*
 * Thin service layer in which each account operation forwards straight to the AccountDao, and the
 * balance query goes to the TransactionDao. Both DAOs are injected through setters, not the
 * constructor. Both setters must therefore be called before any other method; otherwise the fields
 * are still null and the calls throw NullPointerException.
 */
package com.blogspot.dordenix.okmoney.model.service.impl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.blogspot.dordenix.okmoney.model.dao.api.AccountDao;
import com.blogspot.dordenix.okmoney.model.dao.api.TransactionDao;
import com.blogspot.dordenix.okmoney.model.dto.Account;
import com.blogspot.dordenix.okmoney.model.service.api.AccountService;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class AccountServiceImpl implements AccountService {
    private AccountDao accountDao;
    private TransactionDao transactionDao;

    @Nullable
    @Override
    public Account getAccount(final long accountId) {
        return accountDao.getAccount (accountId);
    }

    @NonNull
    @Override
    public DtoCursorWrapper<Account> getAccounts(@Nullable final String currency) {
        return accountDao.getAccounts(currency);
    }

    @Override
    public long addAccount(@NonNull final Account account) {
        return accountDao.addAccount(account);
    }

    @Override
    public boolean removeAccount(@NonNull final Account account) {
        // Removal goes by id only; the other fields of the passed account are not used.
        return accountDao.removeAccount(account.getId());
    }

    @Override
    public boolean updateAccount(@NonNull final Account account) {
        return accountDao.updateAccount(account);
    }

    @Override
    public double getAccountBalance(final long accountId, @Nullable final Date dateFrom, @Nullable final Date dateTo) {
        // The DAO balance query filters by a set of account ids, so the single id is wrapped in
        // one; for example, id 7 becomes {7}. The dates pass through unchanged, possibly null, and
        // the three remaining filter arguments are always null.
        final Set<Long> accountIds = new HashSet<>();
        accountIds.add(accountId);
        return transactionDao.getBalance(dateFrom, dateTo, accountIds, null, null, null);
    }

    public void setAccountDao(@NonNull final AccountDao accountDao) {
        this.accountDao = accountDao;
    }

    public void setTransactionDao(@NonNull final TransactionDao transactionDao) {
        this.transactionDao = transactionDao;
    }

    @Override
    public void removeAll() {
        accountDao.removeAll();
    }
}
