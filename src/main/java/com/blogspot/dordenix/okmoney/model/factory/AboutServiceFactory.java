/*
 * Static factory that builds an AboutService given the application context of the caller's
 * context.
 */
package com.blogspot.dordenix.okmoney.model.factory;

import android.content.Context;
import android.support.annotation.NonNull;

import com.blogspot.dordenix.okmoney.model.service.api.AboutService;
import com.blogspot.dordenix.okmoney.model.service.impl.AboutServiceImpl;

public final class AboutServiceFactory {

	private AboutServiceFactory() {
	}

	public static AboutService build(@NonNull final Context ctx) {
		// Passing the application context keeps a caller's Activity context out of the service.
		return new AboutServiceImpl(ctx.getApplicationContext());
	}
}
