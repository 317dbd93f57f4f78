package com.blogspot.dordenix.okmoney.model.validator;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Category;
import com.blogspot.dordenix.okmoney.model.factory.CategoryServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.CategoryService;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;
import com.blogspot.dordenix.utilslib.util.text.StringUtils;

/**
 * Category data validator before insert or update DB.
 */
public class CategoryDataValidator {
    /**
     * Field name: category name.
     */
    public static final String FIELD_NAME = "name";
    /**
     * Field name: expense limit.
     */
    public static final String FIELD_MONTHLY_EXPENSE_LIMIT = "monthlyExpenseLimit";
    /**
     * Android system context.
     */
    final Context ctx;

    /**
     * Create new instance of validator.
     *
     * @param ctx Android system context
     */
    public CategoryDataValidator(@NonNull Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Validate data before insert or update category.
     *
     * @param category category to validate
     * @param parId    parent category ID, it may be {@code null} for roots
     * @throws ValidationException should be thrown is there are validation problems
     */
    public void validate(@NonNull Category category,
                         @Nullable Long parId) throws ValidationException {
        // The name check runs before the limit check, so only the first failure is reported.
        validateName(category, parId);
        validateMonthlyLimit(category);
    }

    /**
     * Any category may have only positive amounts of money, otherwise it does not make any sense.
     *
     * @param category category to validate
     * @throws ValidationException should be thrown is there are validation problems
     */
    void validateMonthlyLimit(@NonNull Category category) throws ValidationException {
        // Null means no limit; 0 and negative values fail.
        if ((category.getMonthlyExpenseLimit() != null)
                && (category.getMonthlyExpenseLimit() < 1)) {
            throw new ValidationException(ctx.getString(R.string.validate_cat_wrong_limit),
                    FIELD_MONTHLY_EXPENSE_LIMIT);
        }
    }

    /**
     * All category may have only unique names (among same parent category), otherwise it will be
     * hard to distinguish between them. Also name cannot be empty.
     *
     * @param category category to validate
     * @param parId    parent category ID, all categories are stored in tree structure
     * @throws ValidationException should be thrown is there are validation problems
     */
    void validateName(@NonNull Category category, @Nullable Long parId) throws ValidationException {
        // source data
        if (category.getName() == null || StringUtils.isBlank(category.getName())) {
            throw new ValidationException(ctx.getString(R.string.validate_cat_wrong_name),
                    FIELD_NAME);
        }
        // get categories tree level for current parId
        CategoryService categoryService = CategoryServiceFactory.build(ctx);
        DtoCursorWrapper<Category> catCursor;
        // Uniqueness is checked only among siblings: roots against other roots, children against
        // the same parent's children, so the same name may appear under different parents.
        if (parId == null) {
            catCursor = categoryService.getRootCategories();
        } else {
            catCursor = categoryService.getCategories(parId);
        }
        if (catCursor.moveToFirst()) {
            Category dbCat = new Category();
            do {
                catCursor.populateFromCurrentRow(dbCat);
                // skip current category - it may keep same name
                if (category.getId() != dbCat.getId()) {
                    // Case-insensitive match, so names differing only in letter case are treated
                    // as equal.
                    if (dbCat.getName().equalsIgnoreCase((category.getName()))) {
                        // Close here because throwing bypasses the close at the end of the method.
                        catCursor.close();
                        throw new ValidationException(
                                ctx.getString(R.string.validate_cat_unique_name),
                                FIELD_NAME);
                    }
                }
            } while (catCursor.moveToNext());
        }
        catCursor.close();
    }
}
