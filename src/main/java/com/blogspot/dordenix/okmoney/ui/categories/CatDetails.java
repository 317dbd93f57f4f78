/*
 * Serializable holder of a category's summary values: monthly income and expense text, bar-chart
 * entries for monthly expenses, total expenses, a currency symbol and a prepared flag. Its fields
 * are volatile, so values written on one thread are visible on another. setFrom copies every field
 * from another instance and shares the same entry list rather than copying it.
 */
package com.blogspot.dordenix.okmoney.ui.categories;

import com.github.mikephil.charting.data.BarEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CatDetails implements Serializable {

    private static final long serialVersionUID = 3352403183646836832L;

    volatile String monthlyIn = "";
    volatile String monthlyOut = "";

    volatile List<BarEntry> allMonthlyExpenses = new ArrayList<>();

    volatile Double allExpenses = 0.0;

    volatile String currency = "\u20BD";

    volatile boolean prepared = false;

    public boolean isPrepared() {
        return prepared;
    }

    public void setFrom(CatDetails another) {
        this.monthlyIn = another.monthlyIn;
        this.monthlyOut = another.monthlyOut;
        this.allMonthlyExpenses = another.allMonthlyExpenses;
        this.allExpenses = another.allExpenses;
        this.currency = another.currency;
        this.prepared = another.prepared;
    }
}
