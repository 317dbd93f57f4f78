// Stand-in for the chart library (com.github.mikephil.charting), written from the project's callers:
// common base of the chart data. It keeps the data sets and finds the entry a highlight points at;
// setters that only configure looks ignore their values.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public class ChartData<T extends DataSet<? extends Entry>> {

    private final List<T> dataSets;

    protected ChartData(List<T> dataSets) {
        this.dataSets = dataSets;
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    /**
     * @return the first entry of the highlighted data set with the highlight's x, or null
     */
    public Entry getEntryForHighlight(Highlight highlight) {
        if (highlight.getDataSetIndex() >= dataSets.size())
            return null;
        // Needs an exact x here; the library picks the entry closest to x.
        for (Entry e : dataSets.get(highlight.getDataSetIndex()).getValues())
            if (e.getX() == highlight.getX())
                return e;
        return null;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
    }

    public void setValueTextSize(float size) {
    }

    public void setValueTextColor(int color) {
    }

    public void setValueTypeface(Typeface typeface) {
    }
}
