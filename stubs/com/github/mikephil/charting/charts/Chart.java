// Stand-in for the chart library (com.github.mikephil.charting), written from the project's callers:
// common base of the chart views. It keeps the data it is given and draws nothing. A tap becomes
// getHighlightByTouchPoint and reaches the value-selected listener (tapping the selected value
// again clears it); a long press reaches the gesture listener. Look setters ignore their values.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public abstract class Chart<T extends ChartData<?>> extends View {

    protected T data;
    private Highlight selected;
    private boolean highlightPerTap = true;
    private OnChartValueSelectedListener selectionListener;
    private OnChartGestureListener gestureListener;
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final GestureDetector gestures;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (gestureListener != null)
                    gestureListener.onChartSingleTapped(e);
                if (highlightPerTap)
                    select(getHighlightByTouchPoint(e.getX(), e.getY()));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (gestureListener != null)
                    gestureListener.onChartLongPressed(e);
            }
        });
    }

    /**
     * @return the value under the touch point, or null when there is none
     */
    public abstract Highlight getHighlightByTouchPoint(float x, float y);

    void select(Highlight h) {
        Entry e = (h == null || data == null) ? null : data.getEntryForHighlight(h);
        if (e == null || (selected != null && selected.getX() == h.getX()
                && selected.getDataSetIndex() == h.getDataSetIndex())) {
            selected = null;
            if (selectionListener != null)
                selectionListener.onNothingSelected();
        } else {
            selected = h;
            if (selectionListener != null)
                selectionListener.onValueSelected(e, h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isEnabled() && gestures.onTouchEvent(event);
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
        selected = null;
        invalidate();
    }

    public void clear() {
        setData(null);
    }

    /**
     * Keeps only the first highlight and does not redraw, unlike the library's highlightValues,
     * which keeps the whole array and invalidates the view.
     */
    public void highlightValues(Highlight[] highlights) {
        selected = (highlights == null || highlights.length == 0) ? null : highlights[0];
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        selectionListener = l;
    }

    public void setOnChartGestureListener(OnChartGestureListener l) {
        gestureListener = l;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setLogEnabled(boolean enabled) {
    }

    public void setNoDataText(String text) {
    }

    public void setNoDataTextColor(int color) {
    }

    /**
     * Does nothing, so no animation runs, unlike the library, which animates the y values over the
     * given duration with the easing.
     */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
    }
}
