/*
 * Runs the settings screen inside the main activity under Robolectric, reached through side-menu
 * item left_side_menu_9 before each test. The dark-theme switch and the colour views must each set
 * the activity's theme to a matching style. The currency spinner must write both the stored main
 * currency and the currency of account 1. The voice-plugin button must start a view intent for a
 * market search. Views are looked up again through settings() after every change instead of being
 * kept, so a view rebuilt by the theme change is still found.
 */
package com.blogspot.dordenix.okmoney.ui.settings;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;

import com.blogspot.dordenix.okmoney.AppRun;
import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.factory.AccountServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.SettingsServiceFactory;
import com.blogspot.dordenix.okmoney.model.util.Currencies;
import com.blogspot.dordenix.okmoney.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * The controller for the main activity; setUp makes a new one for each test, and every view
     * and service here is reached through run.get().
     */
    private ActivityController<MainActivity> run;

    @Before
    public void setUp() {
        run = AppRun.launch();
        // Every test works on the fragment this menu pick shows, which settings() reads back.
        AppRun.pick(run.get(), R.id.left_side_menu_9);
    }

    @Test
    public void darkSwitchAndAccentColoursRecreateTheScreenInTheirStyle() {
        // The pro build starts dark, with the second colour.
        assertEquals(R.style.EWife_Dark_Rose2, theme());
        Switch dark = settings().findViewById(R.id.dark_theme_switcher);
        dark.performClick();
        AppRun.idle(0);
        // The switch changes only the light or dark half of the style, so the colour stays Rose2.
        assertEquals(R.style.EWife_Light_Rose2, theme());
        // Each row pairs a colour view id with the light style it must give. color_2 is
        // deliberately last, so the loop ends back on Rose2, which the dark check after the loop
        // depends on.
        int[][] colours = {
                {R.id.color_1, R.style.EWife_Light_Cyan1},
                {R.id.color_3, R.style.EWife_Light_Green3},
                {R.id.color_4, R.style.EWife_Light_Orange4},
                {R.id.color_5, R.style.EWife_Light_Blue5},
                {R.id.color_6, R.style.EWife_Light_Yellow6},
                {R.id.color_7, R.style.EWife_Light_Grey7},
                {R.id.color_2, R.style.EWife_Light_Rose2},
        };
        for (int[] colour : colours) {
            settings().findViewById(colour[0]).performClick();
            AppRun.idle(0);
            assertEquals(colour[1], theme());
        }
        ((Switch) settings().findViewById(R.id.dark_theme_switcher)).performClick();
        AppRun.idle(0);
        assertEquals(R.style.EWife_Dark_Rose2, theme());
    }

    @Test
    public void currencySpinnerChangesTheMainCurrency() {
        Spinner currencies = settings().findViewById(R.id.acc_currencies_spinner);
        // The test assumes spinner position 2 matches CURRENCY_SYMBOLS[2], so the entries must
        // keep that array's order.
        currencies.setSelection(2);
        AppRun.idle(0);
        // This reads the stored setting through a fresh read-only service, not the spinner's text.
        assertEquals(Currencies.CURRENCY_SYMBOLS[2], SettingsServiceFactory.buildReadOnly(run.get()).getMainCurrency());
        // Days after install, the default account follows it.
        assertEquals(Currencies.CURRENCY_SYMBOLS[2], AccountServiceFactory.build(run.get()).getAccount(1L).getCurrency());
    }

    @Test
    public void voicePluginButtonOpensItsMarketPageWhenAbsent() {
        settings().findViewById(R.id.install_plugin_yandex).performClick();
        // Robolectric records started intents instead of launching them. The test expects no
        // plugin to be installed here; if nothing was started, this is null and the next line
        // throws.
        Intent market = shadowOf(run.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://search?q=com.blogspot.dordenix.oknoty.yandex", market.getDataString());
    }

    private View settings() {
        return AppRun.content(run.get()).getView();
    }

    private int theme() {
        // The theme resource id the activity was given, compared directly with the style ids.
        return shadowOf(run.get()).callGetThemeResId();
    }
}
