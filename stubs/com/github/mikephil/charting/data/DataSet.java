// Stand-in for the chart library (com.github.mikephil.charting), written from the project's callers:
// common base of the data sets. It keeps the entries and whether they may be highlighted; setters
// that only configure looks ignore their values.
package com.github.mikephil.charting.data;

import java.util.List;

public class DataSet<T extends Entry> {

    private final List<T> values;
    private boolean highlightEnabled = true;

    public DataSet(List<T> values, String label) {
        // Label dropped here; the library keeps it.
        this.values = values;
    }

    public List<T> getValues() {
        return values;
    }

    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public void setDrawValues(boolean enabled) {
    }

    public void setColor(int color) {
    }

    public void setHighLightColor(int color) {
    }
}
