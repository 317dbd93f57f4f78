/*
 * Holds one account summary for a date window: balances, income and outcome totals, their display
 * strings and chart points, plus the window bounds and a prepared flag. The fields are public and
 * volatile so that one thread can fill them while another reads them. setFrom copies another
 * instance field by field.
 */
package com.blogspot.dordenix.okmoney.ui.accounts;

import com.blogspot.dordenix.utilslib.util.locale.TimeUtils;
import com.github.mikephil.charting.data.Entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AccDetails implements Serializable {
    private static final long serialVersionUID = 2955589493858296193L;

    public volatile Double accBalanceNow = 0.0;
    public volatile String accBalanceNowStr = "";
    public volatile Double accBalance30DaysAgo = 0.0;
    public volatile Double last30DaysExpenses = 0.0;
    public volatile Double income = 0.0;
    public volatile Double outcome = 0.0;
    public volatile String monthlyIn = "";
    public volatile String monthlyOut = "";
    public volatile List<Entry> last30DaysBalanceValues = new ArrayList<>();
    public volatile int activeMonthDiff = 0;
    public volatile Calendar from = TimeUtils.diffDays(Calendar.getInstance(), -30);
    public volatile Calendar to = Calendar.getInstance();
    public volatile boolean prepared = false;

    /**
     * The default window starts 30 days before now; truncateTime is called with true for the start
     * and false for the end.
     */
    public AccDetails() {
        TimeUtils.truncateTime(from, true);
        TimeUtils.truncateTime(to, false);
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * The list and both Calendar fields are copied by reference, so afterwards this instance
     * shares them with the other one.
     */
    public void setFrom(AccDetails another){
        accBalanceNow = another.accBalanceNow;
        accBalanceNowStr = another.accBalanceNowStr;
        accBalance30DaysAgo = another.accBalance30DaysAgo;
        last30DaysExpenses = another.last30DaysExpenses;
        last30DaysBalanceValues = another.last30DaysBalanceValues;
        income = another.income;
        outcome = another.outcome;
        monthlyIn = another.monthlyIn;
        monthlyOut = another.monthlyOut;
        activeMonthDiff = another.activeMonthDiff;
        from = another.from;
        to = another.to;
        prepared = another.prepared;
    }
}
