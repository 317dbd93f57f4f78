/*
 * Loads, in the background, the transactions of a category and of the ids the category service
 * returns for it, in the reports currency, and turns them into per-month bar entries plus this
 * month's income and expense labels. execute builds the services from the given context, queries a
 * window reaching 35 or 1000 days back, fills the CatDetails passed in, closes the cursor and
 * marks the details prepared. fillDetails starts a new bar whenever a row's month differs from the
 * previous row's, so rows of one month must arrive together.
 */
package com.blogspot.dordenix.okmoney.ui.categories;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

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
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class CategoryDetailsLoadTask extends ShortTask<CatDetails> {
    private static final long serialVersionUID = 7271810123461648774L;

    final Category category;
    /**
     * Filled in place and returned, so the caller's instance receives the results.
     */
    final CatDetails categoryDetails;
    final String reportsCurrency;
    final boolean onlyLastMonth;


    public CategoryDetailsLoadTask(@NonNull String id, @NonNull Category cat,
                                   @NonNull CatDetails catDetails, @NonNull String currency,
                                   boolean lastMonthOnly) {
        super(id);
        this.category = cat;
        this.categoryDetails = catDetails;
        this.reportsCurrency = currency;
        this.onlyLastMonth = lastMonthOnly;
    }

    @Nullable
    @Override
    public CatDetails execute(@NonNull Context serviceCtx) {
        TransactionService transactionService = TransactionServiceFactory.build(serviceCtx);
        CategoryService catSrv = CategoryServiceFactory.build(serviceCtx);
        Set<Long> allInCatIds = catSrv.findAllInCategoryIds(category.getId());
        // The window starts 35 days before now when only the last month is wanted, otherwise 1000
        // days before.
        DtoCursorWrapper<Transaction> transactions = transactionService.getTransactionsMix(TimeUtils.diffDays(new Date(), onlyLastMonth ? -35 : -1000), null, null, null,
                true, null, allInCatIds, null, this.reportsCurrency);
        // compute per-month sums of all transactions in this category and its subcategories
        this.categoryDetails.allMonthlyExpenses = fillDetails(transactions);
        transactions.close();
        // Marked prepared only after fillDetails has finished and the cursor is closed.
        this.categoryDetails.prepared = true;
        return this.categoryDetails;
    }

    List<BarEntry> fillDetails(@NonNull DtoCursorWrapper<Transaction> allTransactions) {
        List<BarEntry> entries = new ArrayList<>();
        Calendar lastTrnTime = null;
        categoryDetails.currency = reportsCurrency;
        // Reset up front, so an empty cursor leaves zero expenses, blank labels and no entries.
        categoryDetails.allExpenses = 0.0;
        categoryDetails.monthlyIn = " ";
        categoryDetails.monthlyOut = " ";
        if (allTransactions.moveToFirst()) {
            Calendar now = Calendar.getInstance();
            double income = 0;
            double outcome = 0;

            // One Transaction and one Calendar are reused for every row.
            Transaction tran = new Transaction();
            Calendar trnTime = Calendar.getInstance();
            do {
                allTransactions.populateFromCurrentRow(tran);
                trnTime.setTimeInMillis(tran.getTime());
                // allExpenses sums the expenses of the whole window, while income and outcome
                // count only the current month.
                if (tran.getAmount() < 0) {
                    categoryDetails.allExpenses += -tran.getAmount();
                    // Outcome is the sum of the absolute values of the negative amounts in the
                    // current month.
                    if (TimeUtils.sameMonth(now, trnTime)) {
                        outcome += -tran.getAmount();
                    }
                } else if (TimeUtils.sameMonth(now, trnTime)) {
                    income += tran.getAmount();
                }
                // A bar's x is the month offset from now, and its y is the signed net of that
                // month's amounts. For example, rows of -20, -30 and +10 in one month give bars of
                // -20, then -50, then -40.
                if (lastTrnTime == null || !TimeUtils.sameMonth(lastTrnTime, trnTime)) {
                    BarEntry entry = new BarEntry(TimeUtils.monthsBetween(now, trnTime),
                            Double.valueOf(tran.getAmount()).floatValue());
                    entries.add(entry);
                } else {
                    float nowMonthY = entries.get(entries.size() - 1).getY();
                    entries.get(entries.size() - 1).setY(nowMonthY + Double.valueOf(tran.getAmount()).floatValue());
                }
                if (lastTrnTime == null) {
                    lastTrnTime = Calendar.getInstance();
                }
                // The time is copied rather than shared, because trnTime is overwritten on the
                // next row.
                lastTrnTime.setTimeInMillis(trnTime.getTimeInMillis());
            } while (allTransactions.moveToNext());

            // add an empty entry for the current month if the last entry is not in it
            if (!entries.isEmpty() && Math.abs(entries.get(entries.size() - 1).getX()) > 0.01f) {
                BarEntry entry = new BarEntry(0, 0);
                entries.add(entry);
            }
            // The labels use up and down triangle characters and are formatted without cents.
            categoryDetails.monthlyIn = "\u25B2+" + StringUtils.formatMoneyNoCents(income, categoryDetails.currency);
            categoryDetails.monthlyOut = "\u25BC-" + StringUtils.formatMoneyNoCents(outcome, categoryDetails.currency);
        }
        return entries;
    }

}
