/*
 * Checks with Robolectric that the main screen opens on the expenses fragment, and that every
 * side-menu item swaps in its own fragment and toolbar title. Each check starts a fresh
 * MainActivity with AppRun.start, drives it with AppRun.pick, and reads the shown fragment and
 * title back through AppRun.content and AppRun.title. The menu items are split into two tables, so
 * no single started activity gets more than five picks.
 */
package com.blogspot.dordenix.okmoney;

import com.blogspot.dordenix.okmoney.ui.about.AboutFragment;
import com.blogspot.dordenix.okmoney.ui.accounts.AccountsFragment;
import com.blogspot.dordenix.okmoney.ui.categories.CategoriesFragment;
import com.blogspot.dordenix.okmoney.ui.debts.DebtsFragment;
import com.blogspot.dordenix.okmoney.ui.expenses.ExpensesFragment;
import com.blogspot.dordenix.okmoney.ui.forecast.ForecastFragment;
import com.blogspot.dordenix.okmoney.ui.main.MainActivity;
import com.blogspot.dordenix.okmoney.ui.photos.PhotosFragment;
import com.blogspot.dordenix.okmoney.ui.projects.ProjectsFragment;
import com.blogspot.dordenix.okmoney.ui.settings.SettingsFragment;
import com.blogspot.dordenix.okmoney.ui.shop.ShopFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsToTheExpensesScreen() {
        MainActivity act = AppRun.start();
        // With no pick made, the content is the expenses fragment and the title is the first
        // side-menu string.
        assertEquals(ExpensesFragment.class, AppRun.content(act).getClass());
        assertEquals(act.getString(R.string.left_side_menu_item_1), AppRun.title(act));
    }

    @Test
    public void eachSideMenuItemOpensItsScreen() {
        // Two runs: the signature check closes the screen 5 s after the first pick.
        assertPicks(new Object[][]{
                {R.id.left_side_menu_2, AccountsFragment.class, R.string.left_side_menu_item_2},
                {R.id.left_side_menu_3, CategoriesFragment.class, R.string.left_side_menu_item_3all},
                {R.id.left_side_menu_4, ProjectsFragment.class, R.string.left_side_menu_item_4all},
                {R.id.left_side_menu_5, DebtsFragment.class, R.string.left_side_menu_item_5},
                {R.id.left_side_menu_6, PhotosFragment.class, R.string.left_side_menu_item_6},
        });
        // The second table ends on the first menu item, so going back to the start screen from
        // another screen is covered too. The about item expects the app name as its title, not a
        // menu string.
        assertPicks(new Object[][]{
                {R.id.left_side_menu_7, ForecastFragment.class, R.string.left_side_menu_item_7},
                {R.id.left_side_menu_8, ShopFragment.class, R.string.left_side_menu_item_8},
                {R.id.left_side_menu_9, SettingsFragment.class, R.string.left_side_menu_item_9},
                {R.id.left_side_menu_10, AboutFragment.class, R.string.app_name},
                {R.id.left_side_menu_1, ExpensesFragment.class, R.string.left_side_menu_item_1},
        });
    }

    /**
     * Each row holds a menu id, the fragment class that pick must return, and the string resource
     * the title must then equal. All rows run in order on one freshly started activity.
     */
    private static void assertPicks(Object[][] items) {
        MainActivity act = AppRun.start();
        for (Object[] item : items) {
            // The Integer casts unbox the Object cells. A row with its columns out of order fails
            // here with a ClassCastException rather than an assertion.
            assertEquals(item[1], AppRun.pick(act, (Integer) item[0]).getClass());
            assertEquals(act.getString((Integer) item[2]), AppRun.title(act));
        }
        // This runs after the whole table, so a screen that closed itself during the picks fails
        // the run.
        assertFalse(act.isFinishing());
    }
}
