/*
 * Computes per-category amount statistics for the expenses charts through the fragment's
 * LoaderManager and delivers the list to a ResultListener. The constructor fixes the filter: date
 * range, currency, and optional account, project and parent category. Each startLoader call
 * chooses the positive or negative side, and the loader sorts and filters by that side before
 * onLoadFinished forwards the list. destroy removes the loader once the charts no longer need it.
 */
package com.blogspot.dordenix.okmoney.ui.expenses;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.blogspot.dordenix.okmoney.model.dto.CategoryStatistic;
import com.blogspot.dordenix.okmoney.model.factory.StatisticServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.StatisticService;
import com.blogspot.dordenix.utilslib.background.RegularLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ExpensesChartsLoader {

	/**
	 * Loader id shared by init, restart, destroy and every callback check. Callbacks for any other
	 * id throw UnsupportedOperationException.
	 */
	final static int EXP_CHARTS_LOADER_ID = 61;

	final Fragment frg;
	final Date from;
	final Date to;
	final String currency;
	final Long accountId;
	final Long projectId;
	final Long parentCatId;
	final ResultListener resultListener;

	final StatisticService statisticService;

	public ExpensesChartsLoader(@NonNull Fragment fragment, @Nullable Date from, @Nullable Date to,
	                            @NonNull String currency, @Nullable Long accountId,
	                            @Nullable Long projectId, @Nullable Long parentCatId, @NonNull ResultListener resultListener) {
		this.frg = fragment;
		this.from = from;
		this.to = to;
		this.currency = currency;
		this.accountId = accountId;
		this.projectId = projectId;
		this.parentCatId = parentCatId;
		this.resultListener = resultListener;

		this.statisticService = StatisticServiceFactory.build(frg.getContext());
	}

	/**
	 * A fresh callbacks object is built on each call and captures the value of positive. When a
	 * loader already exists, restartLoader is used so the new side and sort replace the earlier
	 * query instead of the cached result being returned.
	 */
	public void startLoader(final boolean positive) {
		LoaderManager.LoaderCallbacks<List<CategoryStatistic>> lmCallbacks = new LoaderManager.LoaderCallbacks<List<CategoryStatistic>>() {
			@Override
			public Loader<List<CategoryStatistic>> onCreateLoader(final int id, Bundle args) {
				if (id == EXP_CHARTS_LOADER_ID) {
					return new RegularLoader<List<CategoryStatistic>>(frg.getContext(), new RegularLoader.DtoListPopulator<List<CategoryStatistic>>() {
						@Nullable
						@Override
						public List<CategoryStatistic> populateResults() {
							List<CategoryStatistic> stat = statisticService.calculateCategoriesAmountStatistic(
								from, to, currency, accountId, projectId, parentCatId
							);

							// Positive mode sorts positive amounts in descending order by negating
							// compareTo. Negative mode sorts negative amounts in ascending order,
							// so values -50, -10 and -30 come out as -50, -30, -10.
							Collections.sort(stat, new Comparator<CategoryStatistic>() {
								@Override
								public int compare(CategoryStatistic o1, CategoryStatistic o2) {
									return positive
										? -Double.valueOf(o1.getPositiveAmount()).compareTo(o2.getPositiveAmount())
										: Double.valueOf(o1.getNegativeAmount()).compareTo(o2.getNegativeAmount());
								}
							});

							List<CategoryStatistic> result = new ArrayList<>();
							for (CategoryStatistic item : stat) {
								// Drops the category with id 1 and any row whose amount on the
								// chosen side is exactly zero, so a category with amounts only on
								// the other side is left out.
								if (item.getCategory().getId() != 1L
									&& ((positive ? item.getPositiveAmount() : item.getNegativeAmount()) != 0D)) {
									result.add(item);
								}
							}

							return result;
						}
					});
				}
				// Reached only for an id other than EXP_CHARTS_LOADER_ID, because that id returns
				// above.
				throw new UnsupportedOperationException("Unknown loader id: " + id);
			}

			@Override
			public void onLoadFinished(Loader<List<CategoryStatistic>> loader, List<CategoryStatistic> data) {
				if (loader.getId() == EXP_CHARTS_LOADER_ID) {
					resultListener.onResult(data);
					return;
				}
				throw new UnsupportedOperationException("Unknown loader id: " + loader.getId());
			}

			@Override
			public void onLoaderReset(Loader<List<CategoryStatistic>> loader) {
				if (loader.getId() == EXP_CHARTS_LOADER_ID) {
					// On reset the listener receives null, so every ResultListener must accept
					// null.
					resultListener.onResult(null);
					return;
				}
				throw new UnsupportedOperationException("Unknown loader id: " + loader.getId());
			}
		};

		if (frg.getLoaderManager().getLoader(EXP_CHARTS_LOADER_ID) == null) {
			frg.getLoaderManager().initLoader(EXP_CHARTS_LOADER_ID, null, lmCallbacks);
		} else {
			frg.getLoaderManager().restartLoader(EXP_CHARTS_LOADER_ID, null, lmCallbacks);
		}
	}

	/**
	 * Checks for the loader first, so calling destroy when no loader was ever started does
	 * nothing.
	 */
	public void destroy() {
		if (frg.getLoaderManager().getLoader(EXP_CHARTS_LOADER_ID) != null) {
			frg.getLoaderManager().destroyLoader(EXP_CHARTS_LOADER_ID);
		}
	}

	public interface ResultListener {
		void onResult(@Nullable List<CategoryStatistic> results);
	}

}
