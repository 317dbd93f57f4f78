// Stand-in for the chart library (com.github.mikephil.charting), written from the project's callers
// (okmoney/ui/expenses/ExpensesCharts); only the members they use.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        EaseInOutQuad
    }
}
