/*
 * Static factory that creates a CategoryService and injects a new category DAO into it before
 * returning.
 */
package com.blogspot.dordenix.okmoney.model.factory;

import android.content.Context;
import android.support.annotation.NonNull;

import com.blogspot.dordenix.okmoney.model.dao.impl.CategoryDaoImpl;
import com.blogspot.dordenix.okmoney.model.service.api.CategoryService;
import com.blogspot.dordenix.okmoney.model.service.impl.CategoryServiceImpl;

public final class CategoryServiceFactory {

	private CategoryServiceFactory() {
	}

	public static CategoryService build(@NonNull final Context ctx) {
		final CategoryServiceImpl rv = new CategoryServiceImpl();
		// The DAO gets the caller's context unchanged, and every build call produces its own DAO.
		rv.setCategoryDao(new CategoryDaoImpl(ctx));
		return rv;
	}
}
