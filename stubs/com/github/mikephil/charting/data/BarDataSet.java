// Stand-in for the chart library (com.github.mikephil.charting), written from the project's callers
// (okmoney/ui/categories, ui/projects); only the members they use. Look setters ignore their values.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }

    /**
     * Ignored here; the library draws with it.
     */
    public void setBarBorderColor(int color) {
    }

    public void setHighLightAlpha(int alpha) {
    }
}
