// Stand-in for the chart library (com.github.mikephil.charting), written from the project's callers
// (okmoney/ui/categories, ui/projects); only the members they use.
package com.github.mikephil.charting.data;

import java.util.Collections;

public class BarData extends ChartData<BarDataSet> {

    public BarData(BarDataSet dataSet) {
        super(Collections.singletonList(dataSet));
    }
}
