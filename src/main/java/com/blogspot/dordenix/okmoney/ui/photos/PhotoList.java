/*
 * Builds and drives the photo grid for PhotosFragment. init() gets a PhotoService from the
 * fragment's context, sets up the RecyclerView with a two-column grid, an adapter and scroll
 * actions, and then starts a loader that fetches the photo rows. When the loader delivers, the
 * adapter gets the rows, either the empty placeholder or the grid is shown, and hidden fabs are
 * shown again. The class reads the parent's rootView and fabs, so the parent must have inflated
 * its layout before init(). invalidate() detaches the adapter and scroll actions when the
 * fragment's view goes away.
 */
package com.blogspot.dordenix.okmoney.ui.photos;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Photo;
import com.blogspot.dordenix.okmoney.model.factory.PhotoServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.PhotoService;
import com.blogspot.dordenix.okmoney.ui.generic.list.RecyclerViewActions;
import com.blogspot.dordenix.utilslib.background.DtoCursorLoader;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;

/**
 * List container for photos.
 */
public class PhotoList {

    /**
     * The grid layout manager and the adapter both get this value, so they agree on the column
     * layout.
     */
    static final int     NUMBER_OF_COLS   = 2;
    /**
     * Identifies the photo loader in the fragment's LoaderManager. Every callback below switches
     * on it and throws for any other id.
     */
    static final int     PHOTOS_LOADER_ID = 41;

    /**
     * Owning fragment, which supplies the context, the root view, the LoaderManager and the fabs.
     */
    PhotosFragment         parent         = null;
    PhotoService           photoService   = null;

    RecyclerView           phoListView    = null;

    View                   emptyView      = null;

    PhotoAdapter           phoAdapter     = null;

    RecyclerViewActions    listActions    = null;
    /**
     * Given by the parent, handed to RecyclerViewActions in initViews, and cleared in invalidate.
     */
    RecyclerViewActions.OnScrollListener scrollListener = null;

    public PhotoList(PhotosFragment parent, RecyclerViewActions.OnScrollListener scrollListener) {
        this.parent = parent;
        this.scrollListener = scrollListener;
    }

    /**
     * The service must exist before the loader's factory runs, and the views before results
     * arrive. If phoAdapter were still null, onLoadFinished would skip updating the list.
     */
    void init() {
        photoService = PhotoServiceFactory.build(parent.getContext());
        initViews();
        startPhotosLoader();
    }

    void initViews() {
        phoListView = (RecyclerView) parent.rootView.findViewById(R.id.photo_list);
        phoListView.setHasFixedSize(true);
        phoListView.setLayoutManager(new GridLayoutManager(parent.getContext(), NUMBER_OF_COLS));
        phoAdapter = new PhotoAdapter(parent, R.layout.layout_photo_item, NUMBER_OF_COLS);
        phoListView.setAdapter(phoAdapter);
        phoListView.setItemAnimator(new DefaultItemAnimator());

        listActions = new RecyclerViewActions(phoListView);
        listActions.setScrollListener(scrollListener);

        // Used only by emptyListSwitch, which toggles it against the grid.
        emptyView = parent.rootView.findViewById(R.id.empty_view);
    }

    void startPhotosLoader() {
        // Loading is skipped while the fragment has no activity, which leaves the list as built
        // but unfilled.
        if (parent.getActivity() == null) {
            return;
        }
        final LoaderManager.LoaderCallbacks<DtoCursorWrapper<Photo>> lmCallbacks =
              new LoaderManager.LoaderCallbacks<DtoCursorWrapper<Photo>>() {
                  @Override
                  public Loader<DtoCursorWrapper<Photo>> onCreateLoader(int id, Bundle bundle) {
                      switch (id) {
                          case PHOTOS_LOADER_ID:
                          {
                              return new DtoCursorLoader<>(
                                    parent.getContext(),
                                    new DtoCursorLoader.DtoWrapperFactory<DtoCursorWrapper<Photo>>() {
                                        @Nullable
                                        @Override
                                        public DtoCursorWrapper<Photo> build() {
                                            // Called by the loader to fetch the rows; it yields
                                            // null while photoService is unset.
                                            return photoService == null ? null : photoService.getPhotos();
                                        }
                                    }
                              );
                          }
                      }
                      throw new UnsupportedOperationException("Unknown loader id: " + id);
                  }

                  @Override
                  public void onLoadFinished(Loader<DtoCursorWrapper<Photo>> loader,
                                             DtoCursorWrapper<Photo> rows) {
                      switch (loader.getId()) {
                          case PHOTOS_LOADER_ID:
                          {
                              if (phoAdapter != null) {
                                  // The placeholder shows when the wrapper is invalid or its
                                  // cursor is empty. For example, a valid cursor with 0 rows gives
                                  // show = true, so the grid is hidden.
                                  emptyListSwitch(!rows.isValid() || rows.getCursor().getCount() == 0);
                                  phoAdapter.changeData(rows);
                              }
                              // Shows the fabs again after each load, in case scrolling to the
                              // bottom had hidden them.
                              if (parent.fabs.isHidden()) {
                                  parent.fabs.animateShow();
                              }
                              return;
                          }
                      }
                      throw new UnsupportedOperationException("Unknown loader id: " +
                            loader.getId());
                  }

                  @Override
                  public void onLoaderReset(Loader<DtoCursorWrapper<Photo>> loader) {
                      switch (loader.getId()) {
                          case PHOTOS_LOADER_ID:
                          {
                              if (phoAdapter != null) {
                                  // Clears the adapter's rows when the loader resets, so the
                                  // adapter no longer holds the old rows.
                                  phoAdapter.changeData(null);
                              }
                              return;
                          }
                      }
                      throw new UnsupportedOperationException("Unknown loader id: " +
                            loader.getId());
                  }
              };

        // The first start creates the loader. A later call, such as after the view is recreated,
        // restarts it with the new callbacks, so that results reach this PhotoList and a fresh
        // fetch runs.
        if (
              parent.getLoaderManager().<DtoCursorWrapper<Photo>>getLoader(PHOTOS_LOADER_ID) == null
              ) {
            parent.getLoaderManager().initLoader(PHOTOS_LOADER_ID, null, lmCallbacks);
        } else {
            parent.getLoaderManager().restartLoader(PHOTOS_LOADER_ID, null, lmCallbacks);
        }
    }

    /**
     * Exactly one of the placeholder and the grid is visible at a time.
     */
    void emptyListSwitch(boolean show) {
        emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        phoListView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Called from the fragment's onDestroyView. Afterwards listActions is null, so this runs once
     * per init().
     */
    void invalidate() {
        phoListView.setAdapter(null);
        phoAdapter.changeData(null);
        listActions.invalidate();
        listActions = null;
        scrollListener = null;
    }
}
