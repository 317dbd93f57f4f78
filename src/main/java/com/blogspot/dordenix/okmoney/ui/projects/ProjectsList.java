/*
 * Shows one level of the project tree in a RecyclerView, with parentProjectId holding that level
 * (null for root projects). startProjectsLoader reloads the level through a single LoaderManager
 * loader. Tapping a project drills into its children, and navigateUpToParentProject climbs back,
 * updating the activity title and restoring the scroll position. Each finished cursor is handed to
 * the adapter together with the report currency and the current level.
 */
package com.blogspot.dordenix.okmoney.ui.projects;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Project;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.factory.ProjectServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.ProjectService;
import com.blogspot.dordenix.okmoney.ui.generic.list.RecyclerViewActions;
import com.blogspot.dordenix.utilslib.background.DtoCursorLoader;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;
import com.blogspot.dordenix.utilslib.util.numbers.NumberUtils;

public class ProjectsList {
	final static int PROJECTS_LOADER_ID = 21;
	ProjectService projectService;
	ProjectsFragment parent = null;
	RecyclerView prjListView = null;
	View emptyView = null;
	ProjectAdapter prjAdapter = null;
	/**
	 * null means the root level; the field is updated at the end of each startProjectsLoader call
	 * that reaches the loader manager.
	 */
	Long parentProjectId = null;
	/**
	 * Starts true, so back at the root is released at once. Any upward move sets it to false, so
	 * the next back press at the root is consumed once and rearms the flag.
	 */
	boolean releaseBackKey = true;
	/**
	 * Adapter position of the project last tapped to drill down. For example, tapping item 7 and
	 * then going back scrolls the parent level to 7. The value is then reset to 0, so climbing a
	 * second level scrolls to the top.
	 */
	int parentItemScrollPosition = 0;
	LinearLayoutManager layoutManager = null;
	boolean restoreScroll = false;
	RecyclerViewActions listActions = null;
	RecyclerViewActions.OnScrollListener scrollListener = null;
	
	public ProjectsList(ProjectsFragment parent, RecyclerViewActions.OnScrollListener scrollListener) {
		this.parent = parent;
		this.scrollListener = scrollListener;
		this.projectService = ProjectServiceFactory.build(parent.getContext());
	}
	
	void init() {
		initViews();
		startProjectsLoader(null);
	}
	
	void initViews() {
		prjListView = (RecyclerView) parent.rootView.findViewById(R.id.prj_list);
		prjListView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(parent.getContext());
		prjListView.setLayoutManager(layoutManager);
		prjAdapter = new ProjectAdapter(parent, R.layout.layout_project_item, new ProjectAdapter.ProjectSelectionListener() {
			@Override
			public void onProjectSelected(@NonNull Project project, int position) {
				// Clearing restoreScroll keeps the drill-down load from scrolling; only an upward
				// move sets it.
				parentItemScrollPosition = position;
				restoreScroll = false;
				parent.getActivityTitleCallback().onTitleUpdated(project.getName(), null);
				startProjectsLoader(project.getId());
			}
		}, parent.reportsCurrency, parentProjectId, new ProjectAdapter.DataRefreshListener() {
			@Override
			public void requestDataRefresh() {
				startProjectsLoader(parentProjectId);
			}
		}, new ProjectAdapter.ClickListener() {
			@Override
			public void micClicked(@NonNull Project project) {
				Transaction defaults = new Transaction();
				defaults.setProjectId(project.getId());
				parent.wifeVoiceInput.startVoiceRecognition(defaults);
			}
		});
		prjListView.setAdapter(prjAdapter);
		prjListView.setItemAnimator(new DefaultItemAnimator());
		listActions = new RecyclerViewActions(prjListView);
		listActions.setScrollListener(scrollListener);
		emptyView = parent.rootView.findViewById(R.id.empty_view);
	}
	
	void startProjectsLoader(final Long parentPrjId) {
		// Does nothing once the fragment is detached from its activity, and in that case
		// parentProjectId is also left unchanged.
		if (parent.getActivity() == null) {
			return;
		}
		LoaderManager.LoaderCallbacks<DtoCursorWrapper<Project>> lmCallbacks = new LoaderManager.LoaderCallbacks<DtoCursorWrapper<Project>>() {
			@Override
			public Loader<DtoCursorWrapper<Project>> onCreateLoader(int id, Bundle args) {
				switch (id) {
					case PROJECTS_LOADER_ID: {
						return new DtoCursorLoader<>(parent.getContext(), new DtoCursorLoader.DtoWrapperFactory<DtoCursorWrapper<Project>>() {
							@Nullable
							@Override
							public DtoCursorWrapper<Project> build() {
								if (projectService == null) {
									return null;
								}
								// parentPrjId is captured here, so each callbacks object queries
								// the level it was created for.
								if (parentPrjId == null) {
									return projectService.getRootProjects(false);
								} else {
									return projectService.getProjects(parentPrjId, false);
								}
							}
						});
					}
				}
				throw new UnsupportedOperationException("Unknown loader id: " + id);
			}
			
			@Override
			public void onLoadFinished(Loader<DtoCursorWrapper<Project>> loader, DtoCursorWrapper<Project> data) {
				switch (loader.getId()) {
					case PROJECTS_LOADER_ID: {
						if (prjAdapter != null) {
							// The empty view replaces the list when the cursor is invalid or has
							// no rows. A pending scroll restore is applied once and then cleared.
							emptyListSwitch(!data.isValid() || data.getCursor().getCount() == 0);
							prjAdapter.changeData(data, parent.reportsCurrency, parentProjectId);
							if (restoreScroll) {
								layoutManager.scrollToPosition(parentItemScrollPosition);
								parentItemScrollPosition = 0;
								restoreScroll = false;
							}
							if (parent.fabs.isHidden()) {
								parent.fabs.animateShow();
							}
						}
						return;
					}
				}
				throw new UnsupportedOperationException("Unknown loader id: " + loader.getId());
			}
			
			@Override
			public void onLoaderReset(Loader<DtoCursorWrapper<Project>> loader) {
				switch (loader.getId()) {
					case PROJECTS_LOADER_ID: {
						if (prjAdapter != null) {
							prjAdapter.changeData(null, parent.reportsCurrency, parentProjectId);
						}
						return;
					}
				}
				throw new UnsupportedOperationException("Unknown loader id: " + loader.getId());
			}
		};
		// initLoader is used only for the first load of an unchanged level; any other call
		// restarts the loader so that the new callbacks and their captured parentPrjId take
		// effect. For example, a reload after a merge at the same level restarts the loader
		// because one already exists.
		if (NumberUtils.sameLongs(parentProjectId, parentPrjId) &&
				null == parent.getLoaderManager().getLoader(PROJECTS_LOADER_ID)) {
			parent.getLoaderManager().initLoader(PROJECTS_LOADER_ID, null, lmCallbacks);
		} else {
			parent.getLoaderManager().restartLoader(PROJECTS_LOADER_ID, null, lmCallbacks);
		}
		// Set after the loader call; onLoadFinished and onLoaderReset read this field rather than
		// the captured value.
		parentProjectId = parentPrjId;
	}
	
	void emptyListSwitch(boolean isEmpty) {
		emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
		prjListView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
	}
	
	void invalidate() {
		prjListView.setAdapter(null);
		prjAdapter.changeData(null, parent.reportsCurrency, parentProjectId);
		prjAdapter.invalidate();
		parentProjectId = null;
		listActions.invalidate();
		listActions = null;
		scrollListener = null;
	}
	
	boolean navigateUpToParentProject() {
		boolean rv = true;
		// At the root, the first press after climbing up is consumed and rearms the flag;
		// otherwise false lets the activity handle back.
		if (parentProjectId == null) {
			if (!releaseBackKey) {
				releaseBackKey = true;
			} else {
				rv = false;
			}
			return rv;
		}
		restoreScroll = true;
		// Reloads the level that contains the current parent project. That level is titled with
		// the root label, or with the name of its own parent project.
		Project parentPrj = projectService.getProject(parentProjectId);
		startProjectsLoader(parentPrj.getParentId());
		if (parentPrj.getParentId() == null) {
			parent.getActivityTitleCallback().onTitleUpdated(parent.getString(R.string.left_side_menu_item_4all), null);
		} else {
			parentPrj = projectService.getProject(parentPrj.getParentId());
			parent.getActivityTitleCallback().onTitleUpdated(parentPrj.getName(), null);
		}
		releaseBackKey = false;
		return rv;
	}
}
