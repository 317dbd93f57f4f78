/*
 * Serves account, category, project, transaction and photo tables, plus a few SQL-only URIs, from
 * a single SQLite database behind Android's ContentProvider interface. Every call first resolves
 * the URI through MoneyProviderContract.URI_MATCHER. A table URI acts on the whole table, while an
 * item URI also appends "id = ?" bound to the URI's last segment. The special URIs either run raw
 * SQL over the tranzaction table (a balance sum and grouped usage counts) or trigger an initial
 * data load. Writes notify the ContentResolver of the changed URI, and table queries register for
 * those notifications so observing cursors can refresh.
 */
package com.blogspot.dordenix.okmoney.model.dao.impl;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dao.api.MoneyProviderContract;
import com.blogspot.dordenix.utilslib.dao.database.impl.SelfUpdatableDatabase;

import java.util.Arrays;

public class MoneyContentProvider extends ContentProvider {

    /**
     * The database name passed to SelfUpdatableDatabase when the provider is created.
     */
    public static final String DB_NAME = "okMoney";
    /* config to handle Database queries */
    private SelfUpdatableDatabase database = null;

    @Override
    public boolean onCreate() {
        // The database helper is built from a string resource passed as R.string.database_create.
        // All later calls reach the database through getDb().
        database = new SelfUpdatableDatabase(getContext(), DB_NAME, R.string.database_create);
        return true;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // Returns the MIME type for each known URI, covering both table and item URIs as well as
        // the three SQL URIs. Any other URI throws an IllegalArgumentException.
        switch (MoneyProviderContract.URI_MATCHER.match(uri)) {
            case MoneyProviderContract.Account.TABLE_URI_ID:
                return MoneyProviderContract.Account.TABLE_TYPE;
            case MoneyProviderContract.Account.ITEM_URI_ID:
                return MoneyProviderContract.Account.ITEM_TYPE;

            case MoneyProviderContract.Category.TABLE_URI_ID:
                return MoneyProviderContract.Category.TABLE_TYPE;
            case MoneyProviderContract.Category.ITEM_URI_ID:
                return MoneyProviderContract.Category.ITEM_TYPE;

            case MoneyProviderContract.Project.TABLE_URI_ID:
                return MoneyProviderContract.Project.TABLE_TYPE;
            case MoneyProviderContract.Project.ITEM_URI_ID:
                return MoneyProviderContract.Project.ITEM_TYPE;

            case MoneyProviderContract.Transaction.TABLE_URI_ID:
                return MoneyProviderContract.Transaction.TABLE_TYPE;
            case MoneyProviderContract.Transaction.ITEM_URI_ID:
                return MoneyProviderContract.Transaction.ITEM_TYPE;

            case MoneyProviderContract.Photo.TABLE_URI_ID:
                return MoneyProviderContract.Photo.TABLE_TYPE;
            case MoneyProviderContract.Photo.ITEM_URI_ID:
                return MoneyProviderContract.Photo.ITEM_TYPE;

            case MoneyProviderContract.SQL.CALC_BALANCE_URI_ID:
                return MoneyProviderContract.SQL.CALC_BALANCE_TYPE;

            case MoneyProviderContract.SQL.PROBABILITY_URI_ID:
                return MoneyProviderContract.SQL.PROBABILITY_TYPE;

            case MoneyProviderContract.SQL.INITIAL_LOAD_URI_ID:
                return MoneyProviderContract.SQL.INITIAL_LOAD_TYPE;

            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table;

        switch (MoneyProviderContract.URI_MATCHER.match(uri)) {
            case MoneyProviderContract.Account.TABLE_URI_ID:
                table = MoneyProviderContract.Account.TABLE;
                break;
            case MoneyProviderContract.Account.ITEM_URI_ID:
                table = MoneyProviderContract.Account.TABLE;
                // Item URIs narrow the caller's selection to one row. The caller's arguments stay
                // first and the id is appended last, matching the order of the "?" placeholders.
                selection = addSelectionByIdClause(selection);
                selectionArgs = addSelectionByIdArgs(selectionArgs, getUriId(uri));
                break;

            case MoneyProviderContract.Category.TABLE_URI_ID:
                table = MoneyProviderContract.Category.TABLE;
                break;
            case MoneyProviderContract.Category.ITEM_URI_ID:
                table = MoneyProviderContract.Category.TABLE;
                selection = addSelectionByIdClause(selection);
                selectionArgs = addSelectionByIdArgs(selectionArgs, getUriId(uri));
                break;

            case MoneyProviderContract.Project.TABLE_URI_ID:
                table = MoneyProviderContract.Project.TABLE;
                break;
            case MoneyProviderContract.Project.ITEM_URI_ID:
                table = MoneyProviderContract.Project.TABLE;
                selection = addSelectionByIdClause(selection);
                selectionArgs = addSelectionByIdArgs(selectionArgs, getUriId(uri));
                break;

            case MoneyProviderContract.Transaction.TABLE_URI_ID:
                table = MoneyProviderContract.Transaction.TABLE;
                break;
            case MoneyProviderContract.Transaction.ITEM_URI_ID:
                table = MoneyProviderContract.Transaction.TABLE;
                selection = addSelectionByIdClause(selection);
                selectionArgs = addSelectionByIdArgs(selectionArgs, getUriId(uri));
                break;

            case MoneyProviderContract.Photo.TABLE_URI_ID:
                table = MoneyProviderContract.Photo.TABLE;
                break;
            case MoneyProviderContract.Photo.ITEM_URI_ID:
                table = MoneyProviderContract.Photo.TABLE;
                selection = addSelectionByIdClause(selection);
                selectionArgs = addSelectionByIdArgs(selectionArgs, getUriId(uri));
                break;

            case MoneyProviderContract.SQL.CALC_BALANCE_URI_ID:
                // Sums amount over the whole tranzaction table, or over the rows matched by the
                // caller's selection. Projection and sortOrder are not used, and this cursor gets
                // no notification URI.
                String sql = "select SUM(amount) from tranzaction";
                sql += (selection == null) ? "" : " WHERE " + selection;
                return getDb().rawQuery(sql, selectionArgs);

            case MoneyProviderContract.SQL.PROBABILITY_URI_ID:
                // Counts transactions per account, category and project combination, with the most
                // used combination first. The caller's selection is inserted before the GROUP BY
                // clause, so it filters individual rows before they are counted.
                sql = "select account_id, category_id, project_id, count(id) trn_counter from tranzaction";
                sql += (selection == null) ? "" : " where " + selection;
                sql += " group by account_id, category_id, project_id order by trn_counter desc";
                return getDb().rawQuery(sql, selectionArgs);


            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }


        // Plain table query. Only the table and item cases reach this line, because the SQL cases
        // return and unknown URIs throw.
        Cursor c = getDb().query(false, table, projection, selection, selectionArgs, null, null, sortOrder, null);

        // Registers the cursor for notifyChange calls on this URI, so observers refresh when
        // insert, update or delete touches it.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        String tableName = null;
        Uri contentUri = null;

        // Only table URIs accept inserts. Item URIs fall to the default branch and throw.
        switch (MoneyProviderContract.URI_MATCHER.match(uri)) {
            case MoneyProviderContract.Account.TABLE_URI_ID:
                tableName = MoneyProviderContract.Account.TABLE;
                contentUri = MoneyProviderContract.Account.URI;
                break;

            case MoneyProviderContract.Category.TABLE_URI_ID:
                tableName = MoneyProviderContract.Category.TABLE;
                contentUri = MoneyProviderContract.Category.URI;
                break;

            case MoneyProviderContract.Project.TABLE_URI_ID:
                tableName = MoneyProviderContract.Project.TABLE;
                contentUri = MoneyProviderContract.Project.URI;
                break;

            case MoneyProviderContract.Transaction.TABLE_URI_ID:
                tableName = MoneyProviderContract.Transaction.TABLE;
                contentUri = MoneyProviderContract.Transaction.URI;
                break;

            case MoneyProviderContract.Photo.TABLE_URI_ID:
                tableName = MoneyProviderContract.Photo.TABLE;
                contentUri = MoneyProviderContract.Photo.URI;
                break;

            case MoneyProviderContract.SQL.INITIAL_LOAD_URI_ID:
                // Hands the initial load to the database helper with a second string resource. No
                // row is inserted, and null is returned.
                database.performInitialLoad(getContext(), R.string.database_destroy);
                return null;
            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }

        // SQLiteDatabase.insert returns -1 on failure, and that case is turned into an
        // IllegalArgumentException that lists the table and the values.
        long rowId = getDb().insert(tableName, null, values);
        if (rowId != -1) {
            // The returned URI is the table's content URI plus the new row id. For example,
            // account row 12 gives the account URI followed by "/12", which the DAOs parse back
            // into 12.
            Uri newUri = Uri.withAppendedPath(contentUri, String.valueOf(rowId));
            getContext().getContentResolver().notifyChange(newUri, null);
            return newUri;
        } else {
            throw new IllegalArgumentException("Can not insert row for passed data. TABLE = " + tableName + ", VALUES = {" + values.toString() + "}");
        }
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return updateOrDelete(uri, values, selection, selectionArgs, true);
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return updateOrDelete(uri, null, selection, selectionArgs, false);
    }

    /**
     * Shared by update and delete, which differ only in the final call, chosen by the update flag.
     * delete passes null values. The SQL-only URIs are not matched here and throw.
     */
    int updateOrDelete(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs, boolean update) {
        String table;

        switch (MoneyProviderContract.URI_MATCHER.match(uri)) {
            case MoneyProviderContract.Account.TABLE_URI_ID:
                table = MoneyProviderContract.Account.TABLE;
                break;
            case MoneyProviderContract.Account.ITEM_URI_ID:
                table = MoneyProviderContract.Account.TABLE;
                selection = addSelectionByIdClause(selection);
                selectionArgs = addSelectionByIdArgs(selectionArgs, getUriId(uri));
                break;

            case MoneyProviderContract.Category.TABLE_URI_ID:
                table = MoneyProviderContract.Category.TABLE;
                break;
            case MoneyProviderContract.Category.ITEM_URI_ID:
                table = MoneyProviderContract.Category.TABLE;
                selection = addSelectionByIdClause(selection);
                selectionArgs = addSelectionByIdArgs(selectionArgs, getUriId(uri));
                break;

            case MoneyProviderContract.Project.TABLE_URI_ID:
                table = MoneyProviderContract.Project.TABLE;
                break;
            case MoneyProviderContract.Project.ITEM_URI_ID:
                table = MoneyProviderContract.Project.TABLE;
                selection = addSelectionByIdClause(selection);
                selectionArgs = addSelectionByIdArgs(selectionArgs, getUriId(uri));
                break;

            case MoneyProviderContract.Transaction.TABLE_URI_ID:
                table = MoneyProviderContract.Transaction.TABLE;
                break;
            case MoneyProviderContract.Transaction.ITEM_URI_ID:
                table = MoneyProviderContract.Transaction.TABLE;
                selection = addSelectionByIdClause(selection);
                selectionArgs = addSelectionByIdArgs(selectionArgs, getUriId(uri));
                break;

            case MoneyProviderContract.Photo.TABLE_URI_ID:
                table = MoneyProviderContract.Photo.TABLE;
                break;
            case MoneyProviderContract.Photo.ITEM_URI_ID:
                table = MoneyProviderContract.Photo.TABLE;
                selection = addSelectionByIdClause(selection);
                selectionArgs = addSelectionByIdArgs(selectionArgs, getUriId(uri));
                break;

            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }

        int result;

        if (update) {
            result = getDb().update(table, values, selection, selectionArgs);
        } else {
            result = getDb().delete(table, selection, selectionArgs);
        }

        // Observers are notified on the request URI only when at least one row changed. A write
        // that matched nothing sends no notification.
        if (result > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return result;
    }

    /**
     * Opens the writable database on every call, including reads.
     */
    SQLiteDatabase getDb() {
        return database.getWritableDatabase();
    }

    @NonNull
    String getUriId(@NonNull Uri uri) {
        String id = uri.getLastPathSegment();

        // verify is it integer value
        try {
            //noinspection ResultOfMethodCallIgnored
            Long.valueOf(id);
        } catch (NumberFormatException nfe) {
            throw new IllegalArgumentException("ID is not Long value", nfe);
        }

        return id;
    }

    /**
     * A null or empty selection becomes just "id = ?". Anything else is wrapped in parentheses so
     * that an OR inside it cannot bind looser than the added AND. For example, "a = ? OR b = ?"
     * becomes "(a = ? OR b = ?) AND id = ?".
     */
    String addSelectionByIdClause(String existingSelection) {
        return TextUtils.isEmpty(existingSelection) ?
                "id = ?" : "(" + existingSelection + ") AND id = ?";
    }

    @NonNull
    String[] addSelectionByIdArgs(String[] selectionArgs, String id) {
        String[] rv;

        if (selectionArgs == null || selectionArgs.length == 0) {
            rv = new String[]{id};
        } else {
            // Copying one slot past the end yields a new array with a trailing null, which the
            // next line fills with the id. For example, {"0"} with id "5" gives {"0", "5"}. The
            // caller's array is not modified.
            rv = Arrays.copyOfRange(selectionArgs, 0, selectionArgs.length + 1);
            rv[selectionArgs.length] = id;
        }

        return rv;
    }
}
