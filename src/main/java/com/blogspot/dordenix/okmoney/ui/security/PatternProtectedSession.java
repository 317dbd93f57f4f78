package com.blogspot.dordenix.okmoney.ui.security;

import android.app.Activity;
import android.content.Intent;

import com.blogspot.dordenix.okmoney.model.service.api.SettingsService;

import java.util.concurrent.TimeUnit;

/**
 * Pattern protection wired to {@link UIAuthSession} contract.
 */
public class PatternProtectedSession implements UIAuthSession {

    /**
     * Reset authentication automatically after amount of time.
     */
    private final long AUTH_RESET_DELAY_MS = TimeUnit.SECONDS.toMillis(10);

    /**
     * Substitute timer pace aka reset auth clock.
     */
    private long lastAuthenticatedMs = 0;

    /**
     * Reference to manage protection pattern.
     */
    private final SettingsService settingsService;

    /**
     * DI.
     * @param settingsService readonly settings service.
     */
    public PatternProtectedSession(SettingsService settingsService) {
        this.settingsService = settingsService;
    }

    @Override
    public void keepAlive() {
        // Each call extends the authenticated window by 10 seconds from now.
        lastAuthenticatedMs = System.currentTimeMillis();
    }

    @Override
    public void invalidate() {
        // Zero makes isValid false on the time check, unless no protection pattern is set.
        lastAuthenticatedMs = 0;
    }

    @Override
    public boolean isValid() {
        // Valid while the last keepAlive was no more than 10 s ago. For example, keepAlive at 1000
        // ms stays valid through 11000 ms. A null stored pattern counts as protection disabled, so
        // the check always passes.
        return (lastAuthenticatedMs + AUTH_RESET_DELAY_MS >= System.currentTimeMillis()) ||
                (settingsService.getAppProtectionPattern() == null); //assume that protection disabled
    }

    @Override
    public void authorize(Activity act, int requestCode) {
        Intent checkPatternIntent = new Intent(act, PatternLockActivity.class);
        checkPatternIntent.putExtra(PatternLockActivity.INTENTION_KEY, PatternIntention.ASK_PATTERN.getIntention());
        // If no pattern is stored this extra is null, and PatternLockActivity throws in ASK mode.
        // Callers should check isValid() first.
        checkPatternIntent.putExtra(PatternLockActivity.PATTERN_KEY, settingsService.getAppProtectionPattern());
        act.startActivityForResult(checkPatternIntent, requestCode);
    }

}
