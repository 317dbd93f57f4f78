// Stand-in for the chart library (com.github.mikephil.charting), written from the project's callers
// (okmoney/ui/expenses/ExpensesCharts); only the members they use: the gesture type named in
// OnChartGestureListener. Taps and long presses are handled by the chart itself.
package com.github.mikephil.charting.listener;

public abstract class ChartTouchListener {

    /**
     * No constants here; the library names each gesture type.
     */
    public enum ChartGesture {
    }
}
