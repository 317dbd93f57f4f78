/*
 * Stores a stream of data bytes followed by one optional meta block, with a 12-byte header at
 * offset 0 that holds the meta offset (a long) and the meta size (an int). A writer opens the
 * file, which truncates it to the header, appends data through writeData, adds at most one
 * writeMetaInfo, and then close fills in the header; with no meta block the header keeps -1 and 0.
 * A reader loads the header at open, then readData stops at the meta offset, or at end of file
 * when there is no meta, and readMetaInfo reads the block without moving the data position. Every
 * public operation runs under one ReentrantLock, and the opened and writable flags decide which
 * calls are allowed.
 */
package com.blogspot.dordenix.utilslib.dao.file.impl;

import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;

import com.blogspot.dordenix.utilslib.dao.file.api.MetaFileWriter;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.locks.ReentrantLock;

/**
 * File with meta info at end of file.
 * Meta info is byte array; its offset and size are stored in the file header.
 */

public class MetaFile implements MetaFileWriter {

    /**
     * Data begins at byte 12, and any meta offset below this value is treated as "no meta block".
     */
    static final long DATA_START_OFFSET = 8 + 4; // 4 byte Int and 8 byte Long

    final Context appCtx;
    /**
     * Serializes open, close and every read and write; the volatile fields below are only changed
     * while it is held.
     */
    final ReentrantLock fileAccessLock = new ReentrantLock();
    volatile String fileName = null;
    volatile File file = null;
    volatile boolean opened = false;
    volatile boolean writable = false;
    volatile RandomAccessFile randomAccessFile = null;
    /**
     * -1 means no meta block; in read mode it holds whatever the header stored.
     */
    volatile long metaStartOffset = -1;
    volatile int metaSize = 0;
    /**
     * Once true, verifyReadyForWrite rejects further writeData and writeMetaInfo calls until the
     * file is closed.
     */
    volatile boolean metaWrote = false;

    public MetaFile(@NonNull final Context ctx) {
        appCtx = ctx.getApplicationContext();
    }

    @Override
    public void openForRead(@NonNull final String fileNameAbsolutePath) throws IOException {
        open(fileNameAbsolutePath, false);
    }

    @Override
    public void openForWrite(@NonNull final String fileNameAbsolutePath) throws IOException {
        open(fileNameAbsolutePath, true);
    }

    @Nullable
    @Override
    public byte[] readData(@IntRange(from = 1) int bytesCount) throws IOException {
        fileAccessLock.lock();
        try {
            verifyReadyForRead();

            long currentReadIdx = randomAccessFile.getFilePointer();
            // Clamps the request so data reads never run into the meta block: with meta at 100 and
            // the pointer at 90, a request for 20 shrinks to 10. With no meta block the limit is
            // the file length instead.
            if (metaStartOffset >= DATA_START_OFFSET && (bytesCount + currentReadIdx) > metaStartOffset) {
                bytesCount = Long.valueOf(metaStartOffset - currentReadIdx).intValue();
            } else if (metaStartOffset < DATA_START_OFFSET && (bytesCount + currentReadIdx) > randomAccessFile.length()) {
                bytesCount = Long.valueOf(randomAccessFile.length() - currentReadIdx).intValue();
            }

            // Zero or less means the pointer already sits at the meta start or at the end of file,
            // so null signals that no data is left.
            if (bytesCount < 1) {
                return null;
            }

            byte[] rv = new byte[bytesCount];
            int bytesRead = randomAccessFile.read(rv, 0, bytesCount);
            // RandomAccessFile.read may return fewer bytes, or -1 at end of file, and that is
            // reported as an EOFException rather than as a partial array.
            if (bytesRead != bytesCount) {
                throw new EOFException("End of File. Bytes read: " + bytesRead + ", while wanted: " + bytesCount);
            }

            return rv;
        } finally {
            fileAccessLock.unlock();
        }
    }

    @Override
    public void writeData(@NonNull @Size(min = 1L) byte[] bytes) throws IOException {
        fileAccessLock.lock();
        try {
            verifyReadyForWrite();
            randomAccessFile.write(bytes, 0, bytes.length);
        } finally {
            fileAccessLock.unlock();
        }
    }

    @Nullable
    @Override
    public byte[] readMetaInfo() throws IOException {
        fileAccessLock.lock();
        try {
            verifyReadyForRead();
            // Returns null when the header recorded no meta block.
            if (metaStartOffset < DATA_START_OFFSET || metaSize < 1) return null;
            // Saved and restored so that interleaved readData calls continue from where they
            // stopped.
            long currentReadSeek = randomAccessFile.getFilePointer();
            randomAccessFile.seek(metaStartOffset);
            byte[] rv = new byte[metaSize];
            int bytesRead = randomAccessFile.read(rv, 0, metaSize);
            if (bytesRead != metaSize) {
                throw new EOFException("End of File. Bytes read: " + bytesRead + ", while wanted: " + metaSize);
            }
            randomAccessFile.seek(currentReadSeek);
            return rv;
        } finally {
            fileAccessLock.unlock();
        }
    }

    @Override
    public void writeMetaInfo(@NonNull @Size(min = 1L) byte[] metaInfo) throws IOException {
        fileAccessLock.lock();
        try {
            verifyReadyForWrite();
            // The meta block starts wherever data writing ended, right after the last data byte.
            metaStartOffset = randomAccessFile.getFilePointer();
            metaSize = metaInfo.length;
            randomAccessFile.write(metaInfo, 0, metaSize);
            metaWrote = true;
        } finally {
            fileAccessLock.unlock();
        }
    }

    @Override
    public void close() throws IOException {
        fileAccessLock.lock();
        try {
            // Closing a file that is not open does nothing, so close may be called repeatedly.
            if (!opened) return;
            if (writable) {
                // The header can only be filled at the end, once the meta offset and size are
                // known.
                randomAccessFile.seek(0);

                randomAccessFile.writeLong(metaStartOffset);
                randomAccessFile.writeInt(metaSize);
            }
            randomAccessFile.close();
            randomAccessFile = null;
            fileName = null;
            file = null;
            writable = false;
            metaStartOffset = -1;
            metaWrote = false;
            metaSize = 0;

            opened = false;
        } finally {
            fileAccessLock.unlock();
        }
    }

    void open(@NonNull final String fileNameAbsolutePath, boolean isWritable) throws IOException {
        fileAccessLock.lock();
        try {
            // One MetaFile handles one file at a time; close must be called before it can be
            // opened again.
            if (opened) {
                throw new IllegalStateException("Already opened for " + ((writable) ? "Read/Write" : "Read"));
            }
            fileName = fileNameAbsolutePath;
            file = new File(fileName);
            boolean fileExists = file.exists();
            if (!isWritable && !fileExists) {
                throw new IOException("File not exists: " + fileNameAbsolutePath);
            }
            if (fileExists && file.isDirectory()) {
                throw new IOException("File is directory: " + fileNameAbsolutePath);
            }
            // Mode "rw" creates a missing file; a FileNotFoundException from here is rethrown
            // below as an IOException.
            randomAccessFile = new RandomAccessFile(file, (isWritable) ? "rw" : "r");
            writable = isWritable;

            if (writable) {
                // Drops any existing content and reserves the header space, so a rewrite always
                // starts with an empty data section.
                randomAccessFile.setLength(DATA_START_OFFSET);
                metaStartOffset = -1;
                metaSize = 0;
                randomAccessFile.seek(DATA_START_OFFSET);
            } else {
                // Leaves the pointer at byte 12, the start of data; a file shorter than 12 bytes
                // makes open fail with an EOFException.
                metaStartOffset = randomAccessFile.readLong();
                metaSize = randomAccessFile.readInt();
            }

            metaWrote = false;
            opened = true;
        } catch (FileNotFoundException e) {
            throw new IOException("File not found: " + fileNameAbsolutePath, e);
        } finally {
            fileAccessLock.unlock();
        }
    }

    /**
     * Reading is allowed only on a file opened in read mode.
     */
    void verifyReadyForRead() {
        if (!opened) {
            throw new IllegalStateException("File closed. Call open() before read.");
        }
        if (writable) {
            throw new IllegalStateException("Opened for Write. You can't read/write metafile simultaneously. Open for read to call this method.");
        }
    }

    /**
     * Writing is allowed only in write mode and only before the meta block has been written.
     */
    void verifyReadyForWrite() {
        if (!opened) {
            throw new IllegalStateException("File closed. Call open() before write.");
        }
        if (!writable) {
            throw new IllegalStateException("Opened for Read. You can't write this file in read mode. ReOpen for write to call this method.");
        }
        if (metaWrote) {
            throw new IllegalStateException("Meta info has written, you cant call this method when meta has written!");
        }
    }
}
