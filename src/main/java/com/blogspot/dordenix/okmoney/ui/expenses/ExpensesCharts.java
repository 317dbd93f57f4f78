/*
 * Drives the chart section of the expenses screen: a pie of per-category income or expense totals
 * for one month or year, in the fragment's report currency. It can be filtered by account and
 * project and can optionally show the children of one parent category. Every change to the period,
 * a filter, the mode or the drill level goes through reloadData, which disables the controls and
 * starts an ExpensesChartsLoader. The loader answers through onResult, which stores the list in
 * data, re-enables the controls, refreshes the labels and rebuilds the pie. Tapping a slice fills
 * the center labels and presets the new-transaction panel, and a long press opens that category's
 * transactions. init must run first, since the other UI methods use the views it looks up.
 */
package com.blogspot.dordenix.okmoney.ui.expenses;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Account;
import com.blogspot.dordenix.okmoney.model.dto.Category;
import com.blogspot.dordenix.okmoney.model.dto.CategoryStatistic;
import com.blogspot.dordenix.okmoney.model.dto.Project;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.factory.AccountServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.ProjectServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.SettingsServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.TransactionServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.AccountService;
import com.blogspot.dordenix.okmoney.model.service.api.ProjectService;
import com.blogspot.dordenix.okmoney.model.service.api.TransactionService;
import com.blogspot.dordenix.okmoney.model.util.Icons;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.add.NewTranFragment;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.list.ListTranFragment;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.list.LstTransaction;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;
import com.blogspot.dordenix.utilslib.util.locale.TimeUtils;
import com.blogspot.dordenix.utilslib.util.text.StringUtils;
import com.blogspot.dordenix.utilslib.util.ui.UIUtils;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Receives loader results via onResult and holds the views, filters, period and current slice
 * selection shared by all handlers.
 */
public class ExpensesCharts implements ExpensesChartsLoader.ResultListener {

    /**
     * Measured in tenths of a percent of the running sum in updatePie. 15 means slices stop once
     * an entry is under 1.5% of itself plus all entries before it.
     */
    final static long MIN_PIE_SIZE_TO_SHOW = 15L;

    enum PeriodType {
        MONTHLY, YEARLY
    }

    final ExpensesFragment fragment;

    PieChart pie;
    TextView accSelect;
    TextView prjSelect;

    ImageView leftNav;
    ImageView rightNav;
    TextView periodSwitcher;
    TextView ccTitle;
    TextView ccAmount;
    ImageView ccActionBtn;

    ExpensesChartsLoader loader;

    /**
     * Latest loader result. Each pie entry stores its position in this list as data, so slices map
     * back to statistics by index.
     */
    List<CategoryStatistic> data;
    /**
     * A null account or project means all of them. A null parentCatId means top-level categories;
     * otherwise the chart shows that category's children.
     */
    Long accountId, projectId, parentCatId;
    /**
     * True shows positive (income) amounts, false shows negative (expense) amounts.
     */
    boolean positiveMode;

    /**
     * Statistic of the highlighted slice and its color; both are null when nothing is selected,
     * and updateCenterControls reads them.
     */
    CategoryStatistic categoryStat;
    Integer categoryColor;

    PeriodType periodType;
    /**
     * Any moment inside the shown period; reloadData derives the month or year bounds from it.
     */
    Calendar now;
    int colorAccent;

    AccountService accountService;
    ProjectService projectService;
    TransactionService transactionService;

    @ColorInt
    final int backgroundColor;
    @ColorInt
    final int textColor;
    @ColorInt
    final int textColorInverse;
    final Typeface typefaceNormal;

    /**
     * Stays false until the user uses the period controls or a non-empty result arrives; while it
     * is false, onResult may step back one period by itself.
     */
    boolean userRequestedReload;
    /**
     * Set when back leaves a subcategory view, so the next back press is consumed as well.
     */
    boolean justReturnedToParentCategory;


    /**
     * Only reads theme colors and settings here; the views are not touched until init.
     */
    public ExpensesCharts(ExpensesFragment fragment){
        this.fragment = fragment;

        initServices();

        colorAccent = SettingsServiceFactory.buildReadOnly(fragment.getContext()).getColorAccent();
        periodType = PeriodType.MONTHLY;
        now = Calendar.getInstance();
        backgroundColor = UIUtils.getAttrColor(R.attr.backgroundColor, fragment.getContext());
        textColor = UIUtils.getAttrColor(R.attr.textColor, fragment.getContext());
        textColorInverse = UIUtils.getAttrColor(R.attr.textColorInverse, fragment.getContext());
        typefaceNormal = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        justReturnedToParentCategory = false;
    }


    //region ------------ Lifecycle methods --------------

    void init(){
        // Views must be attached before listeners are set and labels filled. The first load does
        // not invalidate, so a loader that already exists is only restarted.
        attachViews();
        configureParams();
        updateControls();
        reloadData(false);
    }

    void initServices(){
        accountService = AccountServiceFactory.build(fragment.getContext());
        projectService = ProjectServiceFactory.build(fragment.getContext());
        transactionService = TransactionServiceFactory.build(fragment.getContext());
    }

    /**
     * Destroys the loader so the next reloadData builds one from the current period and filters.
     */
    void invalidate(){
        if(loader != null) {
            loader.destroy();
            loader = null;
        }
    }

    void attachViews(){
        leftNav = (ImageView) fragment.rootView.findViewById(R.id.nav_left);
        rightNav = (ImageView) fragment.rootView.findViewById(R.id.nav_right);
        periodSwitcher = (TextView) fragment.rootView.findViewById(R.id.period_select);
        pie = (PieChart) fragment.rootView.findViewById(R.id.pie_chart);
        accSelect = (TextView) fragment.rootView.findViewById(R.id.acc_select);
        prjSelect = (TextView) fragment.rootView.findViewById(R.id.prj_select);
        ccTitle = (TextView) fragment.rootView.findViewById(R.id.ctrl_name);
        ccAmount = (TextView) fragment.rootView.findViewById(R.id.trn_neg_amount);
        ccActionBtn = (ImageView) fragment.rootView.findViewById(R.id.action_btn);
    }

    void configureParams(){
        configureControlParams();
        configurePieParams();
        configureFilterParams();
    }

    void configureFilterParams(){
        // The listeners pass accountId and projectId as they are at click time, so the popup
        // checks the current choice.
        View.OnClickListener accClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccountsPopup(accountId);
            }
        };
        View.OnClickListener prjClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProjectsPopup(projectId);
            }
        };

        accSelect.setOnClickListener(accClick);
        prjSelect.setOnClickListener(prjClick);
    }

    void configurePieParams(){
        pie.setLogEnabled(false);
        // Slice values become percentages of the visible slices, shown through the
        // PercentFormatter set in updatePie.
        pie.setUsePercentValues(true);
        pie.setDragDecelerationFrictionCoef(0.85f);

        // circle hole
        pie.setDrawCenterText(false);
        // Hole and translucent ring are painted in the background color, so only an outer band of
        // the slices stays visible.
        pie.setDrawHoleEnabled(true);
        pie.setDrawEntryLabels(false);
        pie.setDrawSlicesUnderHole(false);
        pie.setHoleColor(backgroundColor);
        pie.setHoleRadius(66f);
        pie.setTransparentCircleColor(backgroundColor);
        pie.setTransparentCircleAlpha(120);
        pie.setTransparentCircleRadius(70f);

        pie.setRotationAngle(0f);
        pie.setRotationEnabled(true);
        pie.setHighlightPerTapEnabled(true);

        pie.getLegend().setEnabled(false);
        // A blank no-data text keeps the chart empty while data is null or loading.
        pie.setNoDataText(" ");
        pie.getDescription().setEnabled(false);
        pie.clear();

        pie.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h){
                // Entry data is the index i passed to PieEntry in updatePie. The size check guards
                // against a highlight left over from a longer earlier list.
                int index = (int) e.getData();
                categoryStat = (data!=null && data.size()>index)? data.get(index):null;
                if(categoryStat == null){
                    categoryColor = null;
                }
                else{
                    // Compares ARGB ints as signed values. Opaque white 0xFFFFFFFF is -1, which is
                    // above Color.GRAY 0xFF888888; opaque black 0xFF000000 is below it. So light
                    // text means a dark theme.
                    boolean darkTheme = textColor > Color.GRAY;
                    // Same formula as updatePie, so the title color matches the slice color.
                    categoryColor = Icons.getColorByPosition(colorAccent+index, darkTheme);
                }
                setNewTrnParams();
                updateCenterControls();
            }

            @Override
            public void onNothingSelected(){
                categoryStat = null;
                categoryColor = null;
                updateCenterControls();
            }
        });

        pie.setOnChartGestureListener(new OnChartGestureListener() {

            @Override
            public void onChartLongPressed(MotionEvent me) {
                // Finds the touched slice from the touch point rather than the current highlight,
                // then opens that category's transaction list focused on the shown period.
                Highlight h = pie.getHighlightByTouchPoint(me.getX(), me.getY());
                if(h!=null && pie.getData()!=null){
                    Entry entry = pie.getData().getEntryForHighlight(h);
                    if(entry != null) {
                        int index = (int) entry.getData();
                        CategoryStatistic categoryStat = (data != null && data.size() > index) ? data.get(index) : null;
                        if (categoryStat != null) {
                            openCategoryTransactionsDialog(categoryStat.getCategory(), now);
                        }
                    }
                }
            }

            @Override public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture){}
            @Override public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture){}
            @Override public void onChartDoubleTapped(MotionEvent me){}
            @Override public void onChartSingleTapped(MotionEvent me) {}
            @Override public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {}
            @Override public void onChartScale(MotionEvent me, float scaleX, float scaleY) {}
            @Override public void onChartTranslate(MotionEvent me, float dX, float dY) {}
        });
    }

    void configureControlParams(){
        leftNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marking the reload as user-requested stops onResult from stepping back to an
                // earlier period by itself.
                userRequestedReload = true;
                selectPrevPeriod();
            }
        });
        rightNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userRequestedReload = true;
                selectNextPeriod();
            }
        });
        periodSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userRequestedReload = true;
                switchPeriodType();
            }
        });
    }

    /**
     * Copies the selection and the filters into the new-transaction panel. If a lookup returns
     * null, the panel keeps its previous value for that field.
     */
    void setNewTrnParams(){
        NewTranFragment newTrnFragment = fragment.bottomPanel.newTranFragment;
        Account acc = null;
        Category cat = null;
        Project prj = null;
        if(categoryStat!=null) {
            cat = categoryStat.getCategory();
            if(cat != null) {
                // this category is never offered for a new transaction
                if(cat.getId() == 2L){
                    return;
                }
                newTrnFragment.setCategory(cat);
            }
        }
        if(accountId!=null) {
            acc = accountService.getAccount(accountId);
            if(acc != null)
                newTrnFragment.setAccount(acc);
        }
        if(projectId != null) {
            prj = projectService.getProject(projectId);
            if(prj != null)
                newTrnFragment.setProject(prj);
        }
        // A suggestion is requested only when a category is known but the account or project is
        // not. With no slice selected, only the filter values are applied.
        if(cat != null && (acc == null || prj ==null)){
            Transaction mpbAccCatPrj = transactionService.findMostProbablyAccCatPrj(
                    acc==null? null: acc.getId(), cat.getId(), prj==null? null: prj.getId(), null);
            // A suggested id of 0 is replaced with 1 before lookup.
            if(mpbAccCatPrj.getAccountId() == 0)
                mpbAccCatPrj.setAccountId(1);
            if(mpbAccCatPrj.getProjectId() == 0)
                mpbAccCatPrj.setProjectId(1);

            if(acc == null){
                acc = accountService.getAccount(mpbAccCatPrj.getAccountId());
                if (acc != null)
                    newTrnFragment.setAccount(acc);
            }
            if(prj == null){
                prj = projectService.getProject(mpbAccCatPrj.getProjectId());
                if (prj != null)
                    newTrnFragment.setProject(prj);
            }
        }
        newTrnFragment.animateHeaderZoomInOut();
    }

    void openCategoryTransactionsDialog(@NonNull Category category, @Nullable Calendar focusOnDate){
        // Shows the category's transactions with the same account, project and currency as the
        // chart, expanded at the day of focusOnDate.
        ListTranFragment listTranFragment = new ListTranFragment();

        LstTransaction data = new LstTransaction();
        data.setAccountId(accountId);
        data.setCategoryId(category.getId());
        data.setProjectId(projectId);
        data.setCurrency(fragment.reportsCurrency);
        data.setExpandedDate(TimeUtils.truncateDayAndTime(focusOnDate));
        Bundle params = ListTranFragment.prepareParams(data);
        listTranFragment.setArguments(params);

        // When the dialog closes, the chart reloads with a fresh loader, and the category icons
        // and the balance are refreshed.
        listTranFragment.setDismissListener(new ListTranFragment.DismissListener() {
            @Override
            public void onDismissed() {
                reloadData(true);
                fragment.categoriesIcons.updateControls();
                fragment.requestBalanceUpdate();
            }
        });
        listTranFragment.show(fragment.getFragmentManager(), ListTranFragment.class.getName());
    }

    void swapExpensesMode(){
        // Flips between income and expense, updates the activity title and reloads; positiveMode
        // reaches the loader through startLoader.
        positiveMode = !positiveMode;
        fragment.getActivityTitleCallback().onTitleUpdated(fragment.getString(
                positiveMode? R.string.income: R.string.left_side_menu_item_1), null);
        reloadData(true);
    }

    void updateCenterControls(){
        // With no slice selected, the center shows totals, plus a return-to-top button inside a
        // parent category. With a slice selected, it shows the slice's name, amount and color,
        // plus a drill-in button when the category has subcategories.
        if(categoryStat == null) {
            ccTitle.setText(positiveMode? R.string.inc_totals: R.string.exp_totals);
            ccTitle.setTextColor(textColor);

            // The total follows positiveMode and sums positive amounts in income mode, over all
            // statistics including those too small to show on the pie.
            ccAmount.setText(StringUtils.formatMoneyNoCents(calcDataTotals(), fragment.reportsCurrency));

            if(parentCatId == null) {
                ccActionBtn.setVisibility(View.GONE);
            }
            else {
                ccActionBtn.setVisibility(View.VISIBLE);
                ccActionBtn.setImageResource(R.drawable.ic_reply_all);
                ccActionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Going back through this button does not set
                        // justReturnedToParentCategory, unlike returnToParentCategory.
                        parentCatId = null;
                        reloadData(true);
                    }
                });
            }
        }
        else {
            ccTitle.setText(categoryStat.getCategory().getName());
            ccTitle.setTextColor(categoryColor);
            ccAmount.setText(StringUtils.formatMoneyNoCents(
                    positiveMode? categoryStat.getPositiveAmount(): categoryStat.getNegativeAmount(),
                    fragment.reportsCurrency));

            if(categoryStat.hasSubCategories()){
                ccActionBtn.setVisibility(View.VISIBLE);
                ccActionBtn.setImageResource(R.drawable.ic_inside);
                ccActionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // categoryStat is read when clicked. The reload clears the selection in
                        // onResult, and the chart then shows this category's children.
                        parentCatId = categoryStat.getCategory().getId();
                        reloadData(true);
                    }
                });
            }
            else{
                ccActionBtn.setVisibility(View.GONE);
            }
        }
    }

    double calcDataTotals(){
        // Sums over every entry of data and returns 0 when data is null or empty.
        double result = 0.0;
        if(data!=null){
            for(int i=0; i<data.size(); i++){
                result += positiveMode? data.get(i).getPositiveAmount(): data.get(i).getNegativeAmount();
            }
        }
        return result;
    }

    void reloadData(boolean invalidateOldResults){
        // Disables the controls until onResult. Without invalidation, an existing loader keeps the
        // range and filters it was built with and is only restarted, so changes to period, filter
        // or drill level must pass true. Example: MONTHLY with now in March builds a loader from
        // March start to March end.
        disableUi();
        if (invalidateOldResults) {
            invalidate();
        }
        if(loader == null) {
            Date from, to;
            if (periodType == PeriodType.MONTHLY) {
                from = TimeUtils.getMonthStart(now);
            } else {
                from = TimeUtils.getYearStart(now);
            }
            to = (periodType == PeriodType.MONTHLY) ?
                    TimeUtils.getMonthEnd(now): TimeUtils.getYearEnd(now);

            loader = new ExpensesChartsLoader(fragment, from, to, fragment.reportsCurrency,
                    accountId, projectId, parentCatId, this);
        }
        loader.startLoader(positiveMode);
    }

    void selectNextPeriod(){
        if (periodType == PeriodType.MONTHLY) {
            // Never moves past the current time. With now on 20 March and today 10 April, 20 April
            // is after today, so now becomes today, which is still in April.
            Calendar cal = TimeUtils.diffMonths(now, 1);
            if(cal.after(Calendar.getInstance())){
                cal = Calendar.getInstance();
            }
            now = cal;
        } else {
            Calendar cal = TimeUtils.diffMonths(now, 12);
            if(cal.after(Calendar.getInstance())){
                cal = Calendar.getInstance();
            }
            now = cal;
        }
        updateControls();
        reloadData(true);
    }

    void selectPrevPeriod(){
        if (periodType == PeriodType.MONTHLY) {
            // No lower bound here; updateControls disables the left arrow once the year is before
            // 1982.
            now = TimeUtils.diffMonths(now, -1);
        } else {
            now = TimeUtils.diffMonths(now, -12);
        }
        updateControls();
        reloadData(true);
    }
    void switchPeriodType(){
        // now is kept, so switching to YEARLY shows the year that contains the shown month.
        if (periodType == PeriodType.MONTHLY) {
            periodType = PeriodType.YEARLY;
        } else {
            periodType = PeriodType.MONTHLY;
        }
        updateControls();
        reloadData(true);
    }

    void updateControls(){
        // Refreshes the period label, the arrow states, the filter labels and the center. onResult
        // calls enableUI before this, so the arrow limits set here override its blanket enabling.
        if (periodType == PeriodType.MONTHLY) {
            String monthName = TimeUtils.formatAsMmmmYyyy(now.getTime());
            periodSwitcher.setText(monthName);
            Calendar nextMonth = TimeUtils.diffMonths(now, 1);
            // The right arrow is disabled when one month ahead is in the future, for example when
            // now is in the current month.
            if(nextMonth.after(Calendar.getInstance())){
                rightNav.setEnabled(false);
                rightNav.setAlpha(0.4f);
            }
            else{
                rightNav.setEnabled(true);
                rightNav.setAlpha(1f);
            }
        } else if(periodType == PeriodType.YEARLY) {
            String yearName = String.valueOf(now.get(Calendar.YEAR));
            periodSwitcher.setText(yearName);
            if(now.get(Calendar.YEAR) >= Calendar.getInstance().get(Calendar.YEAR)){
                rightNav.setEnabled(false);
                rightNav.setAlpha(0.4f);
            }
            else{
                rightNav.setEnabled(true);
                rightNav.setAlpha(1f);
            }
        }

        // From January 1982, one step back reaches December 1981 and the left arrow is then
        // disabled.
        if(now.get(Calendar.YEAR) < 1982) {
            leftNav.setEnabled(false);
            leftNav.setAlpha(0.4f);
        }
        else{
            leftNav.setEnabled(true);
            leftNav.setAlpha(1f);
        }

        // Filters are read again by id; if a lookup returns null, that filter is reset to all.
        Account acc = (accountId == null) ? null: accountService.getAccount(accountId);
        setAccount(acc);
        Project prj = (projectId == null) ? null: projectService.getProject(projectId);
        setProject(prj);
        updateCenterControls();
    }

    void updatePie(){
        // Builds slices in list order and stops at the first entry below MIN_PIE_SIZE_TO_SHOW, so
        // all later entries are dropped too. Null data clears the chart.
        if(data!=null) {
            List<PieEntry> entries = new ArrayList<>();
            List<Integer> colors = new ArrayList<>();
            boolean darkTheme = textColor > Color.GRAY;
            double total = 0.0;

            for (int i = 0; i < data.size(); i++) {
                // Expense amounts are negated so that slices get positive values.
                double amount = positiveMode? data.get(i).getPositiveAmount(): -data.get(i).getNegativeAmount();
                total += amount;
                // Uses the running sum including this amount, in tenths of a percent. Amounts 500,
                // 300 and 5 give 1000, 375 and about 6.2, so the third entry is dropped.
                double percent = 1000d * amount / total;
                if(percent < MIN_PIE_SIZE_TO_SHOW){
                    break;
                }
                float value = Double.valueOf(amount).floatValue();
                int iconResId = Icons.getIconResId(fragment.getContext(), data.get(i).getCategory().getIcon());
                int clr = Icons.getColorByPosition(colorAccent + i, darkTheme);

                Drawable d = fragment.getResources().getDrawable(iconResId);
                d.setTint(clr);
                // Storing i as entry data lets both selection handlers find the statistic in data.
                PieEntry pieEntry = new PieEntry(value, d, i);
                entries.add(pieEntry);
                colors.add(clr);
            }

            PieDataSet dataSet = new PieDataSet(entries, " ");

            dataSet.setDrawIcons(true);
            dataSet.setDrawValues(true);
            dataSet.setSliceSpace(2f);
            dataSet.setIconsOffset(new MPPointF(0, 55));
            dataSet.setSelectionShift(50f);
            dataSet.setColors(colors);


            PieData pieData = new PieData(dataSet);
            pieData.setValueFormatter(new PercentFormatter());
            pieData.setValueTextSize(11f);
            pieData.setValueTextColor(textColorInverse);
            pieData.setValueTypeface(typefaceNormal);

            pie.setData(pieData);


            // Clears any previous highlight, matching onResult, which resets categoryStat.
            pie.highlightValues(null);
            pie.invalidate();
            pie.animateY(750, Easing.EasingOption.EaseInOutQuad);
        }
        else{
            pie.clear();
        }
    }

    void enableUI(){
        leftNav.setEnabled(true);
        rightNav.setEnabled(true);
        periodSwitcher.setEnabled(true);
        pie.setEnabled(true);
        accSelect.setEnabled(true);
        prjSelect.setEnabled(true);

        leftNav.setAlpha(1f);
        rightNav.setAlpha(1f);
        periodSwitcher.setAlpha(1f);
        pie.setAlpha(1f);
        accSelect.setAlpha(1f);
        prjSelect.setAlpha(1f);
    }

    void disableUi(){
        // Runs at the start of each reload; controls come back only when onResult reaches
        // enableUI.
        leftNav.setEnabled(false);
        rightNav.setEnabled(false);
        periodSwitcher.setEnabled(false);
        pie.setEnabled(false);
        accSelect.setEnabled(false);
        prjSelect.setEnabled(false);

        leftNav.setAlpha(0.4f);
        rightNav.setAlpha(0.4f);
        periodSwitcher.setAlpha(0.4f);
        pie.setAlpha(0.4f);
        accSelect.setAlpha(0.4f);
        prjSelect.setAlpha(0.4f);
    }

    //endregion

    //region --------------- Callbacks ----------------

    @Override
    public void onResult(@Nullable List<CategoryStatistic> result) {
        // The selection is dropped because slice indices referred to the previous list.
        categoryStat = null;
        categoryColor = null;
        data = result;
        boolean autoReloadPrevPeriod = false;
        // Before the user has navigated, an empty result for the current month or year triggers
        // one step back, and any non-empty result ends this behavior. Example: opened in April
        // with no April data, the chart loads March. If March is empty as well, it is shown, since
        // March is not the current month.
        if(!userRequestedReload) {
            if (data == null || data.isEmpty()) {
                Calendar cal = Calendar.getInstance();
                if (periodType == PeriodType.MONTHLY) {
                    autoReloadPrevPeriod = TimeUtils.sameMonth(cal, now);
                } else {
                    autoReloadPrevPeriod = TimeUtils.sameYear(cal, now);
                }
            } else {
                userRequestedReload = true;
            }
        }
        // Within seven days of installation, or with no stored install date, the empty current
        // period is shown instead. selectPrevPeriod starts another load, so the controls stay
        // disabled until that result arrives.
        if(autoReloadPrevPeriod && !freshInstallation()){
            selectPrevPeriod();
        }
        else{
            enableUI();
            updateControls();
            updatePie();
        }
    }

    boolean freshInstallation(){
        Date installDate = SettingsServiceFactory.buildReadOnly(fragment.getContext()).getInstallDate();
        // True when no install date is stored or the date is at most seven days ago.
        return installDate == null || TimeUtils.daysBetween(installDate, new Date()) <= 7;
    }

    //endregion


    //region ------------ Acc/Prj filters --------------

    void setAccount(@Nullable Account acc){
        // Null selects all accounts. Both the id used by the next loader and the label are
        // updated.
        if(acc == null){
            accountId = null;
            accSelect.setText(R.string.all_accs);
        }
        else{
            accountId = acc.getId();
            accSelect.setText(acc.getName());
        }
    }

    void setProject(@Nullable Project prj){
        if(prj == null){
            projectId = null;
            prjSelect.setText(R.string.all_prjs);
        }
        else{
            projectId = prj.getId();
            prjSelect.setText(prj.getName());
        }
    }

    void showAccountsPopup(@Nullable Long currentlySelectedId){
        // Group 1 holds the all item with id 1, and group 2 holds each account with its id as the
        // item id; both groups are single-choice. Clicks are told apart by group, because an
        // account id may also be 1.
        PopupMenu popupMenu = new PopupMenu(fragment.getContext(), accSelect);
        Menu menu = popupMenu.getMenu();

        MenuItem allMenuItem = menu.add(1, 1, 1, fragment.getString(R.string.all_accs));
        if(currentlySelectedId == null){
            allMenuItem.setChecked(true);
        }

        DtoCursorWrapper<Account> allAccounts = accountService.getAccounts(null);
        Account acc = new Account();
        int order = 1;
        while (allAccounts.moveToNext()){
            // One Account instance is refilled for every row; its id and name are used before the
            // next row.
            allAccounts.populateFromCurrentRow(acc);
            MenuItem menuItem = menu.add(2, Long.valueOf(acc.getId()).intValue(), order, acc.getName());
            if(currentlySelectedId!=null && currentlySelectedId.equals(acc.getId())){
                menuItem.setChecked(true);
            }
            order++;
        }
        allAccounts.close();

        menu.setGroupCheckable(1, true, true);
        menu.setGroupCheckable(2, true, true);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean all = item.getGroupId() == 1;
                if(all){
                    setAccount(null);
                }
                else {
                    long selectedAccId = item.getItemId();
                    setAccount(accountService.getAccount(selectedAccId));
                }
                // The new filter only applies because the reload builds a fresh loader.
                reloadData(true);
                return true;
            }
        });
        popupMenu.show();
    }

    void showProjectsPopup(@Nullable Long currentlySelectedId){
        // Offers all projects plus the top-level projects, each added by populateProjectsMenu with
        // a consecutive order after the all item.
        PopupMenu popupMenu = new PopupMenu(fragment.getContext(), prjSelect);
        Menu menu = popupMenu.getMenu();

        MenuItem allMenuItem = menu.add(1, 1, 1, fragment.getString(R.string.all_prjs));
        if(currentlySelectedId == null){
            allMenuItem.setChecked(true);
        }

        int lastUsedPosition = 0;
        List<Project> topLevelItems = projectService.getProjectsAtLevel(0);
        for(Project topItem: topLevelItems) {
            lastUsedPosition = populateProjectsMenu(menu, topItem,
                    currentlySelectedId == null ? 0L : currentlySelectedId, lastUsedPosition, 0);
        }

        menu.setGroupCheckable(1, true, true);
        menu.setGroupCheckable(2, true, true);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean all = item.getGroupId() == 1;
                if(all){
                    setProject(null);
                }
                else {
                    long selectedPrjId = item.getItemId();
                    setProject(projectService.getProject(selectedPrjId));
                }
                reloadData(true);
                return true;
            }
        });
        popupMenu.show();
    }

    int populateProjectsMenu(Menu menu, Project prj, long currentlySelectedId, int lastUsedPosition, int level){
        // Adds one item for prj at the order after lastUsedPosition and checks it when its id
        // equals currentlySelectedId. It returns that order so the caller can continue numbering.
        // The label is built from the name and the level.
        int result = lastUsedPosition + 1;
        MenuItem menuItem = menu.add(2, Long.valueOf(prj.getId()).intValue(),
                result, StringUtils.repeatCharacter("   ", level, null, prj.getName()));

        if(prj.getId() == currentlySelectedId){
            menuItem.setChecked(true);
        }
        return result;
    }

    //endregion


    /**
     * @return true if the back action was consumed by returning to the top level categories
     */
    boolean returnToParentCategory(){
        // Inside a subcategory, back goes to the top level, reloads and sets the flag; the next
        // back press only clears the flag; the third returns false. Each of the first two returns
        // true.
        if(parentCatId == null){
            if(justReturnedToParentCategory){
                justReturnedToParentCategory = false;
                return true;
            }
            return false;
        }
        else{
            parentCatId = null;
            reloadData(true);
            justReturnedToParentCategory = true;
            return true;
        }
    }
}
