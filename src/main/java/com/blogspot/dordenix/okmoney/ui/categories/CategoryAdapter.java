/*
 * Shows each category row from a database cursor as a list card. Each card has the name and icon,
 * the monthly in and out totals, a bar chart of monthly entries, a bar showing spending against
 * the monthly limit, and buttons that open the transaction list, edit, new-transaction and voice
 * dialogs. Binding is two-phase: onBindViewHolder reads the Category from the cursor, then looks
 * up its CatDetails in a per-row list that changeData rebuilds. Details not yet prepared are
 * loaded through a ShortTaskEnqueuer and bound again on the main thread when they arrive. The
 * valid flag, cleared by invalidate, stops late results from touching the views.
 */
package com.blogspot.dordenix.okmoney.ui.categories;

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
 * Adapter over a cursor of categories. changeData must be called before rows are shown, because
 * getItemId and populateCategory dereference categories without a null check.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
	public interface CategorySelectionListener {
		void onCategorySelected(@NonNull Category category, int position);
	}
	public interface DataRefreshListener {
		void requestDataRefresh();
	}
	public interface ClickListener {
		void micClicked(@NonNull Category category);
	}

	/**
	 * Written by changeData and read during binding and inside the posted result runnables, hence
	 * volatile.
	 */
	volatile DtoCursorWrapper<Category> categories = null;
	/**
	 * One CatDetails per cursor row, indexed by adapter position. It is replaced as a whole by
	 * changeData.
	 */
	volatile List<CatDetails> categoriesDetails = null;
	/**
	 * Set to true only at the end of the constructor and to false by invalidate. Loader results
	 * are dropped while false.
	 */
	volatile boolean valid = false;
	@LayoutRes final int itemLayoutResId;
	/**
	 * Passed on as the parent id when the edit dialog opens.
	 */
	@Nullable volatile Long parentCategoryId;
	/**
	 * Currency for reports. It is given to each details task and the transaction list dialog, and
	 * shown in the chart's no-data text.
	 */
	@NonNull volatile String reportsCurrency;
	@NonNull final Fragment fragment;
	@NonNull final Context ctx;
	@NonNull final DataRefreshListener dataRefreshListener;
	@NonNull final CategorySelectionListener subCatClickListener;
	@NonNull final ClickListener clickListener;
	@NonNull final ShortTaskEnqueuer<CatDetails> catDetailsLoader;
	@NonNull final ColorStateList primaryTint, primaryTintDark, grayOutTint;

	@NonNull final AccountService accountService;
	@NonNull final CategoryService categoryService;
	@NonNull final ProjectService projectService;
	@NonNull final TransactionService transactionService;
	@NonNull final SettingsService settingsService;
	
	@ColorInt final int textColor, textColorSecondary, colorPrimary, colorPrimaryDark;

	/**
	 * Results from the details loader are delivered only after subscribeOnResults(ctx) here, and
	 * invalidate unsubscribes with the same context. Colours are read from theme attributes once
	 * and reused for every bind.
	 */
	public CategoryAdapter(@NonNull Fragment frg, @LayoutRes int itemResourceId,
						   @NonNull CategorySelectionListener subCategorySelectionListener,
						   @NonNull String currency, @Nullable Long parentCatId,
						   @NonNull DataRefreshListener refreshListener, @NonNull ClickListener clickListener) {
		super();
		parentCategoryId = parentCatId;
		reportsCurrency = currency;
		subCatClickListener = subCategorySelectionListener;
		ctx = frg.getContext();
		dataRefreshListener = refreshListener;
		fragment = frg;
		itemLayoutResId = itemResourceId;
		this.clickListener = clickListener;
		// Stable ids need getItemId to return the category id from the cursor row.
		setHasStableIds(true);
		catDetailsLoader = new ShortTaskEnqueuer<>();
		catDetailsLoader.subscribeOnResults(ctx);
		textColor = UIUtils.getAttrColor(R.attr.textColor, ctx);
		textColorSecondary = UIUtils.getAttrColor(R.attr.textColorSecondary, ctx);
		colorPrimary = UIUtils.getAttrColor(R.attr.colorPrimary, ctx);
		colorPrimaryDark = UIUtils.getAttrColor(R.attr.colorPrimaryDark, ctx);
		primaryTint = ColorStateList.valueOf(colorPrimary);
		primaryTintDark = ColorStateList.valueOf(colorPrimaryDark);
		grayOutTint = ColorStateList.valueOf(textColorSecondary);
		accountService = AccountServiceFactory.build(ctx);
		categoryService = CategoryServiceFactory.build(ctx);
		projectService = ProjectServiceFactory.build(ctx);
		transactionService = TransactionServiceFactory.build(ctx);
		settingsService = SettingsServiceFactory.buildReadOnly(ctx);
		// Set last, so result callbacks cannot see the adapter as usable before every final field
		// is assigned.
		valid = true;
	}

	@Override
	public CategoryAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		// Inflated with attachToRoot false because RecyclerView attaches the item view itself.
		// Chart settings are applied once per holder, not on every bind.
		ViewHolder holder = new ViewHolder(LayoutInflater.from(ctx).inflate(itemLayoutResId, parent, false));
		holder.configureChartParams();
		return holder;
	}

	@Override
	public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
		// The Category is read from the current cursor row. The details may be an empty
		// placeholder if loading is still pending.
		Category category = populateCategory(position);
		final CatDetails catDetails = populateCategoryDetails(category, holder, position);
		bindDataToViews(category, catDetails, holder, position);
	}

	/**
	 * Turns off all pending and future loader results, both at callback time and when the posted
	 * runnable runs, and stops listening for them.
	 */
	public void invalidate() {
		valid = false;
		catDetailsLoader.unSubscribeFromResults(ctx);
	}

	/**
	 * Every listener, colour, enabled state and layout weight is set on every call. A recycled
	 * holder therefore never keeps another category's state. The method also runs again from the
	 * loader callback once details arrive.
	 */
	@SuppressLint("SetTextI18n")
	void bindDataToViews(@NonNull final Category category, @NonNull final CatDetails catDetails,
						 @NonNull final ViewHolder holder, final int position) {
		// The favourite toggle flips the flag on this bound Category object and saves it through
		// the category service. The icon is not changed inside the click handler itself.
		holder.favorite.setImageResource(category.getFavorite()
				? R.drawable.ic_favorite_on : R.drawable.ic_favorite_off);
		holder.favorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				category.setFavorite(!category.getFavorite());
				categoryService.updateCategory(category);
			}
		});

		// Ids 2 and 1 are compared directly. Id 2 disables the income and voice buttons, and id 1
		// greys out the name, icon, limit bar and chart.
		boolean isDebtorCategory = category.getId() == 2;
		boolean isUnCountCat = category.getId() == 1;

		// Done before the chart gets data, so the right axis labels use the currency of these
		// details.
		configureChartYAxisIfNeeded(holder, catDetails.currency);

		// Reset on each bind because reportsCurrency can change through changeData after the
		// holder was created.
		holder.last30DaysTranChart.setNoDataText(reportsCurrency + " - " +
				ctx.getString(R.string.cat_list_no_data));

		holder.categoryName.setText(category.getName());
		holder.categoryName.setTextColor(isUnCountCat ? textColorSecondary : colorPrimary);
		holder.categoryIcon.setImageTintList(isUnCountCat ? grayOutTint : primaryTint);
		holder.categoryIcon.setImageResource(Icons.getIconResId(ctx, category.getIcon()));

		holder.monthlyIn.setText(catDetails.monthlyIn);
		holder.monthlyOut.setText(catDetails.monthlyOut);

		holder.voiceTranBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListener.micClicked(category);
			}
		});

		holder.limitsFrom.setBackgroundColor(isUnCountCat ? textColorSecondary : colorPrimaryDark);
		holder.limitsTo.setBackgroundColor(isUnCountCat ? textColorSecondary : colorPrimaryDark);
		holder.limitsNow.setBackgroundColor(isUnCountCat ? textColorSecondary : colorPrimaryDark);
		holder.limitsProgressLeft.setBackgroundColor(isUnCountCat ? textColorSecondary : colorPrimaryDark);
		holder.limitsProgressRight.setBackgroundColor(isUnCountCat ? textColorSecondary : colorPrimaryDark);
		// With no limit the weights are 1 to 1000, so the filled left part is close to empty. The
		// right end shows an infinity sign.
		if (category.getMonthlyExpenseLimit() == null) {
			// not set
			holder.limitsFrom.setText("0 " + catDetails.currency);
			holder.limitsTo.setText("∞ " + catDetails.currency);
			holder.limitsNow.setText(ctx.getString(R.string.cat_list_no_limits) + " ▶ ");
			LinearLayout.LayoutParams
					lpLeft = (LinearLayout.LayoutParams) holder.limitsProgressLeft.getLayoutParams(),
					lpRight = (LinearLayout.LayoutParams) holder.limitsProgressRight.getLayoutParams();
			lpLeft.weight = 1;
			lpRight.weight = 1000;
			holder.limitsProgressLeft.setLayoutParams(lpLeft);
			holder.limitsProgressRight.setLayoutParams(lpRight);
		} else {
			// set
			double limit = category.getMonthlyExpenseLimit();
			holder.limitsFrom.setText("0 " + catDetails.currency);
			holder.limitsTo.setText(StringUtils.formatMoneyNoCents(limit, catDetails.currency));
			// Only the last entry of allMonthlyExpenses is read as this month's figure. A negative
			// y is taken as spending and its sign flipped, and a positive y counts as zero. For
			// example, y = -125 gives 125 and y = 40 gives 0.
			double thisMonthExpenses = 0d;
			if (!catDetails.allMonthlyExpenses.isEmpty()) {
				thisMonthExpenses = catDetails.allMonthlyExpenses.get(catDetails.allMonthlyExpenses.size() - 1).getY();
				if (thisMonthExpenses > 0d) {
					thisMonthExpenses = 0d;
				}
				if (thisMonthExpenses < 0d) {
					thisMonthExpenses = -thisMonthExpenses;
				}
			}
			holder.limitsNow.setText(StringUtils.formatMoneyNoCents(thisMonthExpenses, catDetails.currency) + " ▶ ");
			LinearLayout.LayoutParams
					lpLeft = (LinearLayout.LayoutParams) holder.limitsProgressLeft.getLayoutParams(),
					lpRight = (LinearLayout.LayoutParams) holder.limitsProgressRight.getLayoutParams();
			// The fill share is a percentage of the limit. For example, limit 500 and spending 125
			// give weights 25 and 75. Spending at or over the limit gives 1000 to 0, so the bar is
			// full. Zero spending gives 1 to 1000.
			if (thisMonthExpenses <= 0d) {
				lpLeft.weight = 1;
				lpRight.weight = 1000;
			} else if (thisMonthExpenses >= limit) {
				lpLeft.weight = 1000;
				lpRight.weight = 0;
			} else {
				lpLeft.weight = Double.valueOf((thisMonthExpenses / limit) * 100d).floatValue();
				lpRight.weight = Double.valueOf(100d - lpLeft.weight).floatValue();
			}
			holder.limitsProgressLeft.setLayoutParams(lpLeft);
			holder.limitsProgressRight.setLayoutParams(lpRight);
		}

		// Cleared first so a recycled holder with no entries shows the no-data text, not the
		// previous category's bars.
		holder.last30DaysTranChart.clear();
		List<BarEntry> chartEntries = catDetails.allMonthlyExpenses;
		if (!chartEntries.isEmpty()) {
			holder.last30DaysTranChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
				@Override
				public void onValueSelected(Entry e, Highlight h) {
					// The bar's x value is cut to an int and passed with the current time to
					// TimeUtils.diffMonths. The result is moved to the start of its month. The
					// transaction dialog then opens focused on that month.
					int monthsDiffFromNow = Float.valueOf(e.getX()).intValue();
					Calendar selectedDate = TimeUtils.getMonthStartCal(TimeUtils.diffMonths(Calendar.getInstance(), monthsDiffFromNow));
					openCategoryTransactionsDialog(category, selectedDate);
				}

				@Override
				public void onNothingSelected() {
				}
			});
			BarDataSet barDataSet = generateChartDataSet(chartEntries, isUnCountCat);
			BarData barData = generateChartData(barDataSet);
			holder.last30DaysTranChart.setData(barData);
			holder.last30DaysTranChart.invalidate();
		}

		// A tap opens this category's transactions without a focused date.
		holder.catItemBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCategoryTransactionsDialog(category, null);
			}
		});

		// A long press on a system category opens its transaction list. Any other category reports
		// itself and its position to subCatClickListener. Returning true consumes the event so no
		// ordinary click follows.
		holder.catItemBtn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (category.getSystem()) {
					openCategoryTransactionsDialog(category, null);
				} else {
					subCatClickListener.onCategorySelected(category, position);
				}
				return true;
			}
		});

		holder.editCatBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openEditCategoryDlg(category.getId());
			}
		});

		holder.incomeTranBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openNewTransactionDlg(category);
			}
		});

		// Both branches set enabled and alpha explicitly, so a holder reused from the id-2 row
		// becomes active again.
		if (isDebtorCategory) {
			holder.incomeTranBtn.setEnabled(false);
			holder.voiceTranBtn.setEnabled(false);
			holder.incomeTranBtn.setAlpha(0.4F);
			holder.voiceTranBtn.setAlpha(0.4F);
		} else {
			holder.incomeTranBtn.setEnabled(true);
			holder.voiceTranBtn.setEnabled(true);
			holder.incomeTranBtn.setAlpha(1F);
			holder.voiceTranBtn.setAlpha(1F);
		}
	}

	@Override
	public int getItemCount() {
		// Returns 0 while there is no cursor or the wrapper reports invalid. This keeps
		// RecyclerView from querying rows that cannot be read.
		return categories != null && categories.isValid() ? categories.getCursor().getCount() : 0;
	}

	@Override
	public long getItemId (int position) {
		categories.getCursor().moveToPosition(position);
		Category dto = new Category();
		categories.populateFromCurrentRow(dto);
		return dto.getId();
	}

	/**
	 * Parent id and currency are stored before the cursor, so the rebind started by
	 * notifyDataSetChanged sees the new values. The details list is rebuilt with one fresh
	 * CatDetails per row, which makes every row load again. Initial capacity is at least 1 even
	 * for an empty cursor.
	 */
	public void changeData(@Nullable DtoCursorWrapper<Category> data, @NonNull String currency, @Nullable Long parentCatId) {
		parentCategoryId = parentCatId;
		reportsCurrency = currency;
		categories = data;
		int itemsCount = getItemCount();
		categoriesDetails = new ArrayList<>(itemsCount > 0 ? itemsCount : 1);
		for (int i = 0; i < itemsCount; i++) {
			categoriesDetails.add(new CatDetails());
		}
		notifyDataSetChanged();
	}

	/**
	 * Holds the views of one category card. axisCurrency remembers which currency the right-axis
	 * formatter was last built for.
	 */
	class ViewHolder extends RecyclerView.ViewHolder {
		final TextView categoryName;
		final ImageView categoryIcon;
		final BarChart last30DaysTranChart;
		final LinearLayout limits;
		final TextView limitsFrom;
		final TextView limitsNow;
		final TextView limitsTo;
		final FrameLayout limitsProgressLeft;
		final FrameLayout limitsProgressRight;
		final ImageButton incomeTranBtn;
		final ImageButton editCatBtn;
		final ImageButton voiceTranBtn;
		final LinearLayout catItemBtn;
		final TextView monthlyIn;
		final TextView monthlyOut;
		final ImageView favorite;
		@Nullable String axisCurrency;

		public ViewHolder(@NonNull View itemView) {
			super(itemView);
			
			categoryName = (TextView)itemView.findViewById(R.id.cat_name);
			categoryIcon = (ImageView)itemView.findViewById(R.id.cat_icon);
			last30DaysTranChart = (BarChart)itemView.findViewById(R.id.transactions_history_chart);
			limits = (LinearLayout)itemView.findViewById(R.id.limits_balance_root);
			limitsFrom = (TextView)itemView.findViewById(R.id.exp_limit_from);
			limitsNow = (TextView)itemView.findViewById(R.id.exp_limit_now);
			limitsTo = (TextView)itemView.findViewById(R.id.exp_limit_to);
			limitsProgressLeft = (FrameLayout)itemView.findViewById(R.id.exp_progress);
			limitsProgressRight = (FrameLayout)itemView.findViewById(R.id.exp_progress_2);
			incomeTranBtn = (ImageButton)itemView.findViewById(R.id.income_tran);
			editCatBtn = (ImageButton)itemView.findViewById(R.id.edit_cat);
			voiceTranBtn = (ImageButton)itemView.findViewById(R.id.voice_tran);
			catItemBtn = (LinearLayout) itemView.findViewById(R.id.cat_item_btn);
			monthlyIn = (TextView) itemView.findViewById(R.id.monthly_in);
			monthlyOut = (TextView) itemView.findViewById(R.id.monthly_out);
			favorite = (ImageView)itemView.findViewById(R.id.favorite);
		}
		
		/**
		 * Turns off zoom, drag and scale, so the only interaction is selecting a bar. Granularity
		 * 1 gives one label per whole x step on the top axis and one per whole unit on the right
		 * axis. The left axis and legend are hidden, so only the right axis shows money values.
		 */
		void configureChartParams() {
			last30DaysTranChart.setLogEnabled(false);
			last30DaysTranChart.setDoubleTapToZoomEnabled(false);
			last30DaysTranChart.setDragEnabled(false);
			last30DaysTranChart.setScaleEnabled(false);
			last30DaysTranChart.setAutoScaleMinMaxEnabled(true);
			last30DaysTranChart.setNoDataText(reportsCurrency + " - " + ctx.getString(R.string.cat_list_no_data));
			last30DaysTranChart.setNoDataTextColor(textColor);
			last30DaysTranChart.setDrawBorders(false);
			last30DaysTranChart.setExtraLeftOffset(20);
			last30DaysTranChart.setDrawGridBackground(false);
			last30DaysTranChart.getDescription().setEnabled(false);
			XAxis xAxis = last30DaysTranChart.getXAxis();
			xAxis.setGranularityEnabled(true);
			xAxis.setGranularity(1);
			xAxis.setPosition(XAxis.XAxisPosition.TOP);
			xAxis.setAxisLineColor(textColorSecondary);
			xAxis.setTextColor(textColor);
			xAxis.setValueFormatter(new MonthDateAxisValueFormatter(Calendar.getInstance()));
			last30DaysTranChart.getAxisLeft().setEnabled(false);
			YAxis axisRight = last30DaysTranChart.getAxisRight();
			axisRight.setGranularityEnabled(true);
			axisRight.setGranularity(1);
			axisRight.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
			axisRight.setAxisLineColor(textColorSecondary);
			axisRight.setTextColor(textColor);
			last30DaysTranChart.getLegend().setEnabled(false);
		}
	}

	/**
	 * Moves the shared cursor and copies the row into a new Category. The caller must pass a
	 * position below getItemCount.
	 */
	Category populateCategory(int position) {
		categories.getCursor().moveToPosition(position);
		Category category = new Category();
		categories.populateFromCurrentRow(category);
		return category;
	}

	/**
	 * If the stored details are prepared, they are returned directly. Otherwise a load task is
	 * queued with the stored object, keyed by "cat" plus the category id, and a new empty
	 * CatDetails is returned for the first bind. The loaded result is copied into the stored
	 * object later, so the next bind finds it prepared.
	 */
	CatDetails populateCategoryDetails(@NonNull final Category category, @NonNull final ViewHolder holder, final int position) {
		CatDetails details = categoriesDetails.get(position);
		// Created per call. It posts result handling to the main looper so view updates happen on
		// the UI thread.
		final Handler uiHandler = new Handler(Looper.getMainLooper());
		if (!details.isPrepared()) {
			final CatDetails catDetails = details;
			catDetailsLoader.enqueueTask(ctx, new CategoryDetailsLoadTask("cat" + String.valueOf(category.getId()),
					category, details, reportsCurrency, false), new ShortTaskEnqueuer.ResultListener<CatDetails>() {
				@Override
				public void onResultReceived(@NonNull final String taskId, @Nullable final CatDetails result, @NonNull Context ctx) {
					// A null result, or one arriving after invalidate, is ignored before anything
					// is posted.
					if (valid && result != null) {
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								// Checked again inside the runnable because invalidate or
								// changeData may run between posting and running. The result is
								// applied only if the row still exists and its current id matches
								// the task id. The views are rebound only if the holder still
								// shows the same position.
								if (valid) {
									int nowCount = getItemCount();
									if (nowCount > position) {
										String nowId = String.valueOf(populateCategory(position).getId());
										if (taskId.equals("cat" + nowId)) {
											catDetails.setFrom(result);
											if (holder.getAdapterPosition() == position) {
												bindDataToViews(category, catDetails, holder, position);
											}
										}
									}
								}
							}
						});
					}
				}
			});
			details = new CatDetails();
		}
		return details;
	}


	/**
	 * Value labels are off. Colours follow the grey-out flag: secondary text colour for the greyed
	 * row, primary colour otherwise. Highlighting is on so a tapped bar is marked and triggers the
	 * selection listener.
	 */
	BarDataSet generateChartDataSet(@NonNull List<BarEntry> entries, boolean greyOut) {
		BarDataSet dataSet = new BarDataSet(entries, ctx.getString(R.string.cat_list_cart_desc));
		dataSet.setDrawValues(false);
		dataSet.setBarBorderColor(greyOut ? textColor : colorPrimaryDark);
		dataSet.setColor(greyOut ? textColorSecondary : colorPrimary);
		dataSet.setHighLightColor(greyOut ? textColor : colorPrimaryDark);
		dataSet.setHighlightEnabled(true);
		dataSet.setHighLightAlpha(200);
		return dataSet;
	}
	BarData generateChartData(@NonNull BarDataSet dataSet) {
		return new BarData(dataSet);
	}
	void configureChartYAxisIfNeeded(@NonNull ViewHolder holder, @NonNull String currency) {
		YAxis axisRight = holder.last30DaysTranChart.getAxisRight();
		IAxisValueFormatter formatter = axisRight.getValueFormatter();
		// An empty currency keeps whatever formatter the axis already has. The last currency
		// applied is kept per holder, so each axis is updated when its own currency differs.
		if (currency.length() > 0 && (formatter == null || !(formatter instanceof MoneyNoCentsAxisValueFormatter) || !currency.equals(holder.axisCurrency))) {
			holder.axisCurrency = currency;
			axisRight.setValueFormatter(new MoneyNoCentsAxisValueFormatter(currency));
		}
	}

	/**
	 * Opens the category dialog in edit mode for the given id. The parent id is added only when
	 * set, so the argument key is absent at top level.
	 */
	void openEditCategoryDlg(long categoryId) {
		DialogFragment addCategoryFragment = new AddCategoryFragment();
		Bundle params = new Bundle();
		params.putSerializable(AddCategoryFragment.PARAM_RUN_INTENTION, AddCategoryFragment.StartIntention.EDIT);
		params.putLong(AddCategoryFragment.PARAM_CATEGORY_ID, categoryId);
		if (parentCategoryId != null) {
			params.putLong(AddCategoryFragment.PARAM_PARENT_ID, parentCategoryId);
		}
		addCategoryFragment.setArguments(params);
		addCategoryFragment.show(fragment.getFragmentManager(), AddCategoryFragment.class.getName());
	}

	/**
	 * The list is filtered by category only, with any account. Project 2 is set only for category
	 * id 2. When the dialog is dismissed, the owner is asked to refresh its data, because
	 * transactions may have changed.
	 */
	void openCategoryTransactionsDialog(@NonNull Category category, @Nullable Calendar focusOnDate) {
		ListTranFragment listTranFragment = new ListTranFragment();
		LstTransaction data = new LstTransaction();
		data.setAccountId(null);
		data.setCategoryId(category.getId());
		data.setProjectId(category.getId() == 2 ? 2L : null);
		data.setCurrency(reportsCurrency);
		data.setExpandedDate(TimeUtils.truncateDayAndTime(focusOnDate));
		Bundle params = ListTranFragment.prepareParams(data);
		listTranFragment.setArguments(params);
		listTranFragment.setDismissListener(new ListTranFragment.DismissListener() {
			@Override
			public void onDismissed() {
				dataRefreshListener.requestDataRefresh();
			}
		});
		listTranFragment.show(fragment.getFragmentManager(), ListTranFragment.class.getName());
	}

	/**
	 * Pre-fills a new transaction for this category with the current time, a zero amount and an
	 * empty comment. The account and project come from findMostProbablyAccCatPrj. A zero id there
	 * falls back to the latest id in settings. A missing account falls back to account 1, and a
	 * missing or credit project falls back to project 1. Dismissing the dialog requests a data
	 * refresh.
	 */
	void openNewTransactionDlg(Category category) {
		NewTranFragment newTranFragment = new NewTranFragment();
		NewTransaction data = new NewTransaction();
		data.setTrnDate(Calendar.getInstance());
		data.setAmount(0);
		Transaction mostProbablyAccCatPrj = transactionService.findMostProbablyAccCatPrj(null, category.getId(), null, null);
		long accId = mostProbablyAccCatPrj.getAccountId() == 0 ? settingsService.getLatestAccountId() : mostProbablyAccCatPrj.getAccountId();
		long projectId = mostProbablyAccCatPrj.getProjectId() == 0 ? settingsService.getLatestProjectId() : mostProbablyAccCatPrj.getProjectId();
		Account acc = accountService.getAccount(accId);
		Project prj = projectService.getProject(projectId);
		if (acc == null) {
			acc = accountService.getAccount(1L);
		}
		if (prj == null || prj.getCredit()) {
			prj = projectService.getProject(1L);
		}
		data.setAccount(acc);
		data.setCategory(category);
		data.setProject(prj);
		data.setComment("");
		Bundle params = NewTranFragment.prepareParams(data, NewTranFragment.HeaderType.DATE_SELECT,
				null, null, NewTranFragment.TransactionMode.NORMAL, false, false, NewTranFragment.FIXED_CAT);
		newTranFragment.setArguments(params);
		newTranFragment.setDismissListener(new NewTranFragment.DismissListener() {
			@Override
			public void onDismissed() {
				dataRefreshListener.requestDataRefresh();
			}
		});
		newTranFragment.show(fragment.getFragmentManager(), NewTranFragment.class.getName());
	}
}
