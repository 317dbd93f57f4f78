/*
 * Toggles the visibility of a fixed set of seven action items so the options menu matches the
 * current screen. The constructor registers the fragment for options-menu callbacks. Each prepare
 * method expects a menu that contains all seven ids, because Menu.findItem returns null for a
 * missing id and setVisible would then throw. Every method sets all seven items, so the result
 * never depends on which method ran before.
 */
package com.blogspot.dordenix.okmoney.ui.main;

import android.support.v4.app.Fragment;
import android.view.Menu;

import com.blogspot.dordenix.okmoney.R;

public class MainMenuController {
    public MainMenuController(Fragment fragment) {
        // Without this, the fragment does not take part in building the options menu.
        fragment.setHasOptionsMenu(true);
    }

    /**
     * The only screen that hides action_main, and the only one that shows action_swap_exp_mode and
     * action_take_photo; exchange and currency are shown too.
     */
    public void prepareExpensesMenu(Menu menu) {
        menu.findItem(R.id.action_swap_exp_mode).setVisible(true);
        menu.findItem(R.id.action_take_photo).setVisible(true);
        menu.findItem(R.id.action_exchange).setVisible(true);
        menu.findItem(R.id.action_currency).setVisible(true);
        menu.findItem(R.id.action_photo_from_file).setVisible(false);
        menu.findItem(R.id.action_merge).setVisible(false);
        menu.findItem(R.id.action_main).setVisible(false);
    }

    /**
     * Visible: exchange, merge and main.
     */
    public void prepareAccountsMenu(Menu menu) {
        menu.findItem(R.id.action_swap_exp_mode).setVisible(false);
        menu.findItem(R.id.action_take_photo).setVisible(false);
        menu.findItem(R.id.action_exchange).setVisible(true);
        menu.findItem(R.id.action_currency).setVisible(false);
        menu.findItem(R.id.action_photo_from_file).setVisible(false);
        menu.findItem(R.id.action_merge).setVisible(true);
        menu.findItem(R.id.action_main).setVisible(true);
    }

    /**
     * Visible: currency, merge and main, the same set as prepareProjectsMenu.
     */
    public void prepareCategoriesMenu(Menu menu) {
        menu.findItem(R.id.action_swap_exp_mode).setVisible(false);
        menu.findItem(R.id.action_take_photo).setVisible(false);
        menu.findItem(R.id.action_exchange).setVisible(false);
        menu.findItem(R.id.action_currency).setVisible(true);
        menu.findItem(R.id.action_photo_from_file).setVisible(false);
        menu.findItem(R.id.action_merge).setVisible(true);
        menu.findItem(R.id.action_main).setVisible(true);
    }

    public void prepareProjectsMenu(Menu menu) {
        menu.findItem(R.id.action_swap_exp_mode).setVisible(false);
        menu.findItem(R.id.action_take_photo).setVisible(false);
        menu.findItem(R.id.action_exchange).setVisible(false);
        menu.findItem(R.id.action_currency).setVisible(true);
        menu.findItem(R.id.action_photo_from_file).setVisible(false);
        menu.findItem(R.id.action_merge).setVisible(true);
        menu.findItem(R.id.action_main).setVisible(true);
    }

    /**
     * Visible: currency and main, the same set as prepareForecastMenu.
     */
    public void prepareDebtsMenu(Menu menu) {
        menu.findItem(R.id.action_swap_exp_mode).setVisible(false);
        menu.findItem(R.id.action_take_photo).setVisible(false);
        menu.findItem(R.id.action_exchange).setVisible(false);
        menu.findItem(R.id.action_currency).setVisible(true);
        menu.findItem(R.id.action_photo_from_file).setVisible(false);
        menu.findItem(R.id.action_merge).setVisible(false);
        menu.findItem(R.id.action_main).setVisible(true);
    }

    /**
     * The only method that shows action_photo_from_file; main stays visible.
     */
    public void preparePhotoMenu(Menu menu) {
        menu.findItem(R.id.action_swap_exp_mode).setVisible(false);
        menu.findItem(R.id.action_take_photo).setVisible(false);
        menu.findItem(R.id.action_exchange).setVisible(false);
        menu.findItem(R.id.action_currency).setVisible(false);
        menu.findItem(R.id.action_photo_from_file).setVisible(true);
        menu.findItem(R.id.action_merge).setVisible(false);
        menu.findItem(R.id.action_main).setVisible(true);
    }

    public void prepareForecastMenu(Menu menu) {
        menu.findItem(R.id.action_swap_exp_mode).setVisible(false);
        menu.findItem(R.id.action_take_photo).setVisible(false);
        menu.findItem(R.id.action_exchange).setVisible(false);
        menu.findItem(R.id.action_currency).setVisible(true);
        menu.findItem(R.id.action_photo_from_file).setVisible(false);
        menu.findItem(R.id.action_merge).setVisible(false);
        menu.findItem(R.id.action_main).setVisible(true);
    }

    /**
     * Fallback where only action_main is visible.
     */
    public void prepareDefaultMenu(Menu menu) {
        menu.findItem(R.id.action_swap_exp_mode).setVisible(false);
        menu.findItem(R.id.action_take_photo).setVisible(false);
        menu.findItem(R.id.action_exchange).setVisible(false);
        menu.findItem(R.id.action_currency).setVisible(false);
        menu.findItem(R.id.action_photo_from_file).setVisible(false);
        menu.findItem(R.id.action_merge).setVisible(false);
        menu.findItem(R.id.action_main).setVisible(true);
    }
}
