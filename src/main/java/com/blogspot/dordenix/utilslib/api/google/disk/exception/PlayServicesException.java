/*
 * A checked exception that adds no state; each constructor passes its arguments unchanged to the
 * matching Exception constructor.
 */
package com.blogspot.dordenix.utilslib.api.google.disk.exception;

import android.annotation.TargetApi;
import android.os.Build;

public class PlayServicesException extends Exception {
    /**
     * Fixed so that serialized instances stay readable while the class changes.
     */
    private static final long serialVersionUID = -4933016529168256661L;

    public PlayServicesException() {
        super();
    }

    public PlayServicesException(String detailMessage) {
        super(detailMessage);
    }

    public PlayServicesException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public PlayServicesException(Throwable throwable) {
        super(throwable);
    }

    /**
     * The annotation only silences lint; this still needs API level N or higher, where the
     * four-argument superclass constructor exists.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public PlayServicesException(String message,
                                 Throwable cause,
                                 boolean enableSuppression,
                                 boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
