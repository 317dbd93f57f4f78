/*
 * One long Robolectric test walks the app's pattern protection: setting a pattern from settings,
 * being asked for it when the app starts again after its session lapsed, and removing it. Each
 * step reads the next IntentForResult from MainActivity and builds a PatternLockActivity from it
 * with lockScreen. The step then draws cells with synthetic touch events and hands the lock's
 * result back through receiveResult. The stored pattern and the toasts show whether each step took
 * effect.
 */
package com.blogspot.dordenix.okmoney.ui.security;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.blogspot.dordenix.okmoney.AppRun;
import com.blogspot.dordenix.okmoney.LegacyToastShadow;
import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.factory.SettingsServiceFactory;
import com.blogspot.dordenix.okmoney.ui.main.MainActivity;
import com.eftimoff.patternview.PatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The session measures time with System.currentTimeMillis: instrumenting its package lets that
 * clock follow the main looper's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.blogspot.dordenix.okmoney.ui.security", shadows = LegacyToastShadow.class)
public class PatternLockTest {

    @Test
    public void learnsAsksAndRemovesThePattern() {
        ActivityController<MainActivity> run = AppRun.launch();
        MainActivity act = run.get();
        View settings = AppRun.pick(act, R.id.left_side_menu_9).getView();
        settings.findViewById(R.id.set_protection).performClick();
        ShadowActivity.IntentForResult learn = shadowOf(act).getNextStartedActivityForResult();
        PatternLockActivity lock = lockScreen(learn.intent);
        // A three-cell line leaves the learn header at its first step; after reset, the four-cell
        // patterns follow.
        draw(lock, 0, 1, 2);
        assertEquals(lock.getString(R.string.sec_learn_header_1_1), text(lock));
        lock.resetBtn.performClick();
        draw(lock, 0, 1, 2, 5);
        // The second draw differs from the first (it ends on 4, not 5), and the header still moves
        // on to the second learn step, before a matching draw is saved.
        draw(lock, 0, 1, 2, 4);
        assertEquals(lock.getString(R.string.sec_learn_header_2_1), text(lock));
        draw(lock, 0, 1, 2, 5);
        lock.saveBtn.performClick();
        assertTrue(lock.isFinishing());
        // The lock was built on its own controller, so its result code and intent are passed to
        // MainActivity by hand.
        shadowOf(act).receiveResult(learn.intent, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
        String pattern = SettingsServiceFactory.buildReadOnly(act).getAppProtectionPattern();
        // Worked encoding, with row = cell / 3 and column = cell % 3: cells 0, 1, 2, 5 become 0-0,
        // 0-1, 0-2, 1-2, each followed by &.
        assertEquals("0-0&0-1&0-2&1-2&", pattern);
        assertEquals(act.getString(R.string.sec_save_ok), ShadowToast.getTextOfLatestToast());

        // Away for longer than the session keeps (10 s): the next start asks for the pattern.
        run.pause().stop();
        // 11 000 ms of looper time, which the instrumented clock also sees, so the session has
        // lapsed by the next start.
        AppRun.idle(11000);
        act = AppRun.start();
        ShadowActivity.IntentForResult ask = shadowOf(act).getNextStartedActivityForResult();
        lock = lockScreen(ask.intent);
        assertEquals(View.GONE, lock.fingerprintHint.getVisibility());
        // A wrong pattern changes the header to the first ask message and leaves the lock open.
        draw(lock, 0, 1, 2, 4);
        assertEquals(lock.getString(R.string.sec_ask_header_1_1), text(lock));
        assertFalse(lock.isFinishing());
        // The retry comes after 3 s of looper time, and the correct pattern then sets RESULT_OK.
        AppRun.idle(3000);
        draw(lock, 0, 1, 2, 5);
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        shadowOf(act).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertFalse(act.isFinishing());

        // Removing the protection asks for the pattern first.
        settings = AppRun.pick(act, R.id.left_side_menu_9).getView();
        settings.findViewById(R.id.reset_protection).performClick();
        // A confirmation dialog comes first; only after the yes is the lock started to check the
        // pattern.
        AppRun.answerYes();
        ShadowActivity.IntentForResult check = shadowOf(act).getNextStartedActivityForResult();
        lock = lockScreen(check.intent);
        draw(lock, 0, 1, 2, 5);
        shadowOf(act).receiveResult(check.intent, shadowOf(lock).getResultCode(), null);
        assertNull(SettingsServiceFactory.buildReadOnly(act).getAppProtectionPattern());
        assertEquals(act.getString(R.string.sec_reset_ok), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Fails unless the intent targets PatternLockActivity, then runs the activity through setup
     * with that intent and idles so its startup work runs.
     */
    private static PatternLockActivity lockScreen(Intent intent) {
        assertNotNull(intent);
        assertEquals(PatternLockActivity.class.getName(), intent.getComponent().getClassName());
        PatternLockActivity lock = Robolectric.buildActivity(PatternLockActivity.class, intent).setup().get();
        AppRun.idle(0);
        return lock;
    }

    private static String text(PatternLockActivity lock) {
        return ((TextView) lock.findViewById(R.id.patternText)).getText().toString();
    }

    /** Draws over the given cells (0..8, by rows) of the pattern grid with one finger. */
    private static void draw(PatternLockActivity lock, int... cells) {
        // A cell's centre is at ((cell % 3) + 0.5, (cell / 3) + 0.5) times a third of the view
        // width; both axes use the width. Cell 5, for example, gives column 2, row 1, x = 2.5w/3,
        // y = 1.5w/3. The first event is DOWN, the last UP and the rest MOVE, all stamped with the
        // same time.
        PatternView view = lock.patternView;
        float cell = view.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == cells.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action,
                    (cells[i] % 3 + 0.5f) * cell, (cells[i] / 3 + 0.5f) * cell, 0));
        }
    }
}
