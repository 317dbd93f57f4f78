/*
 * Static factory that builds a BackupService bound to the application context of whatever context
 * is passed.
 */
package com.blogspot.dordenix.okmoney.model.factory;

import android.content.Context;
import android.support.annotation.NonNull;

import com.blogspot.dordenix.okmoney.model.service.api.BackupService;
import com.blogspot.dordenix.okmoney.model.service.impl.BackupServiceImpl;

public final class BackupServiceFactory {

	private BackupServiceFactory() {
	}

	public static BackupService build(@NonNull final Context ctx) {
		// Only the application context reaches the service, so a passed Activity is not referenced
		// through it.
		return new BackupServiceImpl(ctx.getApplicationContext());
	}
}
