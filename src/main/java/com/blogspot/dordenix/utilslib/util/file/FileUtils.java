package com.blogspot.dordenix.utilslib.util.file;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helper class with file operations
 */
public class FileUtils {
    /**
     * Size of the reusable chunk buffer for stream copies.
     */
    private static final int BUFFER_SIZE_BYTES = 8192;

    private FileUtils() {
        //no instances
    }

    /**
     * Transfers data from source {@link InputStream} to destination {@link OutputStream}
     *
     * @return number of bytes transferred
     */
    public static long copy(@NonNull InputStream src, @NonNull OutputStream dest) throws IOException {
        long rv = 0;
        byte[] buf = new byte[BUFFER_SIZE_BYTES];
        int n;

        // Stops on a read of 0 as well as end of stream (-1), so a source that returns 0 without
        // reaching the end ends the copy early.
        while ((n = src.read(buf)) > 0) {
            dest.write(buf, 0, n);
            // The count is a long so copies past 2 GB do not overflow.
            rv += n;
        }

        return rv;
    }

    /**
     * Recursively deletes provided {@link File}
     */
    public static void deleteRecursive(@NonNull File file) {

        if (file.exists()) {
            if (file.isDirectory()) {
                // list() can return null for an unreadable directory.
                String[] children = file.list();
                if (children != null) {
                    for (String child : children) {
                        deleteRecursive(new File(file, child));
                    }
                }
            }
            // Children are deleted first because a directory is removed only when empty; the
            // delete result is ignored, so failures are silent.
            file.delete();
        }
    }

    /**
     * Transfers data from source {@link File} to destination {@link File}
     */
    public static void copy(@NonNull File src, @NonNull File dest) throws IOException {
        // Both streams are opened before the try, so if opening dest fails the source stream is
        // not closed here.
        FileInputStream fis = new FileInputStream(src);
        FileOutputStream fos = new FileOutputStream(dest);
        try {
            copy(fis, fos);
        } finally {
            // Close errors are swallowed so a failure closing dest still lets the source be closed
            // and does not mask an exception from the copy.
            try {
                fos.flush();
                fos.close();
            } catch (IOException e) {
                //ignore
            }
            try {
                fis.close();
            } catch (IOException e) {
                //ignore
            }
        }
    }
}
