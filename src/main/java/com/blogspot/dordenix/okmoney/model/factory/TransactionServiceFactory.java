/*
 * Static factory that assembles a TransactionService from new transaction and account DAOs plus an
 * amount extractor built by RussianAmountExtractorFactory.
 */
package com.blogspot.dordenix.okmoney.model.factory;

import android.content.Context;
import android.support.annotation.NonNull;

import com.blogspot.dordenix.okmoney.model.dao.impl.AccountDaoImpl;
import com.blogspot.dordenix.okmoney.model.dao.impl.TransactionDaoImpl;
import com.blogspot.dordenix.okmoney.model.service.api.TransactionService;
import com.blogspot.dordenix.okmoney.model.service.impl.TransactionServiceImpl;
import com.blogspot.dordenix.utilslib.recognition.text.factory.RussianAmountExtractorFactory;

public final class TransactionServiceFactory {

	private TransactionServiceFactory() {
	}

	public static TransactionService build(@NonNull final Context ctx) {
		// Both DAOs receive the caller's context unchanged, and each call creates new DAO
		// instances and a new extractor.
		final TransactionServiceImpl rv = new TransactionServiceImpl();
		rv.setTransactionDao(new TransactionDaoImpl(ctx));
		rv.setAccountDao(new AccountDaoImpl(ctx));
		// The extractor comes from RussianAmountExtractorFactory, so any amount extraction this
		// service does follows that extractor's rules.
		rv.setAmountExtractor(RussianAmountExtractorFactory.build());
		return rv;
	}
}
