/*
 * Static factory that creates a ProjectService and injects a new project DAO built from the given
 * context.
 */
package com.blogspot.dordenix.okmoney.model.factory;

import android.content.Context;
import android.support.annotation.NonNull;

import com.blogspot.dordenix.okmoney.model.dao.impl.ProjectDaoImpl;
import com.blogspot.dordenix.okmoney.model.service.api.ProjectService;
import com.blogspot.dordenix.okmoney.model.service.impl.ProjectServiceImpl;

public final class ProjectServiceFactory {

	private ProjectServiceFactory() {
	}

	public static ProjectService build(@NonNull final Context ctx) {
		final ProjectServiceImpl rv = new ProjectServiceImpl();
		// Each call yields a separate service and DAO pair, using the caller's context unchanged.
		rv.setProjectDao(new ProjectDaoImpl(ctx));
		return rv;
	}
}
