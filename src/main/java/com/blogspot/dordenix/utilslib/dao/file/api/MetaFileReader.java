package com.blogspot.dordenix.utilslib.dao.file.api;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.annotation.WorkerThread;

import java.io.IOException;

/**
 * Provides ability to manage files that contain meta-information + data. Contains read methods.
 * <p>
 * This files typically contains some huge allocations (data) so it's better to perform
 * these operations in background thread.
 */
@WorkerThread
public interface MetaFileReader {

    /** Open file for reading. */
    @RequiresPermission(allOf = "android.permission.READ_EXTERNAL_STORAGE")
    void openForRead(@NonNull String filePath) throws IOException;

    @RequiresPermission(allOf = "android.permission.READ_EXTERNAL_STORAGE")
    void close() throws IOException;

    /**
     * May return null; when it does is left to the implementation.
     */
    @Nullable
    @RequiresPermission(allOf = "android.permission.READ_EXTERNAL_STORAGE")
    byte[] readMetaInfo() throws IOException;

    /**
     * Reads up to dataSizeToRead bytes, at least one; may return null.
     */
    @Nullable
    @RequiresPermission(allOf = "android.permission.READ_EXTERNAL_STORAGE")
    byte[] readData(@IntRange(from = 1) int dataSizeToRead) throws IOException;

}
