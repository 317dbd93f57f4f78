/*
 * Axis formatter for day-indexed charts: each x value is a day offset from a fixed right-margin
 * calendar. The value is truncated to an int (-2.7 becomes -2), shifted with TimeUtils.diffDays
 * and shown as a day and short month label.
 */
package com.blogspot.dordenix.okmoney.charts.formatter;

import com.blogspot.dordenix.utilslib.util.locale.TimeUtils;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.Calendar;

public class Last30DaysAxisValueFormatter implements IAxisValueFormatter {

    final Calendar now;

    public Last30DaysAxisValueFormatter(Calendar rightMarginTime) {
        this.now = rightMarginTime;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int daysDiffFromNow = Float.valueOf(value).intValue();
        Calendar dateDiff = TimeUtils.diffDays(now, daysDiffFromNow);

        return TimeUtils.formatAsDMmm(dateDiff.getTime());
    }
}
