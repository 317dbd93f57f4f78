/*
 * Static factory that assembles an AccountService by wiring a new account DAO and a new
 * transaction DAO into a fresh service object.
 */
package com.blogspot.dordenix.okmoney.model.factory;

import android.content.Context;
import android.support.annotation.NonNull;

import com.blogspot.dordenix.okmoney.model.dao.impl.AccountDaoImpl;
import com.blogspot.dordenix.okmoney.model.dao.impl.TransactionDaoImpl;
import com.blogspot.dordenix.okmoney.model.service.api.AccountService;
import com.blogspot.dordenix.okmoney.model.service.impl.AccountServiceImpl;

public final class AccountServiceFactory {

	private AccountServiceFactory() {
	}

	public static AccountService build(@NonNull final Context ctx) {
		// Each call creates new DAO instances; unlike the about and backup factories, they get the
		// caller's context as given, not its application context.
		final AccountServiceImpl rv = new AccountServiceImpl();
		rv.setAccountDao(new AccountDaoImpl(ctx));
		rv.setTransactionDao(new TransactionDaoImpl(ctx));
		return rv;
	}
}
