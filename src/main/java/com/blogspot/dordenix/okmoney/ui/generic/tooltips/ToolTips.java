/*
 * Shows each hint tooltip at most once by treating one integer held by the writable settings
 * service as a set of bit flags. Each public method reads the counter and tests its own bit. If
 * the bit is clear, the method anchors a tooltip to a view, writes the counter back with that bit
 * set, and returns true. If the bit is already set, it shows nothing and returns false. The anchor
 * view is either looked up by id in the activity or passed in by the caller. Colors and the corner
 * radius are resolved once in the constructor and shared by every tooltip through show.
 */
package com.blogspot.dordenix.okmoney.ui.generic.tooltips;

import android.app.Activity;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.factory.SettingsServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.WritableSettingsService;
import com.blogspot.dordenix.utilslib.util.ui.UIUtils;
import com.tooltip.Tooltip;

public class ToolTips {

    private final Activity activity;

    /**
     * Its counter is used as flags, one distinct bit per hint, from 0x01 for the currency button
     * up to 0x100 for the voice button.
     */
    private final WritableSettingsService settingsService;

    private final int bgColor;

    private final int txtColor;

    private final float corners;

    public ToolTips(@NonNull Activity activity) {
        this.activity = activity;
        settingsService = SettingsServiceFactory.buildWritable(activity);

        bgColor = activity.getResources().getColor(R.color.yellow_dark);
        txtColor = activity.getResources().getColor(R.color.black);
        // The radius is twice the card corner dimension, in pixels.
        corners = UIUtils.getDimensionPx(activity, R.dimen.card_corners) * 2.0F;
    }

    public boolean showCurrencyBtnToolTip() {
        final int cnt = settingsService.getShowedToolTipCounter();

        // For example, a counter of 0x05 gives 0x05 & 0x01 = 1, so the hint is skipped. A counter
        // of 0x04 shows the hint and stores 0x05. The OR keeps flags already set by other hints.
        if ((cnt & 0x01) == 0) {
            showToolTip(R.id.action_currency, R.string.tt_currency_btn, Gravity.BOTTOM);
            settingsService.setShowedToolTipCounter(cnt | 0x01);
            return true;
        }

        return false;
    }

    public boolean showBottomIconsToolTip() {
        final int cnt = settingsService.getShowedToolTipCounter();

        if ((cnt & 0x02) == 0) {
            showToolTip(R.id.cat_list, R.string.tt_bottom_icons, Gravity.TOP);
            settingsService.setShowedToolTipCounter(cnt | 0x02);
            return true;
        }

        return false;
    }

    public boolean showBottomBarToolTip() {
        final int cnt = settingsService.getShowedToolTipCounter();

        if ((cnt & 0x04) == 0) {
            showToolTip(R.id.move_hint, R.string.tt_bottom_bar, Gravity.TOP);
            settingsService.setShowedToolTipCounter(cnt | 0x04);
            return true;
        }

        return false;
    }

    /**
     * Anchored to a view the caller supplies rather than one looked up by id.
     */
    public boolean showNotCountedCategoryToolTip(@NonNull View view) {
        final int cnt = settingsService.getShowedToolTipCounter();

        if ((cnt & 0x08) == 0) {
            showToolTip(view, R.string.tt_no_counted_cat, Gravity.BOTTOM);
            settingsService.setShowedToolTipCounter(cnt | 0x08);
            return true;
        }

        return false;
    }

    public boolean showTransactionsListBtnToolTip() {
        final int cnt = settingsService.getShowedToolTipCounter();

        if ((cnt & 0x10) == 0) {
            showToolTip(R.id.fab_trn_list, R.string.tt_trn_list_btn, Gravity.TOP);
            settingsService.setShowedToolTipCounter(cnt | 0x10);
            return true;
        }

        return false;
    }

    public boolean showZoomableChequePhotoToolTip(@NonNull View view) {
        final int cnt = settingsService.getShowedToolTipCounter();

        if ((cnt & 0x20) == 0) {
            showToolTip(view, R.string.tt_zoomable_cheque, Gravity.BOTTOM);
            settingsService.setShowedToolTipCounter(cnt | 0x20);
            return true;
        }

        return false;
    }

    public boolean showLongClickCatToSubToolTip() {
        final int cnt = settingsService.getShowedToolTipCounter();

        if ((cnt & 0x40) == 0) {
            // Uses the same anchor as showBottomIconsToolTip but its own bit, 0x40, so each of the
            // two hints shows once independently of the other.
            showToolTip(R.id.cat_list, R.string.tt_long_click_cat, Gravity.TOP);
            settingsService.setShowedToolTipCounter(cnt | 0x40);
            return true;
        }

        return false;
    }

    public boolean showLongClickPrjToSubToolTip() {
        final int cnt = settingsService.getShowedToolTipCounter();

        if ((cnt & 0x80) == 0) {
            showToolTip(R.id.prj_list, R.string.tt_long_click_prj, Gravity.TOP);
            settingsService.setShowedToolTipCounter(cnt | 0x80);
            return true;
        }

        return false;
    }

    public boolean showVoiceInputBtnToolTip() {
        final int cnt = settingsService.getShowedToolTipCounter();

        // This is the ninth and highest flag in use, so a new hint needs a bit not listed here,
        // such as 0x200.
        if ((cnt & 0x100) == 0) {
            showToolTip(R.id.fab_mic, R.string.tt_voice_btn, Gravity.TOP);
            settingsService.setShowedToolTipCounter(cnt | 0x100);
            return true;
        }

        return false;
    }

    /**
     * findViewById searches the activity's current content, so the id must belong to a view shown
     * in this activity.
     */
    private void showToolTip(@IdRes int viewId, @StringRes int textId, int gravity) {
        show(new Tooltip.Builder(activity.findViewById(viewId)), textId, gravity);
    }

    private void showToolTip(@NonNull View view, @StringRes int textId, int gravity) {
        show(new Tooltip.Builder(view), textId, gravity);
    }

    /**
     * Every tooltip closes on click, can be cancelled, and uses the shared colors and radius. Only
     * the text and gravity differ between calls.
     */
    private void show(@NonNull Tooltip.Builder builder,
                      @StringRes int textId, int gravity) {
        builder.setText(activity.getString(textId))
                .setDismissOnClick(true)
                .setCancelable(true)
                .setBackgroundColor(bgColor)
                .setCornerRadius(corners)
                .setGravity(gravity)
                .setTextColor(txtColor)
                .show();
    }
}
