/*
 * Shows a horizontal strip of category icons on the expenses screen and turns taps into a
 * prefilled new transaction. init must run once after the fragment's root view exists: it builds
 * the services, finds the views and creates the adapter, and only then loads and shows data.
 * Navigation state lives in selectedCategoryId. A long click drills into a category's children,
 * the return icon goes back to the root list, and each move reloads data before updateControls
 * hands it to the adapter. A plain click fills the fragment's bottom-panel form with the category
 * and the most likely account and project, then opens the panel.
 */
package com.blogspot.dordenix.okmoney.ui.expenses;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Account;
import com.blogspot.dordenix.okmoney.model.dto.Category;
import com.blogspot.dordenix.okmoney.model.dto.Project;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.factory.AccountServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.CategoryServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.ProjectServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.TransactionServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.AccountService;
import com.blogspot.dordenix.okmoney.model.service.api.CategoryService;
import com.blogspot.dordenix.okmoney.model.service.api.ProjectService;
import com.blogspot.dordenix.okmoney.model.service.api.TransactionService;
import com.blogspot.dordenix.okmoney.ui.categories.SmallCategoryAdapter;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.add.NewTranFragment;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;

import java.util.ArrayList;
import java.util.List;

public class CategoriesIcons
	implements SmallCategoryAdapter.CategoryClickListener {

	/**
	 * Owning fragment. Its rootView, toolTips and bottomPanel are read directly, so they must be
	 * set before the methods that use them run.
	 */
	final ExpensesFragment fragment;

	RecyclerView catList;
	ImageView catReturn;
	SmallCategoryAdapter adapter;
	CategoryService categoryService;
	AccountService accountService;
	ProjectService projectService;
	TransactionService transactionService;

	/**
	 * Null means the root level is shown; otherwise this is the category whose children are
	 * listed. Only one level is remembered, so the return icon jumps straight back to the root
	 * rather than one level up.
	 */
	Long selectedCategoryId;
	/**
	 * Last loaded list. reloadData only fills it and updateControls only pushes it to the adapter,
	 * so a change appears on screen only after both calls.
	 */
	List<Category> data;

	public CategoriesIcons(ExpensesFragment fragment) {
		this.fragment = fragment;
	}

	void init() {
		initServices();
		attachViews();
		configureParams();
		reloadData();
		updateControls();
	}

	void initServices() {
		categoryService = CategoryServiceFactory.build(fragment.getContext());
		accountService = AccountServiceFactory.build(fragment.getContext());
		projectService = ProjectServiceFactory.build(fragment.getContext());
		transactionService = TransactionServiceFactory.build(fragment.getContext());
	}

	void attachViews() {
		catList = (RecyclerView) fragment.rootView.findViewById(R.id.cat_list);
		catReturn = (ImageView) fragment.rootView.findViewById(R.id.cat_return);
	}

	/**
	 * Clears the adapter's rows without reloading them; the next updateControls call shows data
	 * again.
	 */
	void invalidate() {
		adapter.setData(null);
		adapter.invalidate();
	}

	void configureParams() {
		catList.setHasFixedSize(true);
		catList.setLayoutManager(new LinearLayoutManager(fragment.getContext(), LinearLayoutManager.HORIZONTAL, false));

		this.adapter = new SmallCategoryAdapter(fragment.getContext(), R.layout.layout_small_category_item, this);
		catList.setAdapter(adapter);
		catList.setItemAnimator(null);

		catReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedCategoryId = null;
				reloadData();
				updateControls();
			}
		});
	}

	void reloadData() {
		List<Category> newData = new ArrayList<>();
		DtoCursorWrapper<Category> catCursor;
		if (selectedCategoryId == null) {
			catCursor = categoryService.getRootCategories();
		} else {
			catCursor = categoryService.getCategories(selectedCategoryId);
		}
		// Each row is copied into a fresh Category. An empty cursor leaves an empty list, and the
		// cursor is closed after the loop.
		while (catCursor.moveToNext()) {
			Category category = new Category();
			catCursor.populateFromCurrentRow(category);

			//don't show "Unassign" category
			if (category.getId() != 2L) {
				newData.add(category);
			}
		}
		catCursor.close();
		data = newData;
	}

	void updateControls() {
		if (selectedCategoryId == null) {
			catReturn.setVisibility(View.GONE);
		} else {
			catReturn.setVisibility(View.VISIBLE);
		}
		adapter.setData(data);
	}

	@Override
	public void onCategoryClicked(@NonNull Category category) {
		// While a tooltip is being shown, the tap only shows the tooltip and nothing is filled in.
		boolean isToolTipShown = fragment.toolTips.showBottomIconsToolTip();
		if (!isToolTipShown) {
			NewTranFragment newTrnFragment = fragment.bottomPanel.newTranFragment;
			newTrnFragment.setCategory(category);

			Transaction mpbAccCatPrj = this.transactionService.findMostProbablyAccCatPrj(null, category.getId(), null, null);

			// A zero id from the lookup is treated as unset, and id 1 is used instead. The account
			// and project lookups are still null-checked, and the form keeps its current value
			// when nothing comes back.
			if (mpbAccCatPrj.getAccountId() == 0L) {
				mpbAccCatPrj.setAccountId(1L);
			}
			if (mpbAccCatPrj.getProjectId() == 0L) {
				mpbAccCatPrj.setProjectId(1L);
			}

			Account acc = accountService.getAccount(mpbAccCatPrj.getAccountId());
			if (acc != null) {
				newTrnFragment.setAccount(acc);
			}

			Project prj = projectService.getProject(mpbAccCatPrj.getProjectId());
			if (prj != null) {
				newTrnFragment.setProject(prj);
			}

			// Opens the panel and marks the category as fixed. ExpensesBottomPanel clears that
			// flag when the panel closes.
			fragment.bottomPanel.setCollapsed(false);
			fragment.bottomPanel.newTranFragment.setFixedCat(true);
		}
	}

	@Override
	public void onCategoryLongClicked(@NonNull Category category) {
		// Drills into the long-clicked category: its children replace the strip and the return
		// icon becomes visible.
		selectedCategoryId = category.getId();
		reloadData();
		updateControls();
	}

}
