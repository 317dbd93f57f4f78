/*
 * Reads and writes photo rows through the application's ContentResolver, using the photo URI from
 * MoneyProviderContract. DtoCursorWrapper turns rows into Photo objects, and DbUtils turns Photo
 * objects into ContentValues. Single-row calls build an item URI by appending the id. Inserts
 * stamp a sync UUID and timestamps on the passed Photo, and updates stamp the modification time.
 * Unlike accounts and categories, photos have no system-row protection: delete and update act on
 * any matching row.
 */
package com.blogspot.dordenix.okmoney.model.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.blogspot.dordenix.okmoney.model.dao.api.MoneyProviderContract;
import com.blogspot.dordenix.okmoney.model.dao.api.PhotoDao;
import com.blogspot.dordenix.okmoney.model.dto.Photo;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;
import com.blogspot.dordenix.utilslib.util.database.DbUtils;
import com.blogspot.dordenix.utilslib.util.net.NetworkUtils;

import java.util.UUID;

public class PhotoDaoImpl implements PhotoDao {

    /**
     * Holds the application context, not the caller's, so no Activity is retained by this DAO.
     */
    private final Context appCtx;

    public PhotoDaoImpl(@NonNull Context appCtx) {
        this.appCtx = appCtx.getApplicationContext();
    }

    /**
     * Returns the photo with this id, or null if none exists. The cursor is always closed before
     * returning, and an IllegalStateException is thrown when the wrapper reports that its cursor
     * is not valid.
     */
    @Nullable
    @Override
    public Photo getPhoto(long photoId) {
        DtoCursorWrapper<Photo> cursorWrapper = new DtoCursorWrapper<>(
                appCtx.getContentResolver().query(withIdUri(photoId), null, null, null, null)
        );
        if (!cursorWrapper.isValid()) {
            throw new IllegalStateException("Cursor is null");
        }

        // Created before the lookup and replaced with null afterwards if moveToFirst finds no row.
        Photo rv = new Photo();
        boolean found = cursorWrapper.moveToFirst();
        if (found) {
            cursorWrapper.populateFromCurrentRow(rv);
        }
        // Closed on both paths, after the row, if any, has been copied into the Photo.
        cursorWrapper.close();

        if (!found) {
            rv = null;
        }

        return rv;
    }

    /**
     * Returns all photos in descending time order. The caller owns the open wrapper and must close
     * it.
     */
    @NonNull
    @Override
    public DtoCursorWrapper<Photo> getPhotos() {
        DtoCursorWrapper<Photo> cursorWrapper = new DtoCursorWrapper<>(
                appCtx.getContentResolver().query(
                        MoneyProviderContract.Photo.URI, null, null, null,
                        "time DESC"
                )
        );
        if (!cursorWrapper.isValid()) {
            throw new IllegalStateException("Cursor is null");
        }

        return cursorWrapper;
    }


    /**
     * Method perform insert operation in database and return incremented primary key value.
     * @param photo - new photo information
     * @return - primary key value for newly created item.
     * @throws IllegalStateException if any error occurred during insert operation
     */
    @Override
    public long addPhoto(@NonNull Photo photo) {
        // Generate synchronization key for new object
        photo.setSyncUuid(UUID.randomUUID().toString());

        // Put creation and modification datetime
        photo.setCreateTime(System.currentTimeMillis());
        // Creation and modification times start out equal on a new photo.
        photo.setLastModifyTime(photo.getCreateTime());

        // Generate ContentValues for new object
        String[] skippedFields = photo.getId() == 0 ? new String[] { "id" } : null;
        // When the id is 0, "id" is left out so the database assigns the key. A nonzero id is
        // written as is.
        ContentValues cv = DbUtils.dtoToContentValues(photo, skippedFields);

        // Insert new record in DB and return generated primary key value
        Uri result = appCtx.getContentResolver().insert(MoneyProviderContract.Photo.URI, cv);
        if (result == null) {
            throw new IllegalStateException("Insert failed. Result Uri is null.");
        }
        // The new key is the last segment of the item URI that the provider returns. For example,
        // "/3" yields 3.
        return NetworkUtils.getLastPathSegmentAsId(result);
    }

    @Override
    public boolean removePhoto(long photoId) {
        Uri uri = withIdUri(photoId);
        // No extra selection, so the row with this id is deleted whatever its contents. The result
        // is false only when no row had that id.
        int affected = appCtx.getContentResolver().delete(uri, null, null);
        return affected > 0;
    }

    @Override
    public boolean updatePhoto(@NonNull Photo photo) {
        photo.setLastModifyTime(System.currentTimeMillis());

        Uri uri = withIdUri(photo.getId());
        // Only "id" is skipped, because the URI selects the row. Every other field, including the
        // new modification time, is written.
        ContentValues cv = DbUtils.dtoToContentValues(photo, new String[]{"id"});
        int affected = appCtx.getContentResolver().update(uri, cv, null, null);

        return affected > 0;
    }

    @Override
    public void removeAll() {
        // Deletes every photo row.
        appCtx.getContentResolver().delete(MoneyProviderContract.Photo.URI, null, null);
    }

    private Uri withIdUri(long id) {
        // Appends the id as the URI's last segment, which MoneyContentProvider validates as a Long
        // and binds as the id argument.
        return Uri.withAppendedPath(MoneyProviderContract.Photo.URI, String.valueOf(id));
    }
}
