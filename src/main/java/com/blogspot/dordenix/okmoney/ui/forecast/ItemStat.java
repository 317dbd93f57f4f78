/*
 * Holds per-item income and outcome totals for a forecast and flags items whose current amounts
 * stray from their past monthly average. Each average or anomaly getter derives a month count from
 * the days since firstTrnDate, spreads the past total over it and, for percents, compares the
 * current total with that average. Equality and hashing use itemId alone, while ordering puts the
 * largest change between past and current totals first.
 */
package com.blogspot.dordenix.okmoney.ui.forecast;

import android.support.annotation.NonNull;

import com.blogspot.dordenix.utilslib.util.locale.TimeUtils;

import java.util.Calendar;

public class ItemStat implements Comparable<ItemStat> {
    public String itemName;
    public long itemId;
    public double pastOutcome, pastIncome, nowOutcome, nowIncome;
    public boolean addedToParent;
    public Calendar firstTrnDate;
    public Long parentItemId;
    public boolean isAnomalyItem() {
        return isAnomalyIncome() || isAnomalyOutcome();
    }

    public boolean isAnomalyIncome() {
        int perc = getAnomalyIncomePercents();
        return Math.abs(perc) > 20;
    }

    public boolean isAnomalyOutcome() {
        int perc = getAnomalyOutcomePercents();
        return Math.abs(perc) > 20;
    }

    /**
     * Returns how far nowIncome is from the past monthly average, in whole percent. It returns 0
     * when either total is under 0.1 or fewer than 30 days remain after subtracting 30, which also
     * keeps the divisor above zero. Example: if daysBetween gives 120, then 90 days remain, koef
     * is 3, a pastIncome of 300 averages 100, and a nowIncome of 130 yields 130 - 100 = 30.
     * isAnomalyIncome counts that as an anomaly because it exceeds 20.
     */
    public int getAnomalyIncomePercents() {
        if (pastIncome < 0.1 || nowIncome < 0.1) {
            return 0;
        }
        int daysBetween = TimeUtils.daysBetween(firstTrnDate, Calendar.getInstance());
        daysBetween -= 30;
        if (daysBetween < 30) {
            return 0;
        }
        double koef = (double)daysBetween/30;
        double avgIncome = pastIncome/koef;
        return Double.valueOf(nowIncome/avgIncome*100).intValue() - 100;
    }

    /**
     * Same calculation as the income variant, applied to the outcome totals, with the same cases
     * returning 0.
     */
    public int getAnomalyOutcomePercents() {
        if (pastOutcome < 0.1 || nowOutcome < 0.1) {
            return 0;
        }
        int daysBetween = TimeUtils.daysBetween(firstTrnDate, Calendar.getInstance());
        daysBetween -= 30;
        if (daysBetween < 30) {
            return 0;
        }
        double koef = (double)daysBetween/30;
        double avgOutcome = pastOutcome/koef;
        return Double.valueOf(nowOutcome/avgOutcome*100).intValue() - 100;
    }

    /**
     * Returns pastIncome spread per 30-day month, with the same cases returning 0 as
     * getAnomalyIncomePercents; in the example there, that is 100.
     */
    public double getAvgIncome() {
        if (pastIncome < 0.1 || nowIncome < 0.1) {
            return 0;
        }
        int daysBetween = TimeUtils.daysBetween(firstTrnDate, Calendar.getInstance());
        daysBetween -= 30;
        if (daysBetween < 30) {
            return 0;
        }
        double koef = (double)daysBetween/30;
        return pastIncome/koef;
    }

    public double getNowIncome() {
        return nowIncome;
    }

    /**
     * Outcome counterpart of getAvgIncome, using the same month count and the same cases returning
     * 0.
     */
    public double getAvgOutcome() {
        if (pastOutcome < 0.1 || nowOutcome < 0.1) {
            return 0;
        }
        int daysBetween = TimeUtils.daysBetween(firstTrnDate, Calendar.getInstance());
        daysBetween -= 30;
        if (daysBetween < 30) {
            return 0;
        }
        double koef = (double)daysBetween/30;
        return pastOutcome/koef;
    }

    public double getNowOutcome() {
        return nowOutcome;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ItemStat itemStat = (ItemStat) o;

        return itemId == itemStat.itemId;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int from its upper and lower halves, so items equal by
        // itemId share a hash.
        return (int) (itemId ^ (itemId >>> 32));
    }

    @Override
    public int compareTo(@NonNull ItemStat o) {
        return itemId == o.itemId ? 0 :
                -Double.valueOf(Math.abs(pastIncome+pastOutcome - nowIncome-nowOutcome))
                        .compareTo(Math.abs(o.pastIncome+o.pastOutcome - o.nowIncome-o.nowOutcome));
    }
}
