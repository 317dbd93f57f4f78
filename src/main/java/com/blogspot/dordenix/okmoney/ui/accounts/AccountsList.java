/*
 * Shows the accounts in a vertical RecyclerView inside AccountsFragment and keeps it filled from a
 * loader. init must run after the parent's rootView is inflated: it builds the list and adapter,
 * then starts the loader. Finished loads go into the adapter and a loader reset empties it. The
 * adapter can ask for a reload, which goes back through startAccountsLoader, and a microphone tap
 * on a row starts voice input for that account. invalidate detaches the adapter and drops the list
 * helpers.
 */
package com.blogspot.dordenix.okmoney.ui.accounts;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Account;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.factory.AccountServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.AccountService;
import com.blogspot.dordenix.okmoney.ui.generic.list.RecyclerViewActions;
import com.blogspot.dordenix.utilslib.background.DtoCursorLoader;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;

public class AccountsList {

  /**
   * The only loader id the callbacks accept; any other id makes them throw
   * UnsupportedOperationException.
   */
  static final int ACCOUNTS_LOADER_ID = 1;

  AccountsFragment parent = null;

  AccountService accountService = null;
  RecyclerView accListView = null;
  AccountAdapter accAdapter = null;
  RecyclerViewActions listActions = null;
  RecyclerViewActions.OnScrollListener scrollListener = null;

  public AccountsList (AccountsFragment parent, RecyclerViewActions.OnScrollListener scrollListener) {
    this.parent = parent;
    this.scrollListener = scrollListener;
    // Built once; the loader factory reads this field on every load.
    accountService = AccountServiceFactory.build(parent.getContext());
  } // ()

  /**
   * The adapter must exist before the loader starts, because onLoadFinished hands data only to a
   * non-null accAdapter.
   */
  void init () {
    initViews();
    startAccountsLoader();
  } // init ()

  void initViews () {
    // parent.rootView must already be inflated here, or this call throws NullPointerException.
    accListView = (RecyclerView)parent.rootView.findViewById(R.id.accounts_list);
    accListView.setHasFixedSize(true);
    accListView.setLayoutManager(new LinearLayoutManager(parent.getContext()));
    // When the adapter requests a refresh, the loader is started again so the accounts are queried
    // anew.
    accAdapter = new AccountAdapter(parent, R.layout.layout_account_item, new AccountAdapter.DataRefreshListener() {
      @Override public void requestDataRefresh () {
        startAccountsLoader();
      } // requestDataRefresh ()
    }, new AccountAdapter.ClickListener() {
      @Override public void micClicked (@NonNull Account account) {
        // Only the account id is set on the new transaction before it is handed to voice
        // recognition.
        Transaction t = new Transaction();
        t.setAccountId(account.getId());
        parent.wifeVoiceInput.startVoiceRecognition(t);
      } // micClicked ()
    });
    accListView.setAdapter(accAdapter);
    accListView.setItemAnimator(new DefaultItemAnimator());
    listActions = new RecyclerViewActions(accListView);
    listActions.setScrollListener(scrollListener);
  } // initViews ()

  void startAccountsLoader () {
    // With no activity attached, the method returns without loading, and nothing retries by
    // itself.
    if (parent.getActivity() == null) {
      return;
    } // if
    LoaderManager.LoaderCallbacks<DtoCursorWrapper<Account>> lmCallbacks =
        new LoaderManager.LoaderCallbacks<DtoCursorWrapper<Account>> () {
      @Override
      public Loader<DtoCursorWrapper<Account>> onCreateLoader (int id, Bundle args) {
        if (id == ACCOUNTS_LOADER_ID) {
          DtoCursorLoader.DtoWrapperFactory<DtoCursorWrapper<Account>> factory =
              new DtoCursorLoader.DtoWrapperFactory<DtoCursorWrapper<Account>>() {
            @Override
            @Nullable
            public DtoCursorWrapper<Account> build () {
              // A null service gives null data, which is passed unchanged to changeData.
              return accountService != null ? accountService.getAccounts(null) : null;
            } // build ()
          };
          return new DtoCursorLoader<>(parent.getContext(), factory);
        } else {
          throw new UnsupportedOperationException("Unknown loader id: " + id);
        } // else
      } // onCreateLoader ()

      @Override
      public void onLoadFinished (Loader<DtoCursorWrapper<Account>> loader, DtoCursorWrapper<Account> data) {
        if (loader.getId() == ACCOUNTS_LOADER_ID) {
          if (accAdapter != null) {
            accAdapter.changeData(data);
          } // if
          // Once data has arrived, the floating buttons are shown if they were hidden.
          if (parent.fabs.isHidden()) {
            parent.fabs.animateShow();
          } // if
        } else {
          throw new UnsupportedOperationException("Unknown loader id: " + loader.getId());
        } // else
      } // onLoadFinished ()

      @Override
      public void onLoaderReset (Loader<DtoCursorWrapper<Account>> loader) {
        if (loader.getId() == ACCOUNTS_LOADER_ID) {
          if (accAdapter != null) {
            accAdapter.changeData(null);
          } // if
        } else {
          throw new UnsupportedOperationException("Unknown loader id: " + loader.getId());
        } // else
      } // onLoaderReset ()
    }; // lmCallbacks
    // The first call creates the loader. Later calls restart it so that a refresh runs the query
    // again instead of redelivering the cached result, and fresh callbacks are registered each
    // time.
    if (parent.getLoaderManager().getLoader(ACCOUNTS_LOADER_ID) == null) {
      parent.getLoaderManager().initLoader(ACCOUNTS_LOADER_ID, null, lmCallbacks);
    } else {
      parent.getLoaderManager().restartLoader(ACCOUNTS_LOADER_ID, null, lmCallbacks);
    } // if
  } // startAccountsLoader ()

  /**
   * Needs initViews to have run first. The adapter is detached from the view before its data is
   * cleared. Afterwards listActions is null, so invalidate cannot run twice.
   */
  void invalidate () {
    accListView.setAdapter(null);
    accAdapter.changeData(null);
    accAdapter.invalidate();
    listActions.invalidate();
    listActions = null;
    scrollListener = null;
  } // invalidate ()
} // AccountsList
