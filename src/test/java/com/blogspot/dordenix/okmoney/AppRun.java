package com.blogspot.dordenix.okmoney;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.blogspot.dordenix.okmoney.ui.main.MainActivity;

import org.robolectric.Robolectric;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android's launcher does and drives it as a user would, for the tests.
 * The main looper's clock moves only through idle(ms). The signature check closes MainActivity 5 s
 * after any side-menu pick (pick() moves the clock by 350 ms, the switch delay) and the licence check
 * acts after 10 s: a test does its work in the time before that.
 */
public final class AppRun {

    private AppRun() {
    }

    public static MainActivity start() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    public static MainActivity start(Intent intent) {
        MainActivity act = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(0);
        return act;
    }

    /** Runs what is due on the main looper, after moving its clock by ms. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Picks a side-menu item and returns the screen that it opens in content_main. */
    public static Fragment pick(MainActivity act, int menuItemId) {
        NavigationView nav = act.findViewById(R.id.nav_view_left);
        nav.getMenu().performIdentifierAction(menuItemId, 0);
        idle(350);
        return content(act);
    }

    public static Fragment content(MainActivity act) {
        return act.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    public static String title(MainActivity act) {
        return String.valueOf(((Toolbar) act.findViewById(R.id.toolbar)).getTitle());
    }
}
