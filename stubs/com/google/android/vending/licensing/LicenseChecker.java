// Stand-in for the Play licensing library's LicenseChecker, written from the project's callers
// (okmoney/ui/main/MainActivity); only the members they use. There is no licence server here, so
// it always refuses: every check is answered with dontAllow(Policy.NOT_LICENSED).
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Arguments ignored here; the library rejects a malformed key.
     */
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    /**
     * Answers on the main thread, after the call returns, as a server's answer would come.
     */
    public void checkAccess(final LicenseCheckerCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(Policy.NOT_LICENSED);
            }
        });
    }

    /**
     * Drops an answer not delivered yet.
     */
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
