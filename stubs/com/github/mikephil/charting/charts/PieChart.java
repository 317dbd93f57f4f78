// Stand-in for the chart library (com.github.mikephil.charting), written from the project's callers
// (okmoney/ui/expenses/ExpensesCharts); only the members they use. The pie fills the largest circle
// centred in the view, slices run clockwise from the rotation angle, and a touch inside the circle
// picks the slice at its angle. Look setters ignore their values.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public class PieChart extends Chart<PieData> {

    private float rotationAngle;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        float dx = x - getWidth() / 2f, dy = y - getHeight() / 2f;
        if (data == null || Math.hypot(dx, dy) > Math.min(getWidth(), getHeight()) / 2f)
            return null;
        List<PieEntry> values = data.getDataSets().get(0).getValues();
        float total = 0f;
        for (PieEntry e : values)
            total += e.getY();
        float angle = ((float) Math.toDegrees(Math.atan2(dy, dx)) - rotationAngle + 720f) % 360f;
        float end = 0f;
        for (int i = 0; i < values.size(); i++) {
            end += 360f * values.get(i).getY() / total;
            if (angle < end)
                return new Highlight(i, 0);
        }
        return null;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    /**
     * These setters are empty here; the library uses them to draw and label the pie.
     */
    public void setUsePercentValues(boolean enabled) {
    }

    public void setDragDecelerationFrictionCoef(float coef) {
    }

    public void setDrawCenterText(boolean enabled) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
    }

    public void setDrawEntryLabels(boolean enabled) {
    }

    public void setDrawSlicesUnderHole(boolean enabled) {
    }

    public void setHoleColor(int color) {
    }

    public void setHoleRadius(float percent) {
    }

    public void setTransparentCircleColor(int color) {
    }

    public void setTransparentCircleAlpha(int alpha) {
    }

    public void setTransparentCircleRadius(float percent) {
    }

    public void setRotationEnabled(boolean enabled) {
    }
}
