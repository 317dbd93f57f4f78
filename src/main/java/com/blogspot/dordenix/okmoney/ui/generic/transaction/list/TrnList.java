/*
 * Drives the transaction list inside `ListTranFragment`. The constructor builds the category,
 * project and transaction services. `attachViews` finds the list, empty view, search line and
 * progress view. `initControls` creates a `TrnAdapter` for the parent's currency and wires the
 * search line so its text becomes the adapter filter. `syncDataToView` starts a `LoaderManager`
 * loader that queries transactions restricted by the parent's account, category and project. It
 * passes the resulting cursor wrapper to the adapter together with the currency, the expanded date
 * and a flag. `invalidate` must run after `initControls`, because it uses the adapter created
 * there.
 */
package com.blogspot.dordenix.okmoney.ui.generic.transaction.list;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.factory.CategoryServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.ProjectServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.TransactionServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.CategoryService;
import com.blogspot.dordenix.okmoney.model.service.api.ProjectService;
import com.blogspot.dordenix.okmoney.model.service.api.TransactionService;
import com.blogspot.dordenix.utilslib.background.DtoCursorLoader;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;
import com.blogspot.dordenix.utilslib.util.ui.UIUtils;

import java.util.HashSet;
import java.util.Set;

import org.droidparts.widget.ClearableEditText;

public class TrnList {
    /**
     * Fixed loader id in the parent fragment's `LoaderManager`; every callback below throws
     * `UnsupportedOperationException` for any other id.
     */
    static final int TRN_LOADER_ID = 51;
    final ListTranFragment parent;
    /* Services */
    TransactionService trnService;
    CategoryService categoryService;
    ProjectService projectService;
    /* Views */
    RecyclerView trnListView;
    View emptyView;
    ClearableEditText searchTrnLine;
    View progress;
    /* Data adapter */
    TrnAdapter trnAdapter;
    LinearLayoutManager layoutManager;

    public TrnList(ListTranFragment parent) {
        this.parent = parent;
        initServices();
    }

    /**
     * The list becomes `INVISIBLE` rather than `GONE`, so it keeps its layout space while the
     * empty view is shown.
     */
    void emptyListSwitch(boolean toEmpty) {
        emptyView.setVisibility(toEmpty ? View.VISIBLE : View.GONE);
        trnListView.setVisibility(toEmpty ? View.INVISIBLE : View.VISIBLE);
    }

    void attachViews(@NonNull View rootView) {
        trnListView = (RecyclerView) rootView.findViewById(R.id.trn_list);
        emptyView = rootView.findViewById(R.id.empty_view);
        searchTrnLine = (ClearableEditText) rootView.findViewById(R.id.search_line);
        progress = rootView.findViewById(R.id.progress);
    }

    void initControls() {
        trnListView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(parent.getContext());
        trnListView.setLayoutManager(layoutManager);
        // The refresh listener only increments `parent.trnCounter`; that counter is what later
        // lets `onDismiss` notify the dismiss listener.
        trnAdapter = new TrnAdapter(
                parent,
                R.layout.layout_tran_item,
                new TrnAdapter.DataRefreshListener() {
                    @Override
                    public void requestDataRefresh() {
                        parent.trnCounter++;
                    }
                },
                parent.data.getCurrency()
        );
        trnListView.setAdapter(trnAdapter);
        // A null item animator turns off the default change animations when the adapter updates
        // rows.
        trnListView.setItemAnimator(null);

        // The search line becomes focusable and shows the keyboard only on a click. Clearing it or
        // submitting it makes it non-focusable again, so it does not take focus by itself.
        searchTrnLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchTrnLine.setFocusable(true);
                searchTrnLine.setFocusableInTouchMode(true);
                UIUtils.showKeyboard(searchTrnLine, parent.getContext());
            }
        });
        searchTrnLine.setListener(new ClearableEditText.Listener() {
            @Override
            public void didClearText() {
                // Clearing the text removes the filter by passing null, then hides the keyboard.
                trnAdapter.setFilter(null);
                searchTrnLine.setFocusable(false);
                searchTrnLine.setFocusableInTouchMode(false);
                UIUtils.hideKeyboard(searchTrnLine, parent.getContext());
            }
        });
        searchTrnLine.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action applies the current text as the filter; returning true
                // consumes the action.
                trnAdapter.setFilter(v.getText().toString());
                searchTrnLine.setFocusable(false);
                searchTrnLine.setFocusableInTouchMode(false);
                return true;
            }
        });
    }

    void syncDataToView() {
        // Each sync restarts the query, so calling it again reloads the list.
        startTransactionsLoader();
    }

    void initServices() {
        categoryService = CategoryServiceFactory.build(parent.getContext());
        projectService = ProjectServiceFactory.build(parent.getContext());
        trnService = TransactionServiceFactory.build(parent.getContext());
    }


    void startTransactionsLoader() {
        // When the fragment has no activity, the method returns without loading anything.
        if (parent.getActivity() != null) {

            LoaderManager.LoaderCallbacks<DtoCursorWrapper<Transaction>> lmCallbacks = new LoaderManager.LoaderCallbacks<DtoCursorWrapper<Transaction>>() {
                @Override
                public Loader<DtoCursorWrapper<Transaction>> onCreateLoader(int id, Bundle args) {
                    switch (id) {
                        case TRN_LOADER_ID:
                            return new DtoCursorLoader<DtoCursorWrapper<Transaction>>(
                                    parent.getContext(),
                                    new DtoCursorLoader.DtoWrapperFactory<DtoCursorWrapper<Transaction>>() {
                                        @Nullable
                                        @Override
                                        public DtoCursorWrapper<Transaction> build() {
                                            DtoCursorWrapper<Transaction> wrapper = null;
                                            // A dimension stays null when `parent.data` has no id
                                            // for it. An account becomes a one-element set, while
                                            // category and project ids are expanded into sets by
                                            // their services.
                                            Set<Long> accIds = null, catIds = null, prjIds = null;
                                            if (parent.data.getAccountId() != null) {
                                                accIds = new HashSet<>();
                                                accIds.add(parent.data.getAccountId());
                                            }
                                            if (parent.data.getCategoryId() != null) {
                                                catIds = categoryService.findAllInCategoryIds(parent.data.getCategoryId());
                                            }
                                            if (parent.data.getProjectId() != null) {
                                                prjIds = projectService.findAllInProjectIds(parent.data.getProjectId());
                                            }
                                            // If the transaction service is missing, the factory
                                            // returns a null wrapper.
                                            if (trnService != null) {
                                                wrapper = trnService.getTransactionsMix(
                                                        null, null, null, null,
                                                        true, accIds, catIds, prjIds, accIds == null ? parent.data.getCurrency() : null
                                                );
                                            }
                                            return wrapper;
                                        }
                                    }
                            );
                        default:
                            throw new UnsupportedOperationException("Unknown loader id: " + id);
                    }
                }

                @Override
                public void onLoadFinished(Loader<DtoCursorWrapper<Transaction>> loader, DtoCursorWrapper<Transaction> data) {
                    switch (loader.getId()) {
                        case TRN_LOADER_ID:
                            if (trnAdapter != null) {
                                // The empty view is shown when the wrapper is invalid or its
                                // cursor has zero rows.
                                emptyListSwitch(!data.isValid() || data.getCursor().getCount() == 0);
                                setLoading(true);
                                // The last argument is true when the category id is exactly 1 or
                                // any account id is set, for example category 1 with no account
                                // gives true, and category 5 with no account gives false.
                                trnAdapter.changeData(
                                        data,
                                        parent.data.getCurrency(),
                                        parent.data.getExpandedDate(),
                                        parent.data.categoryId != null && parent.data.categoryId.longValue() == 1L
                                                || parent.data.accountId != null
                                );
                            }
                            break;
                        default:
                            throw new UnsupportedOperationException("Unknown loader id: " + loader.getId());
                    }
                }

                @Override
                public void onLoaderReset(Loader<DtoCursorWrapper<Transaction>> loader) {
                    switch (loader.getId()) {
                        case TRN_LOADER_ID:
                            if (trnAdapter != null) {
                                // After a reset the old loader data must no longer be used, so the
                                // adapter gets null instead.
                                trnAdapter.changeData(
                                        null,
                                        parent.data.getCurrency(),
                                        parent.data.getExpandedDate(),
                                        false
                                );
                            }
                            break;
                        default:
                            throw new UnsupportedOperationException("Unknown loader id: " + loader.getId());
                    }
                }
            };
            // The first start uses `initLoader`. Later starts use `restartLoader`, so a fresh
            // query runs with the new callbacks instead of redelivering the cached result.
            Loader<DtoCursorWrapper<Transaction>> loader = parent.getLoaderManager().getLoader(TRN_LOADER_ID);
            if (loader == null)
                parent.getLoaderManager().initLoader(TRN_LOADER_ID, null, lmCallbacks);
            else
                parent.getLoaderManager().restartLoader(TRN_LOADER_ID, null, lmCallbacks);
        }
    }

    void invalidate() {
        // The adapter is detached first and then emptied; this needs `initControls` to have
        // created `trnAdapter`.
        trnListView.setAdapter(null);
        trnAdapter.changeData(
                null,
                parent.data.getCurrency(),
                parent.data.getExpandedDate(),
                false
        );
    }

    /**
     * True shows the progress view and false removes it from layout.
     */
    void setLoading(boolean flag) {
        progress.setVisibility(flag ? View.VISIBLE : View.GONE);
    }
}
