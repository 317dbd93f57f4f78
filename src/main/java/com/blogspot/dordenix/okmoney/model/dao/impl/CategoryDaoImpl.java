/*
 * Reads and writes category rows through the application's ContentResolver, using the category URI
 * from MoneyProviderContract. Rows come back as Category objects through DtoCursorWrapper, and
 * DbUtils turns Category objects into ContentValues for writing. Categories form a tree through
 * parent_id, so lists can be read either by parent or as the root level. Single-row calls address
 * a row by appending its id to the URI. Inserts and updates stamp timestamps, and on insert a sync
 * UUID, onto the passed object. List methods return open wrappers that the caller must close.
 */
package com.blogspot.dordenix.okmoney.model.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.blogspot.dordenix.okmoney.model.dao.api.CategoryDao;
import com.blogspot.dordenix.okmoney.model.dao.api.MoneyProviderContract;
import com.blogspot.dordenix.okmoney.model.dto.Category;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;
import com.blogspot.dordenix.utilslib.util.database.DbUtils;
import com.blogspot.dordenix.utilslib.util.net.NetworkUtils;

import java.util.UUID;

public class CategoryDaoImpl implements CategoryDao {

    /**
     * Holds the application context rather than the caller's context, so this DAO keeps no
     * Activity alive.
     */
    private final Context appCtx;

    public CategoryDaoImpl(@NonNull Context appCtx) {
        this.appCtx = appCtx.getApplicationContext();
    }

    /**
     * Returns the matching category, or null when no row has that id. The cursor is closed before
     * returning, and an IllegalStateException is thrown when the wrapper reports that its cursor
     * is not valid.
     */
    @Nullable
    @Override
    public Category getCategory(long categoryId) {
        DtoCursorWrapper<Category> cursorWrapper = new DtoCursorWrapper<>(
                appCtx.getContentResolver().query(withIdUri(categoryId), null, null, null, null)
        );
        if (!cursorWrapper.isValid()) {
            throw new IllegalStateException("Cursor is null");
        }

        // The object is created up front and dropped afterwards when no row was found.
        Category rv = new Category();
        boolean found = cursorWrapper.moveToFirst();
        if (found) {
            cursorWrapper.populateFromCurrentRow(rv);
        }
        // The cursor is closed on both the found and the not-found paths, before the result is
        // decided.
        cursorWrapper.close();

        if (!found) {
            rv = null;
        }

        return rv;
    }

    /**
     * With a parent id, only that parent's direct children are returned. With null, no filter
     * applies and every category comes back, not just root ones; getRootCategories covers the root
     * level. Favorites sort first, then names in order. The caller must close the returned
     * wrapper.
     */
    @NonNull
    @Override
    public DtoCursorWrapper<Category> getCategories(@Nullable Long parentCategoryId) {
        boolean hasParentParam = parentCategoryId != null;
        DtoCursorWrapper<Category> cursorWrapper = new DtoCursorWrapper<>(
                appCtx.getContentResolver().query(
                        MoneyProviderContract.Category.URI,
                        null,
                        hasParentParam ? "parent_id = ?" : null,
                        hasParentParam ? new String[] { parentCategoryId.toString() } : null,
                        "favorite DESC, name ASC"
                )
        );
        if (!cursorWrapper.isValid()) {
            throw new IllegalStateException("Cursor is null");
        }

        return cursorWrapper;
    }


    /**
     * Root categories are rows whose parent_id is NULL. The text "is null" is needed because "= ?"
     * never matches NULL in SQL. The caller must close the returned wrapper.
     */
    @NonNull
    @Override
    public DtoCursorWrapper<Category> getRootCategories() {
        DtoCursorWrapper<Category> cursorWrapper = new DtoCursorWrapper<>(
                appCtx.getContentResolver().query(
                        MoneyProviderContract.Category.URI,
                        null,
                        "parent_id is null",
                        null,
                        "favorite DESC, name ASC"
                )
        );
        if (!cursorWrapper.isValid()) {
            throw new IllegalStateException("Cursor is null");
        }

        return cursorWrapper;
    }

    /**
     * Method perform insert operation in database and return incremented primary key value.
     * @param category - new category information
     * @return - primary key value for newly created item.
     * @throws IllegalStateException if any error occurred during insert operation
     */
    @Override
    public long addCategory(@NonNull Category category) {
        // Generate synchronization key for new object
        category.setSyncUuid(UUID.randomUUID().toString());

        // Put creation and modification datetime
        category.setCreateTime(System.currentTimeMillis());
        // The creation time is reused so that a new row starts with equal creation and
        // modification times.
        category.setLastModifyTime(category.getCreateTime());

        // Generate ContentValues for new object
        String[] skippedFields = category.getId() == 0 ? new String[] { "id" } : null;
        // With an id of 0, "id" is omitted so the database generates the key. Any other id is
        // inserted as given.
        ContentValues cv = DbUtils.dtoToContentValues(category, skippedFields);

        // Insert new record in DB and return generated primary key value
        Uri result = appCtx.getContentResolver().insert(MoneyProviderContract.Category.URI, cv);
        if (result == null) {
            throw new IllegalStateException("Insert failed. Result Uri is null.");
        }
        // The last segment of the returned item URI is the new row id. For example, "/15" yields
        // 15.
        return NetworkUtils.getLastPathSegmentAsId(result);
    }

    @Override
    public boolean removeCategory(long categoryId) {
        Uri uri = withIdUri(categoryId);
        // The provider turns this into "(system = ?) AND id = ?" with the arguments {"0", id}, so
        // rows flagged as system are not deleted. A result of false means either no such id or a
        // system row.
        int affected = appCtx.getContentResolver().delete(uri, "system = ?", new String[] { "0" });
        return affected > 0;
    }

    @Override
    public boolean updateCategory(@NonNull Category category) {
        // The caller's object is stamped first so that the written values carry the new
        // modification time.
        category.setLastModifyTime(System.currentTimeMillis());

        Uri uri = withIdUri(category.getId());
        // "id" comes from the URI and is not rewritten. "system" is excluded so that an update
        // cannot change a category's system flag.
        ContentValues cv = DbUtils.dtoToContentValues(category, new String[] {"id", "system"});
        int affected = appCtx.getContentResolver().update(uri, cv, null, null);

        return affected > 0;
    }

    @Override
    public void removeAll() {
        // With no selection this clears the whole category table, system rows included.
        appCtx.getContentResolver().delete(MoneyProviderContract.Category.URI, null, null);
    }


    private Uri withIdUri(long id) {
        // Appends the id as the last path segment, which MoneyContentProvider parses as a Long and
        // adds as the id condition.
        return Uri.withAppendedPath(MoneyProviderContract.Category.URI, String.valueOf(id));
    }
}
