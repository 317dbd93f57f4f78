/*
 * Covers two routes into the expenses screen: the mic button, which asks for Russian speech
 * recognition and turns the answer into a filled bottom panel, and the launcher shortcut intents
 * for voice, income and photo. Robolectric stands in for the outside apps: the test answers the
 * recognizer itself and registers a camera activity in the shadow package manager. After the three
 * shortcut starts, the shortcut manager's record of reported uses must hold them in that order.
 */
package com.blogspot.dordenix.okmoney.ui.expenses;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.support.design.widget.BottomSheetBehavior;

import com.blogspot.dordenix.okmoney.AppRun;
import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.factory.TransactionServiceFactory;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.add.NewTransaction;
import com.blogspot.dordenix.okmoney.ui.main.MainActivity;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoiceAndShortcutsTest {

    /**
     * Current state of the bottom sheet's behaviour, compared against
     * BottomSheetBehavior.STATE_EXPANDED.
     */
    static int panelState(MainActivity act) {
        return BottomSheetBehavior.from(act.findViewById(R.id.bottom_sheet)).getState();
    }

    static ExpensesFragment screen(MainActivity act) {
        return (ExpensesFragment) AppRun.content(act);
    }

    /** FileProvider keeps the roots it resolved in a static cache: this test's folders leave with it. */
    @After
    public void forgetFileRoots() {
        AppRun.forgetFileRoots();
    }

    @Test
    public void theMicTurnsARussianPhraseIntoANewTransaction() throws Exception {
        long cafe = Screen.category("Кафе", null);
        // A month-old -100 expense in "Кафе" with notes "кафе" gives the voice lookup a row whose
        // notes match the phrase.
        Screen.addTrn(1, cafe, -100, 1, "кафе");
        MainActivity act = AppRun.start();
        // no voice plug-in: Android's own recognizer is asked (the first press shows a hint)
        act.findViewById(R.id.fab_mic).performClick();
        Thread.sleep(550); // the button drops a click within 500 ms (wall clock) of the last one
        act.findViewById(R.id.fab_mic).performClick();
        Intent asked = shadowOf(act).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        assertEquals("ru-RU", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        Intent answer = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("кафе 250 рублей")));
        // The recognizer's answer carries one result; running tasks and idling 500 ms lets the
        // phrase be parsed and the panel filled.
        shadowOf(act).receiveResult(asked, Activity.RESULT_OK, answer);
        AppRun.runTasks();
        AppRun.idle(500);

        NewTransaction form = screen(act).bottomPanel.newTranFragment.getData();
        assertEquals("Кафе", form.getCategory().getName());
        assertEquals(250, form.getAmount(), 0.001);
        // The comment is the phrase without amount and currency, capitalised; trim drops spacing
        // around it.
        assertEquals("Кафе", form.getComment().trim());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, panelState(act));
        // The outcome button saves the amount as -250; the query's range -260 to -240 and the cafe
        // category match that row alone, not the seeded -100.
        act.findViewById(R.id.btnAddOutcome).performClick();
        AppRun.idle(100);
        DtoCursorWrapper<Transaction> saved = TransactionServiceFactory.build(act)
                .getTransactions(null, null, -260d, -240d, null, null, cafe, null, null);
        assertEquals(1, saved.getCursor().getCount());
        saved.close();
        assertFalse(act.isFinishing());
    }

    @Test
    public void eachLauncherShortcutActsOnTheExpensesScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);

        // Each start carries the shortcut's intent action; the voice one lands on the expenses
        // screen and at once asks the recognizer.
        MainActivity act = AppRun.start(new Intent("com.blogspot.dordenix.okmoney.transaction.voice"));
        AppRun.idle(400);
        assertEquals(ExpensesFragment.class, AppRun.content(act).getClass());
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(act).getNextStartedActivity().getAction());

        act = AppRun.start(new Intent("com.blogspot.dordenix.okmoney.transaction.income"));
        AppRun.idle(500);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, panelState(act));

        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // The camera feature plus an activity with an ACTION_IMAGE_CAPTURE filter in the default
        // category let the photo shortcut's capture intent resolve.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        act = AppRun.start(new Intent("com.blogspot.dordenix.okmoney.photo.add"));
        AppRun.idle(400);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(act).getNextStartedActivity().getAction());

        // Shortcut ids in the order the three starts reported them.
        assertEquals(Arrays.asList("addByVoice", "addIncome", "takePhoto"),
                shadowOf(shortcuts).getReportedShortcutsUsed());
    }
}
