// Stand-in for the chart library (com.github.mikephil.charting), written from the project's callers
// (okmoney/ui/categories, ui/projects); only the members they use.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    private static final long serialVersionUID = 1L;

    public BarEntry(float x, float y) {
        super(x, y);
    }
}
