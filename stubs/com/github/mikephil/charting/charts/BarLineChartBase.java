// Stand-in for the chart library (com.github.mikephil.charting), written from the project's callers:
// common base of LineChart and BarChart. The data's x range spans the view's width, and a touch
// picks the highlightable entry nearest in x. Look setters ignore their values.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (data == null)
            return null;
        List<? extends DataSet<? extends Entry>> sets = data.getDataSets();
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (DataSet<? extends Entry> set : sets)
            for (Entry e : set.getValues()) {
                min = Math.min(min, e.getX());
                max = Math.max(max, e.getX());
            }
        // The library converts the touch through the chart's offsets and axis scaling. Here x maps
        // straight across the full width, y is ignored, and a view of width 0 takes every touch as
        // the smallest x.
        float xValue = getWidth() > 0 ? min + (max - min) * x / getWidth() : min;
        Highlight nearest = null;
        float distance = Float.MAX_VALUE;
        for (int i = 0; i < sets.size(); i++) {
            if (!sets.get(i).isHighlightEnabled())
                continue;
            for (Entry e : sets.get(i).getValues())
                if (Math.abs(e.getX() - xValue) < distance) {
                    distance = Math.abs(e.getX() - xValue);
                    nearest = new Highlight(e.getX(), i);
                }
        }
        return nearest;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
    }

    public void setDrawBorders(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setExtraLeftOffset(float offset) {
    }
}
