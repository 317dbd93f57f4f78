/*
 * Hosts the projects screen: it inflates the layout and wires together the project list, the
 * floating button, voice input and tooltips, and it handles the options menu for report currency
 * and merging. Several flows end by reloading the list at its current level through
 * projectsList.startProjectsLoader(parentProjectId): after a merge, a currency change, or closing
 * the new-transaction dialog. The back button is routed to the list so it can climb the project
 * tree before the activity handles the press.
 */
package com.blogspot.dordenix.okmoney.ui.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.factory.SettingsServiceFactory;
import com.blogspot.dordenix.okmoney.model.util.Currencies;
import com.blogspot.dordenix.okmoney.ui.generic.MergeFragment;
import com.blogspot.dordenix.okmoney.ui.generic.list.RecyclerViewActions;
import com.blogspot.dordenix.okmoney.ui.generic.tooltips.ToolTips;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.add.NewTranFragment;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.add.NewTransaction;
import com.blogspot.dordenix.okmoney.ui.generic.voice.WifeVoiceInput;
import com.blogspot.dordenix.okmoney.ui.main.MainMenuController;
import com.blogspot.dordenix.okmoney.ui.main.OnTitleUpdated;
import com.blogspot.dordenix.utilslib.view.ContentManager;

import java.util.Calendar;

public class ProjectsFragment extends Fragment implements ContentManager.EventsListener {
	CoordinatorLayout rootView = null;
	ProjectsList projectsList = null;
	MainMenuController mainMenuController = null;
	ProjectsFabs fabs = null;
	OnTitleUpdated activityTitleCallback = null;
	/**
	 * Kept across view recreation, since onDestroyView does not clear it and initProjectsList
	 * reads the settings only while it is still null.
	 */
	String reportsCurrency = null;
	WifeVoiceInput wifeVoiceInput = null;
	ToolTips toolTips = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainMenuController = new MainMenuController(this);
		// rootView must exist before the list and the buttons are initialized, because both look
		// up their views through it.
		rootView = (CoordinatorLayout) inflater.inflate(R.layout.fragment_projects, container, false);
		initWifeVoice();
		initProjectsList();
		initFabs();
		initToolTips();
		return rootView;
	}
	
	void initToolTips() {
		toolTips = new ToolTips(getActivity());
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		mainMenuController.prepareProjectsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rv = true;
		int id = item.getItemId();
		if (id == R.id.action_currency) {
			// When the currency tooltip is shown instead, the popup does not open on this tap.
			if (!toolTips.showCurrencyBtnToolTip()) {
				showCurrenciesPopup(getActivity().findViewById(id), reportsCurrency);
			}
		} else if (id == R.id.action_merge) {
			showMergeDialog();
		} else {
			rv = super.onOptionsItemSelected(item);
		}
		return rv;
	}
	
	void showMergeDialog() {
		MergeFragment mergeFragment = new MergeFragment();
		Bundle args = new Bundle();
		args.putSerializable(MergeFragment.TYPE_ARG, MergeFragment.Type.PROJECTS);
		mergeFragment.setArguments(args);
		mergeFragment.setOnMergeListener(new MergeFragment.OnMergeListener() {
			@Override
			public void mergeCompleted() {
				projectsList.startProjectsLoader(projectsList.parentProjectId);
			}
		});
		mergeFragment.show(getFragmentManager(), MergeFragment.class.getName());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		showToolTipIfNeeded();
	}
	
	void showToolTipIfNeeded() {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The task runs 500 ms later on the main thread, by which time onDestroyView may
				// already have cleared toolTips.
				if (toolTips != null) {
					toolTips.showLongClickPrjToSubToolTip();
				}
			}
		}, 500);
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Called here so that an activity lacking OnTitleUpdated fails as soon as the fragment is
		// attached.
		getActivityTitleCallback();
	}
	
	public OnTitleUpdated getActivityTitleCallback() {
		if (activityTitleCallback == null) {
			try {
				// The cast is done once and cached; a failed cast is rethrown with the activity's
				// class name in the message.
				activityTitleCallback = (OnTitleUpdated) getActivity();
			} catch (ClassCastException e) {
				throw new ClassCastException(getActivity().getClass().getName() + " must implement OnTitleUpdated callback");
			}
		}
		return activityTitleCallback;
	}
	
	@Override
	public void onDestroyView() {
		toolTips = null;
		// After this method, the list, buttons and voice input stay null until onCreateView runs
		// again, so any delayed task must check for that.
		wifeVoiceInput.invalidate();
		wifeVoiceInput = null;
		rootView = null;
		projectsList.invalidate();
		projectsList = null;
		mainMenuController = null;
		fabs = null;
		activityTitleCallback = null;
		super.onDestroyView();
	}
	
	@Override
	public boolean onActivityEvent(ContentManager.Event event, Bundle params) {
		if (ContentManager.Event.BACK_BUTTON_PRESSED == event) {
			// Returns true when the list consumed the press, either by moving up a level or by
			// swallowing it; false lets the activity handle it.
			return projectsList.navigateUpToParentProject();
		}
		return false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Lets the voice input recognize and consume the result of its own speech request.
		if (wifeVoiceInput.isProcessedResult(requestCode, resultCode, data)) {
			return;
		}
	}
	
	void initProjectsList() {
		if (reportsCurrency == null) {
			reportsCurrency = SettingsServiceFactory.buildReadOnly(getContext()).getMainCurrency();
		}
		projectsList = new ProjectsList(this, new RecyclerViewActions.OnScrollListener() {
			@Override
			public void onBottomEdgeReached() {
				// The button is hidden when the list reaches its bottom edge and shown again when
				// scrolling stops. The checks keep an animation from re-running when the button is
				// already in that state.
				if (!fabs.isHidden()) {
					fabs.animateHide();
				}
			}
			
			@Override
			public void onScrollStop() {
				if (fabs.isHidden()) {
					fabs.animateShow();
				}
			}
		});
		projectsList.init();
	}
	
	void initFabs() {
		fabs = new ProjectsFabs(this);
		fabs.init();
	}
	
	void showCurrenciesPopup(@NonNull View v, @NonNull String checkedCurSymbol) {
		PopupMenu popupMenu = new PopupMenu(getContext(), v);
		Menu menu = popupMenu.getMenu();
		for (int i = 0; i < Currencies.CURRENCY_SYMBOLS.length; i++) {
			// Item ids are index + 1, and CURRENCY_SYMBOLS and CURRENCY_NAMES are read as parallel
			// arrays. The current currency starts checked, and group 1 is exclusive, so only one
			// item shows a check.
			MenuItem menuItem = menu.add(1, i + 1, i + 1, Currencies.CURRENCY_SYMBOLS[i] + " - " + Currencies.CURRENCY_NAMES[i]);
			if (checkedCurSymbol.equals(Currencies.CURRENCY_SYMBOLS[i])) {
				menuItem.setChecked(true);
			}
		}
		menu.setGroupCheckable(1, true, true);
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The id is turned back into an index; for example, id 3 selects
				// CURRENCY_SYMBOLS[2]. The reload then passes the new currency to the adapter when
				// loading finishes.
				reportsCurrency = Currencies.CURRENCY_SYMBOLS[item.getItemId() - 1];
				projectsList.startProjectsLoader(projectsList.parentProjectId);
				return true;
			}
		});
		popupMenu.show();
	}
	
	void initWifeVoice() {
		wifeVoiceInput = new WifeVoiceInput(this, new WifeVoiceInput.OnVoiceResultListener() {
			@Override
			public void onRecognized(@NonNull Transaction trn) {
				openNewTransactionDlg(trn);
			}
		});
	}
	
	void openNewTransactionDlg(@NonNull Transaction trn) {
		NewTranFragment newTranFragment = new NewTranFragment();
		NewTransaction data = new NewTransaction();
		// The dialog is prefilled with today's date and with the recognized amount and notes.
		// Account, category and project are looked up by id through services held by the project
		// list, so projectsList must be set.
		data.setTrnDate(Calendar.getInstance());
		data.setAmount(trn.getAmount());
		data.setAccount(projectsList.prjAdapter.accountService.getAccount(trn.getAccountId()));
		data.setCategory(projectsList.prjAdapter.categoryService.getCategory(trn.getCategoryId()));
		data.setProject(projectsList.projectService.getProject(trn.getProjectId()));
		data.setComment(trn.getNotes());
		Bundle params = NewTranFragment.prepareParams(data, NewTranFragment.HeaderType.DATE_SELECT, null,
				null, NewTranFragment.TransactionMode.NORMAL, false, false, NewTranFragment.FIXED_PRJ);
		newTranFragment.setArguments(params);
		newTranFragment.setDismissListener(new NewTranFragment.DismissListener() {
			@Override
			public void onDismissed() {
				projectsList.startProjectsLoader(projectsList.parentProjectId);
			}
		});
		newTranFragment.show(getFragmentManager(), NewTranFragment.class.getName());
	}
}
