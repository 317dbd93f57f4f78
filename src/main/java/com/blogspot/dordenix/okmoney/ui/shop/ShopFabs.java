/*
 * Drives the floating action menu of the shop screen. The plus button opens a prefilled
 * new-transaction dialog, the microphone starts voice input through the parent, and the photo
 * button starts a camera app or shows a snackbar. init has to run after the parent's rootView
 * exists, since it finds the menu there. It also has to run before the other methods, because they
 * use the services, the menu and the shortcut launcher that init creates. The parent supplies the
 * voice input, the photo helper and recalculateAmount, which runs when the transaction dialog
 * closes.
 */
package com.blogspot.dordenix.okmoney.ui.shop;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Account;
import com.blogspot.dordenix.okmoney.model.dto.Category;
import com.blogspot.dordenix.okmoney.model.dto.Project;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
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
import com.blogspot.dordenix.okmoney.ui.main.ShortcutLauncher;
import com.blogspot.dordenix.utilslib.util.hardware.DeviceUtils;
import com.blogspot.dordenix.utilslib.util.ui.UIUtils;
import com.blogspot.dordenix.utilslib.view.FabMenu;
import com.blogspot.dordenix.utilslib.view.Snackbar;

import java.util.Calendar;

/**
 * Floating buttons for the main Shop screen
 */
public class ShopFabs {

    final ShopFragment parent;
    /**
     * Null until init, and then used to report use of the voice and photo actions.
     */
    ShortcutLauncher shortcutLauncher = null;
    FabMenu fabMenu;

    AccountService accountService;
    CategoryService categoryService;
    ProjectService projectService;
    /**
     * Read-only settings, used only for the last stored account, category and project ids.
     */
    SettingsService settingsService;


    public ShopFabs(ShopFragment parent) {
        this.parent = parent;
    }


    void init() {
        // Services come first, so the lookups behind the plus button are ready once the menu's
        // click listener is installed.
        initServices();
        initFabMenu();
        initShortcutLauncher();
    }

    void initShortcutLauncher() {
        shortcutLauncher = new ShortcutLauncher();
        shortcutLauncher.init(parent.getContext());
    }

    void initFabMenu() {
        fabMenu = parent.rootView.findViewById(R.id.fabs);
        fabMenu.initDefaults();

        fabMenu.setMenuItemClickListener(new FabMenu.OnMenuItemClickedListener() {
            @Override
            public void menuItemClicked(@IdRes int menuItemFabResId) {
                switch (menuItemFabResId) {
                    case R.id.fab_mic:
                        micRecognitionPressed();
                        break;
                    case R.id.fab_photo:
                        takePhotoPressed();
                        break;
                    case R.id.fab_plus:
                        openNewTransactionDlg(null);
                        break;
                    default: break;
                }
            }
        });
    }

    void initServices() {
        accountService = AccountServiceFactory.build(parent.getContext());
        categoryService = CategoryServiceFactory.build(parent.getContext());
        projectService = ProjectServiceFactory.build(parent.getContext());

        settingsService = SettingsServiceFactory.buildReadOnly(parent.getContext());
    }

    /**
     * Allows user to enter transaction details
     * @param trn if non-null, then the components will be initialized for provided transaction (prefill for repeated tx)
     */
    void openNewTransactionDlg(@Nullable Transaction trn) {

        NewTranFragment newTranFragment = new NewTranFragment();

        NewTransaction tmpTrn = new NewTransaction();
        tmpTrn.setTrnDate(Calendar.getInstance());
        // The amount is copied as stored, without taking its absolute value, and starts at zero
        // when there is no transaction.
        tmpTrn.setAmount(trn == null ? 0 : trn.getAmount());

        // No transaction, or an id of 0, falls back to the last ids stored in settings. For
        // example, a repeated transaction with account 5 and category 0 keeps account 5 and takes
        // the stored category.
        long accId = trn==null || trn.getAccountId()==0 ? settingsService.getLatestAccountId() : trn.getAccountId();
        long catId = trn==null || trn.getCategoryId()==0 ? settingsService.getLatestCategoryId() : trn.getCategoryId();
        long prjId = trn==null || trn.getProjectId()==0 ? settingsService.getLatestProjectId() : trn.getProjectId();

        // category and project with id 2 are replaced by the default ones
        if (catId==2) {
            catId = 1;
        }
        if (prjId==2) {
            prjId = 1;
        }

        Account acc = accountService.getAccount(accId);
        Category cat = categoryService.getCategory(catId);
        Project prj = projectService.getProject(prjId);

        // Missing records fall back to id 1. A project is also replaced by id 1 when it is a
        // credit project, so a credit project is never prefilled.
        if (acc==null) {
            acc = accountService.getAccount(1);
        }

        if (cat==null) {
            cat = categoryService.getCategory(1);
        }

        if (prj==null || prj.getCredit()) {
            prj = projectService.getProject(1);
        }

        tmpTrn.setAccount(acc);
        tmpTrn.setCategory(cat);
        tmpTrn.setProject(prj);
        tmpTrn.setComment(trn == null ? "" : trn.getNotes());

        Bundle params = NewTranFragment.prepareParams(tmpTrn,
                NewTranFragment.HeaderType.DATE_SELECT, null, null, NewTranFragment.TransactionMode.NORMAL, false, true, NewTranFragment.FIXED_NONE);
        newTranFragment.setArguments(params);

        newTranFragment.setDismissListener(new NewTranFragment.DismissListener() {
            @Override
            public void onDismissed() {
                parent.recalculateAmount();
            }
        });

        newTranFragment.show(parent.getFragmentManager(), NewTranFragment.class.getName());
    }

    void animateShow() {
        fabMenu.show();
    }

    void animateHide() {
        fabMenu.hide();
    }

    boolean isHidden() {
        return fabMenu.isHidden();
    }

    void micRecognitionPressed() {
        // Use is reported before recognition starts, whatever its outcome.
        shortcutLauncher.reportShortcutUsed(ShortcutLauncher.SHORTCUT_ID_VOICE);
        parent.wifeVoiceInput.startVoiceRecognition(null);
    }

    void takePhotoPressed() {
        // Without a camera, the action is not reported as used and only a snackbar is shown.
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
        boolean launched = false;
        // launched stays false both when no photo app is available and when the capture could not
        // be started, and both cases end in the same message.
        if (parent.photoApp.isPhotoAppAvailable()) {
            launched = parent.photoApp.startPhotoCapture();
        }

        if (!launched) {
            Snackbar errMsg = new Snackbar(parent.rootView, true);
            errMsg.setBackgroundColor(UIUtils.getAttrColor(R.attr.backgroundInvertedColor, parent.getContext()));
            errMsg.show(R.string.no_cam_app);
        }
    }
}
