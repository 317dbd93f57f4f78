package com.blogspot.dordenix.okmoney.ui.expenses;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.blogspot.dordenix.okmoney.AppRun;
import com.blogspot.dordenix.okmoney.model.dto.Account;
import com.blogspot.dordenix.okmoney.model.dto.Category;
import com.blogspot.dordenix.okmoney.model.dto.Project;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.factory.AccountServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.CategoryServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.ProjectServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.TransactionServiceFactory;
import com.blogspot.dordenix.utilslib.background.ShortTasksService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests of the expenses, forecast and shop screens share: running background work as
 * Android would, waiting for loaders, touching views and picking popup items.
 */
public final class Screen {

    private Screen() {
    }

    /** Runs the ShortTasksService intents started so far (IntentService work), then the main looper. */
    public static void runTasks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Method handle = ShortTasksService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (ShortTasksService.class.getName().equals(i.getComponent().getClassName())) {
                handle.invoke(Robolectric.buildService(ShortTasksService.class, i).create().get(), i);
                AppRun.idle(0);
            }
        }
    }

    /**
     * Waits until cond holds. Loaders run on real threads (ModernAsyncTask's pool): while one is at
     * work only real time passes; between turns the main looper runs, and its clock moves while
     * an animation runs, so turns are kept few.
     */
    public static void await(Callable<Boolean> cond) throws Exception {
        Field pool = Class.forName("android.support.v4.content.ModernAsyncTask").getDeclaredField("THREAD_POOL_EXECUTOR");
        pool.setAccessible(true);
        ThreadPoolExecutor loaders = (ThreadPoolExecutor) pool.get(null);
        for (int n = 0; n < 1000; n++) {
            if (loaders.getActiveCount() == 0 && loaders.getQueue().isEmpty()) {
                AppRun.idle(0);
                if (cond.call()) {
                    return;
                }
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Waits until the view's text is the expected one (loaders run on real threads). */
    public static void awaitText(View root, int id, String expected) throws Exception {
        final TextView v = root.findViewById(id);
        try {
            await(() -> expected.equals(String.valueOf(v.getText())));
        } catch (AssertionError e) {
            assertEquals(expected, String.valueOf(v.getText()));
        }
    }

    public static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppRun.idle(0);
    }

    public static void longPress(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        AppRun.idle(ViewConfiguration.getLongPressTimeout() + 100);
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        AppRun.idle(0);
    }

    /** Picks the item of the popup menu shown last whose text starts with the given one. */
    public static void popupPick(String text) {
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        String[] names = wm.getViewRootNames();
        ListView list = findList(wm.getRootView(names[names.length - 1]));
        for (int p = 0; p < list.getCount(); p++) {
            if (String.valueOf(list.getItemAtPosition(p)).startsWith(text)) {
                list.performItemClick(null, p, list.getItemIdAtPosition(p));
                AppRun.idle(0);
                return;
            }
        }
        fail("no popup item " + text);
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /** Adds a confirmed transaction dated monthsAgo months back (same day). */
    public static long addTrn(long acc, long cat, double amount, int monthsAgo, String notes) {
        return addTrn(acc, cat, 1, amount, monthsAgo, notes);
    }

    public static long addTrn(long acc, long cat, long prj, double amount, int monthsAgo, String notes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -monthsAgo);
        Transaction t = new Transaction();
        t.setAccountId(acc);
        t.setCategoryId(cat);
        t.setProjectId(prj);
        t.setAmount(amount);
        t.setTime(c.getTimeInMillis());
        t.setNotes(notes);
        t.setConfirmed(true);
        return TransactionServiceFactory.build(RuntimeEnvironment.getApplication()).addTransaction(t);
    }

    public static long category(String name, Long parent) {
        Category c = new Category();
        c.setName(name);
        c.setParentId(parent);
        c.setIcon(3010);
        return CategoryServiceFactory.build(RuntimeEnvironment.getApplication()).addCategory(c);
    }

    public static long account(String name, String currency) {
        Account a = new Account();
        a.setName(name);
        a.setCurrency(currency);
        a.setIcon(3004);
        return AccountServiceFactory.build(RuntimeEnvironment.getApplication()).addAccount(a);
    }

    public static long project(String name) {
        Project p = new Project();
        p.setName(name);
        return ProjectServiceFactory.build(RuntimeEnvironment.getApplication()).addProject(p);
    }
}
