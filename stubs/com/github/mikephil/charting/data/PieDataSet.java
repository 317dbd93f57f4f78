// Stand-in for the chart library (com.github.mikephil.charting), written from the project's callers
// (okmoney/ui/expenses/ExpensesCharts); only the members they use. Look setters ignore their values.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {

    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }

    public void setDrawIcons(boolean enabled) {
    }

    public void setSliceSpace(float space) {
    }

    public void setIconsOffset(MPPointF offset) {
    }

    public void setSelectionShift(float shift) {
    }

    /**
     * Ignored here; the library paints slices with these.
     */
    public void setColors(List<Integer> colors) {
    }
}
