/*
 * Computes forecast data in a background task. execute queries transactions for one currency and a
 * set of category ids. fillDetails then walks the cursor once, grouping rows by calendar month
 * into balance, income and outcome chart points and collecting per-category past and recent sums.
 * searchAnomalies names those categories, rolls child sums up into parents and formats messages
 * for items that ItemStat flags, while getTendFromData turns each series into a two-point trend
 * line. Results go into the ForecastDetails given to the constructor, which execute also returns;
 * categoryService is set only in execute, so category lookups must come after it.
 */
package com.blogspot.dordenix.okmoney.ui.forecast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Category;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.factory.CategoryServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.TransactionServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.CategoryService;
import com.blogspot.dordenix.okmoney.model.service.api.TransactionService;
import com.blogspot.dordenix.utilslib.background.ShortTask;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;
import com.blogspot.dordenix.utilslib.util.locale.TimeUtils;
import com.blogspot.dordenix.utilslib.util.text.StringUtils;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ForecastDetailsLoadTask extends ShortTask<ForecastDetails> {

    private static final long serialVersionUID = -8836192480990196932L;

    /**
     * Filled in place; a series is replaced only when the new data has two or more points, so
     * earlier values otherwise remain.
     */
    final ForecastDetails forecastDetails;
    final String currency;
    /**
     * Passed straight to the transaction query as a category filter.
     */
    final Set<Long> catIds;

    /**
     * Transient, so it is left out of the task's serialization; execute rebuilds it before
     * updateNamesAndParentIds needs it.
     */
    transient CategoryService categoryService;

    public ForecastDetailsLoadTask(@NonNull String id, @NonNull ForecastDetails forecastDetails, @NonNull String currency, @NonNull Set<Long> catIds) {
        super(id);
        this.forecastDetails = forecastDetails;
        this.currency = currency;
        this.catIds = catIds;
    }

    @Override
    @Nullable
    public ForecastDetails execute(@NonNull Context serviceCtx) {
        categoryService = CategoryServiceFactory.build(serviceCtx);
        final TransactionService transactionService = TransactionServiceFactory.build(serviceCtx);
        // The start date is offset by -1000 days from now through TimeUtils.diffDays, and accounts
        // are limited to those findAccountIdsByCurrency returns for the currency.
        final DtoCursorWrapper<Transaction> allTrns = transactionService.getTransactionsMix(
                TimeUtils.diffDays(new Date(), -1000), null, null, null, true, transactionService.findAccountIdsByCurrency(currency, true), catIds, null, currency);
        fillDetails(allTrns, serviceCtx);
        allTrns.close();
        return forecastDetails;
    }

    @SuppressLint("UseSparseArrays")
    void fillDetails(@NonNull final DtoCursorWrapper<Transaction> allTrns, @NonNull Context ctx) {
        final List<Entry> bals = new ArrayList<>();
        final List<Entry> negs = new ArrayList<>();
        final List<Entry> poss = new ArrayList<>();

        if (allTrns.moveToFirst()) {
            // Starting at -1 gives the first row's month x = 0; each later change of month adds
            // what TimeUtils.monthsBetween reports, e.g. rows in March then June give x 0 then 3
            // if it reports 3, and empty months get no point.
            int monthDiff = -1;
            Calendar prevTrnTime = null;
            boolean sameMonth;
            // One Transaction is reused and overwritten for every row.
            final Transaction tran = new Transaction();

            // Map between some category and its stats.
            Map<Long, ItemStat> catStats = new HashMap<>();
            final Calendar now = Calendar.getInstance();
            do {

                allTrns.populateFromCurrentRow(tran);
                // Category id 1 still moves the balance, but its calcAmount is 0 so it adds
                // nothing to income or outcome, and it is kept out of per-category stats.
                final boolean hiddenCategory = (tran.getCategoryId() == 1L);
                float trnAmount = Double.valueOf(tran.getAmount()).floatValue();
                float calcAmount = hiddenCategory ? 0 : trnAmount;
                // A fresh Calendar per row is needed because trnTime is kept as basementDate,
                // prevTrnTime and firstTrnDate; reusing one object would shift those too.
                Calendar trnTime = Calendar.getInstance();
                trnTime.setTimeInMillis(tran.getTime());

                if(forecastDetails.basementDate == null)
                    forecastDetails.basementDate = trnTime;

                sameMonth = prevTrnTime != null; // Check is current transaction have same month as previous.
                if (sameMonth) // If prevTrnTime exists.
                    sameMonth = prevTrnTime.get(Calendar.MONTH) == trnTime.get(Calendar.MONTH)
                            && prevTrnTime.get(Calendar.YEAR) == trnTime.get(Calendar.YEAR); // Compare their months and years.

                if (!sameMonth)
                    monthDiff += (prevTrnTime == null) ? 1 : TimeUtils.monthsBetween(prevTrnTime, trnTime);

                if (!hiddenCategory) {

                    // Collect statistic for current category.

                    ItemStat catStat = catStats.get(tran.getCategoryId());
                    if (catStat == null) {
                        catStat = new ItemStat();
                        catStat.itemId = tran.getCategoryId();
                        catStat.firstTrnDate = trnTime;
                        catStats.put(tran.getCategoryId(), catStat);
                    }
                    // Rows more than 30 days before now count as past, the rest as recent;
                    // positive amounts are income, while zero and negative amounts go to outcome
                    // as positive sums.
                    if (TimeUtils.daysBetween(trnTime, now) > 30) {
                        if (trnAmount > 0)
                            catStat.pastIncome += trnAmount;
                        else
                            catStat.pastOutcome += -trnAmount;
                    } else {
                        if (trnAmount > 0)
                            catStat.nowIncome += trnAmount;
                        else
                            catStat.nowOutcome += -trnAmount;
                    }

                }

                // A zero amount takes the non-negative path and adds nothing.
                final boolean neg = trnAmount < 0;
                // Within the same month the row is added to the last point of each series;
                // calcAmount is negative for outcome, so subtracting it raises the outcome point.
                if (sameMonth) {
                    if (neg)
                        negs.get(negs.size() - 1).setY(negs.get(negs.size() - 1).getY() - calcAmount);
                    else
                        poss.get(poss.size() - 1).setY(poss.get(poss.size() - 1).getY() + calcAmount);

                    bals.get(bals.size() - 1).setY(bals.get(bals.size() - 1).getY() + trnAmount);
                } else {
                    Entry be = new Entry();
                    be.setX(monthDiff);
                    // Balance points are cumulative: a new month starts from the previous point
                    // plus this row, so 100 in one month and -30 in the next give y 100 then 70.
                    be.setY((bals.isEmpty() ? 0 : bals.get(bals.size() - 1).getY()) + trnAmount);
                    bals.add(be);

                    // A new month always adds a point to both income and outcome, the side without
                    // this row at 0, so all three series keep the same length and x values.
                    if (neg) {
                        Entry oe = new Entry();
                        oe.setX(monthDiff);
                        oe.setY(-calcAmount);
                        negs.add(oe);

                        Entry ie = new Entry();
                        ie.setX(monthDiff);
                        ie.setY(0);
                        poss.add(ie);

                    } else {
                        Entry ie = new Entry();
                        ie.setX(monthDiff);
                        ie.setY(calcAmount);
                        poss.add(ie);

                        Entry oe = new Entry();
                        oe.setX(monthDiff);
                        oe.setY(0);
                        negs.add(oe);
                    }
                }

                prevTrnTime = trnTime;

            } while (allTrns.moveToNext());
            // Runs only when there was at least one row; otherwise anomalies keeps what it had.
            searchAnomalies(catStats, ctx);
        }

        // A trend needs at least two points; with fewer, the series and its trend keep their
        // previous contents.
        if(bals.size() > 1) {
            forecastDetails.balance = bals;
            forecastDetails.balanceTend = getTendFromData(bals);
        }

        if(poss.size() > 1) {
            forecastDetails.income = poss;
            forecastDetails.incomeTend = getTendFromData(poss);
        }

        if(negs.size() > 1) {
            forecastDetails.outcome = negs;
            forecastDetails.outcomeTend = getTendFromData(negs);
        }
    }

    void sortAnomalies(@NonNull List<ItemStat> anomaliesItems) {
        // The order comes from ItemStat's compareTo.
        Collections.sort(anomaliesItems);
    }

    void searchAnomalies(@NonNull Map<Long, ItemStat> stats, @NonNull Context ctx) {
        // Naming gives newly created parent stats their own parent id, so the next roll-up climbs
        // one more level. The loop stops once a naming pass resolves nothing or a roll-up adds
        // nothing, and && skips the roll-up when naming changed nothing.
        while (updateNamesAndParentIds(stats) && addParentStats(stats))
            ;
        final List<ItemStat> anomaliesItems = new ArrayList<>();
        for (ItemStat item : stats.values()) if (item.isAnomalyItem()) anomaliesItems.add(item);

        if (anomaliesItems.isEmpty())
            forecastDetails.anomalies.clear();
        else {
            List<Category> tmpAnom = new ArrayList<>();
            sortAnomalies(anomaliesItems);
            for (ItemStat anomaly : anomaliesItems) {
                // One stat can give two messages, for income and for outcome, both carrying the
                // stat's category id.
                if (anomaly.isAnomalyIncome()) {
                    final int perc = anomaly.getAnomalyIncomePercents();
                    String anomaliesText;
                    // A positive percentage picks the first string resource; zero or negative
                    // picks the second with the sign dropped, so -25 is shown as 25.
                    if (perc > 0)
                        anomaliesText = ctx.getString(R.string.anomly_line_in1,
                                anomaly.itemName, String.valueOf(perc),
                                StringUtils.formatMoneyNoCents(anomaly.getAvgIncome(), currency), StringUtils.formatMoneyNoCents(anomaly.getNowIncome(), currency));
                    else
                        anomaliesText = ctx.getString(R.string.anomly_line_in2,
                                anomaly.itemName, String.valueOf(-perc),
                                StringUtils.formatMoneyNoCents(anomaly.getAvgIncome(), currency), StringUtils.formatMoneyNoCents(anomaly.getNowIncome(), currency));
                    Category a = new Category();
                    a.setId(anomaly.itemId);
                    a.setName(anomaliesText);
                    tmpAnom.add(a);
                }

                if (anomaly.isAnomalyOutcome()) {
                    final int perc = anomaly.getAnomalyOutcomePercents();
                    String anomaliesText;
                    if (perc > 0)
                        anomaliesText = ctx.getString(R.string.anomly_line_out1,
                                anomaly.itemName, String.valueOf(perc),
                                StringUtils.formatMoneyNoCents(anomaly.getAvgOutcome(), currency), StringUtils.formatMoneyNoCents(anomaly.getNowOutcome(), currency));
                    else
                        anomaliesText = ctx.getString(R.string.anomly_line_out2,
                                anomaly.itemName, String.valueOf(-perc),
                                StringUtils.formatMoneyNoCents(anomaly.getAvgOutcome(), currency), StringUtils.formatMoneyNoCents(anomaly.getNowOutcome(), currency));
                    Category a = new Category();
                    a.setId(anomaly.itemId);
                    a.setName(anomaliesText);
                    tmpAnom.add(a);
                }
            }

            // A new list replaces the old one rather than being merged into it.
            forecastDetails.anomalies = tmpAnom;
        }
    }

    /**
     * Only unnamed stats are looked up; one the service can't find keeps a null name and never
     * counts as progress, which lets the loop in searchAnomalies end. Resetting addedToParent
     * marks the newly known parent link as not yet rolled up.
     */
    boolean updateNamesAndParentIds(@NonNull final Map<Long, ItemStat> stats) {
        boolean rv = false;
        for (ItemStat stat : stats.values())
            if (stat.itemName == null) {
                final Category cat = categoryService.getCategory(stat.itemId);
                if (cat != null) {
                    stat.itemName = cat.getName();
                    stat.parentItemId = cat.getParentId();
                    stat.addedToParent = false;
                    rv = true;
                }
            }
        return rv;
    }

    boolean addParentStats(@NonNull final Map<Long, ItemStat> stats) {
        boolean rv = false;
        // Iterates over a copy of the keys because parent stats are put into the map inside the
        // loop; new ones wait for a later call, once named.
        final Set<Long> keys = new HashSet<>(stats.keySet());
        for (Long key : keys) {
            final ItemStat stat = stats.get(key);

            if (stat.parentItemId != null && !stat.addedToParent) {
                ItemStat parent = stats.get(stat.parentItemId);

                // A missing parent starts as an empty stat with no name or parent; the next naming
                // pass fills those in.
                if (parent == null) {
                    parent = new ItemStat();
                    parent.firstTrnDate = stat.firstTrnDate;
                    parent.itemId = stat.parentItemId;
                    stats.put(parent.itemId, parent);
                } else {
                    if (stat.firstTrnDate.before(parent.firstTrnDate))
                        parent.firstTrnDate = stat.firstTrnDate;
                }
                // The sums go to the parent, and on up the chain while an ancestor was already
                // added to its own parent.
                ItemStat ancestor = parent;
                // For child C of B of A with B already added to A, C's sums go to B and then to A;
                // the climb stops at the first ancestor not yet added or without a parent.
                while (true) {
                    ancestor.pastIncome += stat.pastIncome;
                    ancestor.pastOutcome += stat.pastOutcome;
                    ancestor.nowIncome += stat.nowIncome;
                    ancestor.nowOutcome += stat.nowOutcome;
                    if (!ancestor.addedToParent || ancestor.parentItemId == null)
                        break;
                    ancestor = stats.get(ancestor.parentItemId);
                    // The earliest first-transaction date is pushed up the same chain.
                    if (stat.firstTrnDate.before(ancestor.firstTrnDate))
                        ancestor.firstTrnDate = stat.firstTrnDate;
                }
                stat.addedToParent = true;
                rv = true;
            }
        }
        return rv;
    }

    /**
     * Averages the first and second halves of data and returns two points at its first and last x
     * with those averages; for an odd size the middle value is split equally between both halves.
     * The list must not be empty.
     */
    List<Entry> getTendFromData(final List<Entry> data) {
        final boolean evenSize = data.size() % 2 == 0;
        final int halfSizeOddIdx = data.size() / 2;
        float leftSum = 0f, rightSum = 0f;

        for (int i = 0; i < data.size(); i++) {

            if (i < halfSizeOddIdx)
                leftSum += data.get(i).getY();

            if (i > halfSizeOddIdx)
                rightSum += data.get(i).getY();

            if (i == halfSizeOddIdx)
                if (evenSize)
                    rightSum += data.get(i).getY();
                else {
                    final float half = data.get(i).getY() / 2f;
                    leftSum += half;
                    rightSum += half;
                }

        }

        float leftY, rightY;

        // E.g. y 1,2,3,4: halves 3 and 7 over 2 give 1.5 and 3.5; y 2,4,6: sums 2+1=3... no, 2+2
        // and 6+2 over 1.5 give about 2.67 and 5.33.
        if (evenSize) {
            leftY = leftSum / halfSizeOddIdx;
            rightY = rightSum / halfSizeOddIdx;
        } else {
            final float div = data.size() / 2f;
            leftY = leftSum / div;
            rightY = rightSum / div;
        }

        List<Entry> rv = new ArrayList<>();
        final Entry leftEntry = new Entry();
        leftEntry.setX(data.get(0).getX());
        leftEntry.setY(leftY);
        rv.add(leftEntry);
        final Entry rightEntry = new Entry();
        rightEntry.setX(data.get(data.size() - 1).getX());
        rightEntry.setY(rightY);
        rv.add(rightEntry);

        return rv;
    }
}
