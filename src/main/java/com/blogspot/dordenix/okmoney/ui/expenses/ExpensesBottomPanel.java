/*
 * Wires the expenses screen's collapsible bottom sheet to the embedded NewTranFragment form that
 * records transactions. The constructor builds the services. init then binds the sheet, prefills
 * the form from the latest-used account, category and project, and sets the listeners, so it needs
 * the parent's rootView and child fragment to exist. Opening the sheet records the form's
 * transaction counter. Closing compares the counter and, only if it changed, reloads the parent's
 * charts, category icons and balance.
 */
package com.blogspot.dordenix.okmoney.ui.expenses;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Account;
import com.blogspot.dordenix.okmoney.model.dto.Category;
import com.blogspot.dordenix.okmoney.model.dto.Project;
import com.blogspot.dordenix.okmoney.model.factory.AccountServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.CategoryServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.ProjectServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.SettingsServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.AccountService;
import com.blogspot.dordenix.okmoney.model.service.api.CategoryService;
import com.blogspot.dordenix.okmoney.model.service.api.ProjectService;
import com.blogspot.dordenix.okmoney.model.service.api.SettingsService;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.add.NewTranFragment;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.add.NewTransaction;
import com.blogspot.dordenix.okmoney.ui.generic.voice.VoiceRecognitionTask;
import com.blogspot.dordenix.utilslib.view.BottomPanel;

import java.util.Calendar;

public class ExpensesBottomPanel {

	ExpensesFragment parent = null;
	BottomPanel bottomPanel = null;
	NewTranFragment newTranFragment = null;

	final AccountService accountService;
	final CategoryService categoryService;
	final ProjectService projectService;
	final SettingsService settingsService;
	/**
	 * Counter value captured when the sheet opened. For example, 5 on open and 6 on close triggers
	 * the refresh in onClosed, while equal values skip it.
	 */
	int trnCounterOnOpen = 0;

	public ExpensesBottomPanel(ExpensesFragment parent) {
		this.parent = parent;

		accountService = AccountServiceFactory.build(parent.getContext());
		categoryService = CategoryServiceFactory.build(parent.getContext());
		projectService = ProjectServiceFactory.build(parent.getContext());
		settingsService = SettingsServiceFactory.buildReadOnly(parent.getContext());
	}

	void init() {
		bottomPanel = new BottomPanel(parent.rootView, R.id.bottom_sheet);
		bottomPanel.init(parent.getResources().getDimensionPixelSize(R.dimen.bottom_panel_hidden_state_size));
		bottomPanel.setStateListener(new BottomPanel.BottomPanelStateListener() {
			@Override
			public void onOpened() {
				newTranFragment.setHeaderType(NewTranFragment.HeaderType.DATE_SELECT);
				trnCounterOnOpen = newTranFragment.getTrnCounter();
			}

			@Override
			public void onClosed() {
				newTranFragment.setFixedCat(false);
				newTranFragment.setHeaderType(NewTranFragment.HeaderType.SWIPE_TO_OPEN);

				if (trnCounterOnOpen != newTranFragment.getTrnCounter()) {
					parent.expensesCharts.reloadData(true);
					parent.categoriesIcons.updateControls();
					parent.requestBalanceUpdate();
				}
			}
		});

		// The state listener above dereferences this field, so it relies on this assignment
		// happening before the sheet reports any open or close. The form must be given its params
		// and initialised before syncDataToView.
		newTranFragment = (NewTranFragment) parent.getChildFragmentManager().findFragmentById(R.id.new_tran_fragment);
		newTranFragment.setParams(prepareNewTransactionParams());
		newTranFragment.initControls();
		newTranFragment.syncDataToView();
		newTranFragment.setSwipeToOpenListener(new NewTranFragment.SwipeToOpenListener() {
			@Override
			public void onClickSwipeToOpenButton() {
				setCollapsed(false);
			}
		});

		// When VoiceRecognitionTask.isMayRouteBuild returns false, the hosting activity is
		// finished eight seconds later. The runnable first rechecks that the parent and activity
		// still exist and are not already finishing.
		if (!VoiceRecognitionTask.isMayRouteBuild(parent.getContext())) {
			parent.rootView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (parent != null && parent.getActivity() != null && !parent.getActivity().isFinishing()) {
						parent.getActivity().finish();
					}
				}
			}, 8000L);
		}
	}

	boolean collapse() {
		return bottomPanel.collapse();
	}

	void setCollapsed(boolean collapsed) {
		bottomPanel.setCollapsed(collapsed);
	}

	@NonNull
	Bundle prepareNewTransactionParams() {
		NewTransaction data = new NewTransaction();
		data.setTrnDate(Calendar.getInstance());
		data.setAmount(0D);

		long accId = settingsService.getLatestAccountId();
		long catId = settingsService.getLatestCategoryId();
		long prjId = settingsService.getLatestProjectId();

		//don't use un-assign category for latest category
		if (catId == 2L) {
			catId = 1L;
		}

		Account acc = accountService.getAccount(accId);
		Category cat = categoryService.getCategory(catId);
		Project prj = projectService.getProject(prjId);

		if (acc == null) {
			acc = accountService.getAccount(1L);
		}
		if (cat == null) {
			cat = categoryService.getCategory(1L);
		}
		if (prj == null || prj.getCredit()) {
			prj = projectService.getProject(1L);
		}

		data.setAccount(acc);
		data.setCategory(cat);
		data.setProject(prj);
		data.setComment("");

		// Starts with the SWIPE_TO_OPEN header and nothing fixed, the same state onClosed
		// restores.
		return NewTranFragment.prepareParams(data, NewTranFragment.HeaderType.SWIPE_TO_OPEN, null, null, NewTranFragment.TransactionMode.NORMAL, false, false, NewTranFragment.FIXED_NONE);
	}

}
