package com.blogspot.dordenix.utilslib.api.google.disk.exception;

/**
 * Checked exception signalling that there is no network connection, so callers can tell it apart
 * from other failures.
 */
public class OfflineException extends Exception {

    /**
     * The exception is checked, so every caller of a method declaring it must handle or rethrow
     * it.
     */
    public OfflineException(String detailMessage) {
        super(detailMessage);
    }
}
