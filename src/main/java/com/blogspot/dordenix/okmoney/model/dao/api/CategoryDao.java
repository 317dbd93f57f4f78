/*
 * Storage contract for categories: besides add, update, remove and clear, it lists the children of
 * an optional parent id or only the root level, each as a DtoCursorWrapper, and fetches one by id
 * with a possibly null result.
 */
package com.blogspot.dordenix.okmoney.model.dao.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.blogspot.dordenix.okmoney.model.dto.Category;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;

public interface CategoryDao {
    long addCategory(@NonNull Category dto);
    boolean updateCategory(@NonNull Category dto);

    @Nullable
    Category getCategory(long categoryId);

    @NonNull
    DtoCursorWrapper<Category> getCategories(@Nullable Long parentId);

    @NonNull
    DtoCursorWrapper<Category> getRootCategories();

    boolean removeCategory(long categoryId);

    void removeAll();
}
