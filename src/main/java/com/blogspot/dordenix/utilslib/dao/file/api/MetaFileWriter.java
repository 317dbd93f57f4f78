/*
 * Adds writing to MetaFileReader: open a file for writing, then write its meta-information and
 * data blocks on a worker thread.
 */
package com.blogspot.dordenix.utilslib.dao.file.api;

import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;
import android.support.annotation.Size;
import android.support.annotation.WorkerThread;

import java.io.IOException;

/**
 * @see MetaFileReader
 */
@WorkerThread
public interface MetaFileWriter extends MetaFileReader {
    /** Open file for writing. */
    @RequiresPermission(allOf = "android.permission.WRITE_EXTERNAL_STORAGE")
    void openForWrite(@NonNull String filePath) throws IOException;

    /**
     * Takes a non-null array of at least one byte; the same rule holds for writeData.
     */
    @RequiresPermission(allOf = "android.permission.WRITE_EXTERNAL_STORAGE")
    void writeMetaInfo(@NonNull @Size(min = 1) byte[] metaInfo) throws IOException;

    @RequiresPermission(allOf = "android.permission.WRITE_EXTERNAL_STORAGE")
    void writeData(@NonNull @Size(min = 1) byte[] data) throws IOException;

    /**
     * Redeclared so that closing a writer carries the write permission instead of the read one.
     */
    @Override
    @RequiresPermission(allOf = "android.permission.WRITE_EXTERNAL_STORAGE")
    void close() throws IOException;
}
