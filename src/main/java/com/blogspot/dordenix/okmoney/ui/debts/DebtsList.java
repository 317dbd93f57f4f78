/*
 * Shows debtors in a two-column grid and keeps it filled from the project store through a loader.
 * init must run after the parent's rootView exists. initViews wires the RecyclerView, the
 * DebtAdapter and the scroll actions. startDebtsLoader then queries projects and hands the cursor
 * to the adapter with the parent's current reportsCurrency. The same loader is restarted when the
 * adapter requests a refresh, the currency changes or a transaction dialog closes. invalidate
 * detaches the adapter and scroll helper when the parent view is destroyed.
 */
package com.blogspot.dordenix.okmoney.ui.debts;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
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

/**
 * Debts list. Show list of debts with details.
 */
public class DebtsList {

    /**
     * Identifies this loader in the parent fragment's LoaderManager; each callback rejects any
     * other id with UnsupportedOperationException.
     */
    static final int DEBTORS_LOADER_ID = 31;
    static final int COUNT_OF_ICON_COLS = 2;

    DebtsFragment parent = null;
    ProjectService debtorService = null;

    RecyclerView debListView = null;
    View emptyView = null;
    DebtAdapter debAdapter = null;
    RecyclerViewActions listActions = null;
    RecyclerViewActions.OnScrollListener scrollListener = null;

    public DebtsList(DebtsFragment parent, RecyclerViewActions.OnScrollListener scrollListener) {
        this.parent = parent;
        this.scrollListener = scrollListener;
        this.debtorService = ProjectServiceFactory.build(parent.getContext());
    }

    void init() {
        initViews();
        startDebtsLoader();
    }

    void initViews() {
        debListView = (RecyclerView) parent.rootView.findViewById(R.id.deb_list);
        debListView.setHasFixedSize(true);
        debListView.setLayoutManager(new GridLayoutManager(parent.getContext(), COUNT_OF_ICON_COLS));
        debAdapter = new DebtAdapter(
                parent,
                R.layout.layout_debt_item,
                parent.reportsCurrency,
                new DebtAdapter.DataRefreshListener() {
                    @Override public void requestDataRefresh() {
                        startDebtsLoader();
                    }
                },
                new DebtAdapter.ClickListener() {
                    // Starts voice recognition with the tapped debtor's id and category id 2 as
                    // defaults; the recognized transaction comes back to DebtsFragment, which
                    // opens the prefilled dialog.
                    @Override public void micClicked(@NonNull Project project) {
                        Transaction defaults = new Transaction();
                        defaults.setProjectId(project.getId());
                        defaults.setCategoryId(2);
                        parent.wifeVoiceInput.startVoiceRecognition(defaults);
                    }
                }
        );
        debListView.setAdapter(debAdapter);
        debListView.setItemAnimator(new DefaultItemAnimator());
        listActions = new RecyclerViewActions(debListView);
        listActions.setScrollListener(scrollListener);

        emptyView = parent.rootView.findViewById(R.id.empty_view);
    }

    void startDebtsLoader() {
        // Nothing is loaded while the fragment has no activity.
        if (parent.getActivity() != null) {
            LoaderManager.LoaderCallbacks<DtoCursorWrapper<Project>> lmCallbacks;

            // A new callbacks object is built on every call and handed to initLoader or
            // restartLoader.
            lmCallbacks = new LoaderManager.LoaderCallbacks<DtoCursorWrapper<Project>>() {

                @Override public Loader<DtoCursorWrapper<Project>> onCreateLoader(int id, Bundle bundle) {
                    switch (id) {
                        case DEBTORS_LOADER_ID:
                            return new DtoCursorLoader<>(parent.getContext(),
                                    new DtoCursorLoader.DtoWrapperFactory<DtoCursorWrapper<Project>>() {
                                        @Nullable @Override public DtoCursorWrapper<Project> build() {
                                            // Yields null instead of querying when debtorService
                                            // is null.
                                            return debtorService == null
                                                    ? null
                                                    : debtorService.getProjects(2L, true);
                                        }
                                    }
                            );

                        default: throw new UnsupportedOperationException("Unknown loader id: " + id);
                    }
                }

                @Override public void onLoadFinished(
                        Loader<DtoCursorWrapper<Project>> loader,
                        DtoCursorWrapper<Project> data
                ) {
                    switch (loader.getId()) {
                        case DEBTORS_LOADER_ID:
                            if (debAdapter != null) {
                                // The empty view is shown when the cursor is invalid or has zero
                                // rows; the adapter receives the wrapper in both cases.
                                emptyListSwitch(!data.isValid() || data.getCursor().getCount() == 0);
                                debAdapter.changeData(data, parent.reportsCurrency);
                            }
                            // The fab is shown after every finished load, even when debAdapter is
                            // null.
                            if (parent.fabs.isHidden()) {
                                parent.fabs.animateShow();
                            }
                            break;

                        default: throw new UnsupportedOperationException("Unknown loader id: " + loader.getId());
                    }
                }

                @Override public void onLoaderReset(Loader<DtoCursorWrapper<Project>> loader) {
                    switch (loader.getId()) {
                        case DEBTORS_LOADER_ID:
                            if (debAdapter != null) {
                                // A reset means the loader's cursor is about to be released, so
                                // the adapter gets null and stops reading it.
                                debAdapter.changeData(null, parent.reportsCurrency);
                            }
                            break;

                        default: throw new UnsupportedOperationException("Unknown loader id: " + loader.getId());
                    }
                }
            };

            // initLoader runs only when no loader has this id. Otherwise restartLoader discards
            // the old query and runs a new one, so a currency change reloads data rather than
            // redelivering cached results.
            if (parent.getLoaderManager().getLoader(DEBTORS_LOADER_ID) == null) {
                parent.getLoaderManager().initLoader(DEBTORS_LOADER_ID, null, lmCallbacks);
            } else {
                parent.getLoaderManager().restartLoader(DEBTORS_LOADER_ID, null, lmCallbacks);
            }
        }
    }

    void emptyListSwitch(boolean needSetEmpty) {
        // Exactly one of the empty view and the list is visible after each call.
        emptyView.setVisibility(needSetEmpty ? View.VISIBLE : View.GONE);
        debListView.setVisibility(needSetEmpty ? View.GONE : View.VISIBLE);
    }

    void invalidate() {
        // The adapter is detached from the RecyclerView before its data is cleared and it is
        // invalidated. debListView, emptyView and debAdapter keep their references.
        debListView.setAdapter(null);
        debAdapter.changeData(null, parent.reportsCurrency);
        debAdapter.invalidate();
        listActions.invalidate();

        listActions = null;
        scrollListener = null;
    }

}
