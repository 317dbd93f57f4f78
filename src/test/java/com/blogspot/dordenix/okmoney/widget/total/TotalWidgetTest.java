package com.blogspot.dordenix.okmoney.widget.total;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.TextView;

import com.blogspot.dordenix.okmoney.AppRun;
import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.factory.SettingsServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.TransactionServiceFactory;
import com.blogspot.dordenix.okmoney.ui.main.MainActivity;
import com.blogspot.dordenix.utilslib.util.text.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TotalWidgetTest {

    @Test
    public void showsTheNewTotalAfterTheScreenStops() {
        ActivityController<MainActivity> run = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        AppRun.idle(0);
        MainActivity act = run.get();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(act));
        int id = widgets.createWidget(TotalWidget.class, R.layout.widget_total);
        String currency = SettingsServiceFactory.buildReadOnly(act).getMainCurrency();
        assertEquals(StringUtils.formatMoneyNoCents(0, currency), ((TextView) widgets.getViewFor(id)).getText().toString());

        Transaction t = new Transaction();
        t.setAccountId(1L);
        t.setCategoryId(3L);
        t.setProjectId(1L);
        t.setAmount(-1234);
        t.setTime(System.currentTimeMillis());
        t.setConfirmed(true);
        TransactionServiceFactory.build(act).addTransaction(t);
        run.pause().stop();
        AppRun.idle(0);
        assertEquals(StringUtils.formatMoneyNoCents(-1234, currency), ((TextView) widgets.getViewFor(id)).getText().toString());
    }
}
