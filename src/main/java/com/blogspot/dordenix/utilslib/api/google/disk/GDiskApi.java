package com.blogspot.dordenix.utilslib.api.google.disk;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.util.List;

public interface GDiskApi {

    /**
     * @param toUploadFile - object to upload
     * @return upload object ID
     */
    @NonNull
    String upload(@NonNull File toUploadFile) throws IOException;

    /**
     * @param uploadedObjectId - ID of uploaded object to download
     * @param targetFile       - path where to download file to
     */
    void download(@NonNull String uploadedObjectId,
                  @NonNull File targetFile) throws IOException;

    /**
     * Deletes each file in the given list, as returned by getAllFiles(); an empty list leaves
     * nothing to delete.
     */
    void removeAll(@NonNull List<com.google.api.services.drive.model.File> allApplicationFiles) throws IOException;

    /**
     * Deletes every file the application keeps in its Drive AppFolder.
     */
    void removeAll() throws IOException;

    /**
     * Gets application files from driver AppFolder ("Application data folder" in UI)
     *
     * @return all application files from driver AppFolder
     */
    @NonNull
    List<com.google.api.services.drive.model.File> getAllFiles() throws IOException;
}
