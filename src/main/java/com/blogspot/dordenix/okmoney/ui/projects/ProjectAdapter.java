/*
 * Renders a RecyclerView list of project cards from a cursor of projects. Each card shows monthly
 * income and expense figures, an expense-limit bar and a monthly bar chart, plus buttons that open
 * the new-transaction, transaction-list and project-edit dialogs. Binding runs in two passes: a
 * card is first drawn from an empty PrjDetails while a ProjectDetailsLoadTask computes the real
 * figures through prjDetailsLoader, and the result is then copied into projectsDetails and redrawn
 * on the main thread. changeData must supply the cursor and reset projectsDetails before any card
 * is bound, and invalidate stops further result handling. The binding code and the loader
 * callbacks both read the valid flag, the shared cursor and projectsDetails.
 */
package com.blogspot.dordenix.okmoney.ui.projects;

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
import android.support.v7.widget.CardView;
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
import com.blogspot.dordenix.okmoney.charts.formatter.MoneyNoCentsAxisValueFormatter;
import com.blogspot.dordenix.okmoney.charts.formatter.MonthDateAxisValueFormatter;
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
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Item ids are project ids (stable ids are switched on in the constructor), so RecyclerView can
 * match cards to projects across data changes.
 */
public class ProjectAdapter extends
        RecyclerView.Adapter<ProjectAdapter.ViewHolder> {
    // ================================== FIELDS ================================

    // ---------------- DATA AND COMMUNICATION ----------

    // the context we're running in
    final Context ctx;

    // the fragment we're running in
    final Fragment fragment;

    // listener that is notified when a project is long clicked
    final ProjectSelectionListener subPrjClickListener;

    /**
     * Asked to reload data whenever a new-transaction or transaction-list dialog opened from a
     * card is dismissed.
     */
    final DataRefreshListener dataRefreshListener;

    /**
     * Receives the voice-transaction button click together with the card's project.
     */
    final ClickListener clickListener;

    /**
     * Services are built once in the constructor from the context. The account, category,
     * transaction and settings services are used only to prefill the new-transaction dialog, and
     * the project service only to save the favorite flag.
     */
    final AccountService accountService;
    final CategoryService categoryService;
    final ProjectService projectService;
    final TransactionService transactionService;
    final SettingsService settingsService;

    /**
     * Added as the parent id to the edit-project dialog's arguments when non-null; replaced on
     * each changeData call.
     */
    volatile Long parentProjectId;
    /**
     * Currency handed to each details task, to the transaction-list dialog and to the chart's
     * no-data text.
     */
    volatile String reportsCurrency;

    // cursor with fetched projects
    volatile DtoCursorWrapper<Project> projects = null;

    // all data for ViewHolders is prepared in background.
    volatile List<PrjDetails> projectsDetails = null;

    // data consistency flag. Used as break flag
    volatile boolean valid = false;

    // -----------      APPEARANCE ---------------------------

    // layout ro render an item
    final
    @LayoutRes
    int itemLayoutResId;

    // task executor which does long tasks (eg. DB queries) in background while showing
    // temporary artifacts on UI during this process in order to keep the latter responsive
    final ShortTaskEnqueuer<PrjDetails> prjDetailsLoader;

    // common text colors which are fetched by attribute name
    final
    @ColorInt
    int textColor,
            textColorSecondary,
            colorPrimary,
            colorPrimaryDark;
    /**
     * Icon tints: primary color for active projects, secondary text color for finished ones.
     */
    final ColorStateList primaryTint;
    final ColorStateList grayOutTint;
    // margin of the cards
    final int marginBottom;

    // ================================================================

    public ProjectAdapter(@NonNull Fragment frg, @LayoutRes int itemResourceId,
                          @NonNull ProjectSelectionListener subProjectSelectionListener,
                          @NonNull String currency, @Nullable Long parentPrjId,
                          @NonNull DataRefreshListener refreshListener,
                          @NonNull ClickListener clickListener) {
        this.parentProjectId = parentPrjId;
        this.reportsCurrency = currency;
        this.subPrjClickListener = subProjectSelectionListener;
        // The context is read from the fragment at construction, so the fragment must already be
        // attached; a detached fragment returns a null context here.
        this.ctx = frg.getContext();
        this.dataRefreshListener = refreshListener;
        this.fragment = frg;
        this.itemLayoutResId = itemResourceId;
        this.clickListener = clickListener;

        // Required for RecyclerView to use the project ids returned by getItemId.
        setHasStableIds(true);

        // to prepare all project details in background
        prjDetailsLoader = new ShortTaskEnqueuer<>();
        // Registers the loader for result delivery on this context; invalidate makes the matching
        // unsubscribe call.
        prjDetailsLoader.subscribeOnResults(ctx);

        // fetch all common text colors
        textColor = UIUtils.getAttrColor(R.attr.textColor, ctx);
        textColorSecondary = UIUtils.getAttrColor(R.attr.textColorSecondary, ctx);
        colorPrimary = UIUtils.getAttrColor(R.attr.colorPrimary, ctx);
        colorPrimaryDark = UIUtils.getAttrColor(R.attr.colorPrimaryDark, ctx);

        // Built once so every bind reuses the same tint objects instead of creating new ones per
        // card.
        primaryTint = ColorStateList.valueOf(colorPrimary);
        grayOutTint = ColorStateList.valueOf(textColorSecondary);

        // cards margin
        marginBottom = (int) UIUtils.getDimensionPx(ctx, R.dimen.buttons_padding);

        accountService = AccountServiceFactory.build(ctx);
        categoryService = CategoryServiceFactory.build(ctx);
        projectService = ProjectServiceFactory.build(ctx);
        transactionService = TransactionServiceFactory.build(ctx);
        settingsService = SettingsServiceFactory.buildReadOnly(ctx);

        // Set last, after every field is ready, because the loader callbacks check this flag
        // before touching the adapter.
        valid = true;
    }

    // ================================================================
    // ============================ PUBLIC =============================

    @Override
    public ProjectAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Chart options that don't depend on the item are applied once per holder here; per-item
        // styling happens in bindDataToViews.
        ProjectAdapter.ViewHolder holder = new ProjectAdapter.ViewHolder(LayoutInflater.from(ctx)
                .inflate(itemLayoutResId, parent, false));
        holder.configureChartParams();
        return holder;
    }

    /**
     * Reads the project at this position from the shared cursor and hides it if it is the system
     * project. Otherwise it draws the card with whatever details are ready and starts a background
     * load when they aren't.
     */
    @Override
    public void onBindViewHolder(@NonNull ProjectAdapter.ViewHolder holder, int position) {
        Project project = populateProject(position);

        // handle with system project - instead of populating it gone
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.wholeItem
                .getLayoutParams();
        // Project id 1 is collapsed to zero height and zero margin instead of being drawn. This
        // keeps adapter positions aligned with cursor rows while showing nothing. If lp is null,
        // neither branch runs and the card is bound normally.
        if (lp != null && project.getId() == 1) {
            lp.height = 0;
            lp.bottomMargin = 0;
            holder.wholeItem.setLayoutParams(lp);
            holder.wholeItem.setVisibility(View.GONE);
            return;
        } else if (lp != null) {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.bottomMargin = marginBottom;
            holder.wholeItem.setLayoutParams(lp);
            holder.wholeItem.setVisibility(View.VISIBLE);
        }

        // On the first bind of a row, this returns an empty PrjDetails and the card is drawn
        // blank; the real figures arrive through a second bindDataToViews call.
        PrjDetails prjDetails = populateProjectDetails(project, holder, position);
        bindDataToViews(project, prjDetails, holder, position);
    }

    /**
     * Clears valid and stops result delivery. Results already queued or posted to the main thread
     * are then dropped by the valid checks in populateProjectDetails instead of binding into an
     * outdated list.
     */
    public void invalidate() {
        this.valid = false;
        this.prjDetailsLoader.unSubscribeFromResults(ctx);
    }

    // ===============================================================
    // ============================ INTERNALS =============================

    @SuppressLint("SetTextI18n")
    void bindDataToViews(@NonNull Project project, @NonNull PrjDetails prjDetails,
                         @NonNull ProjectAdapter.ViewHolder holder, final int position) {
        // favorite checkbox
        holder.favorite.setImageResource(project.getFavorite() ?
                R.drawable.ic_favorite_on : R.drawable.ic_favorite_off);

        // The listener works on the Project object created for this bind: it flips the favorite
        // flag and saves it through the project service, but doesn't change the icon itself.
        holder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                project.setFavorite(!project.getFavorite());
                projectService.updateProject(project);
            }
        });


        // Finished projects are drawn in the secondary text color throughout (name, icon, limit
        // bar, chart) instead of the primary colors.
        final boolean finished = project.getFinished();
        // Runs on every bind and does nothing when the holder already has a money formatter for
        // this currency.
        configureChartYAxisIfNeeded(holder, prjDetails.currency);

        // text that is shown on empty chart
        holder.allMonthlyTranChart.setNoDataText(reportsCurrency + " - "
                + ctx.getString(R.string.prj_list_no_data));

        // project name, icon
        holder.projectName.setText(project.getName());
        holder.projectName.setTextColor(finished ? textColorSecondary : colorPrimary);
        holder.projectIcon.setImageTintList(finished ? grayOutTint : primaryTint);
        holder.projectIcon.setImageResource(Icons.getIconResId(ctx, project.getIcon()));

        // MONTHLY IN/OUT
        holder.monthlyIn.setText(prjDetails.monthlyIn);
        holder.monthlyOut.setText(prjDetails.monthlyOut);

        // configure limits
        holder.limitsFrom.setBackgroundColor(finished ? textColorSecondary : colorPrimaryDark);
        holder.limitsTo.setBackgroundColor(finished ? textColorSecondary : colorPrimaryDark);

        holder.limitsNow.setBackgroundColor(finished ? textColorSecondary : colorPrimaryDark);

        holder.limitsProgressLeft
                .setBackgroundColor(finished ? textColorSecondary : colorPrimaryDark);
        holder.limitsProgressRight
                .setBackgroundColor(finished ? textColorSecondary : colorPrimaryDark);

        // if expense limit is not set
        if (project.getAbsoluteExpenseLimit() == null) {
            // Without a limit, the bar gets fixed scale labels and weights of 1 to 1000, so the
            // filled part is only a sliver.
            holder.limitsFrom.setText("0 " + prjDetails.currency);
            holder.limitsTo.setText("\u221E " + prjDetails.currency);
            holder.limitsNow.setText(ctx.getString(R.string.prj_list_no_limits) + " \u25B6 ");

            LinearLayout.LayoutParams lpLeft =
                    (LinearLayout.LayoutParams) holder.limitsProgressLeft.getLayoutParams();
            LinearLayout.LayoutParams lpRight =
                    (LinearLayout.LayoutParams) holder.limitsProgressRight.getLayoutParams();

            lpLeft.weight = 1;
            lpRight.weight = 1000;

            holder.limitsProgressLeft.setLayoutParams(lpLeft);
            holder.limitsProgressRight.setLayoutParams(lpRight);

        } else {
            // else if we have an expense limit
            double limit = project.getAbsoluteExpenseLimit();
            // With a limit, the right label shows the limit and the middle label the total
            // expenses, both formatted without cents.
            holder.limitsFrom.setText("0 " + prjDetails.currency);
            holder.limitsTo.setText(StringUtils.formatMoneyNoCents(limit, prjDetails.currency));

            double allExpenses = prjDetails.allExpenses;
            holder.limitsNow.setText(StringUtils.formatMoneyNoCents(allExpenses, prjDetails.currency)
                    + " \u25B6 ");

            LinearLayout.LayoutParams lpLeft =
                    (LinearLayout.LayoutParams) holder.limitsProgressLeft.getLayoutParams();
            LinearLayout.LayoutParams lpRight =
                    (LinearLayout.LayoutParams) holder.limitsProgressRight.getLayoutParams();

            // The weights split the row between the filled left part and the empty right part.
            // Zero or negative expenses give the same sliver as no limit, and reaching or passing
            // the limit fills the row (1000 to 0). Otherwise the split is proportional: for
            // example, 250 spent against a 1000 limit gives weights 25 and 75.
            if (allExpenses <= 0) {
                lpLeft.weight = 1;
                lpRight.weight = 1000;
            } else if (allExpenses >= limit) {
                lpLeft.weight = 1000;
                lpRight.weight = 0;
            } else {
                // weight sum is 100
                lpLeft.weight = Double.valueOf(allExpenses / limit * 100).floatValue();
                lpRight.weight = Double.valueOf(100 - lpLeft.weight).floatValue();
            }

            holder.limitsProgressLeft.setLayoutParams(lpLeft);
            holder.limitsProgressRight.setLayoutParams(lpRight);
        }

        // Clearing first removes the previous item's bars from a recycled holder; with no entries,
        // the chart then shows the no-data text set above.
        holder.allMonthlyTranChart.clear();
        List<BarEntry> chartEntries = prjDetails.allMonthlyExpenses;
        if (!chartEntries.isEmpty()) {
            // Tapping a bar opens this project's transaction list focused on that bar's month. The
            // bar's x value is truncated to an int month offset, applied to the current date
            // through TimeUtils.diffMonths, and reduced to the start of that month; for example,
            // an x of 2.0 passes 2 to diffMonths.
            holder.allMonthlyTranChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight h) {
                    // open transactions list dialog
                    int monthsDiffFromNow = Float.valueOf(e.getX()).intValue();
                    Calendar selectedDate = TimeUtils.getMonthStartCal(TimeUtils.diffMonths(
                            Calendar.getInstance(), monthsDiffFromNow));
                    openProjectTransactionsDialog(project, selectedDate);
                }

                @Override
                public void onNothingSelected() {
                    // nop
                }
            });
            // Bars switch to the grey palette when the project is finished.
            BarDataSet barDataSet = generateChartDataSet(chartEntries, finished);
            BarData barData = generateChartData(barDataSet);
            holder.allMonthlyTranChart.setData(barData);
            holder.allMonthlyTranChart.invalidate();
        }
        // else chart was already cleared above

        // enable voice new transaction
        holder.voiceTranBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.micClicked(project);
            }
        });

        // if this button is clicked - we open project-filtered transactions dialog
        holder.prjItemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProjectTransactionsDialog(project, null);
            }
        });

        // if it is long clicked - we notify the project selection listener,
        // BUT a system project behaves as a regular click
        holder.prjItemBtn.setOnLongClickListener(new View.OnLongClickListener() {
            // Returning true consumes the long press, so the click listener doesn't also open the
            // dialog. The system case here is decided by getSystem, not by the id check used in
            // onBindViewHolder.
            @Override
            public boolean onLongClick(View v) {
                if (project.getSystem()) {
                    openProjectTransactionsDialog(project, null);
                } else {
                    // position is the value captured at this bind, not re-read from the holder at
                    // click time.
                    subPrjClickListener.onProjectSelected(project, position);
                }
                return true;
            }
        });

        holder.editPrjBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the project editor for this card's project id.
                openEditProjectDlg(project.getId());
            }
        });

        holder.incomeTranBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the new-transaction dialog prefilled with this card's project.
                openNewTransactionDlg(project);
            }
        });
    }

    /**
     * The cursor wrapper must be non-null and report itself valid; otherwise the list is empty,
     * which also keeps binding code from reading a missing cursor.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public int getItemCount() {
        // if projects list is valid (filtered) - show its size.
        // If there is no filtered projects list, don't show anything
        return projects != null && projects.isValid() ?
                projects.getCursor().getCount() : 0;
    }

    /**
     * Moves the shared cursor to the row and reads the project id as the stable item id. Like
     * populateProject, it changes the cursor's position, so no caller may rely on where the cursor
     * was before.
     */
    @Override
    public long getItemId(int position) {
        projects.getCursor().moveToPosition(position);
        Project dto = new Project();
        projects.populateFromCurrentRow(dto);
        return dto.getId();
    }

    // =============================================================================================

    public void changeData(@Nullable DtoCursorWrapper<Project> data, @NonNull String currency,
                           @Nullable Long parentPrjId) {
        // Replaces the cursor and currency, then builds one empty PrjDetails per row so
        // projectsDetails indexes line up with cursor positions. Each entry is filled when its row
        // is first bound.
        this.parentProjectId = parentPrjId;
        this.reportsCurrency = currency;
        this.projects = data;
        // initialize loaders and details
        int itemsCount = getItemCount();
        // Capacity is at least 1 because itemsCount can be 0 when data is null or invalid.
        this.projectsDetails = new ArrayList<>(itemsCount > 0 ? itemsCount : 1);
        for (int i = 0; i < itemsCount; i++) {
            projectsDetails.add(new PrjDetails());
        }
        // Rebinds every visible card against the new cursor and the fresh, unprepared details.
        notifyDataSetChanged();
    }

    // ----------------- non-binding --------------------

    void openNewTransactionDlg(Project project) {
        // Opens the new-transaction dialog prefilled with the current date, a zero amount, an
        // empty comment, this project and a suggested account and category.
        NewTranFragment newTransactionFragment = new NewTranFragment();

        // prepare all data
        NewTransaction data = new NewTransaction();

        // the new transaction gets the current date, the most probable account and category
        // for this project (or the latest selected ones) and the project itself
        data.setTrnDate(Calendar.getInstance());
        data.setAmount(0D);

        // The suggestion is looked up by project only. An account or category id of 0 in it means
        // no suggestion and falls back to the latest id stored in settings.
        Transaction mostProbablyAccCatPrj = transactionService
                .findMostProbablyAccCatPrj(null, null, project.getId(), null);
        long accId = mostProbablyAccCatPrj.getAccountId() == 0 ?
                settingsService.getLatestAccountId() : mostProbablyAccCatPrj.getAccountId();
        long categoryId = mostProbablyAccCatPrj.getCategoryId() == 0 ?
                settingsService.getLatestCategoryId() : mostProbablyAccCatPrj.getCategoryId();
        // A category id of 2 is replaced by 1 before the lookup. Ids that resolve to no account or
        // category fall back to the records with id 1.
        categoryId = categoryId == 2L ? 1L : categoryId;
        Account acc = accountService.getAccount(accId);
        Category cat = categoryService.getCategory(categoryId);
        cat = cat == null ? categoryService.getCategory(1L) : cat;
        acc = acc == null ? accountService.getAccount(1L) : acc;

        data.setAccount(acc);
        data.setCategory(cat);
        data.setProject(project);
        data.setComment("");

        // The header type, transaction mode, flags and FIXED_PRJ are passed to NewTranFragment as
        // they are; that fragment decides how they affect editing.
        Bundle params =
                NewTranFragment.prepareParams(data, NewTranFragment.HeaderType.DATE_SELECT,
                        null, null, NewTranFragment.TransactionMode.NORMAL,
                        false, false, NewTranFragment.FIXED_PRJ);

        newTransactionFragment.setArguments(params);
        // Dismissing reloads the list, since the dialog may have added a transaction that changes
        // this project's figures.
        newTransactionFragment
                .setDismissListener(new NewTranFragment.DismissListener() {
                    @Override
                    public void onDismissed() {
                        dataRefreshListener.requestDataRefresh();
                    }
                });

        // Shown through the hosting fragment's fragment manager, tagged with the dialog's class
        // name.
        newTransactionFragment.show(fragment.getFragmentManager(),
                NewTranFragment.class.getName());
    }

    /**
     * Opens the transaction list filtered to one project and shown in reportsCurrency, with the
     * account and category filters left null. focusOnDate is null for plain and long clicks and a
     * month start for chart taps.
     */
    void openProjectTransactionsDialog(@NonNull Project project,
                                       @Nullable Calendar focusOnDate) {
        ListTranFragment transactionsFragment = new ListTranFragment();

        // prepare all data - transactions of this project in the reports currency
        LstTransaction data = new LstTransaction();
        data.setAccountId(null);
        data.setCategoryId(null);
        data.setProjectId(project.getId());
        data.setCurrency(reportsCurrency);
        // if focus date given - truncate day and time - only month and year are important
        data.setExpandedDate(TimeUtils.truncateDayAndTime(focusOnDate));

        Bundle params =
                ListTranFragment.prepareParams(data);

        transactionsFragment.setArguments(params);
        // Refreshes the project list when dismissed, like the new-transaction dialog.
        transactionsFragment
                .setDismissListener(new ListTranFragment.DismissListener() {
                    @Override
                    public void onDismissed() {
                        dataRefreshListener.requestDataRefresh();
                    }
                });

        transactionsFragment.show(fragment.getFragmentManager(),
                ListTranFragment.class.getName());
    }

    /**
     * Positions the shared cursor and copies the current row into a new Project on each call, so
     * every bind and every result check works on its own object.
     */
    Project populateProject(int position) {
        projects.getCursor().moveToPosition(position);
        Project project = new Project();
        projects.populateFromCurrentRow(project);
        return project;
    }

    /**
     * Returns the stored details when already prepared. Otherwise it enqueues a background load
     * and returns a new empty PrjDetails so the card can be drawn at once.
     */
    PrjDetails populateProjectDetails(@NonNull final Project project,
                                      @NonNull final ProjectAdapter.ViewHolder holder,
                                      final int position) {
        // projectsDetails must hold an entry for this position; changeData creates one for each
        // position below getItemCount.
        PrjDetails details = projectsDetails.get(position);

        // Results are posted to the main looper because views may only be changed there.
        final Handler uiHandler = new Handler(Looper.getMainLooper());

        // if not populated yet - enqueue populating to background :)
        if (!details.isPrepared()) {
            final PrjDetails prjDetails = details;
            // The task id ties the result to the project id, not to the position; for example,
            // project 42 at position 3 gives "prj42".
            prjDetailsLoader.enqueueTask(ctx,
                    new ProjectDetailsLoadTask("prj" + String.valueOf(project.getId()),
                            project, details, reportsCurrency),
                    new ShortTaskEnqueuer.ResultListener<PrjDetails>() {
                        @Override
                        public void onResultReceived(@NonNull final String taskId,
                                                     @Nullable final PrjDetails result,
                                                     @NonNull final Context ctx) {
                            // valid is checked here and again inside the posted runnable, because
                            // invalidate can run between the two.
                            if (valid && result != null) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (valid) {
                                            // avoid data inconsistency - check position
                                            int nowCount = getItemCount();
                                            // Before the result is used, the row is checked again:
                                            // the position must still exist and still hold the
                                            // same project. If changeData has since put project 17
                                            // at position 3, "prj17" no longer matches "prj42" and
                                            // the result is dropped.
                                            if (nowCount > position) {
                                                String nowId = String.valueOf(
                                                        populateProject(position).getId());
                                                if (taskId.equals("prj" + nowId)) {
                                                    // Copying into the stored details lets later binds
                                                    // of this row use them without another load.
                                                    prjDetails.setFrom(result);
                                                    // The holder may have been recycled for
                                                    // another position meanwhile.
                                                    if (holder.getAdapterPosition() == position) {
                                                        bindDataToViews(project,
                                                                prjDetails, holder, position);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });
            // The stored entry stays unprepared until the result is copied in, so in the meantime
            // the card is drawn from this blank object.
            details = new PrjDetails();
        }

        // else it returns populated details
        return details;
    }

    // GENERATE CHART METHODS ==============================

    BarDataSet generateChartDataSet(@NonNull List<BarEntry> entries, boolean greyOut) {
        // Builds one data set from the monthly entries with values hidden; greyOut switches
        // border, fill and highlight to the text colors. A highlight alpha of 200 out of 255
        // leaves the selected bar slightly translucent.
        BarDataSet dataSet = new BarDataSet(entries,
                ctx.getString(R.string.prj_list_cart_desc));
        dataSet.setDrawValues(false);
        dataSet.setBarBorderColor(greyOut ? textColor : colorPrimaryDark);
        dataSet.setColor(greyOut ? textColorSecondary : colorPrimary);
        dataSet.setHighLightColor(greyOut ? textColor : colorPrimaryDark);
        dataSet.setHighlightEnabled(true);
        dataSet.setHighLightAlpha(200);
        return dataSet;
    }

    /**
     * Wraps the single data set into the chart data object.
     */
    BarData generateChartData(@NonNull BarDataSet dataSet) {
        return new BarData(dataSet);
    }

    /**
     * Gives the right axis a money formatter for this currency only when it lacks a
     * MoneyNoCentsAxisValueFormatter or that formatter was made for another currency, as
     * remembered in holder.axisCurrency. For example, a holder last bound with "USD" keeps its
     * formatter for "USD" and gets a new one for "EUR". An empty currency leaves the axis
     * unchanged.
     */
    void configureChartYAxisIfNeeded(@NonNull ViewHolder holder, @NonNull String currency) {
        // configure Y axis
        YAxis axisRight = holder.allMonthlyTranChart.getAxisRight();
        IAxisValueFormatter formatter = axisRight.getValueFormatter();
        if (currency.length() > 0 &&
                (formatter == null
                        || !(formatter instanceof MoneyNoCentsAxisValueFormatter)
                        || !currency.equals(holder.axisCurrency))) {
            holder.axisCurrency = currency;
            axisRight.setValueFormatter(new MoneyNoCentsAxisValueFormatter(currency));
        }
    }

    // ============= AddProjectFragment creation methods ==

    void openEditProjectDlg(long projectId) {
        // Opens the project editor in edit mode for this id; the parent id is added only when one
        // is set.
        DialogFragment addProjectFragment = new AddProjectFragment();
        // start RUN_INTENTION, project id and parent project id
        Bundle params = new Bundle();
        params.putSerializable(AddProjectFragment.PARAM_RUN_INTENTION, AddProjectFragment.StartIntention.EDIT);
        params.putLong(AddProjectFragment.PARAM_PROJECT_ID, projectId);
        if (this.parentProjectId != null) {
            params.putLong(AddProjectFragment.PARAM_PARENT_ID, this.parentProjectId);
        }

        addProjectFragment.setArguments(params);

        addProjectFragment.show(fragment.getFragmentManager(),
                AddProjectFragment.class.getName());
    }

    // ===============================================================================

    // VIEW HOLDER INNER CLASS ==============================================================

    class ViewHolder
            extends RecyclerView.ViewHolder {
        final CardView wholeItem;

        final TextView projectName;
        final ImageView projectIcon;

        final BarChart allMonthlyTranChart;

        final LinearLayout limits;
        final TextView limitsFrom;
        final TextView limitsNow;
        final TextView limitsTo;

        final FrameLayout limitsProgressLeft;
        final FrameLayout limitsProgressRight;

        final ImageButton incomeTranBtn;
        final ImageButton editPrjBtn;
        final ImageButton voiceTranBtn;

        final LinearLayout prjItemBtn;

        final TextView monthlyIn;
        final TextView monthlyOut;

        final ImageView favorite;
        /**
         * Currency of the money formatter currently on the right axis; null until
         * configureChartYAxisIfNeeded sets one.
         */
        @Nullable String axisCurrency;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            wholeItem = (CardView) itemView.findViewById(R.id.whole_prj_item);

            projectName = (TextView) itemView.findViewById(R.id.prj_name);
            projectIcon = (ImageView) itemView.findViewById(R.id.prj_icon);

            allMonthlyTranChart = (BarChart) itemView
                    .findViewById(R.id.transactions_history_chart);
            limits = (LinearLayout) itemView.findViewById(R.id.limits_balance_root);
            limitsFrom = (TextView) itemView.findViewById(R.id.exp_limit_from);
            limitsNow = (TextView) itemView.findViewById(R.id.exp_limit_now);
            limitsTo = (TextView) itemView.findViewById(R.id.exp_limit_to);

            limitsProgressLeft = (FrameLayout) itemView.findViewById(R.id.exp_progress);
            limitsProgressRight = (FrameLayout) itemView.findViewById(R.id.exp_progress_2);

            incomeTranBtn = (ImageButton) itemView.findViewById(R.id.income_tran);
            editPrjBtn = (ImageButton) itemView.findViewById(R.id.edit_prj);
            voiceTranBtn = (ImageButton) itemView.findViewById(R.id.voice_tran);

            prjItemBtn = (LinearLayout) itemView.findViewById(R.id.prj_item_btn);

            monthlyIn = (TextView) itemView.findViewById(R.id.monthly_in);
            monthlyOut = (TextView) itemView.findViewById(R.id.monthly_out);

            favorite = (ImageView) itemView.findViewById(R.id.favorite);
        }

        /**
         * Sets chart options that don't depend on the item; called once per holder from
         * onCreateViewHolder.
         */
        void configureChartParams() {
            allMonthlyTranChart.setLogEnabled(false);

            // disable gestures of chart
            allMonthlyTranChart.setDoubleTapToZoomEnabled(false);
            // Zoom, drag and scale are off, while tapping stays enabled because selecting a bar
            // opens the transaction list.
            allMonthlyTranChart.setDragEnabled(false);
            allMonthlyTranChart.setScaleEnabled(false);
            allMonthlyTranChart.setAutoScaleMinMaxEnabled(true);

            // Uses reportsCurrency as of holder creation; bindDataToViews sets this text again on
            // every bind.
            allMonthlyTranChart
                    .setNoDataText(reportsCurrency + " - " + ctx.getString(R.string.prj_list_no_data));
            allMonthlyTranChart.setNoDataTextColor(textColor);

            allMonthlyTranChart.setDrawBorders(false);
            allMonthlyTranChart.setExtraLeftOffset(20f);

            allMonthlyTranChart.setDrawGridBackground(false);

            // configure the description of chart
            allMonthlyTranChart.getDescription().setEnabled(false);

            XAxis xAxis = allMonthlyTranChart.getXAxis();
            xAxis.setGranularityEnabled(true);
            // A granularity of 1 keeps labels at whole x steps, one per month offset.
            xAxis.setGranularity(1);
            xAxis.setPosition(XAxis.XAxisPosition.TOP);
            xAxis.setAxisLineColor(textColorSecondary);
            xAxis.setTextColor(textColor);
            // The month formatter is anchored to the time this holder was created.
            xAxis.setValueFormatter(new MonthDateAxisValueFormatter(Calendar.getInstance()));

            // no left axis numbers
            YAxis axisLeft = allMonthlyTranChart.getAxisLeft();
            // Only the right axis shows values.
            axisLeft.setEnabled(false);

            // keep bid numbers at right
            YAxis axisRight = allMonthlyTranChart.getAxisRight();
            axisRight.setGranularityEnabled(true);
            axisRight.setGranularity(1);
            axisRight.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
            axisRight.setAxisLineColor(textColorSecondary);
            axisRight.setTextColor(textColor);

            // no legend
            allMonthlyTranChart.getLegend().setEnabled(false);
        }

    }

    // INNER INTERFACE OF PROJECT SELECTION LISTENER ================================

    public interface ProjectSelectionListener {
        /**
         * Called with the project and its bound position when a non-system card is long-pressed.
         */
        void onProjectSelected(@NonNull Project project, int position);
    }

    // ---------------------------------------------------
    public interface DataRefreshListener {
        /**
         * Called after a transaction dialog opened from a card is dismissed.
         */
        void requestDataRefresh();
    }

    public interface ClickListener {
        /**
         * Called from the voice button with the card's project.
         */
        void micClicked(@NonNull final Project project);
    }

}
