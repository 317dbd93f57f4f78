// Stand-in for the chart library (com.github.mikephil.charting), written from the project's callers
// (okmoney/ui/expenses/ExpensesCharts); only the members they use. The value is kept as y; the
// icon is only a look and is not kept.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

public class PieEntry extends Entry {

    private static final long serialVersionUID = 1L;

    public PieEntry(float value, Drawable icon, Object data) {
        super(0f, value);
        this.data = data;
    }
}
