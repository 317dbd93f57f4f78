/*
 * Implements GDiskApi on a Drive client, keeping every file in the hidden appDataFolder space that
 * is private to the app. upload creates a new remote file named after the local one, download
 * streams a file's content into a local file, and the list and delete methods work on that space
 * by file id. Each call runs synchronously and propagates IOException, so callers must stay off
 * the main thread.
 */
package com.blogspot.dordenix.utilslib.api.google.disk;

import android.support.annotation.NonNull;

import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppFolderGDisk implements GDiskApi {

    public final static String APP_DATA_FOLDER_ACCESSOR = "appDataFolder";
    /**
     * Content is uploaded as opaque bytes regardless of the local file type.
     */
    public final static String FILE_CONTENT_TYPE = "application/octet-stream";

    private final Drive driveService;

    public AppFolderGDisk(@NonNull Drive driveService) {
        this.driveService = driveService;
    }

    @Override
    public @NonNull String upload(@NonNull File local) throws IOException {
        com.google.api.services.drive.model.File remoteContent = new com.google.api.services.drive.model.File();
        remoteContent.setName(local.getName());
        // Making appDataFolder the parent places the file in the app data space. Since create
        // always adds a file, uploading the same name twice leaves two entries with distinct ids.
        remoteContent.setParents(Collections.singletonList(APP_DATA_FOLDER_ACCESSOR));
        FileContent localContent = new FileContent(FILE_CONTENT_TYPE, local);
        // Only the id field is requested, so the returned File carries nothing else.
        com.google.api.services.drive.model.File uploaded = driveService.files().create(remoteContent, localContent).setFields("id").execute();
        return uploaded.getId();
    }

    @Override
    public void download(@NonNull String fileId, @NonNull File local) throws IOException {
        FileOutputStream fos = new FileOutputStream(local);
        driveService.files().get(fileId).executeMediaAndDownloadTo(fos);
        fos.close();
    }

    @Override
    public @NonNull List<com.google.api.services.drive.model.File> getAllFiles() throws IOException {
        // Only id and name are requested, so the returned File objects are partial.
        FileList allAppFiles = driveService.files().list()
                .setFields("files(id, name)").setSpaces(APP_DATA_FOLDER_ACCESSOR).execute();
        final List<com.google.api.services.drive.model.File> allFiles;
        // A null response and a null files list both become a new empty list, so callers never
        // receive null.
        if (allAppFiles == null) {
            allFiles = new ArrayList<>();
        } else {
            allFiles = allAppFiles.getFiles();
            if (allFiles == null) {
                return new ArrayList<>();
            }
        }
        return allFiles;
    }

    @Override
    public void removeAll() throws IOException {
        // Deletes one file per request; an IOException stops the loop and leaves the later files
        // in place.
        final List<com.google.api.services.drive.model.File> allFiles = getAllFiles();
        for (com.google.api.services.drive.model.File aFile : allFiles) {
            driveService.files().delete(aFile.getId()).execute();
        }
    }

    @Override
    public void removeAll(@NonNull List<com.google.api.services.drive.model.File> googleFiles) throws IOException {
        for (com.google.api.services.drive.model.File gFile : googleFiles) {
            driveService.files().delete(gFile.getId()).execute();
        }
    }
}
