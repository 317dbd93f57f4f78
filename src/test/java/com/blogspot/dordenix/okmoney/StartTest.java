package com.blogspot.dordenix.okmoney;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.blogspot.dordenix.okmoney.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsToExpenses() {
        MainActivity act = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = act.getSupportFragmentManager().findFragmentById(R.id.content_main);
        assertNotNull(f);
        System.out.println("FRAGMENT " + f.getClass() + " TITLE " + act.getSupportActionBar());
    }
}
