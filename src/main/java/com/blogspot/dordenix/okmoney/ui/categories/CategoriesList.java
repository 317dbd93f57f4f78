/*
 * Shows one level of a category tree in a RecyclerView inside a CategoriesFragment and moves down
 * into a tapped category or back up on the Back key. init builds the views and adapter, then
 * starts a loader for the root level. Selecting a category or asking for a refresh starts the same
 * loader again with another parent id, and onLoadFinished hands the resulting cursor wrapper to
 * the adapter and switches between list and empty view. parentCategoryId holds the level being
 * shown, while restoreScroll and parentItemScrollPosition carry the tapped item's position so
 * going back up can scroll to it. invalidate dereferences the adapter and listActions, so it needs
 * initViews to have run first.
 */
package com.blogspot.dordenix.okmoney.ui.categories;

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
import com.blogspot.dordenix.okmoney.model.dto.Category;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.factory.CategoryServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.CategoryService;
import com.blogspot.dordenix.okmoney.ui.generic.list.RecyclerViewActions;
import com.blogspot.dordenix.utilslib.background.DtoCursorLoader;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;
import com.blogspot.dordenix.utilslib.util.numbers.NumberUtils;

public class CategoriesList {
    CategoriesFragment parent = null;
    CategoryService categoryService = null;

    RecyclerView catListView = null;
    View emptyView = null;
    CategoryAdapter catAdapter = null;
    /**
     * Null means the root level is shown; it is updated at the end of startCategoriesLoader, after
     * the loader has been started.
     */
    Long parentCategoryId = null;
    /**
     * Set false on each step up; once the root is reached, the next Back is still consumed
     * (resetting this to true) and only the following one is released.
     */
    boolean releaseBackKey = true;
    /**
     * Index of the item tapped in the parent level, used to scroll back to it after navigating up.
     */
    int parentItemScrollPosition = 0;
    LinearLayoutManager layoutManager = null;

    /**
     * Set true only when navigating up, so only the load of the parent level scrolls; cleared on
     * selection and once the scroll is applied.
     */
    boolean restoreScroll = false;

    /**
     * Generic implementation for scrolling control events
     */
    RecyclerViewActions listActions = null;
    /**
     * Listener to report scroll events
     */
    RecyclerViewActions.OnScrollListener scrollListener = null;

    /**
     * Represents loader ID to load/refresh list of categories.
     */
    static final int CATEGORIES_LOADER_ID = 11;

    /**
     * The category service is built from the fragment's context, so the fragment must already have
     * one.
     */
    public CategoriesList(CategoriesFragment parent, RecyclerViewActions.OnScrollListener scrollListener) {
        this.parent = parent;
        this.scrollListener = scrollListener;
        this.categoryService = CategoryServiceFactory.build(parent.getContext());
    }

    /**
     * Views come first because onLoadFinished skips its work while catAdapter is null.
     */
    void init() {
        initViews();
        startCategoriesLoader(null);
    }

    void initViews() {
        // find RecyclerView
        this.catListView = parent.rootView.findViewById(R.id.cat_list);
        // set fixed size of RecyclerView
        this.catListView.setHasFixedSize(true);

        // use a linear layout manager
        this.layoutManager = new LinearLayoutManager(parent.getContext());
        this.catListView.setLayoutManager(this.layoutManager);

        // initialize adapter
        this.catAdapter = new CategoryAdapter(parent, R.layout.layout_category_item,
                new CategoryAdapter.CategorySelectionListener() {
                    @Override
                    public void onCategorySelected(@NonNull Category category, int itemPosition) {
                        // Remembered before the child level loads; restoreScroll is cleared so the
                        // child list itself does not scroll to this index.
                        parentItemScrollPosition = itemPosition;
                        restoreScroll = false;
                        parent.getActivityTitleCallback().onTitleUpdated(category.getName(), null);
                        startCategoriesLoader(category.getId());
                    }
                }, parent.reportsCurrency, parentCategoryId, new CategoryAdapter.DataRefreshListener() {
            @Override
            public void requestDataRefresh() {
                // Reloads the level currently shown; because a loader already exists, this goes
                // through restartLoader.
                startCategoriesLoader(parentCategoryId);
            }
        },new CategoryAdapter.ClickListener (){
            @Override
            public void micClicked(@NonNull Category category) {
                // category is selected - prepare Transaction and start voice recognition
                Transaction defaults = new Transaction();
                // Presets only the category, so voice input starts with the tapped category filled
                // in.
                defaults.setCategoryId(category.getId());
                parent.wifeVoiceInput.startVoiceRecognition(defaults);
            }
        });

        // set adapter
        this.catListView.setAdapter(catAdapter);
        this.catListView.setItemAnimator(new DefaultItemAnimator());
        this.listActions = new RecyclerViewActions(catListView);
        this.listActions.setScrollListener(scrollListener);

        this.emptyView = parent.rootView.findViewById(R.id.empty_view);
    }

    void startCategoriesLoader(final Long parentCatId) {
        // With no activity the call returns early and parentCategoryId is left unchanged.
        if (parent.getActivity() == null) {
            return;
        }
        // The callbacks capture parentCatId, so build() queries the level requested by this call
        // rather than the field.
        LoaderManager.LoaderCallbacks<DtoCursorWrapper<Category>> lmCallbacks = new LoaderManager.LoaderCallbacks<DtoCursorWrapper<Category>>() {
            @Override
            public Loader<DtoCursorWrapper<Category>> onCreateLoader(int id, Bundle args) {
                if (id == CATEGORIES_LOADER_ID) {
                    return new DtoCursorLoader<DtoCursorWrapper<Category>>(parent.getContext(), new DtoCursorLoader.DtoWrapperFactory<DtoCursorWrapper<Category>>() {
                        @Nullable
                        @Override
                        public DtoCursorWrapper<Category> build() {
                            // A null parent id loads root categories; any other id loads that
                            // category's children.
                            if (categoryService == null) {
                                return null;
                            } else if (parentCatId == null) {
                                return categoryService.getRootCategories();
                            } else {
                                return categoryService.getCategories(parentCatId);
                            }
                        }
                    });
                } else {
                    throw new UnsupportedOperationException("Unknown loader id: " + id);
                }
            }

            @Override
            public void onLoadFinished(Loader<DtoCursorWrapper<Category>> loader, DtoCursorWrapper<Category> data) {
                if (loader.getId() == CATEGORIES_LOADER_ID) {
                    // changing list data using an adapter
                    if (catAdapter != null) {
                        // The empty view is shown when the wrapper is invalid or its cursor has no
                        // rows.
                        emptyListSwitch(!data.isValid() || data.getCursor().getCount() == 0);
                        // parentCategoryId is read at delivery time, after startCategoriesLoader
                        // has set it to the level requested.
                        catAdapter.changeData(data, parent.reportsCurrency, parentCategoryId);
                        if (restoreScroll) {
                            // Scrolls back to the item tapped at this level, then resets both
                            // fields so later loads keep their position.
                            layoutManager.scrollToPosition(parentItemScrollPosition);
                            parentItemScrollPosition = 0;
                            restoreScroll = false;
                        }

                        if (parent.fabs.isHidden()) {
                            parent.fabs.animateShow();
                        }

                    }
                } else {
                    throw new UnsupportedOperationException("Unknown loader id: " + loader.getId());
                }
            }

            @Override
            public void onLoaderReset(Loader<DtoCursorWrapper<Category>> loader) {
                if (loader.getId() == CATEGORIES_LOADER_ID) {
                    if (catAdapter != null) {
                        // The adapter drops the old cursor wrapper when the loader is reset.
                        catAdapter.changeData(null, parent.reportsCurrency, parentCategoryId);
                    }
                } else {
                    throw new UnsupportedOperationException("Unknown loader id: " + loader.getId());
                }
            }
        };

        // initLoader is used only when the requested level matches the current one and no loader
        // exists yet. In every other case restartLoader is used, because initLoader on an existing
        // loader would keep the callbacks holding the old parentCatId. For example, tapping
        // category 5 at the root gives different ids, so the loader restarts.
        if (NumberUtils.sameLongs(parentCategoryId, parentCatId) && parent.getLoaderManager().getLoader(CATEGORIES_LOADER_ID) == null) {
            parent.getLoaderManager().initLoader(CATEGORIES_LOADER_ID, null, lmCallbacks);
        } else {
            parent.getLoaderManager().restartLoader(CATEGORIES_LOADER_ID, null, lmCallbacks);
        }
        this.parentCategoryId = parentCatId;
    }

    /**
     * Exactly one of the two views is visible at a time.
     */
    void emptyListSwitch(boolean switchToEmptyView) {
        emptyView.setVisibility(switchToEmptyView ? View.VISIBLE : View.GONE);
        catListView.setVisibility(switchToEmptyView ? View.GONE : View.VISIBLE);
    }

    /**
     * Cleanups and resets resources on this fragment
     */
    void invalidate() {
        // use null to prevent reuse list after view is detroyed
        this.catListView.setAdapter(null);
        // The adapter is detached from the view before its data is cleared and it is invalidated;
        // the level is then reset to the root.
        this.catAdapter.changeData(null, parent.reportsCurrency, parentCategoryId);
        this.catAdapter.invalidate();
        this.parentCategoryId = null;
        this.listActions.invalidate();
        this.listActions = null;
        this.scrollListener = null;
    }

    /**
     * Controlling navigation down and up inside categories tree
     *
     * @return false if we should release Back key, true otherwise
     */
    boolean navigateUpToParentCategory() {
        // At the root there is nothing to go up to, so only the releaseBackKey flag decides
        // whether Back is consumed.
        if (parentCategoryId == null) {
            if (!releaseBackKey) {
                releaseBackKey = true;
                return true;
            }
            return false;
        } else {
            // go one level up and redraw list of categories
            restoreScroll = true;
            // Loads the shown category to learn its parent; a null parent id means the step goes
            // back to the root.
            Category parentCat = categoryService.getCategory(parentCategoryId);
            startCategoriesLoader(parentCat.getParentId());
            if (parentCat.getParentId() == null) {
                // At the root the title is the fixed string resource; deeper levels show the new
                // parent's name.
                parent.getActivityTitleCallback().onTitleUpdated(parent.getString(R.string.left_side_menu_item_3all), null);
            } else {
                parentCat = categoryService.getCategory(parentCat.getParentId());
                parent.getActivityTitleCallback().onTitleUpdated(parentCat.getName(), null);
            }
            // Trace: at a child of the root, Back loads the root and returns true; the next Back
            // is consumed and sets the flag to true; the third returns false.
            releaseBackKey = false;
        }
        return true;
    }
}
