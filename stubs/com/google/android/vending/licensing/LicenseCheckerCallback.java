// Stand-in for the Play licensing library's LicenseCheckerCallback, written from the project's
// callers (okmoney/ui/main/MainActivity); only the members they use.
package com.google.android.vending.licensing;

/**
 * Receives the answer of {@link LicenseChecker#checkAccess}.
 */
public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
