/*
 * Shows the total balance in the main currency on the home screen. requestWidgetUpdate lets app
 * code refresh the widgets through a broadcast. onUpdate, called by the system or on that
 * broadcast, reads the currency from settings and asks the transaction service for its balance. It
 * then builds one RemoteViews with the formatted amount and a tap action that opens MainActivity.
 */
package com.blogspot.dordenix.okmoney.widget.total;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.widget.RemoteViews;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.factory.SettingsServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.TransactionServiceFactory;
import com.blogspot.dordenix.okmoney.ui.main.MainActivity;
import com.blogspot.dordenix.utilslib.util.text.StringUtils;

/**
 * Home screen widget showing the total balance in the main currency; a tap opens MainActivity.
 */
public class TotalWidget extends AppWidgetProvider {

    /**
     * Asks every placed widget of this kind to show the current total.
     */
    public static void requestWidgetUpdate(@NonNull Context ctx) {
        // These are the ids of every placed instance of this widget; with none placed the array is
        // empty, and AppWidgetProvider does not call onUpdate for it.
        int[] ids = AppWidgetManager.getInstance(ctx).getAppWidgetIds(new ComponentName(ctx, TotalWidget.class));
        // The intent is explicit to this class, so only this provider receives the update
        // broadcast, and its onReceive passes the ids on to onUpdate.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, ctx, TotalWidget.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        ctx.sendBroadcast(intent);
    }

    @Override
    public void onUpdate(Context ctx, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        String currency = SettingsServiceFactory.buildReadOnly(ctx).getMainCurrency();
        // Only transactions in that currency count towards the balance shown.
        double balance = TransactionServiceFactory.build(ctx).getBalanceByCurrency(currency);

        RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.widget_total);
        views.setTextViewText(R.id.widget_total, StringUtils.formatMoneyNoCents(balance, currency));
        // Request code 0 and flags 0 give the same PendingIntent on every update.
        views.setOnClickPendingIntent(R.id.widget_total,
                PendingIntent.getActivity(ctx, 0, new Intent(ctx, MainActivity.class), 0));
        // Every widget shows the same total, so one RemoteViews object is applied to all of the
        // ids at once.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
