// Stand-in for the chart library (com.github.mikephil.charting), written from the project's callers
// (okmoney/charts/formatter, ui/forecast, ui/accounts ...); only the members they use. It keeps the
// value formatter, which the callers read back; the other setters ignore their values.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class AxisBase extends ComponentBase {

    private IAxisValueFormatter valueFormatter;

    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /**
     * Ignored here; the library applies these when drawing.
     */
    public void setGranularityEnabled(boolean enabled) {
    }

    public void setGranularity(float granularity) {
    }

    public void setAxisLineColor(int color) {
    }
}
