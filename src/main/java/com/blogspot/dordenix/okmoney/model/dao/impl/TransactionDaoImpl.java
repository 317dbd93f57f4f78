/*
 * Queries and changes transaction rows through the app's content provider, using the Transaction
 * URI for rows and two SQL URIs from MoneyProviderContract for a balance total and a most-likely
 * account, category and project guess. Filter methods build an AND-joined selection with one
 * clause per non-null argument, binding scalar values as arguments and writing id sets straight
 * into in (...) lists. A single lookup copies the first row into a new Transaction and closes the
 * cursor, while the list query returns its wrapper open. Bulk methods rewrite or delete every row
 * matching one column condition.
 */
package com.blogspot.dordenix.okmoney.model.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.blogspot.dordenix.okmoney.model.dao.api.MoneyProviderContract;
import com.blogspot.dordenix.okmoney.model.dao.api.TransactionDao;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;
import com.blogspot.dordenix.utilslib.util.database.DbUtils;
import com.blogspot.dordenix.utilslib.util.net.NetworkUtils;
import com.blogspot.dordenix.utilslib.util.text.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class TransactionDaoImpl implements TransactionDao {

    private final Context appCtx;

    public TransactionDaoImpl(@NonNull Context appCtx) {
        // Keeps the application context so the DAO does not hold a short-lived context such as an
        // Activity.
        this.appCtx = appCtx.getApplicationContext();
    }

    @Override
    @Nullable
    public Transaction getTransaction(long transactionId) {
        DtoCursorWrapper<Transaction> cursorWrapper = new DtoCursorWrapper<Transaction>(
                appCtx.getContentResolver().query(withIdUri(transactionId), null, null, null, null));
        if (!cursorWrapper.isValid()) {
            throw new IllegalStateException("Cursor is null");
        }
        Transaction rv = new Transaction();
        // found is taken before close so the row is copied first and the cursor released either
        // way; an unknown id gives null.
        boolean found = cursorWrapper.moveToFirst();
        if (found) {
            cursorWrapper.populateFromCurrentRow(rv);
        }
        cursorWrapper.close();
        if (!found) {
            rv = null;
        }
        return rv;
    }

    @NonNull
    @Override
    public DtoCursorWrapper<Transaction> getTransactions(
            @Nullable Date dateFrom,
            @Nullable Date dateTo,
            @Nullable Double amountFrom,
            @Nullable Double amountTo,
            @Nullable Boolean confirmed,
            @Nullable Set<Long> accountIds,
            @Nullable Set<Long> categoryIds,
            @Nullable Set<Long> projectIds) {

        // Example: dateFrom at 1000 ms, confirmed true and accountIds {3, 5} give "time >= ? AND
        // confirmed = ? AND account_id in (…)" with the two ids written into the list and args
        // ["1000", "1"].
        StringBuilder selection = new StringBuilder();
        List<String> selectionArgs = new ArrayList<>();
        boolean hasParams = false;
        if (dateFrom != null) {
            selection.append("time >= ?");
            // Dates are compared as epoch milliseconds from getTime.
            selectionArgs.add(String.valueOf(dateFrom.getTime()));
            hasParams = true;
        }
        if (dateTo != null) {
            appendAndIfHasText(selection);
            selection.append("time <= ?");
            selectionArgs.add(String.valueOf(dateTo.getTime()));
            hasParams = true;
        }
        if (amountFrom != null) {
            appendAndIfHasText(selection);
            selection.append("amount >= ?");
            // Amounts are bound as the text of the Double, so 10.0 binds "10.0".
            selectionArgs.add(String.valueOf(amountFrom));
            hasParams = true;
        }
        if (amountTo != null) {
            appendAndIfHasText(selection);
            selection.append("amount <= ?");
            selectionArgs.add(String.valueOf(amountTo));
            hasParams = true;
        }
        if (confirmed != null) {
            appendAndIfHasText(selection);
            selection.append("confirmed = ?");
            selectionArgs.add(String.valueOf(confirmed ? 1 : 0));
            hasParams = true;
        }
        if (accountIds != null) {
            appendAndIfHasText(selection);
            // An empty set writes "1 = 2", which no row satisfies, so an empty set returns nothing
            // while a null set applies no filter.
            if (accountIds.isEmpty()) {
                selection.append("1 = 2");
            } else {
                selection.append("account_id in (")
                        .append(StringUtils.collectionToCsvString(accountIds))
                        .append(")");
            }
            // hasParams is set though no argument is added: with only id sets given, the selection
            // text is passed while the args array stays null.
            hasParams = true;
        }
        if (categoryIds != null) {
            appendAndIfHasText(selection);
            if (categoryIds.isEmpty()) {
                selection.append("1 = 2");
            } else {
                selection.append("category_id in (")
                        .append(StringUtils.collectionToCsvString(categoryIds))
                        .append(")");
            }
            hasParams = true;
        }
        if (projectIds != null) {
            appendAndIfHasText(selection);
            if (projectIds.isEmpty()) {
                selection.append("1 = 2");
            } else {
                selection.append("project_id in (")
                        .append(StringUtils.collectionToCsvString(projectIds))
                        .append(")");
            }
            hasParams = true;
        }

        DtoCursorWrapper<Transaction> cursorWrapper = new DtoCursorWrapper<Transaction>(
                appCtx.getContentResolver().query(
                        MoneyProviderContract.Transaction.URI, null,
                        hasParams ? selection.toString() : null,
                        selectionArgs.size() > 0
                                ? selectionArgs.toArray(new String[selectionArgs.size()]) : null,
                        "time ASC"));
        if (!cursorWrapper.isValid()) {
            throw new IllegalStateException("Cursor is null");
        }
        return cursorWrapper;
    }

    @Override
    public double getBalance(
            @Nullable Date dateFrom, @Nullable Date dateTo, @Nullable Set<Long> accountIds,
            @Nullable Long categoryId, @Nullable Long projectId, @Nullable Boolean confirmed) {
        StringBuilder selection = new StringBuilder();
        List<String> selectionArgs = new ArrayList<>();
        // The confirmed clause is always present and null counts as true, so by default only
        // confirmed rows are summed; because the selection is never empty, every later clause is
        // joined with AND.
        selection.append("confirmed = ?");
        selectionArgs.add(String.valueOf(confirmed == null || confirmed ? 1 : 0));
        if (dateFrom != null) {
            appendAndIfHasText(selection);
            selection.append("time >= ?");
            selectionArgs.add(String.valueOf(dateFrom.getTime()));
        }
        if (dateTo != null) {
            appendAndIfHasText(selection);
            selection.append("time <= ?");
            selectionArgs.add(String.valueOf(dateTo.getTime()));
        }
        if (accountIds != null) {
            appendAndIfHasText(selection);
            if (accountIds.isEmpty()) {
                selection.append("1 = 2");
            } else if (accountIds.size() == 1) {
                selection.append("account_id = ?");
                selectionArgs.add(accountIds.iterator().next().toString());
            } else {
                selection.append("account_id in (")
                        .append(StringUtils.collectionToCsvString(accountIds))
                        .append(")");
            }
        }
        if (categoryId != null) {
            appendAndIfHasText(selection);
            selection.append("category_id = ?");
            selectionArgs.add(categoryId.toString());
        }
        if (projectId != null) {
            appendAndIfHasText(selection);
            selection.append("project_id = ?");
            selectionArgs.add(projectId.toString());
        }

        Cursor cursor = appCtx.getContentResolver().query(
                MoneyProviderContract.SQL.URI_CALC_BALANCE,
                null, selection.toString(),
                selectionArgs.toArray(new String[selectionArgs.size()]), null);
        if (cursor == null) {
            throw new IllegalStateException("Cursor is null");
        }
        // Column 0 of every returned row is added up, so a query with no rows gives 0.0.
        double balance = 0d;
        while (cursor.moveToNext()) {
            balance += cursor.getDouble(0);
        }
        cursor.close();
        return balance;
    }

    @Override
    public long addTransaction(@NonNull Transaction transaction) {
        // Every insert gets a new sync UUID and creation time, with the modify time set to the
        // same instant, overwriting caller values.
        transaction.setSyncUuid(UUID.randomUUID().toString());
        transaction.setCreateTime(System.currentTimeMillis());
        transaction.setLastModifyTime(transaction.getCreateTime());
        ContentValues cv = DbUtils.dtoToContentValues(
                transaction, transaction.getId() == 0 ? new String[] {"id"} : null);
        Uri result = appCtx.getContentResolver().insert(
                MoneyProviderContract.Transaction.URI, cv);
        if (result == null) {
            throw new IllegalStateException("Insert failed. Result Uri is null.");
        }
        // The new row id is read from the last path segment of the URI the provider returns.
        return NetworkUtils.getLastPathSegmentAsId(result);
    }

    @Override
    public boolean removeTransaction(long transactionId) {
        Uri uri = withIdUri(transactionId);
        // No condition beyond the id, so any transaction can go; true only when at least one row
        // was removed.
        return appCtx.getContentResolver().delete(uri, null, null) > 0;
    }

    @Override
    public boolean updateTransaction(@NonNull Transaction transaction) {
        // The modify time is set before conversion so the new value is among the values written.
        transaction.setLastModifyTime(System.currentTimeMillis());
        Uri uri = withIdUri(transaction.getId());
        ContentValues cv = DbUtils.dtoToContentValues(transaction, new String[] {"id"});
        return appCtx.getContentResolver().update(uri, cv, null, null) > 0;
    }

    @Override
    public void moveAccTransactions(long fromAcc, long toAcc) {
        Uri uri = MoneyProviderContract.Transaction.URI;
        ContentValues cv = new ContentValues();
        // Every transaction on fromAcc is moved to toAcc in one update; the changed-row count is
        // dropped.
        cv.put("account_id", toAcc);
        appCtx.getContentResolver().update(uri, cv,
                "account_id = ?",
                new String[] {String.valueOf(fromAcc)});
    }

    @Override
    public void moveCatTransactions(long fromCat, long toCat) {
        Uri uri = MoneyProviderContract.Transaction.URI;
        ContentValues cv = new ContentValues();
        // Same bulk reassignment as for accounts, keyed on category_id.
        cv.put("category_id", toCat);
        appCtx.getContentResolver().update(uri, cv,
                "category_id = ?",
                new String[] {String.valueOf(fromCat)});
    }

    @Override
    public void movePrjTransactions(long fromPrj, long toPrj) {
        Uri uri = MoneyProviderContract.Transaction.URI;
        ContentValues cv = new ContentValues();
        // Same bulk reassignment as for accounts, keyed on project_id.
        cv.put("project_id", toPrj);
        appCtx.getContentResolver().update(uri, cv,
                "project_id = ?",
                new String[] {String.valueOf(fromPrj)});
    }

    @NonNull
    @Override
    public Transaction findMostProbablyAccCatPrj(
            @Nullable Long accId, @Nullable Long catId, @Nullable Long prjId) {
        StringBuilder selection = new StringBuilder();
        List<String> selectionArgs = new ArrayList<>();
        // With all three ids null the selection and args are both null, so the probability query
        // runs unfiltered.
        boolean hasParams = false;
        if (accId != null) {
            selection.append("account_id = ?");
            selectionArgs.add(accId.toString());
            hasParams = true;
        }
        if (catId != null) {
            appendAndIfHasText(selection);
            selection.append("category_id = ?");
            selectionArgs.add(catId.toString());
            hasParams = true;
        }
        if (prjId != null) {
            appendAndIfHasText(selection);
            selection.append("project_id = ?");
            selectionArgs.add(prjId.toString());
            hasParams = true;
        }
        Cursor cursor = appCtx.getContentResolver().query(
                MoneyProviderContract.SQL.URI_PROBABILITY,
                null, hasParams ? selection.toString() : null,
                hasParams ? selectionArgs.toArray(new String[selectionArgs.size()]) : null, null);
        if (cursor == null) {
            throw new IllegalStateException("Cursor is null");
        }
        Transaction rv = new Transaction();
        // Only the first row is read, with columns 0, 1 and 2 taken as account, category and
        // project ids; with no rows a blank Transaction is returned, never null.
        if (cursor.moveToNext()) {
            rv.setAccountId(cursor.getLong(0));
            rv.setCategoryId(cursor.getLong(1));
            rv.setProjectId(cursor.getLong(2));
        }
        cursor.close();
        return rv;
    }

    @Override
    public void removeAll() {
        // With no selection every transaction row is deleted.
        appCtx.getContentResolver().delete(MoneyProviderContract.Transaction.URI, null, null);
    }

    @Override
    public void removeAllUnconfirmed() {
        // Deletes only rows whose confirmed flag is 0.
        appCtx.getContentResolver().delete(MoneyProviderContract.Transaction.URI,
                "confirmed = ?",
                new String[]{"0"});
    }

    @Override
    public void setAllConfirmed() {
        Uri uri = MoneyProviderContract.Transaction.URI;
        ContentValues cv = new ContentValues();
        cv.put("confirmed", 1);
        // Sets confirmed to 1 on every row where it is 0; rows already confirmed are not touched.
        appCtx.getContentResolver().update(uri, cv,
                "confirmed = ?",
                new String[]{"0"});
    }

    private Uri withIdUri(long id) {
        // For example, id 42 gives the Transaction URI with "/42" appended.
        return Uri.withAppendedPath(MoneyProviderContract.Transaction.URI, String.valueOf(id));
    }

    private void appendAndIfHasText(StringBuilder sb) {
        // " AND " goes in only after an existing clause, so the first clause never starts with it.
        if (sb.length() > 0) {
            sb.append(" AND ");
        }
    }
}
