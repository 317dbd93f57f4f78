/*
 * Sets up the expenses screen's floating buttons and the actions behind them: voice input, the
 * transaction list dialog, manual entry and photo capture. Each button first asks the parent's
 * toolTips to show a hint and runs its action only when no hint was shown. The actions take their
 * defaults from the parent's expensesCharts filter (account, selected category, project) and
 * report shortcut use through a ShortcutLauncher, which init creates before wiring the buttons. A
 * static helper compares the app's signing certificate against a fixed hash.
 */
package com.blogspot.dordenix.okmoney.ui.expenses;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.list.ListTranFragment;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.list.LstTransaction;
import com.blogspot.dordenix.okmoney.ui.main.ShortcutLauncher;
import com.blogspot.dordenix.utilslib.util.hardware.DeviceUtils;
import com.blogspot.dordenix.utilslib.util.ui.UIUtils;
import com.blogspot.dordenix.utilslib.view.AnimatedFab;
import com.blogspot.dordenix.utilslib.view.Snackbar;

import java.util.Calendar;

public class ExpensesFabs {

	ExpensesFragment parent = null;
	AnimatedFab fabMic = null;
	AnimatedFab fabTrnList = null;
	ShortcutLauncher shortcutLauncher = null;

	public ExpensesFabs(ExpensesFragment parent) {
		this.parent = parent;
	}

	void init() {
		// Created first because the click actions call reportShortcutUsed on it.
		initShortcutLauncher();

		fabMic = new AnimatedFab();
		fabMic.init(parent.rootView, R.id.fab_mic, R.anim.utilslib_zoom_in_out);
		fabMic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isToolTipShown = parent.toolTips.showVoiceInputBtnToolTip();
				if (!isToolTipShown) {
					micRecognitionPressed();
				}
			}
		});

		fabTrnList = new AnimatedFab();
		fabTrnList.init(parent.rootView, R.id.fab_trn_list, R.anim.utilslib_zoom_in_out);
		fabTrnList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isToolTipShown = parent.toolTips.showTransactionsListBtnToolTip();
				if (!isToolTipShown) {
					openAllTransactionsDialog(parent.expensesCharts.now);
				}
			}
		});
	}

	void micRecognitionPressed() {
		shortcutLauncher.reportShortcutUsed(ShortcutLauncher.SHORTCUT_ID_VOICE);

		// Null chart filters become 0 here, while openAllTransactionsDialog passes them on as
		// null. For example, with no selected category the voice defaults carry category id 0.
		Transaction defaults = new Transaction();
		defaults.setAccountId(parent.expensesCharts.accountId == null ? 0L : parent.expensesCharts.accountId);
		defaults.setCategoryId(parent.expensesCharts.categoryStat == null ? 0L : parent.expensesCharts.categoryStat.getCategory().getId());
		defaults.setProjectId(parent.expensesCharts.projectId == null ? 0L : parent.expensesCharts.projectId);
		parent.wifeVoiceInput.startVoiceRecognition(defaults);
	}

	void manualInputPressed() {
		shortcutLauncher.reportShortcutUsed(ShortcutLauncher.SHORTCUT_ID_ADD_INCOME);

		// Opens the bottom panel 100 ms later through the root view's queue. The panel is
		// rechecked for null when the runnable runs.
		parent.rootView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (parent.bottomPanel != null) {
					parent.bottomPanel.setCollapsed(false);
				}
			}
		}, 100L);
	}

	void takePhotoPressed() {
		// Without a camera, only a snackbar is shown and no shortcut use is reported.
		if (DeviceUtils.hasCamera(parent.getContext())) {
			shortcutLauncher.reportShortcutUsed(ShortcutLauncher.SHORTCUT_ID_TAKE_PHOTO);
			takePhoto();
		} else {
			Snackbar snackbar = new Snackbar(parent.rootView, true);
			snackbar.setBackgroundColor(UIUtils.getAttrColor(R.attr.backgroundInvertedColor, parent.getContext()));
			snackbar.setAction(R.string.no_camera, null);
			snackbar.show(R.string.no_camera);
		}
	}

	void takePhoto() {
		// The && short-circuits, so capture is attempted only when a photo app is available.
		// Failure at either step shows the no_cam_app message.
		boolean okStatus = parent.photoApp.isPhotoAppAvailable()
			&& parent.photoApp.startPhotoCapture();
		if (!okStatus) {
			Snackbar errMsg = new Snackbar(parent.rootView, true);
			errMsg.setBackgroundColor(UIUtils.getAttrColor(R.attr.backgroundInvertedColor, parent.getContext()));
			errMsg.show(R.string.no_cam_app);
		}
	}

	void initShortcutLauncher() {
		shortcutLauncher = new ShortcutLauncher();
		shortcutLauncher.init(parent.getContext());
	}

	/**
	 * Opens a list dialog filtered like the current charts (account, category, project, report
	 * currency) and expanded at focusOnDate, which may be null. On dismiss, the charts, icons and
	 * balance are reloaded in the same order the bottom panel uses after a change.
	 */
	void openAllTransactionsDialog(@Nullable Calendar focusOnDate) {
		ListTranFragment listTranFragment = new ListTranFragment();

		LstTransaction data = new LstTransaction();
		data.setAccountId(parent.expensesCharts.accountId);
		data.setCategoryId(parent.expensesCharts.categoryStat == null
			? null : parent.expensesCharts.categoryStat.getCategory().getId());
		data.setProjectId(parent.expensesCharts.projectId);
		data.setCurrency(parent.reportsCurrency);
		data.setExpandedDate(focusOnDate);

		Bundle params = ListTranFragment.prepareParams(data);
		listTranFragment.setArguments(params);
		listTranFragment.setDismissListener(new ListTranFragment.DismissListener() {
			@Override
			public void onDismissed() {
				// reset statistics to current chart data
				if (parent.expensesCharts != null) {
					parent.expensesCharts.reloadData(true);
					parent.categoriesIcons.updateControls();
					parent.requestBalanceUpdate();
				}
			}
		});
		listTranFragment.show(parent.getFragmentManager(), ListTranFragment.class.getName());
	}

	/**
	 * Returns true only when the String.hashCode of the package's first signing certificate, in
	 * char-string form, equals the fixed constant. A null package manager, an unknown package or
	 * an empty signature list yields false, and any certificates after sigs[0] are ignored.
	 */
	public static boolean checkFileNameCorrect(Context ctx) {
		boolean matches = false;
		PackageManager pm = ctx.getPackageManager();
		if (pm != null) {
			PackageInfo pi;
			try {
				pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}

			Signature[] sigs = pi.signatures;
			if (sigs == null || sigs.length == 0) {
				return false;
			}

			Signature sig = sigs[0];
			String strSig = sig.toCharsString();
			if (strSig != null) {
				matches = (strSig.hashCode() == 567436981);
			}
		}
		return matches;
	}

}
