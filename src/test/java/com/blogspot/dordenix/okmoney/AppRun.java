package com.blogspot.dordenix.okmoney;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import com.blogspot.dordenix.okmoney.ui.main.MainActivity;
import com.blogspot.dordenix.utilslib.background.ShortTasksService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android's launcher does and drives it as a user would, for the tests.
 * The main looper's clock moves only through idle(ms). The signature check closes MainActivity 5 s
 * after any side-menu pick (pick() moves the clock by 350 ms, the switch delay) and the licence check
 * acts after 10 s: a test does its work in the time before that. Robolectric runs no started service
 * and loaders work on real threads: runTasks(), settle() and await() see to that.
 */
public final class AppRun {

    private AppRun() {
    }

    public static MainActivity start() {
        // This is the intent a home-screen tap on the app icon sends.
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    public static MainActivity start(Intent intent) {
        return launch(intent).get();
    }

    /** Starts the app as start() does, for a test that also pauses or stops the screen. */
    public static ActivityController<MainActivity> launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private static ActivityController<MainActivity> launch(Intent intent) {
        // setup() takes the activity through create, start and resume. idle(0) then runs what
        // start-up posted without moving the clock, so no timed check fires yet.
        ActivityController<MainActivity> run = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle(0);
        return run;
    }

    /** Runs what is due on the main looper, after moving its clock by ms. */
    public static void idle(long ms) {
        // Only tasks due by the new time run; a task posted later than that waits for a further
        // idle call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Picks a side-menu item and returns the screen that it opens in content_main. */
    public static Fragment pick(MainActivity act, int menuItemId) {
        NavigationView nav = act.findViewById(R.id.nav_view_left);
        nav.getMenu().performIdentifierAction(menuItemId, 0);
        // 350 ms is the screen-switch delay. With less, content() still returns the previous
        // screen.
        idle(350);
        return content(act);
    }

    public static Fragment content(MainActivity act) {
        // This returns null before any screen is shown.
        return act.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    public static String title(MainActivity act) {
        return String.valueOf(((Toolbar) act.findViewById(R.id.toolbar)).getTitle());
    }

    /** The fragment shown under its class name, as the screens show their dialogs; null if none. */
    public static <T extends Fragment> T fragment(MainActivity act, Class<T> type) {
        // Casting null gives null. A fragment of another class under that tag throws
        // ClassCastException.
        return type.cast(act.getSupportFragmentManager().findFragmentByTag(type.getName()));
    }

    /** The view of the dialog fragment of that class, once the main looper has shown it; null if none. */
    public static View dialog(MainActivity act, Class<? extends Fragment> type) {
        idle(0);
        Fragment dlg = fragment(act, type);
        // This is also null while the fragment has no view yet.
        return dlg == null ? null : dlg.getView();
    }

    /** Answers yes on the alert dialog shown last. */
    public static void answerYes() {
        // If no alert dialog was shown, getLatestAlertDialog() gives null and this throws.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    /** Clicks root's views of these ids in turn, letting the main looper run after each. */
    public static void tap(View root, int... ids) {
        for (int id : ids) {
            // An id missing from root gives null and throws in tap(View).
            tap(root.findViewById(id));
        }
    }

    public static void tap(View v) {
        v.performClick();
        idle(0);
    }

    /** Touches v at (x, y) with one finger and lifts it at once. */
    public static void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down, well under the long-press timeout, so it counts
        // as a tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
    }

    public static void longPress(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moving the looper clock past the long-press timeout, with a 100 ms margin, fires the
        // long-press before the finger lifts.
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        // The up event takes the current uptime, so its event time falls after the timeout.
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
    }

    /** Picks the item of the popup menu shown last whose text (indent aside) starts with the given one. */
    public static void pickFromPopup(String text) {
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        // The window added last is the popup, so its root is the last name. This throws if no
        // window exists.
        String[] names = wm.getViewRootNames();
        ListView list = findList(wm.getRootView(names[names.length - 1]));
        for (int p = 0; p < list.getCount(); p++) {
            // The first matching item wins, so a prefix shared by two items picks the upper one.
            if (String.valueOf(list.getItemAtPosition(p)).trim().startsWith(text)) {
                list.performItemClick(null, p, list.getItemIdAtPosition(p));
                idle(100);
                return;
            }
        }
        fail("no popup item " + text);
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        // The search is depth-first and returns the first ListView in child order; it returns null
        // when there is none.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Runs the ShortTasksService intents started so far as the service's worker thread would
     * (Robolectric runs no started service by itself), delivering each one's results; returns how many.
     */
    public static int runTasks() {
        int n = 0;
        Intent i;
        // getNextStartedService removes each intent as it returns it, so every intent runs once.
        // Intents for other services are consumed and dropped.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // An intent without a component would throw here.
            if (ShortTasksService.class.getName().equals(i.getComponent().getClassName())) {
                // onHandleIntent is protected, hence the reflective call, made on a freshly
                // created service for each intent.
                ReflectionHelpers.callInstanceMethod(ShortTasksService.class,
                        Robolectric.buildService(ShortTasksService.class, i).create().get(), "onHandleIntent",
                        ReflectionHelpers.ClassParameter.from(Intent.class, i));
                // This delivers, on the main looper, the results the task posted before the next
                // intent runs.
                idle(0);
                n++;
            }
        }
        return n;
    }

    /** Runs the started tasks and waits for the loaders, until none of them is left at work. */
    public static void settle() throws Exception {
        // The loop repeats until a turn starts no task, since a task or a loader may start further
        // ones.
        await(() -> runTasks() == 0);
    }

    /**
     * Waits until cond holds with the loaders idle and their results delivered. Loaders run on
     * real threads (ModernAsyncTask's pool): while one is at work only real time passes; between
     * turns the main looper runs, and its clock moves while an animation runs, so turns are kept
     * few. A turn may restart a loader, so they are checked again after cond.
     */
    public static void await(Callable<Boolean> cond) throws Exception {
        // The pool is read by reflection from a private static field, so a change of that field's
        // name in the support library breaks this.
        ThreadPoolExecutor loaders = ReflectionHelpers.getStaticField(
                Class.forName("android.support.v4.content.ModernAsyncTask"), "THREAD_POOL_EXECUTOR");
        // Each turn sleeps at least 20 ms, so a failure comes after no less than about 20 s of
        // real time.
        for (int n = 0; n < 1000; n++) {
            if (loadersIdle(loaders)) {
                idle(0);
                if (cond.call()) {
                    Thread.sleep(20); // a loader started in this turn is at work by then
                    // Both checks are repeated, since cond or the last turn may have started a
                    // loader or posted a message.
                    if (loadersIdle(loaders) && shadowOf(Looper.getMainLooper()).isIdle()) {
                        return;
                    }
                }
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    private static boolean loadersIdle(ThreadPoolExecutor loaders) {
        // getActiveCount alone misses tasks queued but not yet started, so the queue is checked
        // too.
        return loaders.getActiveCount() == 0 && loaders.getQueue().isEmpty();
    }

    /** FileProvider keeps the folders it resolved in a static cache: an earlier test's would stay in it. */
    public static void forgetFileRoots() {
        // Call this before a test that shares files through FileProvider.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }
}
