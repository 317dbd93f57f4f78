/*
 * Storage contract for photos: add, update, fetch one by id with a possibly null result, list all
 * through a DtoCursorWrapper, remove one by id, or clear all.
 */
package com.blogspot.dordenix.okmoney.model.dao.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.blogspot.dordenix.okmoney.model.dto.Photo;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;

public interface PhotoDao {
    long addPhoto(@NonNull Photo dto);
    boolean updatePhoto(@NonNull Photo dto);

    @Nullable
    Photo getPhoto(long photoId);

    @NonNull
    DtoCursorWrapper<Photo> getPhotos();

    boolean removePhoto(long photoId);

    void removeAll();
}
