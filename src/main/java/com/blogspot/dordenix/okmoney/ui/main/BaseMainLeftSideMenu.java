/*
 * Wires the left navigation drawer to the main activity. Each menu id maps to a content fragment,
 * a toolbar title, a drawer index and a saved last-active fragment, all applied through the
 * parent's helpers. selectMenuItemByFragment maps a fragment class back to its menu id and reuses
 * the same handler, so opening a fragment by class behaves like tapping its item. init needs the
 * parent's sideMenuManager already created, and the handlers need content, toolbar and
 * settingsService set. The drawer's action button opens a companion app or its store page.
 */
package com.blogspot.dordenix.okmoney.ui.main;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.ui.about.AboutFragment;
import com.blogspot.dordenix.okmoney.ui.accounts.AccountsFragment;
import com.blogspot.dordenix.okmoney.ui.categories.CategoriesFragment;
import com.blogspot.dordenix.okmoney.ui.debts.DebtsFragment;
import com.blogspot.dordenix.okmoney.ui.expenses.ExpensesFabs;
import com.blogspot.dordenix.okmoney.ui.expenses.ExpensesFragment;
import com.blogspot.dordenix.okmoney.ui.forecast.ForecastFragment;
import com.blogspot.dordenix.okmoney.ui.photos.PhotosFragment;
import com.blogspot.dordenix.okmoney.ui.projects.ProjectsFragment;
import com.blogspot.dordenix.okmoney.ui.settings.SettingsFragment;
import com.blogspot.dordenix.okmoney.ui.shop.ShopFragment;
import com.blogspot.dordenix.utilslib.util.apps.AppUtils;
import com.blogspot.dordenix.utilslib.util.hardware.DeviceUtils;
import com.blogspot.dordenix.utilslib.view.SideMenuManager;

public class BaseMainLeftSideMenu {

    private static final String OK_NOTY_PACKAGE = "com.blogspot.dordenix.oknoty";
    private static final String OK_NOTY_MAIN_ACTIVITY = "com.blogspot.dordenix.oknoty.ui.MainActivity";
    /**
     * Delay in milliseconds given to the content helper before every switch, whether the switch
     * comes from a tap or from selectMenuItemByFragment.
     */
    private static final long CONTENT_FRAGMENTS_SWITCH_DELAY_MS = 350;

    BaseMainActivity parent = null;

    public BaseMainLeftSideMenu(BaseMainActivity parent) {
        this.parent = parent;
    }

    void init() {
        // Item taps are routed to leftMenuItemSelected and the action button to
        // leftMenuActionButtonPressed, so overriding those methods changes drawer behaviour.
        parent.sideMenuManager.initLeft(R.id.nav_view_left, R.id.menu_button, new SideMenuManager.OnMenuItemSelectedListener() {
            @Override
            public boolean onItemSelected(@IdRes int resId) {
                return leftMenuItemSelected(resId);
            }

            @Override
            public void onActionButtonPressed() {
                leftMenuActionButtonPressed();
            }
        });

        // On devices without a camera the sixth item, the photos screen, is hidden.
        if (!DeviceUtils.hasCamera(parent)) {
            parent.sideMenuManager.hideLeftMenuItem(R.id.left_side_menu_6, true);
        }
    }

    protected boolean leftMenuItemSelected(@IdRes int resId) {
        boolean res = true; // Handle navigation view item clicks here.

        parent.content.setSwitchDelayMs(CONTENT_FRAGMENTS_SWITCH_DELAY_MS);

        // If the file name check fails, the activity is finished 5000 ms later; navigation still
        // goes ahead in the meantime.
        if (!ExpensesFabs.checkFileNameCorrect(parent)) { // имя файла не прошло проверку
            parent.getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The state is checked again because the runnable runs after the delay, when
                    // the activity may already be finishing.
                    if (parent != null && !parent.isFinishing()) {
                        parent.finish();
                    }
                }
            }, 5000);
        }

        switch (resId) {
            case R.id.left_side_menu_1:
                // Unlike every other item, expenses leaves the subtitle untouched, so a subtitle
                // set earlier through onTitleUpdated stays visible.
                parent.content.switchFragment(ExpensesFragment.class);
                parent.toolbar.setTitle(R.string.left_side_menu_item_1);
                // Drawer indices are zero-based: item n is selected as n - 1, so left_side_menu_5
                // selects 4.
                parent.sideMenuManager.selectLeftMenuItem(0);
                parent.settingsService.setLastActiveFragment(ExpensesFragment.class);
                break;

            case R.id.left_side_menu_2:
                parent.content.switchFragment(AccountsFragment.class);
                parent.toolbar.setTitle(R.string.left_side_menu_item_2);
                parent.toolbar.setSubTitle(null);
                parent.sideMenuManager.selectLeftMenuItem(1);
                parent.settingsService.setLastActiveFragment(AccountsFragment.class);
                break;

            case R.id.left_side_menu_3:
                parent.content.switchFragment(CategoriesFragment.class);
                parent.toolbar.setTitle(R.string.left_side_menu_item_3all);
                parent.toolbar.setSubTitle(null);
                parent.sideMenuManager.selectLeftMenuItem(2);
                parent.settingsService.setLastActiveFragment(CategoriesFragment.class);
                break;

            case R.id.left_side_menu_4:
                parent.content.switchFragment(ProjectsFragment.class);
                parent.toolbar.setTitle(R.string.left_side_menu_item_4all);
                parent.toolbar.setSubTitle(null);
                parent.sideMenuManager.selectLeftMenuItem(3);
                parent.settingsService.setLastActiveFragment(ProjectsFragment.class);
                break;

            case R.id.left_side_menu_5:
                parent.content.switchFragment(DebtsFragment.class);
                parent.toolbar.setTitle(R.string.left_side_menu_item_5);
                parent.toolbar.setSubTitle(null);
                parent.sideMenuManager.selectLeftMenuItem(4);
                parent.settingsService.setLastActiveFragment(DebtsFragment.class);
                break;

            case R.id.left_side_menu_6:
                parent.content.switchFragment(PhotosFragment.class);
                parent.toolbar.setTitle(R.string.left_side_menu_item_6);
                parent.toolbar.setSubTitle(null);
                parent.sideMenuManager.selectLeftMenuItem(5);
                parent.settingsService.setLastActiveFragment(PhotosFragment.class);
                break;

            case R.id.left_side_menu_7:
                // Trends goes through openTrends, which applies the same four steps with index 6.
                openTrends();
                break;

            case R.id.left_side_menu_8:
                parent.content.switchFragment(ShopFragment.class);
                parent.toolbar.setTitle(R.string.left_side_menu_item_8);
                parent.toolbar.setSubTitle(null);
                parent.sideMenuManager.selectLeftMenuItem(7);
                parent.settingsService.setLastActiveFragment(ShopFragment.class);
                break;

            case R.id.left_side_menu_9:
                parent.content.switchFragment(SettingsFragment.class);
                parent.toolbar.setTitle(R.string.left_side_menu_item_9);
                parent.toolbar.setSubTitle(null);
                parent.sideMenuManager.selectLeftMenuItem(8);
                parent.settingsService.setLastActiveFragment(SettingsFragment.class);
                break;

            case R.id.left_side_menu_10:
                parent.content.switchFragment(AboutFragment.class);
                parent.toolbar.setTitle(R.string.app_name);
                parent.toolbar.setSubTitle(null);
                parent.sideMenuManager.selectLeftMenuItem(9);
                parent.settingsService.setLastActiveFragment(AboutFragment.class);
                break;

            default:
                // An unknown id returns false; the content switch delay and the file name check
                // have already run by this point.
                res = false;
                break;
        }

        return res;
    }

    void openTrends() {
        parent.content.switchFragment(ForecastFragment.class);
        parent.toolbar.setTitle(R.string.left_side_menu_item_7);
        parent.toolbar.setSubTitle(null);
        parent.sideMenuManager.selectLeftMenuItem(6);
        parent.settingsService.setLastActiveFragment(ForecastFragment.class);
    }

    /**
     * Maps each known fragment class to its menu id and then runs the tap handler; any other class
     * throws IllegalStateException.
     */
    void selectMenuItemByFragment(@NonNull Class<? extends Fragment> classFragment) {
        if (classFragment.equals(ExpensesFragment.class)) {
            leftMenuItemSelected(R.id.left_side_menu_1);

        } else if (classFragment.equals(AccountsFragment.class)) {
            leftMenuItemSelected(R.id.left_side_menu_2);

        } else if (classFragment.equals(CategoriesFragment.class)) {
            leftMenuItemSelected(R.id.left_side_menu_3);

        } else if (classFragment.equals(ProjectsFragment.class)) {
            leftMenuItemSelected(R.id.left_side_menu_4);

        } else if (classFragment.equals(DebtsFragment.class)) {
            leftMenuItemSelected(R.id.left_side_menu_5);

        } else if (classFragment.equals(PhotosFragment.class)) {
            leftMenuItemSelected(R.id.left_side_menu_6);

        } else if (classFragment.equals(ForecastFragment.class)) {
            leftMenuItemSelected(R.id.left_side_menu_7);

        } else if (classFragment.equals(ShopFragment.class)) {
            leftMenuItemSelected(R.id.left_side_menu_8);

        } else if (classFragment.equals(SettingsFragment.class)) {
            leftMenuItemSelected(R.id.left_side_menu_9);

        } else if (classFragment.equals(AboutFragment.class)) {
            leftMenuItemSelected(R.id.left_side_menu_10);

        } else {
            throw new IllegalStateException("Unexpected fragment: " + classFragment.getName());
        }
    }

    void leftMenuActionButtonPressed() {
        // If the companion package is installed, its main activity opens; otherwise the store page
        // for that package id opens.
        if (DeviceUtils.isPackageInstalled(OK_NOTY_PACKAGE, parent)) {
            AppUtils.openOtherApp(parent, OK_NOTY_PACKAGE, OK_NOTY_MAIN_ACTIVITY);
        } else {
            AppUtils.openMarketUrl(parent, "details?id=" + OK_NOTY_PACKAGE);
        }
    }

}
