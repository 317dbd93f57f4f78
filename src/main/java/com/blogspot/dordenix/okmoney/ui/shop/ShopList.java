/*
 * Owns the RecyclerView of transactions on the shop screen and keeps it fed from a background
 * loader. ShopFragment calls attachViews, initControls and syncDataToView in that order; the
 * loader then hands a cursor wrapper to ShopAdapter, toggles the empty view and shows the fabs
 * again. The adapter's refresh callback goes back to ShopFragment.recalculateAmount so the total
 * follows edits in the list. invalidate undoes this wiring when the fragment's view is destroyed.
 */
package com.blogspot.dordenix.okmoney.ui.shop;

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
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.factory.TransactionServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.TransactionService;
import com.blogspot.dordenix.okmoney.ui.generic.list.RecyclerViewActions;
import com.blogspot.dordenix.utilslib.background.DtoCursorLoader;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;

/**
 * Shopping list
 */
public class ShopList {

    // Widgets
    RecyclerView shopListView;
    View emptyView;
    LinearLayoutManager layoutManager;
    ShopAdapter shopAdapter;

    RecyclerViewActions listActions = null;
    RecyclerViewActions.OnScrollListener scrollListener = null;
    final ShopFragment parent;
    /**
     * Own service instance, built in the constructor, used only by the loader's query.
     */
    TransactionService trnService;

    /**
     * Loader id passed to initLoader and restartLoader and checked in every callback, where any
     * other id throws.
     */
    static final int SHOP_LOADER_ID = 71;

    public ShopList(ShopFragment parent, RecyclerViewActions.OnScrollListener scrollListener) {
        this.parent = parent;
        this.scrollListener = scrollListener;
        initServices();
    }

    void emptyListSwitch(boolean isEmpty) {
        // The list becomes INVISIBLE rather than GONE, so it keeps its layout space while the
        // empty view shows.
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        shopListView.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
    }

    void attachViews(@NonNull View rootView) {
        shopListView = (RecyclerView) rootView.findViewById(R.id.trn_list);
        listActions = new RecyclerViewActions(shopListView);
        // listActions forwards bottom-edge and scroll-stop events to the listener supplied by
        // ShopFragment.
        listActions.setScrollListener(scrollListener);
        emptyView = rootView.findViewById(R.id.empty_view);
    }

    void initControls() {
        // Set adapter for list
        shopListView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(parent.getContext());
        shopListView.setLayoutManager(layoutManager);

        // Any edit the adapter reports triggers a recalculation of the fragment's total.
        shopAdapter = new ShopAdapter(parent, R.layout.layout_shop_item, new ShopAdapter.DataRefreshListener() {
            @Override
            public void requestDataRefresh() {
                parent.recalculateAmount();
            }
        });

        shopListView.setAdapter(shopAdapter);
        shopListView.setItemAnimator(new DefaultItemAnimator());
    }

    void syncDataToView() {
        startTransactionsLoader();
    }

    void initServices() {
        trnService = TransactionServiceFactory.build(parent.getContext());
    }

    void startTransactionsLoader() {
        // Without an activity there is no loader host, so nothing is loaded.
        if (parent.getActivity() == null)
            return;

        LoaderManager.LoaderCallbacks<DtoCursorWrapper<Transaction>> lmCallbacks = new LoaderManager.LoaderCallbacks<DtoCursorWrapper<Transaction>>() {
            @Override
            public Loader<DtoCursorWrapper<Transaction>> onCreateLoader(int id, Bundle args) {
                switch (id) {
                    case SHOP_LOADER_ID:
                        return new DtoCursorLoader<>(parent.getContext(), new DtoCursorLoader.DtoWrapperFactory<DtoCursorWrapper<Transaction>>() {
                            @Nullable
                            @Override
                            public DtoCursorWrapper<Transaction> build() {
                                // Runs when the loader loads; a null service yields a null wrapper
                                // instead of a query.
                                return trnService == null ? null : trnService.getTransactions(null, null, null, null, false, null, null, null, null);
                            }
                        });
                    default:
                        throw new UnsupportedOperationException("Unknown loader id: " + id);
                }
            }

            @Override
            public void onLoadFinished(Loader<DtoCursorWrapper<Transaction>> loader, DtoCursorWrapper<Transaction> data) {
                switch (loader.getId()) {
                    case SHOP_LOADER_ID:
                        // A result that arrives before initControls has created the adapter is
                        // ignored.
                        if (shopAdapter == null)
                            return;
                        // An invalid wrapper counts as empty, as does one with zero rows; the
                        // adapter still receives it.
                        emptyListSwitch(!data.isValid() || data.getCursor().getCount() == 0);
                        shopAdapter.changeData(data);
                        // Each finished load brings back fabs that scrolling had hidden.
                        if (parent.shopFabs.isHidden())
                            parent.shopFabs.animateShow();
                        break;
                    default:
                        throw new UnsupportedOperationException("Unknown loader id: " + loader.getId());
                }
            }

            @Override
            public void onLoaderReset(Loader<DtoCursorWrapper<Transaction>> loader) {
                switch (loader.getId()) {
                    case SHOP_LOADER_ID:
                        if (shopAdapter == null)
                            return;
                        // On reset the adapter drops the old wrapper so it stops reading from it.
                        shopAdapter.changeData(null);
                        break;
                    default:
                        throw new UnsupportedOperationException("Unknown loader id: " + loader.getId());
                }
            }

        };
        // The first call creates the loader; later calls, such as after the fragment view is
        // recreated, restart it so a fresh query runs with the new callbacks, which capture this
        // ShopList.
        if (parent.getLoaderManager().getLoader(SHOP_LOADER_ID) == null) {
            parent.getLoaderManager().initLoader(SHOP_LOADER_ID, null, lmCallbacks);
        } else {
            parent.getLoaderManager().restartLoader(SHOP_LOADER_ID, null, lmCallbacks);
        }
    }

    void invalidate() {
        // Detaching the adapter first keeps the RecyclerView from binding rows while the data is
        // cleared; the scroll listener and list helper are then released.
        this.shopListView.setAdapter(null);
        this.shopAdapter.changeData(null);
        this.scrollListener = null;
        this.listActions.invalidate();
        this.listActions = null;
    }
}
