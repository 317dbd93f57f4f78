/*
 * Static factory that creates a PhotoService and injects a new photo DAO built from the given
 * context.
 */
package com.blogspot.dordenix.okmoney.model.factory;

import android.content.Context;
import android.support.annotation.NonNull;

import com.blogspot.dordenix.okmoney.model.dao.impl.PhotoDaoImpl;
import com.blogspot.dordenix.okmoney.model.service.api.PhotoService;
import com.blogspot.dordenix.okmoney.model.service.impl.PhotoServiceImpl;

public final class PhotoServiceFactory {

	private PhotoServiceFactory() {
	}

	public static PhotoService build(@NonNull final Context ctx) {
		final PhotoServiceImpl rv = new PhotoServiceImpl();
		// A new DAO is made on each call from the context as passed, not its application context.
		rv.setPhotoDao(new PhotoDaoImpl(ctx));
		return rv;
	}
}
