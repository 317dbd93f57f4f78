/*
 * Computes, on a worker thread, which rows of the adapter's transaction cursor are visible and the
 * per-year, month and day totals. With `isCalcStat` it builds a new `TrnStat` tree and expands
 * nodes matching the expanded date, or the last row's date when there is none. It then carries
 * over nodes that were expanded in the adapter's previous tree. Without `isCalcStat` it reuses
 * `adapter.yearsStat` and only recomputes visibility. As side effects it replaces
 * `adapter.yearsStat` and may set `adapter.lastExpandedPosition`. It returns copies of the visible
 * transactions.
 */
package com.blogspot.dordenix.okmoney.ui.generic.transaction.list;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.support.v4.app.LoaderManager;

import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.utilslib.background.AsyncDtoLoader;
import com.blogspot.dordenix.utilslib.util.locale.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TrnStatLoader extends AsyncDtoLoader<List<Transaction>> {
    /**
     * Loader id passed to `AsyncDtoLoader`, distinct from `TrnList`'s id of 51.
     */
    private static final int LOADER_ID = 81;
    final TrnAdapter adapter;
    final boolean isCalcStat;

    public TrnStatLoader(@NonNull Context context, @NonNull LoaderManager loaderManager, @NonNull TrnAdapter adapter, boolean calcStat) {
        super(context, loaderManager, LOADER_ID);
        this.adapter = adapter;
        this.isCalcStat = calcStat;
    }

    @Override
    protected List<Transaction> load() {
        return calcTransactionsStatistics();
    }

    @WorkerThread
    List<Transaction> calcTransactionsStatistics() {
        TrnStat yearsStat;
        if (isCalcStat) {
            yearsStat = new TrnStat();
        } else {
            // Nodes are created only when `isCalcStat` is set, so this path relies on the existing
            // tree already containing every year, month and day present in the cursor.
            yearsStat = adapter.yearsStat;
        }

        if (isCalcStat) {
            yearsStat.expanded = true;
        }
        int count = adapter.getAllItemCount();
        Calendar expDate = adapter.expandedDate;
        // With no expanded date, the time of the cursor's last row decides which period starts
        // expanded.
        if (expDate == null && count > 0
                && adapter.transactions.getCursor().moveToLast()) {
            Transaction lastTrn = new Transaction();
            adapter.transactions.populateFromCurrentRow(lastTrn);
            expDate = Calendar.getInstance();
            expDate.setTimeInMillis(lastTrn.getTime());
        }
        // Example: `expDate` of 1 March at 00:00:00 gives that year, `exMonth` 2 (`Calendar`
        // months are zero-based) and `exDay` -1, so no day opens. 15 March at 10:30 gives `exDay`
        // 15. With an empty cursor, `exYear` falls back to the current year.
        int exYear = !isCalcStat ? -1 : (expDate == null ? Calendar.getInstance().get(Calendar.YEAR) : expDate.get(Calendar.YEAR));
        int exMonth = !isCalcStat ? -1 : (expDate == null ? -1 : expDate.get(Calendar.MONTH));
        int exDay = !isCalcStat ? -1 : (expDate == null
                ? -1
                : ((expDate.get(Calendar.DAY_OF_MONTH) == 1
                && expDate.get(Calendar.HOUR_OF_DAY) == 0
                && expDate.get(Calendar.MINUTE) == 0 && expDate.get(Calendar.SECOND) == 0
        )
                ? -1
                : expDate.get(Calendar.DAY_OF_MONTH))
        );
        List<Transaction> vis = new ArrayList<>();
        Long prevTrnTime = null;
        // One `Transaction` and two `Calendar` objects are reused for every row; a copy is made
        // only when a row is added to the result.
        Transaction trn = new Transaction();
        Calendar trnDate = Calendar.getInstance();
        Calendar prevTrnDate = Calendar.getInstance();
        for (int i = 0; i < count; i++) {
            adapter.transactions.getCursor().moveToPosition(i);
            adapter.transactions.populateFromCurrentRow(trn);
            trnDate.setTimeInMillis(trn.getTime());
            int year = trnDate.get(Calendar.YEAR);
            int month = trnDate.get(Calendar.MONTH);
            int day = trnDate.get(Calendar.DAY_OF_MONTH);
            TrnStat inYearStat = yearsStat.children.get(year);
            if (isCalcStat && inYearStat == null) {
                inYearStat = new TrnStat();
                // A new node starts expanded when a filter is active, or when its parent is
                // expanded and its date part matches the expanded date.
                inYearStat.expanded = adapter.hasFilter || exYear == year;
                yearsStat.children.put(year, inYearStat);
            }
            TrnStat inMonthStat = inYearStat.children.get(month);
            if (isCalcStat && inMonthStat == null) {
                inMonthStat = new TrnStat();
                inMonthStat.expanded = adapter.hasFilter || (inYearStat.expanded && exMonth == month);
                inYearStat.children.put(month, inMonthStat);
            }
            TrnStat inDayStat = inMonthStat.children.get(day);
            if (isCalcStat && inDayStat == null) {
                inDayStat = new TrnStat();
                inDayStat.expanded = adapter.hasFilter || (inMonthStat.expanded && exDay == day);
                inMonthStat.children.put(day, inDayStat);
            }

            /* Current transaction processing */
            boolean yearChanged = (prevTrnTime == null), monthChanged = (prevTrnTime == null), dayChanged = (prevTrnTime == null);
            // The first row counts as a change at every level. After that, a month change implies
            // a day change and a year change implies a month change.
            if (prevTrnTime != null) {
                prevTrnDate.setTimeInMillis(prevTrnTime);
                dayChanged = !TimeUtils.sameDate(prevTrnDate, trnDate);
                monthChanged = dayChanged && !TimeUtils.sameMonth(prevTrnDate, trnDate);
                yearChanged = monthChanged && !TimeUtils.sameYear(prevTrnDate, trnDate);
            }
            if (isCalcStat) {
                // Reapplies the previous tree's expanded nodes, including nodes just created for
                // this row, before its visibility is decided.
                yearsStat.copyExpand(adapter.yearsStat);
            }

            // A row is shown as the first of a year, the first of a month in an expanded year, the
            // first of a day in an expanded month and year, or as a plain row when all three
            // levels are expanded.
            boolean showYear = yearChanged, showMonth = (monthChanged && inYearStat.expanded), showDay = (dayChanged && inMonthStat.expanded && inYearStat.expanded);
            boolean showTrn = (inDayStat.expanded && inMonthStat.expanded && inYearStat.expanded);
            // Assigned only while still -1, to the result index of the first row that is shown as
            // a transaction or opens a month that is expanded.
            if (adapter.lastExpandedPosition == -1 && (showTrn || (monthChanged && inYearStat.expanded && inMonthStat.expanded))) {
                adapter.lastExpandedPosition = vis.size();
            }
            boolean expanded = (showYear || showMonth || showDay || showTrn);
            boolean meetFilter = adapter.hasFilter && adapter.isMeetSearchFilter(trn);
            // With a filter, only matching rows are kept, whatever their expansion; without one, a
            // row is kept when any of its levels is shown.
            if ((adapter.hasFilter && meetFilter) || (!adapter.hasFilter && expanded)) {
                vis.add(new Transaction(trn));
            }

            /* Statistics calculation */
            if (isCalcStat && (!adapter.hasFilter || meetFilter)) {
                // Example: an amount of -25 adds -25 to the negatives and 0 to the positives,
                // while 40 adds 0 and 40.
                double neg = trn.getAmount() > 0 ? 0 : trn.getAmount();
                double pos = trn.getAmount() < 0 ? 0 : trn.getAmount();
                // Rows in category 1 are left out of the totals unless `adapter.calcAllStat` is
                // set.
                if (trn.getCategoryId() != 1L || adapter.calcAllStat) {
                    inYearStat.negAmount += neg;
                    inYearStat.posAmount += pos;
                    inMonthStat.negAmount += neg;
                    inMonthStat.posAmount += pos;
                    inDayStat.negAmount += neg;
                    inDayStat.posAmount += pos;
                }
            }
            prevTrnTime = trn.getTime();
        }
        if (isCalcStat) {
            // Once all rows are summed, the extremes are computed for each level and the previous
            // expand flags are applied once more.
            yearsStat.calculateChildrenStat();
            yearsStat.copyExpand(adapter.yearsStat);
        }
        // In the non-calculating case this assigns the same tree back to the adapter.
        adapter.yearsStat = yearsStat;
        // If no expanded row was found, the position falls back to the last visible row, and stays
        // -1 when nothing is visible.
        if (adapter.lastExpandedPosition == -1 && vis.size() > 0) {
            adapter.lastExpandedPosition = vis.size() - 1;
        }
        return vis;
    }
}
