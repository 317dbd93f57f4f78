/*
 * Computes the figures shown for one account, or for all accounts in a currency when the account
 * is null, as a ShortTask. execute derives the date window from accountDetails.activeMonthDiff,
 * reads the opening and closing balances and queries the window's transactions. It hands those to
 * fillBalanceDetails, which turns them into chart entries and income and expense totals. The same
 * AccDetails object that was passed in is written and returned, with prepared set last.
 */
package com.blogspot.dordenix.okmoney.ui.accounts;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.blogspot.dordenix.okmoney.model.dto.Account;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.factory.AccountServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.TransactionServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.AccountService;
import com.blogspot.dordenix.okmoney.model.service.api.TransactionService;
import com.blogspot.dordenix.utilslib.background.ShortTask;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;
import com.blogspot.dordenix.utilslib.util.locale.TimeUtils;
import com.blogspot.dordenix.utilslib.util.text.StringUtils;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AccountDetailsLoadTask extends ShortTask<AccDetails> {
    private static final long serialVersionUID = -8836192480990196132L;

    /**
     * Null selects the all-accounts path in execute.
     */
    final Account account;
    final AccDetails accountDetails;
    final String currency;

    public AccountDetailsLoadTask(@NonNull String id, @Nullable Account acc, @NonNull AccDetails accDetails, @NonNull String currency) {
        super(id);
        account = acc;
        accountDetails = accDetails;
        this.currency = currency;
    }

    @Nullable
    @Override
    public AccDetails execute(@NonNull Context serviceCtx) {
        AccountService accountService = AccountServiceFactory.build(serviceCtx);
        TransactionService transactionService = TransactionServiceFactory.build(serviceCtx);

        // Windows are 30-day blocks counted back from now: activeMonthDiff 0 passes offsets -30
        // and 0, and -1 passes -60 and -30.
        accountDetails.from = TimeUtils.diffDays(Calendar.getInstance(), (accountDetails.activeMonthDiff - 1) * 30);
        accountDetails.to = TimeUtils.diffDays(Calendar.getInstance(), accountDetails.activeMonthDiff * 30);
        TimeUtils.truncateTime(accountDetails.from, true);
        TimeUtils.truncateTime(accountDetails.to, false);
        Date from = accountDetails.from.getTime();
        Date to = accountDetails.to.getTime();

        DtoCursorWrapper<Transaction> last30DaysTransactions;

        // Without an account, balances are taken across all accounts in the currency, and
        // transactions come from every account id that findAccountIdsByCurrency returns.
        if (account == null) {
            accountDetails.accBalanceNow = transactionService.getBalance(null, to, currency);
            accountDetails.accBalance30DaysAgo = transactionService.getBalance(null, from, currency);
            accountDetails.accBalanceNowStr = StringUtils.formatMoneyNoCents(accountDetails.accBalanceNow, currency);

            last30DaysTransactions = transactionService.getTransactionsMix(
                    from,
                    to,
                    null,
                    null,
                    true,
                    transactionService.findAccountIdsByCurrency(currency, true),
                    null,
                    null,
                    currency);
        }else{
            accountDetails.accBalanceNow = accountService.getAccountBalance(account.getId(), null, to);
            accountDetails.accBalance30DaysAgo = accountService.getAccountBalance(account.getId(), null, from);
            accountDetails.accBalanceNowStr = StringUtils.formatMoneyNoCents(accountDetails.accBalanceNow, currency);

            last30DaysTransactions = transactionService.getTransactions(
                    from,
                    to,
                    null,
                    null,
                    true,
                    account.getId(),
                    null,
                    null,
                    null);
        }

        accountDetails.last30DaysBalanceValues = fillBalanceDetails(
                from,
                to,
                last30DaysTransactions);

        // The cursor is closed only after fillBalanceDetails has read every row.
        last30DaysTransactions.close();
        accountDetails.prepared = true;

        return accountDetails;
    }

    /**
     * Returns chart entries whose x is a day count measured against the window end, so the closing
     * point sits at 0. The first entry holds the opening balance, and the totals in accountDetails
     * are reset and rebuilt from the rows.
     */
    List<Entry> fillBalanceDetails(@NonNull Date chartStartDate, @NonNull Date chartEndDate, @NonNull DtoCursorWrapper<Transaction> startTillNowTransactions){

        List<Entry> rv = new ArrayList<>();

        Entry startBalance = new Entry();
        startBalance.setX(TimeUtils.daysBetween(chartEndDate, chartStartDate));
        startBalance.setY((float)accountDetails.accBalance30DaysAgo.doubleValue());

        rv.add(startBalance);

        // Starts at the window start, so a transaction on the first day updates the opening point
        // instead of adding a second point for that day.
        Calendar lastTrnTime = Calendar.getInstance();
        lastTrnTime.setTime(chartStartDate);

        Calendar chartEndTime = Calendar.getInstance();
        chartEndTime.setTime(chartEndDate);

        accountDetails.last30DaysExpenses = 0d;
        accountDetails.income = 0d;
        accountDetails.outcome = 0d;
        // A single space is what both labels hold when the window has no transactions.
        accountDetails.monthlyIn = " ";
        accountDetails.monthlyOut = " ";

        if (startTillNowTransactions.moveToFirst()){
            // Running balance: the opening balance plus each amount, in cursor order.
            double calculatedBalance = accountDetails.accBalance30DaysAgo;
            double prevDayY = accountDetails.accBalance30DaysAgo;
            // One Transaction object is refilled for every row, so nothing may keep a reference to
            // it between iterations.
            Transaction tran = new Transaction();
            do {
                startTillNowTransactions.populateFromCurrentRow(tran);
                Calendar trnTime = Calendar.getInstance();
                trnTime.setTimeInMillis(tran.getTime());
                boolean sameDayWithPrevTran = TimeUtils.sameDate(lastTrnTime, trnTime);

                calculatedBalance += tran.getAmount();

                // Expenses are summed as positive numbers and outcome mirrors that sum; zero
                // amounts fall into the income branch.
                if (tran.getAmount() < 0d){
                    accountDetails.last30DaysExpenses += -tran.getAmount();
                    accountDetails.outcome = accountDetails.last30DaysExpenses;
                }else{
                    accountDetails.income += tran.getAmount();
                }

                // Within one day, the day's point keeps whichever balance lies farthest from the
                // previous day's level. Example: previous day 100, then -30 gives a point at 70,
                // then +50 gives 120; |120 - 100| = 20 is not greater than |70 - 100| = 30, so the
                // point stays at 70.
                if (sameDayWithPrevTran){
                    double nowDayY = rv.get(rv.size() - 1).getY();
                    double nowDayDelta = Math.abs(nowDayY - prevDayY);
                    double wantedDelta = Math.abs(calculatedBalance - prevDayY);
                    if (wantedDelta > nowDayDelta) {
                        rv.get(rv.size() - 1).setY((float) calculatedBalance);
                    }
                }else{
                    // Saves the last point before this new day as the baseline for the same-day
                    // comparisons that follow.
                    prevDayY = rv.get(rv.size() - 1).getY();
                    Entry entry = new Entry();
                    entry.setX(TimeUtils.daysBetween(chartEndTime, trnTime));
                    entry.setY((float) calculatedBalance);
                    rv.add(entry);
                }
                lastTrnTime = trnTime;
            }while(startTillNowTransactions.moveToNext());
            accountDetails.monthlyIn = new StringBuilder("▲+").append(StringUtils.formatMoneyNoCents(accountDetails.income, currency)).toString();
            accountDetails.monthlyOut = new StringBuilder("▼-").append(StringUtils.formatMoneyNoCents(accountDetails.outcome, currency)).toString();
        }

        // If the last point already falls on the end day (or, with no rows, if the window starts
        // on that day), its y becomes the current balance; otherwise a closing point at x 0 is
        // appended.
        boolean sameDayWithPrevTran = TimeUtils.sameDate(lastTrnTime, chartEndTime);
        if (sameDayWithPrevTran){
            rv.get(rv.size() - 1).setY((float)accountDetails.accBalanceNow.doubleValue());
        }else{
            Entry endBalance = new Entry();
            endBalance.setX(0f);
            endBalance.setY((float)accountDetails.accBalanceNow.doubleValue());

            rv.add(endBalance);
        }
        return rv;
    }
}
