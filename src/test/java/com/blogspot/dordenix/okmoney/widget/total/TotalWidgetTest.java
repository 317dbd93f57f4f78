/*
 * Creates a TotalWidget through Robolectric's ShadowAppWidgetManager and checks the text of its
 * view against the total formatted without cents in the main currency. It must show 0 at first,
 * then -1234 once a transaction is added and the activity is paused and stopped. The expected
 * texts are built with formatMoneyNoCents rather than written out, so the test holds for whatever
 * main currency the settings hold.
 */
package com.blogspot.dordenix.okmoney.widget.total;

import android.appwidget.AppWidgetManager;
import android.widget.TextView;

import com.blogspot.dordenix.okmoney.AppRun;
import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.factory.SettingsServiceFactory;
import com.blogspot.dordenix.okmoney.ui.expenses.Screen;
import com.blogspot.dordenix.okmoney.ui.main.MainActivity;
import com.blogspot.dordenix.utilslib.util.text.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TotalWidgetTest {

    @Test
    public void showsTheNewTotalAfterTheScreenStops() {
        ActivityController<MainActivity> run = AppRun.launch();
        MainActivity act = run.get();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(act));
        int id = widgets.createWidget(TotalWidget.class, R.layout.widget_total);
        String currency = SettingsServiceFactory.buildReadOnly(act).getMainCurrency();
        assertEquals(StringUtils.formatMoneyNoCents(0, currency), ((TextView) widgets.getViewFor(id)).getText().toString());

        Screen.addTrn(1, 3, -1234, 0, null);
        // The widget is read only after pause and stop, the point at which the test expects it to
        // be refreshed.
        run.pause().stop();
        AppRun.idle(0);
        assertEquals(StringUtils.formatMoneyNoCents(-1234, currency), ((TextView) widgets.getViewFor(id)).getText().toString());
    }
}
