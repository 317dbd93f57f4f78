/*
 * Static factory that assembles a StatisticService from a category, a transaction and a project
 * service, each obtained from its own factory.
 */
package com.blogspot.dordenix.okmoney.model.factory;

import android.content.Context;
import android.support.annotation.NonNull;

import com.blogspot.dordenix.okmoney.model.service.api.StatisticService;
import com.blogspot.dordenix.okmoney.model.service.impl.StatisticServiceImpl;

public final class StatisticServiceFactory {

	private StatisticServiceFactory() {
	}

	public static StatisticService build(@NonNull final Context ctx) {
		// Delegating to the other factories means every statistic service gets its own fresh
		// services and DAOs, all built from the same context.
		final StatisticServiceImpl rv = new StatisticServiceImpl();
		rv.setCategoryService(CategoryServiceFactory.build(ctx));
		rv.setTransactionService(TransactionServiceFactory.build(ctx));
		rv.setProjectService(ProjectServiceFactory.build(ctx));
		return rv;
	}
}
