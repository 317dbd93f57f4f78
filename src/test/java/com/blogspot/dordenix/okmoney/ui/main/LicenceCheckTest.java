/*
 * Robolectric tests of how MainActivity reacts when the licence check fails, with the stored
 * install date deciding the outcome. A fresh install keeps running. An install dated three days
 * back gets the pirated toast and an ACTION_VIEW intent for its market details page, and the
 * activity finishes later. Each test starts the activity through AppRun and advances the looper
 * with AppRun.idle before asserting.
 */
package com.blogspot.dordenix.okmoney.ui.main;

import android.content.Intent;

import com.blogspot.dordenix.okmoney.AppRun;
import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.factory.SettingsServiceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The licence stand-in refuses every check: the grace rule decides.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {

    @Test
    public void aFreshInstallRuns() {
        MainActivity act = AppRun.start();
        AppRun.idle(1000);
        // Besides the good flag, a passing run must show no pirated toast and start no activity,
        // so no market page opens.
        assertTrue(act.good);
        assertFalse(ShadowToast.showedToast(act.getString(R.string.pirated)));
        assertNull(shadowOf(act).getNextStartedActivity());
        assertFalse(act.isFinishing());
    }

    @Test
    public void anOldInstallWithoutSuccessIsRefusedAndClosed() {
        // The date is written before AppRun.start because the check runs as the activity starts.
        // Three days back lies past whatever grace a fresh install gets.
        SettingsServiceFactory.buildWritable(RuntimeEnvironment.getApplication())
                .setInstallDate(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3)));
        MainActivity act = AppRun.start();
        AppRun.idle(1000);
        assertFalse(act.good);
        assertTrue(ShadowToast.showedToast(act.getString(R.string.pirated)));
        Intent market = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + act.getPackageName(), market.getDataString());
        // A further 9.5 s of looper time passes before isFinishing is checked, so a close that
        // comes after the toast has time to run.
        AppRun.idle(9500);
        assertTrue(act.isFinishing());
    }
}
