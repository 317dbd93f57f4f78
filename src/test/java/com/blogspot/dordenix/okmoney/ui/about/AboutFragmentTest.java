/*
 * Opens the about screen through side-menu item 10, checks its version line, then clicks rate,
 * other apps and support in turn and inspects the intent each click starts. Intents are taken from
 * Robolectric's record of started activities, one per click, in click order. The rate link is
 * built from the package name; the support intent is a chooser wrapping a send intent with
 * address, subject and body.
 */
package com.blogspot.dordenix.okmoney.ui.about;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.blogspot.dordenix.okmoney.AppRun;
import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    @Test
    public void showsTheVersionAndOpensRateOtherAppsAndSupport() throws Exception {
        MainActivity act = AppRun.start();
        View about = AppRun.pick(act, R.id.left_side_menu_10).getView();
        String version = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName;
        assertEquals("\u2605 " + act.getString(R.string.version) + " " + version + " \u2605",
                ((TextView) about.findViewById(R.id.version)).getText().toString());

        about.findViewById(R.id.rate).performClick();
        Intent rate = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + act.getPackageName(), rate.getDataString());

        about.findViewById(R.id.others).performClick();
        // Only the store-search prefix is checked, not what follows "pub:".
        assertTrue(shadowOf(act).getNextStartedActivity().getDataString().startsWith("market://search?q=pub:"));

        about.findViewById(R.id.support).performClick();
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent is carried inside the chooser as EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{act.getString(R.string.support_to)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(act.getString(R.string.support_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body only has to start with the template; whatever the screen appends after it is
        // not checked.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(act.getString(R.string.support_template)));
    }
}
