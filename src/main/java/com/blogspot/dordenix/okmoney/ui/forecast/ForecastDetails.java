/*
 * Holds what ForecastDetailsLoadTask produces: per-month chart points for running balance, income
 * and outcome, a two-point trend line for each, the first transaction's date, and anomaly messages
 * carried as Category names.
 */
package com.blogspot.dordenix.okmoney.ui.forecast;

import com.blogspot.dordenix.okmoney.model.dto.Category;
import com.github.mikephil.charting.data.Entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ForecastDetails implements Serializable {

    private static final long serialVersionUID = 2955589493058296193L;


    volatile List<Entry> balance = new ArrayList<>();
    volatile List<Entry> income = new ArrayList<>();
    volatile List<Entry> outcome = new ArrayList<>();

    volatile List<Entry> balanceTend = new ArrayList<>();
    volatile List<Entry> incomeTend = new ArrayList<>();
    volatile List<Entry> outcomeTend = new ArrayList<>();

    /**
     * Set from the first transaction row read, and only while still null.
     */
    volatile Calendar basementDate = null;

    volatile List<Category> anomalies = new ArrayList<>();

}
