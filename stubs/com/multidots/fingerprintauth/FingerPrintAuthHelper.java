// Stand-in for the fingerprint helper library's FingerPrintAuthHelper, written from the project's
// callers (okmoney/ui/security/PatternLockActivity); only the members they use. It acts as a
// device without fingerprint hardware.
package com.multidots.fingerprintauth;

import android.content.Context;

public class FingerPrintAuthHelper {

    private final FingerPrintAuthCallback callback;

    private FingerPrintAuthHelper(FingerPrintAuthCallback callback) {
        this.callback = callback;
    }

    public static FingerPrintAuthHelper getHelper(Context context, FingerPrintAuthCallback callback) {
        return new FingerPrintAuthHelper(callback);
    }

    /**
     * Reports at once that no fingerprint hardware is found.
     */
    public void startAuth() {
        // Always, unlike the library, which checks real hardware.
        callback.onNoFingerPrintHardwareFound();
    }

    public void stopAuth() {
    }
}
