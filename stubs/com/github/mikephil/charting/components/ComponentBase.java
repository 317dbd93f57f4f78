// Stand-in for the chart library (com.github.mikephil.charting), written from the project's callers:
// common base of the chart components. Its setters only configure looks and ignore their values.
package com.github.mikephil.charting.components;

public class ComponentBase {

    /**
     * Ignored here; the library skips drawing disabled components.
     */
    public void setEnabled(boolean enabled) {
    }

    public void setTextColor(int color) {
    }
}
