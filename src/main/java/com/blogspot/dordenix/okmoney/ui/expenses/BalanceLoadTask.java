/*
 * Looks up the balance of one currency through the transaction service and returns it as a long.
 * The currency is fixed when the task is built and is read only in execute.
 */
package com.blogspot.dordenix.okmoney.ui.expenses;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.blogspot.dordenix.okmoney.model.factory.TransactionServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.TransactionService;
import com.blogspot.dordenix.utilslib.background.ShortTask;

public class BalanceLoadTask extends ShortTask<Long> {

	private static final long serialVersionUID = 8942255257475384056L;

	final String currency;

	public BalanceLoadTask(String currency) {
		this.currency = currency;
	}

	@Nullable
	@Override
	public Long execute(@NonNull Context serviceCtx) {
		TransactionService trnService = TransactionServiceFactory.build(serviceCtx);
		double balance = trnService.getBalanceByCurrency(currency);
		// Converting to long drops the fraction toward zero, so 12.9 becomes 12 and -3.7 becomes
		// -3.
		return Double.valueOf(balance).longValue();
	}

}
