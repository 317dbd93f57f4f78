/*
 * Keeps photo rows in the PhotoDao and the image files on disk in step. Reads and inserts go
 * straight to the DAO, while removals delete files first and then rows. The DAO has to be injected
 * through setPhotoDao before any other call.
 */
package com.blogspot.dordenix.okmoney.model.service.impl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.blogspot.dordenix.okmoney.model.dao.api.PhotoDao;
import com.blogspot.dordenix.okmoney.model.dto.Photo;
import com.blogspot.dordenix.okmoney.model.service.api.PhotoService;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;
import com.blogspot.dordenix.utilslib.util.file.FileUtils;

import java.io.File;

public class PhotoServiceImpl implements PhotoService {

    private PhotoDao photoDao;


    @Nullable
    @Override
    public Photo getPhoto(long id) {
        return photoDao.getPhoto(id);
    }

    @NonNull
    @Override
    public DtoCursorWrapper<Photo> getPhotos() {
        return photoDao.getPhotos();
    }

    @Override
    public long addPhoto(@NonNull Photo photo) {
        return photoDao.addPhoto(photo);
    }

    @Override
    public boolean removePhoto(@NonNull Photo photo) {
        // The file is removed before the row, and the result of delete() is ignored, so the row is
        // still removed even if the file stays on disk.
        final File onDiskFile = new File(photo.getPath());
        if (onDiskFile.exists()) {
            onDiskFile.delete();
        }
        return photoDao.removePhoto(photo.getId());
    }

    @Override
    public void removeAll(@NonNull File internalPicsDir) {
        // The whole folder is wiped and then recreated empty, so later saves have somewhere to
        // write, before every photo row is dropped.
        FileUtils.deleteRecursive(internalPicsDir);
        internalPicsDir.mkdirs();

        photoDao.removeAll();
    }


    public void setPhotoDao(@NonNull PhotoDao photoDao) {
        this.photoDao = photoDao;
    }

}
