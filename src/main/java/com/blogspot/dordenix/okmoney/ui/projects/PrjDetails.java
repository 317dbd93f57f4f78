package com.blogspot.dordenix.okmoney.ui.projects;

import com.github.mikephil.charting.data.BarEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable holder of a project's summary figures: monthly income and expense texts, bar
 * entries of monthly expenses for a chart, the expense total, a currency symbol, and a prepared
 * flag. The fields are volatile, so a write on one thread is visible to readers on others.
 */
public class PrjDetails implements Serializable {

    private static final long serialVersionUID = 3276767906575316489L;

    volatile String  monthlyIn           = "";
    volatile String  monthlyOut          = "";
    volatile List<BarEntry> allMonthlyExpenses = new ArrayList<>();
    volatile Double  allExpenses         = 0.;
    volatile String  currency            = "\u20bd";
    volatile boolean prepared            = false;

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * Copies every field from another instance, sharing its list reference rather than copying the
     * list.
     */
    public void setFrom(PrjDetails another) {
        this.monthlyIn = another.monthlyIn;
        this.monthlyOut = another.monthlyOut;
        this.allMonthlyExpenses = another.allMonthlyExpenses;
        this.allExpenses = another.allExpenses;
        this.currency = another.currency;
        this.prepared = another.prepared;
    }
}
