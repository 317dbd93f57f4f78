// Stand-in for the chart library (com.github.mikephil.charting), written from the project's callers
// (okmoney/ui/accounts, ui/forecast, ui/expenses ...); only the members they use. Serializable
// because the details holding entries travel through a Serializable path.
package com.github.mikephil.charting.data;

import java.io.Serializable;

public class Entry implements Serializable {

    private static final long serialVersionUID = 1L;

    private float x;
    private float y;
    /** Any object the caller attaches to the point; it must be Serializable to travel. */
    Object data;

    public Entry() {
    }

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public Object getData() {
        return data;
    }
}
