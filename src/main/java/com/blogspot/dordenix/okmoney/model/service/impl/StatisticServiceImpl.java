/*
 * Builds one amount total per category for a chosen currency, with optional date, account and
 * project limits. The categories are either the top level or the direct children of a given
 * parent. For each one, the transaction query covers that category's whole subtree, so a total
 * includes amounts booked on its subcategories. CategoryService, ProjectService and
 * TransactionService are injected through setters and must all be set before calculating.
 */
package com.blogspot.dordenix.okmoney.model.service.impl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.blogspot.dordenix.okmoney.model.dto.Category;
import com.blogspot.dordenix.okmoney.model.dto.CategoryStatistic;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.service.api.CategoryService;
import com.blogspot.dordenix.okmoney.model.service.api.ProjectService;
import com.blogspot.dordenix.okmoney.model.service.api.StatisticService;
import com.blogspot.dordenix.okmoney.model.service.api.TransactionService;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StatisticServiceImpl implements StatisticService {

    private CategoryService categoryService;
    private ProjectService projectService;
    private TransactionService transactionService;


    /**
     * Returns the entries in the same order as the chosen categories, with an entry even for a
     * category that has no matching transaction. Only confirmed transactions are read, and no
     * amount bounds are applied.
     */
    @Override
    public List<CategoryStatistic> calculateCategoriesAmountStatistic(@Nullable Date from, @Nullable Date to,
                                                                      @NonNull String currency,
                                                                      @Nullable Long accountId,
                                                                      @Nullable Long projectId,
                                                                      @Nullable Long parentCatId) {

        List<Category> rootCategories;
        if (parentCatId == null) {
            rootCategories = categoryService.getCategoriesAtLevel(0);
        } else {
            rootCategories = new ArrayList<>();
            // Rows whose id equals parentCatId are skipped below, so only the other categories
            // this cursor returns are totalled.
            DtoCursorWrapper<Category> catCur = categoryService.getCategories(parentCatId);
            while (catCur.moveToNext()) {
                Category c = new Category();
                catCur.populateFromCurrentRow(c);
                if (!parentCatId.equals(c.getId())) { // skip the parent category itself
                    rootCategories.add(c);
                }
            }
            catCur.close();
        }

        List<CategoryStatistic> rv = new ArrayList<>(rootCategories.size());
        for (Category cat : rootCategories) {
            CategoryStatistic cs = new CategoryStatistic();
            cs.setCategory(cat);
            rv.add(cs);

            // The category set holds the category and everything under it, so a child's
            // transactions add to its parent's total.
            Set<Long> allInCatIds = categoryService.findAllInCategoryIds(cat.getId());
            // A null set leaves that filter off. A given account becomes a one-element set, and a
            // given project is widened to itself and all its subprojects.
            Set<Long> accIds = accountId == null ? null : new HashSet<Long>();
            Set<Long> prjIds = projectId == null ? null : new HashSet<Long>();

            if (accountId != null) {
                accIds.add(accountId);
            }
            if (projectId != null) {
                prjIds = projectService.findAllInProjectIds(projectId);
            }

            DtoCursorWrapper<Transaction> trnCursor = transactionService.getTransactionsMix(
                    from, to, null, null, true, accIds, allInCatIds, prjIds, currency);
            // One Transaction object is reused for every row, since only its category and amount
            // are read before moving on.
            Transaction trn = new Transaction();
            while (trnCursor.moveToNext()) {
                trnCursor.populateFromCurrentRow(trn);
                // A transaction booked on any category in the subtree other than the root itself
                // marks the entry as having subcategories.
                if (trn.getCategoryId() != cat.getId()) {
                    cs.setHasSubCategories(true);
                }
                cs.addAmount(trn.getAmount());
            }
            trnCursor.close();
        }

        return rv;
    }


    public void setTransactionService(TransactionService transactionService) {
        this.transactionService = transactionService;
    }

    public void setCategoryService(@NonNull CategoryService categoryService) {
        this.categoryService = categoryService;
    }

    public void setProjectService(ProjectService projectService) {
        this.projectService = projectService;
    }
}
