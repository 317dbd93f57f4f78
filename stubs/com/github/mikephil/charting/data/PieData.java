// Stand-in for the chart library (com.github.mikephil.charting), written from the project's callers
// (okmoney/ui/expenses/ExpensesCharts); only the members they use. A pie highlight's x is the
// index of the slice.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Highlight;

import java.util.Collections;
import java.util.List;

public class PieData extends ChartData<PieDataSet> {

    public PieData(PieDataSet dataSet) {
        super(Collections.singletonList(dataSet));
    }

    @Override
    public Entry getEntryForHighlight(Highlight highlight) {
        List<PieEntry> values = getDataSets().get(0).getValues();
        int index = (int) highlight.getX();
        return (index >= 0 && index < values.size()) ? values.get(index) : null;
    }
}
