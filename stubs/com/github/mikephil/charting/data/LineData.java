// Stand-in for the chart library (com.github.mikephil.charting), written from the project's callers
// (okmoney/ui/accounts, ui/forecast); only the members they use.
package com.github.mikephil.charting.data;

import java.util.Arrays;

public class LineData extends ChartData<LineDataSet> {

    public LineData(LineDataSet... dataSets) {
        super(Arrays.asList(dataSets));
    }
}
