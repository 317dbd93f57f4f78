/*
 * Storage contract for accounts: add, update, fetch one by id (the result may be null), list
 * through a DtoCursorWrapper with an optional currency filter, remove one by id, or clear all.
 */
package com.blogspot.dordenix.okmoney.model.dao.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.blogspot.dordenix.okmoney.model.dto.Account;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;

public interface AccountDao {
    long addAccount(@NonNull Account dto);
    boolean updateAccount(@NonNull Account dto);

    @Nullable
    Account getAccount(long accountId);

    @NonNull
    DtoCursorWrapper<Account> getAccounts(@Nullable String currency);

    boolean removeAccount(long accountId);
    void removeAll();
}
