/*
 * Builds settings services over SharedPrefStorage created from the application context.
 * buildReadOnly hands the storage to AppSettings behind the SettingsService interface, while
 * buildWritable hands it to WritableAppSettings behind WritableSettingsService. Each call makes
 * its own storage object.
 */
package com.blogspot.dordenix.okmoney.model.factory;

import android.content.Context;
import android.support.annotation.NonNull;

import com.blogspot.dordenix.okmoney.model.service.api.SettingsService;
import com.blogspot.dordenix.okmoney.model.service.api.WritableSettingsService;
import com.blogspot.dordenix.okmoney.model.service.impl.AppSettings;
import com.blogspot.dordenix.okmoney.model.service.impl.WritableAppSettings;
import com.blogspot.dordenix.utilslib.preference.dao.api.WritablePreferenceStorage;
import com.blogspot.dordenix.utilslib.preference.dao.impl.SharedPrefStorage;

public final class SettingsServiceFactory {

	private SettingsServiceFactory() {
	}

	public static SettingsService buildReadOnly(@NonNull final Context ctx) {
		return new AppSettings(newPrefStorage(ctx));
	}

	public static WritableSettingsService buildWritable(@NonNull final Context ctx) {
		return new WritableAppSettings(newPrefStorage(ctx));
	}

	/**
	 * The writable storage type is used for both services; read-only access comes from the
	 * SettingsService interface returned by buildReadOnly, which declares only getters.
	 */
	private static WritablePreferenceStorage newPrefStorage(@NonNull final Context ctx) {
		return new SharedPrefStorage(ctx.getApplicationContext());
	}
}
