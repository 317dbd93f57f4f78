/*
 * Drives the unlock-pattern protection from the settings screen through PatternLockActivity round
 * trips. Setting a pattern goes straight to learning a new one when none is stored. When a pattern
 * is stored, it is first checked with the UPDATE request code, and a successful check then starts
 * learning. Resetting asks for confirmation, then checks the stored pattern with the RESET code
 * and clears it on success. The fragment forwards every activity result here, and onActivityResult
 * routes it by request code, acting only on RESULT_OK.
 */
package com.blogspot.dordenix.okmoney.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.ui.security.PatternIntention;
import com.blogspot.dordenix.okmoney.ui.security.PatternLockActivity;
import com.blogspot.dordenix.utilslib.util.ui.UIUtils;
import com.blogspot.dordenix.utilslib.view.CustomToast;

public class SecuritySettings {

    SettingsFragment parent = null;
    CustomToast toast = null;

    /**
     * The three request codes must stay distinct, because onActivityResult tells the flows apart
     * only by them.
     */
    private static final int REQUEST_CODE_CHANGE_PATTERN = 9127;
    private static final int REQUEST_CODE_CHECK_RESET_PATTERN = 9128;
    private static final int REQUEST_CODE_CHECK_UPDATE_PATTERN = 9129;


    public SecuritySettings(SettingsFragment parent) {
        this.parent = parent;
        this.toast = new CustomToast(parent.getContext(), R.drawable.shape_colored_toast, R.attr.textColorInverse);
    }

    void init() {
        Button setupBtn = parent.rootView.findViewById(R.id.set_protection);
        setupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null stored pattern means protection is off, so there is nothing to verify
                // before learning.
                if (parent.settingsService.getAppProtectionPattern() == null) {
                    startPatternLearn();
                } else {
                    startPatternCheck(REQUEST_CODE_CHECK_UPDATE_PATTERN);
                }
            }
        });

        Button resetBtn = parent.rootView.findViewById(R.id.reset_protection);
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.showYesNoDialog(parent.getContext(), R.string.sec_reset_ttl, R.string.sec_reset_msg, null,
                        new UIUtils.YesNoListener() {
                            @Override
                            public void yes() {
                                // With no pattern stored there is nothing to clear, so success is
                                // reported without opening the check screen.
                                if (parent.settingsService.getAppProtectionPattern() == null) {
                                    toast.show(R.string.sec_reset_ok);
                                } else {
                                    startPatternCheck(REQUEST_CODE_CHECK_RESET_PATTERN);
                                }
                            }

                            @Override
                            public void no() {
                                //ignore
                            }
                        });
            }
        });
    }

    void saveNewPattern(String newPattern) {
        parent.settingsService.setAppProtectionPattern(newPattern);
        toast.show(R.string.sec_save_ok);
    }

    /**
     * Storing null turns protection off; the setup button's null check then goes straight to
     * learning again.
     */
    void dropPatternProtection() {
        parent.settingsService.setAppProtectionPattern(null);
        toast.show(R.string.sec_reset_ok);
    }

    /**
     * Calls keepAlive on the shared session before leaving for the pattern screen; the fragment
     * calls it again when the result arrives.
     */
    void startPatternLearn() {
        parent.authSession.keepAlive();
        Intent newPatternIntent = new Intent(parent.getContext(), PatternLockActivity.class);
        newPatternIntent.putExtra(PatternLockActivity.INTENTION_KEY,
                PatternIntention.LEARN_PATTERN.getIntention());
        parent.startActivityForResult(newPatternIntent, REQUEST_CODE_CHANGE_PATTERN);
    }

    /**
     * Sends the stored pattern together with the ASK intention. The caller's requestCode decides
     * whether a pass leads to a reset or an update.
     */
    void startPatternCheck(int requestCode) {
        parent.authSession.keepAlive();
        Intent checkPatternIntent = new Intent(parent.getContext(), PatternLockActivity.class);
        checkPatternIntent.putExtra(PatternLockActivity.INTENTION_KEY,
                PatternIntention.ASK_PATTERN.getIntention());
        checkPatternIntent.putExtra(PatternLockActivity.PATTERN_KEY,
                parent.settingsService.getAppProtectionPattern());
        parent.startActivityForResult(checkPatternIntent, requestCode);
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed check changes nothing. Request codes that do not belong to this
        // class fall through all the branches.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHANGE_PATTERN) {
                // On success, the learned pattern comes back in the result data under the same
                // PATTERN_KEY used for the check request.
                saveNewPattern(data.getStringExtra(PatternLockActivity.PATTERN_KEY));
            } else if (requestCode == REQUEST_CODE_CHECK_RESET_PATTERN) {
                dropPatternProtection();
            } else if (requestCode == REQUEST_CODE_CHECK_UPDATE_PATTERN) {
                startPatternLearn();
            }
        }
    }
}
