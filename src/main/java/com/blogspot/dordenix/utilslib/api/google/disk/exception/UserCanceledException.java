/*
 * A checked exception with no state of its own; every constructor forwards its arguments directly
 * to Exception.
 */
package com.blogspot.dordenix.utilslib.api.google.disk.exception;

import android.annotation.TargetApi;
import android.os.Build;

public class UserCanceledException extends Exception {

    /**
     * Pinned serial ID keeps serialized instances compatible across class changes.
     */
    private static final long serialVersionUID = 4233498240196266615L;

    public UserCanceledException() {
        super();
    }

    public UserCanceledException(String detailMessage) {
        super(detailMessage);
    }

    public UserCanceledException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public UserCanceledException(Throwable throwable) {
        super(throwable);
    }

    /**
     * Usable only on API level N or higher: TargetApi suppresses the lint warning but adds no
     * runtime guard for the four-argument super constructor.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public UserCanceledException(String message,
                                 Throwable cause,
                                 boolean enableSuppression,
                                 boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
