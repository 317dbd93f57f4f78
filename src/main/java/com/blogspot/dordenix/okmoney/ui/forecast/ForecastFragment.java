/*
 * Shows a forecast screen with four line charts (monthly balance, income and outcome forecasts
 * with trend lines, plus a last-30-days balance), a list of anomalies and an optional economy
 * message. onCreateView reads settings and categories, subscribes two ShortTaskEnqueuer loaders,
 * binds the views and then calls loadData. loadData enqueues a ForecastDetailsLoadTask and an
 * AccountDetailsLoadTask, and their results are posted to the main thread and bound only while the
 * volatile valid flag is set. The reports currency, the category list and the allCatsBalance
 * baseline are shared state. Picking a currency, confirming the category dialog or dismissing a
 * transactions dialog each run loadData again.
 */
package com.blogspot.dordenix.okmoney.ui.forecast;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.support.annotation.Size;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.charts.formatter.Last30DaysAxisValueFormatter;
import com.blogspot.dordenix.okmoney.charts.formatter.MoneyNoCentsAxisValueFormatter;
import com.blogspot.dordenix.okmoney.charts.formatter.MonthRangeAxisValueFormatter;
import com.blogspot.dordenix.okmoney.model.dto.Category;
import com.blogspot.dordenix.okmoney.model.factory.CategoryServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.SettingsServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.CategoryService;
import com.blogspot.dordenix.okmoney.model.service.api.SettingsService;
import com.blogspot.dordenix.okmoney.model.util.Currencies;
import com.blogspot.dordenix.okmoney.ui.accounts.AccDetails;
import com.blogspot.dordenix.okmoney.ui.accounts.AccountDetailsLoadTask;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.list.ListTranFragment;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.list.LstTransaction;
import com.blogspot.dordenix.okmoney.ui.main.MainMenuController;
import com.blogspot.dordenix.utilslib.background.ShortTaskEnqueuer;
import com.blogspot.dordenix.utilslib.util.locale.TimeUtils;
import com.blogspot.dordenix.utilslib.util.text.StringUtils;
import com.blogspot.dordenix.utilslib.util.ui.UIUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Fields are filled in onCreateView in a fixed order: initDefaults, initServices, attachViews.
 * configureChartParams reads reportsCurrency and the theme colors, so initDefaults must run before
 * attachViews.
 */
public class ForecastFragment extends Fragment {

    /**
     * Each loader delivers results through a ResultListener. It is subscribed in initServices and
     * unsubscribed in onDestroyView.
     */
    private ShortTaskEnqueuer<ForecastDetails> forecastDetailsLoader;
    private ShortTaskEnqueuer<AccDetails> accDetailsLoader;
    private MainMenuController abMenu;
    /**
     * Currency symbol used for both load tasks, axis labels, no-data text and the transaction
     * dialog. It starts as the main currency from settings and is replaced when a popup item is
     * chosen.
     */
    private String reportsCurrency;
    private LinearLayout anomalies;
    private LineChart balanceChart;
    private LineChart balanceMonthChart;
    private LineChart incomeChart;
    private LineChart outcomeChart;
    private View rootView;

    private @ColorInt int textColorInverse;
    private @ColorInt int textColor;
    private @ColorInt int textColorSecondary;
    private @ColorInt int colorPrimary;
    private @ColorInt int colorPrimaryDark;
    private @DrawableRes int selectableBg;
    private @Px int defaultPadding;
    private @Size float textSizeSmall;

    /**
     * Level-0 categories except id 1, each followed by its level-1 children, whose names get a
     * five-space prefix. getCatIds relies on that prefix to tell child entries apart.
     */
    private List<Category> categories;
    private TextView forecaEco;
    /**
     * Last balance point of the first non-empty forecast after initDefaults or a currency change.
     * A value near zero means it is not yet set (see refreshEconomyView).
     */
    volatile double allCatsBalance = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        abMenu = new MainMenuController(this);
        rootView = inflater.inflate(R.layout.fragment_forecast, container, false);
        // initDefaults supplies the currency and colors that attachViews uses for chart setup. The
        // loaders from initServices and the views from attachViews must both exist before loadData
        // uses them.
        initDefaults();
        initServices();
        attachViews();
        loadData();
        return rootView;
    }

    /**
     * Set true at the end of initDefaults and false in onDestroyView. Loader callbacks and the
     * runnables they post both check it, so results that arrive after the view is gone never touch
     * views.
     */
    private volatile boolean valid = false;

    @Override
    public void onDestroyView() {
        // Cleared before unsubscribing, so a runnable already queued on the main looper skips its
        // binding.
        valid = false;
        forecastDetailsLoader.unSubscribeFromResults(getContext());
        accDetailsLoader.unSubscribeFromResults(getContext());
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        abMenu.prepareForecastMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean rv;
        if (id == R.id.action_currency) {
            // The popup is anchored to the activity's view that carries the currency action's id.
            // Any other item falls through to the superclass.
            showCurrenciesPopup(getActivity().findViewById(id), reportsCurrency);
            rv = true;
        } else {
            rv = super.onOptionsItemSelected(item);
        }
        return rv;
    }

    private void initDefaults() {
        SettingsService settingsService = SettingsServiceFactory.buildReadOnly(getContext());
        reportsCurrency = settingsService.getMainCurrency();
        CategoryService categoryService = CategoryServiceFactory.build(getContext());
        List<Category> catsL1=categoryService.getCategoriesAtLevel(0);
        //remove 'uncategorized' object
        Category unCalc=new Category();
        unCalc.setId(1L);
        // List.remove compares by equals against this probe, which has only id 1 set.
        catsL1.remove(unCalc);
        List<Category> catsL2=categoryService.getCategoriesAtLevel(1);
        categories=new ArrayList<>();
        // Builds a flat list in which each parent is followed by its children. For example,
        // parents A(2) and B(3) with child x whose parent is 2 give A, "     x", B. Children whose
        // parent is not in catsL1, such as those under id 1, are left out. setName changes the
        // Category objects returned by the service.
        for(Category cl1:catsL1){
            categories.add(cl1);
            for(Category cl2:catsL2) {
                if (cl2.getParentId().equals(cl1.getId())) {
                    cl2.setName( "     " + cl2.getName());
                    categories.add(cl2);
                }
            }
        }
        textColor = UIUtils.getAttrColor(R.attr.textColor, getContext());
        textColorInverse = UIUtils.getAttrColor(R.attr.textColorInverse, getContext());
        textColorSecondary = UIUtils.getAttrColor(R.attr.textColorSecondary, getContext());
        colorPrimary = UIUtils.getAttrColor(R.attr.colorPrimary, getContext());
        colorPrimaryDark = UIUtils.getAttrColor(R.attr.colorPrimaryDark, getContext());
        textSizeSmall = UIUtils.getDimensionPx(getContext(), R.dimen.text_size_small);
        // The pixel size is truncated to an int, so 12.75 becomes 12.
        defaultPadding = Float.valueOf(UIUtils.getDimensionPx(getContext(), R.dimen.layout_shadow_room_size)).intValue();
        selectableBg = UIUtils.getAttrDrawable(android.R.attr.selectableItemBackground, getContext());
        // Resetting the baseline makes the first forecast after creation store a new one instead
        // of showing an economy line.
        allCatsBalance=0;
        valid=true;
    }

    private void showCurrenciesPopup(@NonNull View v, @NonNull String checkedCurSymbol) {
        PopupMenu popupMenu = new PopupMenu(getContext(), v);
        Menu menu = popupMenu.getMenu();
        // CURRENCY_SYMBOLS and CURRENCY_NAMES are read with the same index. Each item's id and
        // order are index + 1, so the third symbol gets id 3.
        for (int i = 0; i < Currencies.CURRENCY_SYMBOLS.length; i++) {
            MenuItem menuItem = menu.add(1, i + 1, i + 1, Currencies.CURRENCY_SYMBOLS[i] + " - " + Currencies.CURRENCY_NAMES[i]);
            if (checkedCurSymbol.equals(Currencies.CURRENCY_SYMBOLS[i])) {
                menuItem.setChecked(true);
            }
        }
        // Group 1 is exclusive-checkable, so only the currency that matches checkedCurSymbol shows
        // as checked.
        menu.setGroupCheckable(1, true, true);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Subtracting 1 maps the item id back to the array index: id 3 gives
                // CURRENCY_SYMBOLS[2]. The baseline is reset because it was measured in the old
                // currency, and then both loaders run again.
                reportsCurrency = Currencies.CURRENCY_SYMBOLS[item.getItemId() - 1];
                allCatsBalance = 0;
                loadData();
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Enqueues both loads with fixed task ids "for1" and "accAll". Results are posted through a
     * main-looper Handler so views are only touched on the main thread. getCatIds is evaluated
     * once here, at enqueue time.
     */
    void loadData() {
        //noinspection ConstantConditions
        final Handler uiHandler = new Handler(Looper.getMainLooper());
        forecastDetailsLoader.enqueueTask(getContext(), new ForecastDetailsLoadTask("for1", new ForecastDetails(), reportsCurrency, getCatIds()), new ShortTaskEnqueuer.ResultListener<ForecastDetails>() {
            @Override
            public void onResultReceived(@NonNull final String taskId, @Nullable final ForecastDetails result, @NonNull Context ctx) {
                // valid is checked both before posting and again inside the runnable, because the
                // view can be destroyed in between.
                if (valid && result != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (valid && taskId.equals("for1")) {
                                refreshEconomyView(result);
                                // The balance, income and outcome charts share result.basementDate
                                // as the x-axis origin. Only the color pair differs between them.
                                bindDataToView(balanceChart, result.balance, result.balanceTend, result.basementDate, colorPrimaryDark, colorPrimary);
                                bindDataToView(incomeChart, result.income, result.incomeTend, result.basementDate, getResources().getColor(R.color.light_green_dark), getResources().getColor(R.color.light_green));
                                bindDataToView(outcomeChart, result.outcome, result.outcomeTend, result.basementDate, getResources().getColor(R.color.red_dr_dark), getResources().getColor(R.color.red_dr));
                                bindOtherViews(result);
                            }
                        }
                    });
                }
            }
        });

        // A fresh AccDetails is created for each call. It is filled from the result on the main
        // thread via setFrom before binding.
        final AccDetails accDetails = new AccDetails();
        //noinspection ConstantConditions
        accDetailsLoader.enqueueTask(getContext(), new AccountDetailsLoadTask("accAll", null, accDetails, reportsCurrency), new ShortTaskEnqueuer.ResultListener<AccDetails>() {
            @Override
            public void onResultReceived(@NonNull final String taskId, @Nullable final AccDetails result, @NonNull Context ctx) {
                if (valid && result != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (valid && taskId.equals("accAll")) {
                                accDetails.setFrom(result);
                                bindMonthBalanceDataToViews(accDetails, colorPrimaryDark, colorPrimary);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Binds the last-30-days balance chart. The chart is cleared before the emptiness check, so an
     * empty list leaves the no-data text in the current currency. Tapping a point truncates its x
     * to whole days (12.7 becomes 12) and passes it to TimeUtils.diffDays from accountDetails.to
     * to choose the date the dialog expands.
     */
    void bindMonthBalanceDataToViews(final @NonNull AccDetails accountDetails, @ColorInt int primaryClr, @ColorInt int secondaryClr) {
        configureChartYAxis(balanceMonthChart);
        balanceMonthChart.setNoDataText(reportsCurrency + " - " + getString(R.string.foreca_no_data));
        XAxis xAxis = balanceMonthChart.getXAxis();
        xAxis.setValueFormatter(new Last30DaysAxisValueFormatter(accountDetails.to));
        balanceMonthChart.clear();
        List<Entry> chartEntries = accountDetails.last30DaysBalanceValues;
        if (!chartEntries.isEmpty() ) {
            balanceMonthChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight h) {
                    int daysDiffFromNow = Float.valueOf(e.getX()).intValue();
                    Calendar selectedDate = TimeUtils.diffDays(accountDetails.to, daysDiffFromNow);
                    openTransactionsDialog(selectedDate, null);

                }

                @Override
                public void onNothingSelected() {

                }
            });
            LineDataSet lineDataSet = generateChartDataSet(chartEntries, primaryClr, secondaryClr);
            LineData lineData = generateChartData(lineDataSet);
            balanceMonthChart.setData(lineData);
            balanceMonthChart.invalidate();
        }
    }

    void refreshEconomyView(@NonNull final ForecastDetails result) {
        // An empty balance list hides the message and leaves the baseline untouched.
        if (result.balance.isEmpty()) {
            forecaEco.setVisibility(View.GONE);
        } else {
            // A near-zero saved balance counts as "not yet set". The first non-empty result after
            // initDefaults or a currency change stores its last balance point as the
            // all-categories baseline and shows no economy line. Later loads compare against that
            // baseline. The check uses 0.1 rather than exact zero because the value is a double.
            if (Math.abs(allCatsBalance) < 0.1) {//init main balance
                allCatsBalance = result.balance.get(result.balance.size() - 1).getY();
                forecaEco.setVisibility(View.GONE);
            } else {
                double nowBalance = result.balance.get(result.balance.size() - 1).getY();
                // Both values are truncated toward zero before comparing, so 1000.9 against a
                // baseline of 1000.2 counts as equal and hides the message. The economy is the
                // gain spread over the number of balance points: a baseline of 1000, a current
                // value of 1600 and 12 points give 50.
                if (Double.valueOf(nowBalance).longValue() > Double.valueOf(allCatsBalance).longValue()) {
                    double economy = (nowBalance - allCatsBalance) / result.balance.size();
                    forecaEco.setText(getString(R.string.foreca_eco, StringUtils.formatMoneyNoCents(economy, reportsCurrency)));
                    forecaEco.setVisibility(View.VISIBLE);
                } else {
                    forecaEco.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Finds the views and applies the shared chart styling. The category button opens the
     * selection dialog, which reloads data when its listener fires.
     */
    private void attachViews() {
        anomalies = (LinearLayout) rootView.findViewById(R.id.anomalies);
        balanceChart = (LineChart) rootView.findViewById(R.id.balance);
        balanceMonthChart = (LineChart) rootView.findViewById(R.id.balance_month);
        incomeChart = (LineChart) rootView.findViewById(R.id.income);
        outcomeChart = (LineChart) rootView.findViewById(R.id.outcome);
        Button catsSelectBtn=(Button) rootView.findViewById(R.id.cat_sel_btn);
        catsSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCatsSelectionDlg();
            }
        });
        configureChartParams(balanceChart, colorPrimary);
        configureChartParams(balanceMonthChart, colorPrimaryDark);
        configureChartParams(incomeChart, getResources().getColor(R.color.light_green));
        configureChartParams(outcomeChart, getResources().getColor(R.color.red_dr));
        forecaEco = (TextView) rootView.findViewById(R.id.foreca_eco);


    }

    /**
     * Each subscription uses the fragment's context and is paired with an unSubscribeFromResults
     * call in onDestroyView.
     */
    private void initServices() {
        forecastDetailsLoader = new ShortTaskEnqueuer<>();
        forecastDetailsLoader.subscribeOnResults(getContext());
        accDetailsLoader = new ShortTaskEnqueuer<>();
        accDetailsLoader.subscribeOnResults(getContext());
    }

    /**
     * Binds one monthly chart with a filled data line and a trend line. The x formatter starts
     * from baseDate. A tapped point's x is truncated to a month count and passed to
     * TimeUtils.diffMonths(baseDate, ...), which gives the date the transaction dialog expands.
     * Clearing before the emptiness check leaves the no-data text when data is empty.
     */
    private void bindDataToView(@NonNull LineChart lineChart, final @NonNull List<Entry> data, @NonNull List<Entry> trend, @Nullable final Calendar baseDate, @ColorInt int primaryClr, @ColorInt int secondaryClr) {
        configureChartYAxis(lineChart);
        lineChart.setNoDataText(reportsCurrency + " - " + getString(R.string.foreca_no_data));
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setValueFormatter(new MonthRangeAxisValueFormatter(baseDate));
        lineChart.clear();
        if (!data.isEmpty() ) {
            lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight h) {
                    int monthsDiffFromLeft = Float.valueOf(e.getX()).intValue();
                    Calendar selectedDate = TimeUtils.diffMonths(baseDate, monthsDiffFromLeft);
                    openTransactionsDialog(selectedDate, null);

                }

                @Override
                public void onNothingSelected() {

                }
            });
            LineDataSet lineDataSet = generateChartDataSet(data, primaryClr, secondaryClr);
            LineDataSet trendDataSet = generateTrendDataSet(trend, secondaryClr);
            // The trend set has highlighting disabled, so only points of the main data set can be
            // selected.
            LineData lineData = generateChartData(lineDataSet, trendDataSet);
            lineChart.setData(lineData);
            lineChart.invalidate();
        }
    }

    /**
     * Rebuilds the anomaly rows from scratch on each result. With no anomalies, a single
     * placeholder row carries only the no-anomalies text.
     */
    private void bindOtherViews(final @NonNull ForecastDetails result) {
        anomalies.removeAllViews();
        if (result.anomalies.isEmpty()) {
            Category anom = new Category();
            anom.setName(getString(R.string.no_anomalies));
            anomalies.addView(buildAnomalyView(anom));
        } else {
            for (final Category anomaly : result.anomalies) {
                anomalies.addView(buildAnomalyView(anomaly));
            }
        }
    }

    private TextView buildAnomalyView(@NonNull final Category anomaly) {
        TextView rv = new TextView(getContext());
        // The name is rendered as HTML, so markup inside anomaly names shows as formatting.
        rv.setText(Html.fromHtml(anomaly.getName()));
        rv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeSmall);
        rv.setTextColor(textColor);
        rv.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
        // A row whose id is 0 stays unclickable. Any other row gets the selectable background and
        // opens the transaction list filtered to that category, with no focus date.
        if (anomaly.getId() == 0L){//special "no data" anomaly
            rv.setClickable(false);
        }else {
            rv.setBackgroundResource(selectableBg);
            rv.setClickable(true);
            rv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTransactionsDialog(null, anomaly.getId());
                }
            });
        }
        return rv;
    }

    /**
     * Turns off zoom, drag and scaling, hides the left axis, legend and description, and shows
     * value labels on the right axis outside the chart.
     */
    private void configureChartParams(@NonNull LineChart lineChart, @ColorInt int secondaryClr) {
        lineChart.setLogEnabled(false);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setDragEnabled(false);
        lineChart.setScaleEnabled(false);
        lineChart.setAutoScaleMinMaxEnabled(true);
        lineChart.setNoDataText(reportsCurrency + " - " + getString(R.string.foreca_no_data));
        lineChart.setNoDataTextColor(secondaryClr);
        lineChart.setDrawBorders(false);
        lineChart.setExtraLeftOffset(20);
        lineChart.setDrawGridBackground(false);
        lineChart.getDescription().setEnabled(false);
        //configure X-AXIS
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setGranularityEnabled(true);
        // A granularity of 1 keeps x labels on whole indices, one per month or day. The formatter
        // here starts from the current month and is replaced on each bind.
        xAxis.setGranularity(1f);
        xAxis.setPosition(XAxis.XAxisPosition.TOP);
        xAxis.setAxisLineColor(textColorSecondary);
        xAxis.setTextColor(textColor);
        xAxis.setValueFormatter(new MonthRangeAxisValueFormatter(TimeUtils.getMonthStartCal(Calendar.getInstance())));
        //configure Y-AXIS
        lineChart.getAxisLeft().setEnabled(false);
        YAxis axisRight = lineChart.getAxisRight();
        axisRight.setGranularityEnabled(true);
        axisRight.setGranularity(1f);
        axisRight.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        axisRight.setAxisLineColor(textColorSecondary);
        axisRight.setTextColor(textColor);
        //configure LEGEND
        lineChart.getLegend().setEnabled(false);
    }

    /**
     * Runs on every bind, so y-axis labels follow the current reportsCurrency after a currency
     * change.
     */
    private void configureChartYAxis(@NonNull LineChart lineChart) {
        //configure Y-AXIS
        YAxis axisRight = lineChart.getAxisRight();
        axisRight.setValueFormatter(new MoneyNoCentsAxisValueFormatter(reportsCurrency));
    }

    /**
     * Smooth, lightly curved line (intensity 0.1) filled with primaryClr and stroked in
     * secondaryClr. Circle holes use the inverse text color, and value labels are hidden.
     */
    private LineDataSet generateChartDataSet(@NonNull List<Entry> entries, final @ColorInt int primaryClr, @ColorInt int secondaryClr) {
        LineDataSet dataSet = new LineDataSet(entries, null);
        dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        dataSet.setCubicIntensity(0.1f);
        dataSet.setDrawFilled(true);
        dataSet.setDrawValues(false);
        dataSet.setColor(secondaryClr);
        dataSet.setFillColor(primaryClr);
        dataSet.setCircleColor(secondaryClr);
        dataSet.setCircleColorHole(textColorInverse);
        dataSet.setHighLightColor(secondaryClr);
        dataSet.setHighlightLineWidth(1.5f);
        return dataSet;
    }

    /**
     * Straight, thicker line with no circles and no fill, used to overlay the trend on a main data
     * set.
     */
    private LineDataSet generateTrendDataSet(@NonNull List<Entry> entries, @ColorInt int clr) {
        LineDataSet dataSet = new LineDataSet(entries, null);
        dataSet.setMode(LineDataSet.Mode.LINEAR);
        dataSet.setDrawFilled(false);
        dataSet.setDrawValues(false);
        dataSet.setColor(clr);
        dataSet.setDrawCircles(false);
        dataSet.setLineWidth(3f);
        dataSet.setHighlightEnabled(false);
        return dataSet;
    }

    /**
     * Packs the given data sets into one LineData: one set for the 30-day chart, and a data set
     * plus a trend set for the monthly charts.
     */
    private LineData generateChartData(@NonNull LineDataSet... dataSet) {
        return new LineData(dataSet);
    }


    /**
     * Callers pass either a date (chart taps) or a category id (anomaly rows), leaving the other
     * null. The list is always unscoped by account and project and uses the reports currency.
     * Dismissing the dialog runs loadData again.
     */
    private void openTransactionsDialog(@Nullable Calendar focusOnDate, @Nullable Long categoryId) {
        ListTranFragment listTranFragment = new ListTranFragment();
        LstTransaction data = new LstTransaction();
        data.setAccountId(null);
        data.setCategoryId(categoryId);
        data.setProjectId(null);
        data.setCurrency(reportsCurrency);
        data.setExpandedDate(TimeUtils.truncateDayAndTime(focusOnDate));
        Bundle params = ListTranFragment.prepareParams(data);
        listTranFragment.setArguments(params);
        listTranFragment.setDismissListener(new ListTranFragment.DismissListener() {
            @Override
            public void onDismissed() {
                loadData();
            }
        });
        listTranFragment.show(getFragmentManager(), ListTranFragment.class.getName());
    }
    /**
     * Passes the same categories list that getCatIds reads, and reloads both charts when the
     * dialog reports a selection.
     */
    void openCatsSelectionDlg() {
        CatsSelectDialog catsSelectDialog = new CatsSelectDialog();
        catsSelectDialog.show(categories,new CatsSelectDialog.OnSelectedListener() {
            @Override
            public void onCatsSelected() {
                loadData();
            }
        }, getFragmentManager(), CatsSelectDialog.class.getName());

    }

    /**
     * Always includes id 1, which initDefaults removed from the list, plus every listed id. For
     * entries with the five-space prefix it also adds findAllInCategoryIds. For example, a list of
     * A(2) and "     x"(5) yields 1, 2 and 5, plus whatever is found under 5. The HashSet drops
     * duplicates. A new CategoryService is built on each call.
     */
    Set<Long> getCatIds(){
        CategoryService categoryService = CategoryServiceFactory.build(getContext());
        Set<Long> rv=new HashSet<Long>();
        rv.add(1L);
        for(Category cat:categories){
            rv.add(cat.getId());
            if(cat.getName().startsWith("     ")){
                rv.addAll(categoryService.findAllInCategoryIds(cat.getId()));
            }
        }
        return rv;
    }
}
