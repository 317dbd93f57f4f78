/*
 * Axis formatter for month-indexed charts: the x value, truncated to an int, is a month offset
 * from the right-margin calendar. Labels in that calendar's year show only the short month, and
 * labels in any other year also carry the year.
 */
package com.blogspot.dordenix.okmoney.charts.formatter;

import com.blogspot.dordenix.utilslib.util.locale.TimeUtils;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.Calendar;

public class MonthDateAxisValueFormatter implements IAxisValueFormatter {

    final Calendar now;

    public MonthDateAxisValueFormatter(Calendar rightMarginTime) {
        this.now = rightMarginTime;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int monthsDiffFromNow = Float.valueOf(value).intValue();
        Calendar dateDiff = TimeUtils.diffMonths(now, monthsDiffFromNow);

        if (dateDiff.get(Calendar.YEAR) != now.get(Calendar.YEAR))
            return TimeUtils.formatAsMmYy(dateDiff.getTime());
        else
            return TimeUtils.formatAsMmm(dateDiff.getTime());
    }
}
