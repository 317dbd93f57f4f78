// Stand-in for the fingerprint helper library's FingerPrintAuthCallback, written from the project's
// callers (okmoney/ui/security/PatternLockActivity); only the members they implement.
package com.multidots.fingerprintauth;

import android.hardware.fingerprint.FingerprintManager;

public interface FingerPrintAuthCallback {
    void onNoFingerPrintHardwareFound();

    void onNoFingerPrintRegistered();

    void onBelowMarshmallow();

    void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject);

    void onAuthFailed(int errorCode, String errorMessage);
}
