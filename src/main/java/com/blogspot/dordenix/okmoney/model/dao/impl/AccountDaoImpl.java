/*
 * Reads and writes account rows through the application's ContentResolver, using the account URI
 * from MoneyProviderContract. DtoCursorWrapper turns cursor rows into Account objects, and DbUtils
 * turns Account objects into ContentValues. Single-row operations address a row through an item
 * URI whose last path segment is the numeric id. Inserts and updates set timestamp and sync fields
 * on the Account the caller passes in, so the caller sees those changes. The list query hands back
 * an open cursor wrapper that the caller must close, while the single lookup closes its own
 * cursor.
 */
package com.blogspot.dordenix.okmoney.model.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.blogspot.dordenix.okmoney.model.dao.api.AccountDao;
import com.blogspot.dordenix.okmoney.model.dao.api.MoneyProviderContract;
import com.blogspot.dordenix.okmoney.model.dto.Account;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;
import com.blogspot.dordenix.utilslib.util.database.DbUtils;
import com.blogspot.dordenix.utilslib.util.net.NetworkUtils;

import java.util.UUID;

public class AccountDaoImpl implements AccountDao {

    /**
     * Holds the application context rather than the context the caller passed in, so a DAO that
     * outlives an Activity does not keep that Activity alive.
     */
    private final Context appCtx;

    public AccountDaoImpl(@NonNull Context appCtx) {
        this.appCtx = appCtx.getApplicationContext();
    }

    /**
     * Returns the account whose id matches, or null when no row matches. An IllegalStateException
     * is thrown when the wrapper reports that its cursor is not valid.
     */
    @Nullable
    @Override
    public Account getAccount(long accountId) {
        DtoCursorWrapper<Account> cursorWrapper = new DtoCursorWrapper<>(
                appCtx.getContentResolver().query(withIdUri(accountId), null, null, null, null)
        );
        if (!cursorWrapper.isValid()) {
            throw new IllegalStateException("Cursor is null");
        }

        // The Account is created before we know whether a row exists, and the found flag decides
        // afterwards whether it is returned.
        Account rv = new Account();
        boolean found = cursorWrapper.moveToFirst();
        if (found) {
            cursorWrapper.populateFromCurrentRow(rv);
        }
        // The cursor is closed whether or not a row was found, and it is closed before returning
        // so no cursor stays open after the lookup.
        cursorWrapper.close();

        if (!found) {
            rv = null;
        }

        return rv;
    }

    /**
     * Returns an open cursor over accounts, with finished accounts last, then favorites first,
     * then by name. A null currency returns every account. The caller owns the wrapper and must
     * close it.
     */
    @NonNull
    @Override
    public DtoCursorWrapper<Account> getAccounts(@Nullable String currency) {
        // The currency is bound as a selection argument rather than pasted into the SQL text. For
        // example, "USD" gives the selection "currency = ?" with the arguments {"USD"}.
        boolean hasCurrencyParam = currency != null;

        DtoCursorWrapper<Account> cursorWrapper = new DtoCursorWrapper<>(
                appCtx.getContentResolver().query(
                        MoneyProviderContract.Account.URI,
                        null,
                        hasCurrencyParam ? "currency = ?" : null,
                        hasCurrencyParam ? new String[]{ currency } : null,
                        "finished ASC, favorite DESC, name ASC"
                )
        );
        if (!cursorWrapper.isValid()) {
            throw new IllegalStateException("Cursor is null");
        }
        return cursorWrapper;
    }


    /**
     * Method perform insert operation in database and return incremented primary key value.
     * @param account - new Account information
     * @return - primary key value for newly created item.
     * @throws IllegalStateException if any error occurred during insert operation
     */
    @Override
    public long addAccount(@NonNull Account account) {
        // Generate synchronization key for new object
        account.setSyncUuid(UUID.randomUUID().toString());

        // Put creation and modification datetime
        account.setCreateTime(System.currentTimeMillis());
        // The creation time is read back so that a new row has identical creation and
        // last-modification times.
        account.setLastModifyTime(account.getCreateTime());

        // Generate ContentValues for new object
        String[] skippedFields = account.getId() == 0 ? new String[] { "id" } : null;
        // An id of 0 means the caller has no key yet, so "id" is left out and the database assigns
        // one. A nonzero id is written as given.
        ContentValues cv = DbUtils.dtoToContentValues(account, skippedFields);

        // Insert new record in DB and return generated primary key value
        Uri result = appCtx.getContentResolver().insert(MoneyProviderContract.Account.URI, cv);
        if (result == null) {
            throw new IllegalStateException("Insert failed. Result Uri is null.");
        }
        // The provider returns the content URI with the new row id appended, so the last path
        // segment is the generated key. For example, a result ending in "/42" yields 42.
        return NetworkUtils.getLastPathSegmentAsId(result);
    }

    @Override
    public boolean removeAccount(long accountId) {
        // MoneyContentProvider combines this selection with the id from the URI into "(system = ?)
        // AND id = ?" with the arguments {"0", id}. A result of false therefore covers both a
        // missing id and a row whose system flag is set.
        Uri uri = withIdUri(accountId);
        // System accounts are never deleted.
        int affected = appCtx.getContentResolver().delete(uri, "system = ?", new String[] { "0" });
        return affected > 0;
    }

    @Override
    public boolean updateAccount(@NonNull Account account) {
        // The caller's Account is stamped before conversion so that the new modification time is
        // written to the row.
        account.setLastModifyTime(System.currentTimeMillis());

        Uri uri = withIdUri(account.getId());
        // "id" is skipped because the URI already selects the row. "system" is skipped so that an
        // update can never change that flag.
        ContentValues cv = DbUtils.dtoToContentValues(account, new String[] {"id", "system"});
        int affected = appCtx.getContentResolver().update(uri, cv, null, null);

        return affected > 0;
    }

    /**
     * No selection is passed, so every account row is deleted, including system ones, unlike
     * removeAccount.
     */
    @Override
    public void removeAll() {
        appCtx.getContentResolver().delete(MoneyProviderContract.Account.URI, null, null);
    }


    /**
     * Builds the item URI. MoneyContentProvider takes its last path segment, checks that it parses
     * as a Long, and uses it as the id argument.
     */
    private Uri withIdUri(long id) {
        return Uri.withAppendedPath(MoneyProviderContract.Account.URI, String.valueOf(id));
    }
}
