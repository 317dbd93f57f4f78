/*
 * Category access layer that forwards single-category reads, inserts, updates and deletions to a
 * CategoryDao and adds tree queries built on it. getCategoriesAtLevel returns all categories at a
 * given depth by walking down from the roots, and getAllInCategoryIds gathers a category and all
 * its descendants by recursion. setCategoryDao must be called before any other method.
 */
package com.blogspot.dordenix.okmoney.model.service.impl;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.blogspot.dordenix.okmoney.model.dao.api.CategoryDao;
import com.blogspot.dordenix.okmoney.model.dto.Category;
import com.blogspot.dordenix.okmoney.model.service.api.CategoryService;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CategoryServiceImpl implements CategoryService {

    /**
     * Set only through setCategoryDao; every method goes through it.
     */
    private CategoryDao categoryDao;

    @Override
    public @Nullable Category getCategory(long categoryId) {
        return categoryDao.getCategory(categoryId);
    }

    @Override
    public @NonNull DtoCursorWrapper<Category> getCategories(@Nullable Long parentCategoryId) {
        return categoryDao.getCategories(parentCategoryId);
    }

    @Override
    public @NonNull List<Category> getCategoriesList(@Nullable Long parentCategoryId) {
        return catCursorToList(categoryDao.getCategories(parentCategoryId));
    }

    @Override
    public @NonNull DtoCursorWrapper<Category> getRootCategories() {
        return categoryDao.getRootCategories();
    }

    @Override
    public long addCategory(@NonNull Category category) {
        return categoryDao.addCategory(category);
    }

    @Override
    public boolean removeCategory(@NonNull Category category) {
        return categoryDao.removeCategory(category.getId());
    }

    @Override
    public boolean updateCategory(@NonNull Category category) {
        return categoryDao.updateCategory(category);
    }

    @Override
    public @NonNull Set<Long> findAllInCategoryIds(long rootCategoryId) {
        return getAllInCategoryIds(rootCategoryId);
    }

    public void setCategoryDao(@NonNull CategoryDao dao) {
        categoryDao = dao;
    }

    @Override
    public void removeAll() {
        categoryDao.removeAll();
    }

    /**
     * Recomputes all upper levels on each call: level 2 lists the roots, then their children, then
     * those children's children, one query per parent. A level past the deepest gives an empty
     * list.
     */
    @Override
    public @NonNull List<Category> getCategoriesAtLevel(@IntRange(from = 0) int level) {
        List<Category> rv;
        if (level == 0) {
            rv = catCursorToList(getRootCategories());
        } else {
            List<Category> upperCats = getCategoriesAtLevel(level - 1);
            rv = new ArrayList<>();
            for (Category upCat : upperCats) {
                rv.addAll(catCursorToList(getCategories(upCat.getId())));
            }
        }
        return rv;
    }

    /**
     * Reads the cursor to its end into fresh objects and closes it, so callers must not use the
     * cursor afterwards.
     */
    @NonNull List<Category> catCursorToList(DtoCursorWrapper<Category> cur) {
        List<Category> rv = new ArrayList<>();
        while (cur.moveToNext()) {
            Category item = new Category();
            cur.populateFromCurrentRow(item);
            rv.add(item);
        }
        cur.close();
        return rv;
    }

    /**
     * Recursive collection of the given id and every descendant id; the set absorbs duplicates,
     * and an id with no children yields just itself.
     */
    Set<Long> getAllInCategoryIds(long categoryId) {
        Set<Long> allIds = new HashSet<>();
        allIds.add(categoryId);

        Category sub;
        DtoCursorWrapper<Category> subCursor = categoryDao.getCategories(categoryId);
        // A cursor with no rows skips the loop, so no Category object is created for a leaf.
        if (subCursor.moveToFirst()) {
            sub = new Category();
            while (subCursor.populateAndMoveNext(sub)) {
                allIds.addAll(getAllInCategoryIds(sub.getId()));
            }
            allIds.addAll(getAllInCategoryIds(sub.getId()));
        }
        subCursor.close();

        return allIds;
    }
}
