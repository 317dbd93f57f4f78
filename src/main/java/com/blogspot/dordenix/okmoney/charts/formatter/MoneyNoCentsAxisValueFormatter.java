/*
 * Y-axis formatter that renders each raw float value as a money label without cents, using the
 * currency symbol fixed at construction; the axis argument is ignored.
 */
package com.blogspot.dordenix.okmoney.charts.formatter;

import com.blogspot.dordenix.utilslib.util.text.StringUtils;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class MoneyNoCentsAxisValueFormatter implements IAxisValueFormatter {

    final String currencySymbol;

    public MoneyNoCentsAxisValueFormatter(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return StringUtils.formatMoneyNoCents(value, currencySymbol);
    }
}
