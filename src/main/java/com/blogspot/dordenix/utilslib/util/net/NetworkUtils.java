/*
 * Reads a Uri's last path segment as a long ID. A non-numeric or missing segment makes
 * Long.valueOf fail, and that failure is rethrown as IllegalArgumentException.
 */
package com.blogspot.dordenix.utilslib.util.net;

import android.net.Uri;
import android.support.annotation.NonNull;

public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static long getLastPathSegmentAsId(@NonNull Uri uri) {
        final String id = uri.getLastPathSegment();
        try {
            return Long.valueOf(id);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("ID is not Long value", e);
        }
    }
}
