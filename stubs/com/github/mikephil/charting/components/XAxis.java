// Stand-in for the chart library (com.github.mikephil.charting), written from the project's callers
// (okmoney/ui/forecast, ui/accounts, ui/categories, ui/projects); only the members they use.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP
    }

    /**
     * Ignored here; the library places the labels by it.
     */
    public void setPosition(XAxisPosition position) {
    }
}
