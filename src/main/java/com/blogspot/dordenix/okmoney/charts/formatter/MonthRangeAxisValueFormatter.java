/*
 * Axis formatter for month-indexed charts where x counts months forward from a left-margin
 * calendar; the value is truncated to an int and applied with TimeUtils.diffMonths.
 */
package com.blogspot.dordenix.okmoney.charts.formatter;

import com.blogspot.dordenix.utilslib.util.locale.TimeUtils;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.Calendar;

public class MonthRangeAxisValueFormatter implements IAxisValueFormatter {

    final Calendar left;
    final Calendar now;

    public MonthRangeAxisValueFormatter(Calendar leftMarginTime) {
        this.left = leftMarginTime;
        // Captured once at construction, so the year test compares against the year current at
        // that time rather than the left margin's year, and labels from any other year get month
        // and year.
        this.now = Calendar.getInstance();
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int monthsDiffFromLeft = Float.valueOf(value).intValue();
        Calendar dateDiff = TimeUtils.diffMonths(left, monthsDiffFromLeft);

        if (dateDiff.get(Calendar.YEAR) != now.get(Calendar.YEAR))
            return TimeUtils.formatAsMmYy(dateDiff.getTime());
        else
            return TimeUtils.formatAsMmm(dateDiff.getTime());
    }
}
