// Stand-in for the chart library (com.github.mikephil.charting), written from the project's callers
// (okmoney/charts/formatter); only the members they implement.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {

    String getFormattedValue(float value, AxisBase axis);
}
