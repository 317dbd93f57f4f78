/*
 * Shows a pattern grid that either teaches a new unlock pattern or checks a drawn one against a
 * stored pattern, depending on the intention extra. onCreate applies the theme, defaults the
 * result to canceled, then reads the intention, sets up fingerprint checking and builds the views,
 * in that order because the last two branch on the intention. Learn mode steps LearnWizard through
 * draw, repeat and preview and returns the pattern on save. Ask mode runs AskWizard and listens
 * for a fingerprint from onResume to onPause. A matching pattern or recognized finger finishes
 * with RESULT_OK, and any other exit returns RESULT_CANCELED.
 */
package com.blogspot.dordenix.okmoney.ui.security;

import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.factory.SettingsServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.SettingsService;
import com.eftimoff.patternview.PatternView;
import com.multidots.fingerprintauth.FingerPrintAuthCallback;
import com.multidots.fingerprintauth.FingerPrintAuthHelper;

public class PatternLockActivity extends AppCompatActivity {

    /**
     * Activity invocation arguments.
     */
    public static final String INTENTION_KEY = PatternIntention.class.getName();

    /**
     * Activity invocation arguments.
     */
    public static final String PATTERN_KEY = PatternIntention.class.getName() + "_PATTERN";

    /**
     * Used by this activity, but could be reused by others.
     */
    static final long[] VIBRATE_SUCCESS_PATTERN = {0, 25};
    /**
     * Android vibrator timing in milliseconds, alternating off and on from the start: no delay,
     * buzz 50, pause 100, buzz 50.
     */
    static final long[] VIBRATE_ERROR_PATTERN = {0, 50, 100, 50};

    /**
     * Wizard strategy.
     */
    interface Wizard {
        /**
         * Each implementation shows its first step and wires the pattern listener; initViews calls
         * it once, and the learn reset buttons call it again to start over.
         */
        void start();
    }

    /**
     * Injections.
     */
    SettingsService settingsService = null;

    /**
     * Views.
     */
    PatternView patternView = null;
    TextView patternText = null;
    Button resetBtn = null;
    Button saveBtn = null;
    TextView fingerprintHint = null;

    /**
     * Intimate stuff.
     */
    PatternIntention intention = null;
    /**
     * In ask mode this holds the stored pattern taken from the extra; in learn mode it holds the
     * first drawn pattern, which the repeat must match and which save returns.
     */
    String correctPattern = null;
    Wizard wizard = null;
    /**
     * Created only in ask mode, so every use sits behind an ASK_PATTERN check or inside its own
     * callbacks.
     */
    FingerPrintAuthHelper fingerPrintAuthHelper = null;
    /**
     * Stays null in learn mode, which is why vibrate tests it before use.
     */
    Vibrator vibrator = null;
    /**
     * Unrecognized fingers since the last onResume; onFingerprintAuthFailed compares it with 2.
     */
    int fingerAuthFailCount = 0;

    /**
     * Happens at activity start.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState drops any saved state, so a recreated screen
        // starts its wizard again from the first step.
        super.onCreate(null);  //Explicitly instruct system do not recreate this activity

        //System services
        initServices();

        //Theme setup for the pattern view
        setTheme(settingsService.getCurrentTheme());
        // setTheme comes first because a theme only affects views inflated after it is set.
        setContentView(R.layout.activity_pattern_unlock);

        //If the user cancels pattern learning, cancel whole setting process
        setResult(Activity.RESULT_CANCELED);

        //UI stuff
        initIntention();
        // initIntention must run before both of these, since each branches on intention; it throws
        // if the extras are missing or bad, so the screen fails at start rather than showing a
        // half-set-up grid.
        initFingerprintAuth();
        initViews();
    }

    /**
     * super is not called, so nothing is saved here, matching the null passed to super.onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //No actions
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listening is restarted on every resume, which also resets the failure count.
        startFingerprintAuth();
    }

    void startFingerprintAuth() {
        if (intention == PatternIntention.ASK_PATTERN) {
            fingerprintHint.setVisibility(View.VISIBLE);
            fingerAuthFailCount = 0;
            fingerPrintAuthHelper.startAuth();
        }
    }

    @Override
    protected void onPause() {
        // Listening stops before the superclass pause so the sensor is not held while the screen
        // is hidden.
        stopFingerprintAuth();
        super.onPause();
    }

    void stopFingerprintAuth() {
        if (intention == PatternIntention.ASK_PATTERN) {
            fingerPrintAuthHelper.stopAuth();
        }
    }

    @Override
    protected void onDestroy() {
        //Cleanups
        settingsService = null;
        // The delayed runnables posted on patternView test it for null to detect that teardown has
        // already run.
        patternView = null;
        resetBtn = null;
        saveBtn = null;
        patternText = null;
        correctPattern = null;
        wizard = null;
        intention = null;

        // End parent
        super.onDestroy();
    }

    private void initIntention () {
        Intent intent = getIntent();
        String strIntention = intent.getStringExtra(INTENTION_KEY);
        if (strIntention == null) {
            throw new IllegalStateException("Intention extra should be added to Intent!");
        }

        //Analyse intention
        intention = PatternIntention.fromString(strIntention);
        if (intention == PatternIntention.ASK_PATTERN) {
            correctPattern = intent.getStringExtra(PATTERN_KEY);
            // A missing pattern or one shorter than 15 characters is rejected, so callers must
            // pass the full stored string.
            if (correctPattern == null || correctPattern.length() < 15 /* some margin */) {
                throw new IllegalStateException("Pattern extra missing or incorrect: " + correctPattern);
            }
        }
    }

    private void initViews() {
        //Views
        fingerprintHint = (TextView) findViewById(R.id.fingerprintHint);
        patternText = (TextView) findViewById(R.id.patternText);
        patternView = (PatternView) findViewById(R.id.patternView);
        resetBtn = (Button) findViewById(R.id.resetBtn);
        saveBtn = (Button) findViewById(R.id.saveBtn);

        // intention is non-null here, since initIntention either set it or threw, so one of the
        // two branches always assigns wizard.
        if (intention == PatternIntention.LEARN_PATTERN) {
            wizard = new LearnWizard();
        }
        else if (intention == PatternIntention.ASK_PATTERN) {
            wizard = new AskWizard();
        }

        //UI stuff
        wizard.start();
    }

    private void initServices() {
        if (settingsService == null) {
            // Only built when absent; the read-only service is used here for the current theme.
            settingsService = SettingsServiceFactory.buildReadOnly(PatternLockActivity.this);
        }
    }

    void initFingerprintAuth() {
        if (intention == PatternIntention.ASK_PATTERN) {
            // The vibrator is requested only in ask mode, the only mode that gives fingerprint
            // feedback.
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

            // Missing hardware, no enrolled fingers and an Android version too old for the API all
            // go to the fatal path, which hides the hint and leaves the pattern as the only way
            // in.
            fingerPrintAuthHelper = FingerPrintAuthHelper.getHelper(this, new FingerPrintAuthCallback() {

                @Override
                public void onNoFingerPrintHardwareFound() {
                    onFatalFingerprintError();
                }

                @Override
                public void onNoFingerPrintRegistered() {
                    onFatalFingerprintError();
                }

                @Override
                public void onBelowMarshmallow() {
                    onFatalFingerprintError();
                }

                @Override
                public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {
                    onFingerprintAuthSuccess();
                }

                @Override
                public void onAuthFailed(int errorCode, String errorMessage) {
                    // Codes other than the three handled fall through the switch and change
                    // nothing.
                    switch (errorCode) {
                        case 456: { //finger not recognized
                            onFingerprintAuthFailed();
                            break;
                        }
                        case 566: { //non-recoverable error
                            onFatalFingerprintError();
                            break;
                        }
                        case 843: { //recoverable error, show the hint
                            // The library's message is shown as is, and listening carries on.
                            Toast.makeText(PatternLockActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                            break;
                        }
                    }
                }

            });
        }
    }

    void vibrate(long[] pattern) {
        if (vibrator != null) {
            // A repeat index of -1 plays the pattern once.
            vibrator.vibrate(pattern, -1);
        }
    }

    void onFingerprintAuthSuccess() {
        vibrate(VIBRATE_SUCCESS_PATTERN);

        //Set result value!
        setResult(Activity.RESULT_OK);
        finish();
    }

    void onFingerprintAuthFailed() {
        // The count is tested before it grows: failures one to three raise it to 3 with an error
        // buzz, and the fourth sees 3 > 2 and stops fingerprint checking.
        if (fingerAuthFailCount > 2) {
            onFatalFingerprintError();
        }
        else {
            fingerAuthFailCount++;
            vibrate(VIBRATE_ERROR_PATTERN);

            //Restore correct pattern guard state
            patternText.setText(R.string.sec_ask_header_1_2);
            // The header shows the finger-failure text for 3 seconds and then returns to the
            // normal prompt, unless teardown has already cleared patternView.
            patternView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (patternView != null) {
                        patternText.setText(R.string.sec_ask_header_1);
                    }
                }
            }, 3000);
        }
    }

    void onFatalFingerprintError() {
        //Stop listening
        fingerPrintAuthHelper.stopAuth();

        //Inform user
        if (!isFinishing()) {
            // Skipped while finishing, since the screen is already closing.
            fingerprintHint.setVisibility(View.GONE);
        }
    }

    /**
     * Pattern asking.
     */
    class AskWizard implements Wizard {

        @Override
        public void start() {
            verifyPatternStep();
        }

        /**
         * Clears any drawn pattern, re-enables input and hides both buttons, because ask mode has
         * no reset or save.
         */
        void verifyPatternStep() {
            patternView.enableInput();
            patternView.clearPattern();
            patternView.setDisplayMode(PatternView.DisplayMode.Correct);
            patternText.setText(R.string.sec_ask_header_1);
            resetBtn.setVisibility(View.GONE);
            saveBtn.setVisibility(View.GONE);

            patternView.setOnPatternDetectedListener(new PatternView.OnPatternDetectedListener() {
                @Override
                public void onPatternDetected() {
                    // The drawn pattern's string form must equal correctPattern exactly; a
                    // mismatch locks input for 3 seconds, then clears and re-enables the grid for
                    // another try.
                    if (correctPattern.equals(patternView.getPatternString())) {
                        //If the user enters correct pattern, return it back
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                    else {
                        //Inform the user that pattern is bad
                        patternView.disableInput();
                        patternText.setText(R.string.sec_ask_header_1_1);
                        patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                        patternView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (patternView != null) { //Handler can run after finish
                                    patternView.setDisplayMode(PatternView.DisplayMode.Correct);
                                    patternText.setText(R.string.sec_ask_header_1);
                                    patternView.clearPattern();
                                    patternView.enableInput();
                                }
                            }
                        }, 3000);
                    }
                }
            });
        }

    }

    /**
     * Pattern learning.
     */
    class LearnWizard implements Wizard {

        @Override
        public void start() {
            newPatternStep();
        }

        /**
         * The start and cleared listeners are removed because repeatPatternStep may have set them,
         * and they would otherwise keep resetting the header during step one. INVISIBLE keeps the
         * buttons' layout space.
         */
        void newPatternStep() {
            patternView.enableInput();
            patternView.clearPattern();
            patternView.setDisplayMode(PatternView.DisplayMode.Correct);
            patternText.setText(R.string.sec_learn_header_1);
            saveBtn.setVisibility(View.INVISIBLE);
            resetBtn.setVisibility(View.INVISIBLE);
            patternView.setOnPatternStartListener(null);
            patternView.setOnPatternClearedListener(null);

            patternView.setOnPatternDetectedListener(new PatternView.OnPatternDetectedListener() {
                @Override
                public void onPatternDetected() {
                    // Fewer than four dots, for example three, shows the error and disables input,
                    // so the only way on is the reset button that restarts this step.
                    if (patternView.getPattern().size() < 4) {
                        //Inform the user that pattern is bad
                        patternView.disableInput();
                        patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                        patternText.setText(R.string.sec_learn_header_1_1);
                        resetBtn.setVisibility(View.VISIBLE);
                        resetBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                start(); //after this click we are booting from step 1
                            }
                        });
                    }
                    else {
                        // The accepted first pattern is kept in correctPattern for the repeat
                        // comparison and for the save result.
                        correctPattern = patternView.patternToString();
                        repeatPatternStep();
                    }
                }
            });
        }

        /**
         * Input stays enabled on a mismatch; the added start and cleared listeners turn the grid
         * back to normal once the user begins again, while reset returns to step one.
         */
        void repeatPatternStep() {
            patternView.enableInput();
            patternView.clearPattern();
            patternView.setDisplayMode(PatternView.DisplayMode.Correct);
            patternText.setText(R.string.sec_learn_header_2);

            resetBtn.setVisibility(View.VISIBLE);
            resetBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    start(); //after this click we are booting from step 1
                }
            });

            patternView.setOnPatternDetectedListener(new PatternView.OnPatternDetectedListener() {
                @Override
                public void onPatternDetected() {
                    if (correctPattern.equals(patternView.getPatternString())) {
                        //Repeated pattern entered correctly
                        previewPatternStep();
                    }
                    else {
                        //If the user has entered bad pattern
                        patternText.setText(R.string.sec_learn_header_2_1);
                        patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                        patternView.setOnPatternStartListener(new PatternView.OnPatternStartListener() {
                            @Override
                            public void onPatternStart() {
                                patternView.setDisplayMode(PatternView.DisplayMode.Correct);
                                patternText.setText(R.string.sec_learn_header_2);
                            }
                        });
                        patternView.setOnPatternClearedListener(new PatternView.OnPatternClearedListener() {
                            @Override
                            public void onPatternCleared() {
                                patternView.setDisplayMode(PatternView.DisplayMode.Correct);
                                patternText.setText(R.string.sec_learn_header_2);
                            }
                        });
                    }
                }
            });
        }

        /**
         * Input is disabled and the grid replays the pattern, so the user can only start over or
         * save.
         */
        void previewPatternStep() {
            patternText.setText(R.string.sec_learn_header_3);
            patternView.disableInput();
            patternView.setDisplayMode(PatternView.DisplayMode.Animate);

            resetBtn.setVisibility(View.VISIBLE);
            resetBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    start(); //after this click we are booting from step 1
                }
            });

            saveBtn.setVisibility(View.VISIBLE);
            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent result = new Intent();
                    // The pattern goes back under PATTERN_KEY, the same key ask mode reads the
                    // stored pattern from.
                    result.putExtra(PATTERN_KEY, correctPattern);

                    //If this activity returns OK
                    setResult(Activity.RESULT_OK, result);
                    finish();
                }
            });
        }

    }
}
