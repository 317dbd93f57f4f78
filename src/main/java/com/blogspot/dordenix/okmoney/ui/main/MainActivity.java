/*
 * Runs a license check when the main screen is created and closes the screen if the check ends in
 * a refusal. onCreate calls initLVL to build the checker and handler, checkLVL to start the
 * asynchronous check, and takeLVLAction to schedule a verdict ten seconds later. The callbacks
 * write the shared good flag, which that verdict reads. A grace rule in isSuccessLVL softens
 * failures, using the install date, last success time and failure counter kept through
 * settingsService.
 */
package com.blogspot.dordenix.okmoney.ui.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.factory.AboutServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.AboutService;
import com.blogspot.dordenix.utilslib.util.apps.AppUtils;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;

import java.util.Date;

public class MainActivity extends BaseMainActivity {
    private static final byte[] SALT = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    LicenseChecker licenseChecker = null;
    /**
     * Null until a callback answers, then true or false. It is volatile because the checker's
     * callbacks write it and the delayed runnable in takeLVLAction reads it.
     */
    volatile Boolean good = null;
    volatile Handler handler = null;
    /**
     * Counts checkAccess calls since initLVL reset it to 0, and caps the retries in dontAllow.
     */
    volatile int checkCount = 0;
    AboutService aboutService;

    /**
     * Grace rule: true if fewer than two whole days have passed since install, or if a success was
     * recorded and either it is under ten days old or fewer than 100 failures followed it.
     * Example: a last success 12 days ago with 3 failures gives diffDays 12, but 3 < 100, so true.
     * With no stored success, lastOkLocale is 0 and only the install window can pass.
     */
    boolean isSuccessLVL() {
        Date lastSuccessCheck = settingsService.getLastSuccessCheck();
        Date installDate = settingsService.getInstallDate();

        long lastOkLocale = lastSuccessCheck == null ? 0 : lastSuccessCheck.getTime();
        int lastOkRetry = settingsService.getFailedChecksCount();
        long diffDays = (System.currentTimeMillis() - lastOkLocale) / (1000 * 60 * 60 * 24);

        return (System.currentTimeMillis() -
                (installDate == null ? 0 : installDate.getTime())) /
                (1000 * 60 * 60 * 24) < 2 ||
                lastOkLocale != 0 && (diffDays < 10 || lastOkRetry < 100);
    }

    /**
     * Stamps now as the last success and clears the failure counter, which restarts the grace
     * window.
     */
    void setSuccessLVL() {
        settingsService.setLastSuccessCheck(new Date());
        settingsService.setFailedChecksCount(0);
    }

    void setFailLVL() {
        settingsService.setFailedChecksCount(settingsService.getFailedChecksCount() + 1);
    }

    @SuppressLint("HardwareIds")
    void initLVL() {
        // Created inside onCreate, so the runnables posted from callbacks run on that thread's
        // looper.
        handler = new Handler();

        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        ServerManagedPolicy serverManagedPolicy = new ServerManagedPolicy(this, new AESObfuscator(SALT, getPackageName(), deviceId));

        licenseChecker = new LicenseChecker(this, serverManagedPolicy, BASE64_PUBLIC_KEY);

        checkCount = 0;
    }

    /**
     * Starts one asynchronous check. On Policy.RETRY it calls itself again while checkCount is at
     * most 4, so at most five checks run. A final refusal or an application error raises the
     * failure counter. The grace rule may still set good to true; otherwise a toast is shown and
     * the market page opened.
     */
    void checkLVL() {
        checkCount++;
        licenseChecker.checkAccess(new LicenseCheckerCallback() {
            @Override
            public void allow(int reason) {
                MainActivity.this.good = true;
                MainActivity.this.setSuccessLVL();
            }

            @Override
            public void dontAllow(int reason) {
                MainActivity.this.good = false;
                if (MainActivity.this.isFinishing()) {
                    return;
                }
                if (reason == Policy.RETRY && MainActivity.this.checkCount <= 4) {
                    MainActivity.this.checkLVL();
                } else {
                    MainActivity.this.setFailLVL();
                    if(MainActivity.this.isSuccessLVL()) {
                        MainActivity.this.good = true;
                        return;
                    }
                    MainActivity.this.displayResult();
                    MainActivity.this.openMarket();
                }
            }

            @Override
            public void applicationError(int errorCode) {
                MainActivity.this.good = false;
                if (MainActivity.this.isFinishing()) {
                    return;
                }
                MainActivity.this.setFailLVL();
                if(MainActivity.this.isSuccessLVL()) {
                    MainActivity.this.good = true;
                    return;
                }
                MainActivity.this.displayResult();
                MainActivity.this.openMarket();
            }
        });
    }

    /**
     * Releases the checker, and is skipped when initLVL never ran.
     */
    void destroyLVL() {
        if (licenseChecker != null) {
            licenseChecker.onDestroy();
        }
    }

    /**
     * aboutService is only assigned at the end of onCreate, after checkLVL has started.
     */
    void openMarket() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppUtils.openMarketUrl(MainActivity.this, aboutService.getRateAppURL());
            }
        });
    }

    void displayResult() {
        handler.post(new Runnable() {
            public void run() {
                String result = getString(R.string.pirated);
                Toast.makeText(MainActivity.this, result, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Ten seconds later, finishes the activity only if good is false; null (no answer yet) or true
     * keeps it open.
     */
    void takeLVLAction() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(MainActivity.this.good != null &&
                        !MainActivity.this.good &&
                        !MainActivity.this.isFinishing()) {
                    finish();
                }
            }
        }, 10000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initLVL();
        checkLVL();
        takeLVLAction();

        aboutService = AboutServiceFactory.build(this);
    }

    @Override
    protected void onDestroy() {
        destroyLVL();
        super.onDestroy();
    }


}
