/*
 * Shows one card per account row from a database cursor, each with balance, monthly in/out totals,
 * a spending-limit bar and a small balance chart. The heavier per-account figures live in a
 * parallel list of AccDetails, one per cursor position, and are filled by background tasks queued
 * on a ShortTaskEnqueuer. Results come back through a listener, are posted to the main thread and
 * are applied only if the adapter is still valid and the same account still sits at that position.
 * Buttons on each card open dialogs for the account's transactions, for editing the account and
 * for a new transaction. Closing the list or new-transaction dialog asks the host to refresh its
 * data. The host must call changeData to supply rows and invalidate when it is done, so late
 * results are ignored.
 */
package com.blogspot.dordenix.okmoney.ui.accounts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.charts.formatter.Last30DaysAxisValueFormatter;
import com.blogspot.dordenix.okmoney.charts.formatter.MoneyNoCentsAxisValueFormatter;
import com.blogspot.dordenix.okmoney.model.dto.Account;
import com.blogspot.dordenix.okmoney.model.dto.Category;
import com.blogspot.dordenix.okmoney.model.dto.Project;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.factory.AccountServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.CategoryServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.ProjectServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.SettingsServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.TransactionServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.AccountService;
import com.blogspot.dordenix.okmoney.model.service.api.CategoryService;
import com.blogspot.dordenix.okmoney.model.service.api.ProjectService;
import com.blogspot.dordenix.okmoney.model.service.api.SettingsService;
import com.blogspot.dordenix.okmoney.model.service.api.TransactionService;
import com.blogspot.dordenix.okmoney.model.util.Icons;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.add.NewTranFragment;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.add.NewTransaction;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.list.ListTranFragment;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.list.LstTransaction;
import com.blogspot.dordenix.utilslib.background.ShortTaskEnqueuer;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;
import com.blogspot.dordenix.utilslib.util.locale.TimeUtils;
import com.blogspot.dordenix.utilslib.util.text.StringUtils;
import com.blogspot.dordenix.utilslib.util.ui.UIUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.AccViewHolder> {
    /*NON FINAL*/ volatile DtoCursorWrapper<Account> accounts = null;
    /*NON FINAL*/ volatile List<AccDetails> accountsDetails = null;
    /*NON FINAL*/ volatile boolean valid = false;

    /**
     * Context of the host fragment, read once in the constructor; used for inflation, resources,
     * services and the task queue subscription.
     */
    final Context ctx;

    @NonNull
    final DataRefreshListener dataRefreshListener;

    @NonNull
    final Fragment fragment;

    @LayoutRes
    final int itemLayoutResId;

    @NonNull
    final ClickListener clickListener;

    /**
     * Runs the per-account detail loads in the background; subscribed in the constructor and
     * unsubscribed in invalidate, so the two calls must stay paired.
     */
    @NonNull
    final ShortTaskEnqueuer<AccDetails> accDetailsLoader;

    @ColorInt
    final int textColor;

    @ColorInt
    final int textColorInverse;

    @ColorInt
    final int textColorSecondary;

    @ColorInt
    final int colorPrimary;

    @ColorInt
    final int colorPrimaryDark;

    /**
     * Tints are built once from the theme colours so each bind can reuse them instead of
     * allocating new ColorStateList objects.
     */
    final ColorStateList primaryTint;
    final ColorStateList primaryDarkTint;
    final ColorStateList grayOutTint;

    /**
     * Services are built once per adapter from the context and shared by every card's click
     * handlers.
     */
    final AccountService accountService;

    final CategoryService categoryService;

    final ProjectService projectService;

    final TransactionService transactionService;

    final SettingsService settingsService;


    /**
     * Resolves all theme colours and services up front, then sets valid last, so a result arriving
     * during construction is not applied to a half-built adapter.
     */
    public AccountAdapter(@NonNull Fragment frg, @LayoutRes int itemResourceId, @NonNull DataRefreshListener refreshListener, @NonNull ClickListener clickListener) {
        this.ctx = frg.getContext();
        this.dataRefreshListener = refreshListener;
        this.fragment = frg;
        this.itemLayoutResId = itemResourceId;
        this.clickListener = clickListener;
        // Stable ids require getItemId to return the account's database id for each position; it
        // re-reads the cursor to get it.
        setHasStableIds(true);
        accDetailsLoader = new ShortTaskEnqueuer<>();
        accDetailsLoader.subscribeOnResults(ctx);
        textColor = UIUtils.getAttrColor(R.attr.textColor, ctx);
        textColorInverse = UIUtils.getAttrColor(R.attr.textColorInverse, ctx);
        textColorSecondary = UIUtils.getAttrColor(R.attr.textColorSecondary, ctx);
        colorPrimary = UIUtils.getAttrColor(R.attr.colorPrimary, ctx);
        colorPrimaryDark = UIUtils.getAttrColor(R.attr.colorPrimaryDark, ctx);
        primaryTint = ColorStateList.valueOf(colorPrimary);
        primaryDarkTint = ColorStateList.valueOf(colorPrimaryDark);
        grayOutTint = ColorStateList.valueOf(textColorSecondary);
        accountService = AccountServiceFactory.build(ctx);
        categoryService = CategoryServiceFactory.build(ctx);
        projectService = ProjectServiceFactory.build(ctx);
        transactionService = TransactionServiceFactory.build(ctx);
        settingsService = SettingsServiceFactory.buildReadOnly(ctx);
        // Cleared again only by invalidate; the result callbacks check it twice, before and after
        // posting to the main thread.
        valid = true;
    }

    @Override
    public @NonNull AccViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AccViewHolder holder = new AccViewHolder(LayoutInflater.from(ctx).inflate(itemLayoutResId, parent, false));
        // Chart options that do not depend on the account are set once per created holder rather
        // than on every bind.
        holder.configureChartParams();
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final AccViewHolder holder, final int position) {
        // The account is rebuilt from the cursor on every bind, so the card always reflects the
        // current cursor row.
        final Account account = populateAccount(position);
        // Returns the cached details if they are ready; otherwise it queues a load and returns an
        // empty placeholder, and the card is bound again when the result arrives.
        final AccDetails accountDetails = populateAccountDetails(account, holder, position);
        // Done before binding so the right axis already has a money formatter when chart data is
        // set.
        configureChartYAxisIfNeeded(holder, account);
        bindDataToViews(account, accountDetails, holder, position);
    }

    /**
     * Call when the host is finished with the adapter: results still in flight are dropped by the
     * valid checks and no further results are delivered.
     */
    public void invalidate() {
        this.valid = false;
        this.accDetailsLoader.unSubscribeFromResults(ctx);
    }

    /**
     * Every listener here closes over this particular account, details and holder, so each bind
     * replaces the previous bind's listeners on a recycled holder.
     */
    @SuppressLint("SetTextI18n")
    void bindDataToViews(final @NonNull Account account, final @NonNull AccDetails accountDetails, final @NonNull AccViewHolder holder, final int position) {
        // Finished accounts are drawn in the secondary text colour throughout the card instead of
        // the primary colours.
        boolean finished = account.getFinished();
        holder.favorite.setImageResource(account.getFavorite() ? R.drawable.ic_favorite_on : R.drawable.ic_favorite_off);
        holder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the flag on this in-memory copy and saves it through the account
                // service.
                account.setFavorite(!account.getFavorite());
                accountService.updateAccount(account);
            }
        });
        holder.accountName.setText(account.getName());
        holder.accountName.setTextColor(finished ? textColorSecondary : colorPrimary);
        holder.accountBalance.setTextColor(finished ? textColorSecondary : colorPrimary);
        holder.accountIcon.setImageTintList(finished ? grayOutTint : primaryTint);
        holder.accountIcon.setImageResource(Icons.getIconResId(ctx, account.getIcon()));
        holder.monthNavNext.setImageTintList(finished ? grayOutTint : primaryDarkTint);
        holder.monthNavPrev.setImageTintList(finished ? grayOutTint : primaryDarkTint);
        holder.accountBalance.setText(accountDetails.accBalanceNowStr);
        holder.monthlyIn.setText(accountDetails.monthlyIn);
        holder.monthlyOut.setText(accountDetails.monthlyOut);
        holder.limitsFrom.setBackgroundColor(finished ? textColorSecondary : colorPrimaryDark);
        holder.limitsTo.setBackgroundColor(finished ? textColorSecondary : colorPrimaryDark);
        holder.limitsNow.setBackgroundColor(finished ? textColorSecondary : colorPrimaryDark);
        holder.limitsProgressLeft.setBackgroundColor(finished ? textColorSecondary : colorPrimaryDark);
        holder.limitsProgressRight.setBackgroundColor(finished ? textColorSecondary : colorPrimaryDark);
        holder.voiceTranBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.micClicked(account);
            }
        });
        holder.monthNavPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // activeMonthDiff counts months back from the current one (0 is now, -1 the
                // previous month); clearing prepared makes populateAccountDetails queue a reload
                // for the new month.
                accountDetails.activeMonthDiff--;
                accountDetails.prepared = false;
                // The placeholder this returns is ignored; the card is redrawn when the reload
                // result is delivered.
                populateAccountDetails(account, holder, position);
            }
        });
        // Moving forward is allowed only while viewing a past month, so the view can never go past
        // the current month.
        if (accountDetails.activeMonthDiff < 0) {
            holder.monthNavNext.setEnabled(true);
            holder.monthNavNext.setAlpha(1f);
            holder.monthNavNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accountDetails.activeMonthDiff++;
                    accountDetails.prepared = false;
                    populateAccountDetails(account, holder, position);
                }
            });
        } else {
            // At the current month the next arrow is disabled and dimmed, and its old click
            // listener is not called.
            holder.monthNavNext.setEnabled(false);
            holder.monthNavNext.setAlpha(0.3f);
        }

        // The X axis labels are rebuilt from the end date of the loaded period, so the labels
        // follow the selected month.
        final XAxis xAxis = holder.last30DaysTranChart.getXAxis();
        xAxis.setValueFormatter(new Last30DaysAxisValueFormatter(accountDetails.to));
        // Without a monthly limit the bar shows 0 to infinity and stays almost empty.
        if (account.getMonthlyExpenseLimit() == null) {
            holder.limitsFrom.setText("0 " + account.getCurrency());
            holder.limitsTo.setText("∞ " + account.getCurrency());
            holder.limitsNow.setText(ctx.getString(R.string.acc_list_no_limits) + " ▶ ");
            // The two frames share their parent by layout weight: the left part is the filled
            // share of the bar, the right part is the rest.
            LinearLayout.LayoutParams lpLeft = (LinearLayout.LayoutParams) holder.limitsProgressLeft.getLayoutParams();
            LinearLayout.LayoutParams lpRight = (LinearLayout.LayoutParams) holder.limitsProgressRight.getLayoutParams();
            lpLeft.weight = 1;
            // Weights 1 and 1000 give the left frame about 0.1 percent of the width, so the bar
            // looks empty but is still laid out.
            lpRight.weight = 1000;
            holder.limitsProgressLeft.setLayoutParams(lpLeft);
            holder.limitsProgressRight.setLayoutParams(lpRight);
        } else {
            // The limit is unboxed here only after the null check above.
            double limit = account.getMonthlyExpenseLimit();
            holder.limitsFrom.setText("0 " + account.getCurrency());
            holder.limitsTo.setText(StringUtils.formatMoneyNoCents(limit, account.getCurrency()));
            // The figure shown against the limit is the loaded expense total for the selected
            // period.
            double thisMonthExpenses = accountDetails.last30DaysExpenses;
            holder.limitsNow.setText(StringUtils.formatMoneyNoCents(thisMonthExpenses, account.getCurrency()) + " ▶ ");
            LinearLayout.LayoutParams lpLeft = (LinearLayout.LayoutParams) holder.limitsProgressLeft.getLayoutParams();
            LinearLayout.LayoutParams lpRight = (LinearLayout.LayoutParams) holder.limitsProgressRight.getLayoutParams();

            // Zero or negative expenses draw an empty bar, which also covers a limit of zero with
            // no spending.
            if (thisMonthExpenses <= 0) {
                lpLeft.weight = 1;
                lpRight.weight = 1000;
            } else if (thisMonthExpenses >= limit) {
                lpLeft.weight = 1000;
                lpRight.weight = 0;
            } else {
                // Weights are percentages of the limit: 250 spent of a 1000 limit gives left 25
                // and right 75.
                lpLeft.weight = Double.valueOf((thisMonthExpenses / limit) * 100).floatValue();
                lpRight.weight = Double.valueOf(100.0 - lpLeft.weight).floatValue();
            }
            holder.limitsProgressLeft.setLayoutParams(lpLeft);
            holder.limitsProgressRight.setLayoutParams(lpRight);
        }

        // Clearing first means a recycled holder never keeps the previous account's line; with no
        // entries the chart then shows its no-data text.
        holder.last30DaysTranChart.clear();
        final List<Entry> chartEntries = accountDetails.last30DaysBalanceValues;
        if (!chartEntries.isEmpty()) {
            holder.last30DaysTranChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight h) {
                    // Each entry's X value is a whole day offset counted from the period end date
                    // held in the details.
                    int daysDiffFromNow = Float.valueOf(e.getX()).intValue();
                    // The selected day is derived from details.to and that offset, and the
                    // transaction list opens expanded on that date.
                    Calendar selectedDate = TimeUtils.diffDays(accountDetails.to, daysDiffFromNow);
                    openAccountTransactionsDialog(account, selectedDate);
                }

                @Override
                public void onNothingSelected() {

                }
            });
            // Finished accounts get the grey colour set for the line.
            final LineDataSet lineDataSet = generateChartDataSet(chartEntries, finished);
            final LineData lineData = generateChartData(lineDataSet);
            holder.last30DaysTranChart.setData(lineData);
            holder.last30DaysTranChart.invalidate();
        }

        holder.editAccBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditAccountDlg(account.getId());
            }
        });

        // A tap or a long press on the card both open the full transaction list with no date
        // expanded.
        holder.accItemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAccountTransactionsDialog(account, null);
            }
        });

        holder.accItemBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                openAccountTransactionsDialog(account, null);
                return true;
            }
        });

        holder.incomeTranBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewTransactionDlg(account);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero when no cursor has been supplied or the wrapper reports it is no longer valid.
        return (accounts != null && accounts.isValid()) ? accounts.getCursor().getCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Moves the shared cursor, so this must only be called for positions below getItemCount.
        accounts.getCursor().moveToPosition(position);
        Account dto = new Account();
        accounts.populateFromCurrentRow(dto);
        return dto.getId();
    }

    /**
     * Replaces the cursor and resets all cached details to fresh, unprepared entries, one per row,
     * so every card reloads its figures.
     */
    public void changeData(@Nullable DtoCursorWrapper<Account> data) {
        this.accounts = data;
        int itemsCount = getItemCount();

        // Capacity is at least 1 even for an empty cursor; the list size still matches the row
        // count.
        this.accountsDetails = new ArrayList<>((itemsCount > 0) ? itemsCount : 1);
        for (int i = 0; i < itemsCount; i++) {
            this.accountsDetails.add(new AccDetails());
        }

        // A full refresh; ids stay stable, so RecyclerView can match existing holders to their
        // accounts.
        notifyDataSetChanged();
    }

    /**
     * Opens the transaction list dialog filtered by this account and its currency; a null date
     * means no day is expanded.
     */
    void openAccountTransactionsDialog(final @NonNull Account account, final @Nullable Calendar focusOnDate) {
        ListTranFragment listTranFragment = new ListTranFragment();
        LstTransaction data = new LstTransaction();
        data.setAccountId(account.getId());
        // Category and project are left unset, so only the account is passed to the list.
        data.setCategoryId(null);
        data.setProjectId(null);
        data.setCurrency(account.getCurrency());
        data.setExpandedDate(focusOnDate);

        Bundle params = ListTranFragment.prepareParams(data);
        listTranFragment.setArguments(params);
        // Transactions may be changed inside the dialog, so closing it asks the host to reload the
        // data.
        listTranFragment.setDismissListener(new ListTranFragment.DismissListener() {
            @Override
            public void onDismissed() {
                dataRefreshListener.requestDataRefresh();
            }
        });
        listTranFragment.show(fragment.getFragmentManager(), ListTranFragment.class.getName());
    }

    /**
     * Moves the shared cursor to the given position and copies that row into a new Account.
     */
    Account populateAccount(int position) {
        accounts.getCursor().moveToPosition(position);
        Account account = new Account();
        accounts.populateFromCurrentRow(account);
        return account;
    }

    /**
     * Keeps the details list in step with the cursor: the entry for a position is filled in place
     * when its load finishes.
     */
    AccDetails populateAccountDetails(final @NonNull Account account, final @NonNull AccViewHolder holder, final int position) {
        AccDetails details = accountsDetails.get(position);
        // The loader listener may run off the main thread, so view work is posted through a
        // main-looper handler.
        final Handler uiHandler = new Handler(Looper.getMainLooper());
        // Prepared details are returned as they are; otherwise a load is queued for this account.
        if (!details.isPrepared()) {
            final AccDetails accDetails = details;
            // The task id is "acc" plus the account id; the result handler compares it with the
            // account now at this position.
            this.accDetailsLoader.enqueueTask(ctx, new AccountDetailsLoadTask("acc" + String.valueOf(account.getId()), account, details, account.getCurrency()), new ShortTaskEnqueuer.ResultListener<AccDetails>() {
                @Override
                public void onResultReceived(final @NonNull String taskId, final @Nullable AccDetails result, final @NonNull Context ctx) {
                    // Null results and results that arrive after invalidate are dropped here,
                    // before anything is posted.
                    if (valid && result != null) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // valid is checked again because invalidate may run between
                                // posting and running this block.
                                if (valid) {
                                    int nowCount = getItemCount();
                                    // The cursor may have shrunk since the task was queued, so the
                                    // position is checked before the row is read.
                                    if (nowCount > position) {
                                        String nowId = String.valueOf(populateAccount(position).getId());
                                        // A different account now at this position means the
                                        // result is out of date and is ignored.
                                        if (taskId.equals("acc" + nowId)) {
                                            // Copies the result into the stored entry, so later
                                            // binds of this position use it without queuing
                                            // another load.
                                            accDetails.setFrom(result);
                                            // The holder may have been recycled for another
                                            // position while loading; it is redrawn only if it
                                            // still shows this one.
                                            if (holder.getAdapterPosition() == position) {
                                                bindDataToViews(account, accDetails, holder, position);
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            });
            // While loading, the card is bound to a fresh empty placeholder instead of the stored
            // unprepared entry.
            details = new AccDetails();
        }
        return details;
    }

    /**
     * Builds a filled, smoothed line without value labels; greyOut switches to the text colours
     * used for finished accounts.
     */
    LineDataSet generateChartDataSet(@NonNull List<Entry> entries, boolean greyOut) {
        LineDataSet dataSet = new LineDataSet(entries, ctx.getString(R.string.acc_list_cart_desc));
        dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        dataSet.setCubicIntensity(0.1f);
        dataSet.setDrawFilled(true);
        dataSet.setDrawValues(false);
        dataSet.setColor(greyOut ? textColor : colorPrimaryDark);
        dataSet.setFillColor(greyOut ? textColorSecondary : colorPrimary);
        dataSet.setCircleColor(greyOut ? textColorSecondary : colorPrimary);
        dataSet.setCircleColorHole(textColorInverse);
        dataSet.setHighLightColor(greyOut ? textColor : colorPrimaryDark);
        dataSet.setHighlightLineWidth(1.5f);
        return dataSet;
    }

    LineData generateChartData(final @NonNull LineDataSet dataSet) {
        return new LineData(dataSet);
    }

    /**
     * The money formatter is created with the first account bound to this holder; later binds keep
     * the existing instance.
     */
    void configureChartYAxisIfNeeded(@NonNull AccViewHolder holder, final @NonNull Account account) {
        YAxis axisRight = holder.last30DaysTranChart.getAxisRight();
        IAxisValueFormatter formatter = axisRight.getValueFormatter();
        if (formatter == null || !(formatter instanceof MoneyNoCentsAxisValueFormatter)) {
            axisRight.setValueFormatter(new MoneyNoCentsAxisValueFormatter(account.getCurrency()));
        }
    }

    /**
     * Opens the account dialog in edit mode for the given id; unlike the other dialogs, no refresh
     * listener is attached.
     */
    void openEditAccountDlg(final long accountId) {
        DialogFragment addAccountFragment = new AddAccountFragment();

        Bundle params = new Bundle();
        params.putSerializable(AddAccountFragment.PARAM_RUN_INTENTION, AddAccountFragment.StartIntention.EDIT);
        params.putLong(AddAccountFragment.PARAM_ACCOUNT_ID, accountId);
        addAccountFragment.setArguments(params);
        addAccountFragment.show(fragment.getFragmentManager(), AddAccountFragment.class.getName());
    }

    /**
     * Prefills a new transaction for this account: current date, zero amount, empty comment, and a
     * guessed category and project.
     */
    void openNewTransactionDlg(final Account account) {
        NewTranFragment newTranFragment = new NewTranFragment();

        NewTransaction data = new NewTransaction();
        data.setTrnDate(Calendar.getInstance());
        data.setAmount(0.0);

        // A category or project id of 0 in this prediction means none was found, and the latest
        // one saved in settings is used instead.
        Transaction mostProbablyAccCatPrj = transactionService.findMostProbablyAccCatPrj(account.getId(), null, null, null);
        long catId;
        if (mostProbablyAccCatPrj.getCategoryId() == 0) {
            catId = settingsService.getLatestCategoryId();
        } else {
            catId = mostProbablyAccCatPrj.getCategoryId();
        }
        long prjId;
        if (mostProbablyAccCatPrj.getProjectId() == 0) {
            prjId = settingsService.getLatestProjectId();
        } else {
            prjId = mostProbablyAccCatPrj.getProjectId();
        }

        // Category id 2 is replaced with 1 before the lookup.
        if (catId == 2L) {
            catId = 1L;
        }
        // Either lookup can return null; category 1 and project 1 are the fallbacks.
        Category cat = categoryService.getCategory(catId);
        Project prj = projectService.getProject(prjId);
        if (cat == null) {
            cat = categoryService.getCategory(1L);
        }
        // A project whose credit flag is set is also replaced by project 1.
        if (prj == null || prj.getCredit()) {
            prj = projectService.getProject(1L);
        }

        data.setAccount(account);
        data.setCategory(cat);
        data.setProject(prj);
        data.setComment("");

        // The dialog opens with a date selector header, normal mode and the account fixed.
        Bundle params = NewTranFragment.prepareParams(data, NewTranFragment.HeaderType.DATE_SELECT, null, null, NewTranFragment.TransactionMode.NORMAL, false, false, NewTranFragment.FIXED_ACC);
        newTranFragment.setArguments(params);

        // Saving a transaction changes balances, so closing the dialog asks the host to reload.
        newTranFragment.setDismissListener(new NewTranFragment.DismissListener() {
            @Override
            public void onDismissed() {
                dataRefreshListener.requestDataRefresh();
            }
        });

        newTranFragment.show(fragment.getFragmentManager(), NewTranFragment.class.getName());
    }

    /**
     * Implemented by the host; called after a transaction dialog closes so the host can reload and
     * call changeData.
     */
    public interface DataRefreshListener {
        void requestDataRefresh();
    }

    /**
     * Receives the card's microphone button taps with that card's account.
     */
    public interface ClickListener {
        void micClicked(final @NonNull Account account);
    }

    /**
     * Inner class so it can read the adapter's context and theme colours when setting up its
     * chart.
     */
    class AccViewHolder extends RecyclerView.ViewHolder {
        final TextView accountName;
        final ImageView accountIcon;
        final TextView accountBalance;
        final LineChart last30DaysTranChart;
        final LinearLayout limits;
        final TextView limitsFrom;
        final TextView limitsNow;
        final TextView limitsTo;
        final FrameLayout limitsProgressLeft;
        final FrameLayout limitsProgressRight;
        final ImageButton incomeTranBtn;
        final ImageButton editAccBtn;
        final ImageButton voiceTranBtn;
        final LinearLayout accItemBtn;
        final TextView monthlyIn;
        final TextView monthlyOut;
        final ImageView monthNavPrev;
        final ImageView monthNavNext;
        final ImageView favorite;

        public AccViewHolder(@NonNull View itemView) {
            super(itemView);
            accountName = itemView.findViewById(R.id.acc_name);
            accountIcon = itemView.findViewById(R.id.acc_icon);
            accountBalance = itemView.findViewById(R.id.acc_balance);
            last30DaysTranChart = itemView.findViewById(R.id.transactions_history_chart);
            limits = itemView.findViewById(R.id.limits_balance_root);
            limitsFrom = itemView.findViewById(R.id.exp_limit_from);
            limitsNow = itemView.findViewById(R.id.exp_limit_now);
            limitsTo = itemView.findViewById(R.id.exp_limit_to);
            limitsProgressLeft = itemView.findViewById(R.id.exp_progress);
            limitsProgressRight = itemView.findViewById(R.id.exp_progress_2);
            incomeTranBtn = itemView.findViewById(R.id.income_tran);
            editAccBtn = itemView.findViewById(R.id.edit_acc);
            voiceTranBtn = itemView.findViewById(R.id.voice_tran);
            accItemBtn = itemView.findViewById(R.id.acc_item_btn);
            monthlyIn = itemView.findViewById(R.id.monthly_in);
            monthlyOut = itemView.findViewById(R.id.monthly_out);
            monthNavPrev = itemView.findViewById(R.id.nav_left);
            monthNavNext = itemView.findViewById(R.id.nav_right);
            favorite = itemView.findViewById(R.id.favorite);
        }

        /**
         * Called once when the holder is created; bindDataToViews later replaces only the X axis
         * formatter and the chart data.
         */
        void configureChartParams() {
            this.last30DaysTranChart.setLogEnabled(false);
            this.last30DaysTranChart.setDoubleTapToZoomEnabled(false);
            this.last30DaysTranChart.setDragEnabled(false);
            this.last30DaysTranChart.setScaleEnabled(false);
            // Dragging and zooming are off, so the chart stays fixed; the Y range follows the
            // visible data.
            this.last30DaysTranChart.setAutoScaleMinMaxEnabled(true);
            // This text is shown whenever a bind leaves the chart without data.
            this.last30DaysTranChart.setNoDataText(ctx.getString(R.string.acc_list_no_data));
            this.last30DaysTranChart.setNoDataTextColor(colorPrimaryDark);
            this.last30DaysTranChart.setDrawBorders(false);
            this.last30DaysTranChart.setExtraLeftOffset(20f);

            this.last30DaysTranChart.setDrawGridBackground(false);

            Description d = this.last30DaysTranChart.getDescription();
            d.setEnabled(false);

            XAxis xAxis = this.last30DaysTranChart.getXAxis();
            xAxis.setGranularityEnabled(true);
            xAxis.setGranularity(1f);
            xAxis.setPosition(XAxis.XAxisPosition.TOP);
            xAxis.setAxisLineColor(textColorSecondary);
            xAxis.setTextColor(textColor);
            // A starting formatter based on today; each bind replaces it with one based on the
            // loaded period end.
            xAxis.setValueFormatter(new Last30DaysAxisValueFormatter(Calendar.getInstance()));

            // Only the right axis shows values; it receives the money formatter on the first bind.
            this.last30DaysTranChart.getAxisLeft().setEnabled(false);

            YAxis yAxis = this.last30DaysTranChart.getAxisRight();
            yAxis.setGranularityEnabled(true);
            yAxis.setGranularity(1f);
            yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
            yAxis.setAxisLineColor(textColorSecondary);
            yAxis.setTextColor(textColor);

            Legend legend = this.last30DaysTranChart.getLegend();
            legend.setEnabled(false);
        }
    }
}
