// Stand-in for the chart library (com.github.mikephil.charting), written from the project's callers
// (okmoney/ui/expenses, ui/forecast, ui/accounts ...); only the members they implement.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
