/*
 * Drives the categories screen. It adds a top-level category after a failed empty-name check,
 * opens that category's own level with a long press, and adds, edits and deletes a child there. It
 * also adds a transaction from a card and merges two categories. Each test starts a fresh
 * MainActivity, and stored state is checked through CategoryServiceFactory and
 * TransactionServiceFactory. find looks categories up by parent and name.
 */
package com.blogspot.dordenix.okmoney.accounts;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.blogspot.dordenix.okmoney.AppRun;
import com.blogspot.dordenix.okmoney.LegacyToastShadow;
import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Category;
import com.blogspot.dordenix.okmoney.model.factory.CategoryServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.TransactionServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.CategoryService;
import com.blogspot.dordenix.okmoney.model.util.Icons;
import com.blogspot.dordenix.okmoney.ui.categories.AddCategoryFragment;
import com.blogspot.dordenix.okmoney.ui.expenses.Screen;
import com.blogspot.dordenix.okmoney.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.blogspot.dordenix.okmoney.AppRun.dialog;
import static com.blogspot.dordenix.okmoney.accounts.Steps.addForm;
import static com.blogspot.dordenix.okmoney.accounts.Steps.close;
import static com.blogspot.dordenix.okmoney.accounts.Steps.delete;
import static com.blogspot.dordenix.okmoney.accounts.Steps.enter;
import static com.blogspot.dordenix.okmoney.accounts.Steps.firstIcon;
import static com.blogspot.dordenix.okmoney.accounts.Steps.firstTransaction;
import static com.blogspot.dordenix.okmoney.accounts.Steps.lastBar;
import static com.blogspot.dordenix.okmoney.accounts.Steps.merge;
import static com.blogspot.dordenix.okmoney.accounts.Steps.pad;
import static com.blogspot.dordenix.okmoney.accounts.Steps.row;
import static com.blogspot.dordenix.okmoney.accounts.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyToastShadow.class)
public class CategoriesTest {

    @Test
    public void walksTheTreeAndAddsEditsAndDeletesACategoryUnderTheLevel() throws Exception {
        MainActivity act = AppRun.start();
        RecyclerView list = AppRun.pick(act, R.id.left_side_menu_3).getView().findViewById(R.id.cat_list);
        CategoryService cats = CategoryServiceFactory.build(act);
        View form = addForm(act, AddCategoryFragment.class);
        // An empty name is refused before Food is added at the top level, where find looks with a
        // null parent.
        form.findViewById(R.id.add_btn).performClick();
        assertEquals(act.getString(R.string.validate_cat_wrong_name),
                ((TextInputLayout) form.findViewById(R.id.cat_name_layout)).getError());
        ((TextView) form.findViewById(R.id.cat_name)).setText("Food");
        form.findViewById(R.id.add_btn).performClick();
        AppRun.idle(100);
        AppRun.settle();
        Category food = find(cats, null, "Food");

        // A long press on the card opens Food's own level: the title turns to Food and the list
        // shows its children, of which there are none yet.
        row(list, R.id.cat_name, "Food").findViewById(R.id.cat_item_btn).performLongClick();
        AppRun.settle();
        assertEquals("Food", AppRun.title(act));
        assertEquals(0, list.getAdapter().getItemCount());
        Thread.sleep(550); // the button drops a click within 500 ms (wall clock) of the last one
        form = addForm(act, AddCategoryFragment.class);
        ((TextView) form.findViewById(R.id.cat_name)).setText("Bread");
        ((TextView) form.findViewById(R.id.cat_limit)).setText("300");
        firstIcon(form);
        form.findViewById(R.id.add_btn).performClick();
        AppRun.idle(100);
        AppRun.settle();
        // Bread was added while Food's level was open, so find must look with Food's id as the
        // parent. The 300 limit shows as "300 ₽".
        Category bread = find(cats, food.getId(), "Bread");
        assertEquals(300.0, bread.getMonthlyExpenseLimit(), 0);
        assertEquals(Icons.getIconId(0), bread.getIcon());
        assertEquals("300 ₽", text(row(list, R.id.cat_name, "Bread"), R.id.exp_limit_to));

        row(list, R.id.cat_name, "Bread").findViewById(R.id.edit_cat).performClick();
        AppRun.idle(100);
        form = dialog(act, AddCategoryFragment.class);
        ((TextView) form.findViewById(R.id.cat_name)).setText("Rolls");
        ((TextView) form.findViewById(R.id.cat_limit)).setText("");
        form.findViewById(R.id.save_btn).performClick();
        AppRun.idle(100);
        assertEquals("Rolls", cats.getCategory(bread.getId()).getName());
        assertNull(cats.getCategory(bread.getId()).getMonthlyExpenseLimit());
        assertEquals(food.getId(), (long) cats.getCategory(bread.getId()).getParentId());
        AppRun.settle();

        row(list, R.id.cat_name, "Rolls").findViewById(R.id.edit_cat).performClick();
        AppRun.idle(100);
        // Deleting the only child leaves Food's level empty.
        delete(act, AddCategoryFragment.class);
        assertNull(cats.getCategory(bread.getId()));
        AppRun.settle();
        assertEquals(0, list.getAdapter().getItemCount());

        // Back leaves Food's level for the top level: the title returns to the all-categories
        // string and the list shows 4 rows.
        act.onBackPressed();
        AppRun.settle();
        assertEquals(act.getString(R.string.left_side_menu_item_3all), AppRun.title(act));
        assertEquals(4, list.getAdapter().getItemCount());
        assertFalse(act.isFinishing());
    }

    @Test
    public void aCardShowsTheMonthAndAddsATransactionInItsCategory() throws Exception {
        MainActivity act = AppRun.start();
        Screen.addTrn(1, 3, -5, 1, null); // last month's, not in the month's figures
        RecyclerView list = AppRun.pick(act, R.id.left_side_menu_3).getView().findViewById(R.id.cat_list);
        AppRun.settle();
        // The preset Other card opens a pad whose category selector starts with its name.
        View pad = pad(act, list, R.id.cat_name, "Other");
        assertTrue(text(pad, R.id.cat_select).startsWith("Other"));
        enter(pad, "12", R.id.btnAddOutcome);
        close(pad);
        View card = row(list, R.id.cat_name, "Other");
        // Only the 12 entered here counts. The -5 added for last month stays out of monthly_out
        // and out of the last chart bar, so both read -12, not -17.
        assertEquals("▼-12 ₽", text(card, R.id.monthly_out));
        assertEquals(-12f, lastBar(card), 0);
        // The transaction read back through firstTransaction is in category 3, the same id the
        // merge test below expects for Other.
        assertEquals(3L, firstTransaction(act).getCategoryId());
    }

    @Test
    public void mergesTwoCategories() {
        MainActivity act = AppRun.start();
        // Food is stored through the service with empty notes and the default icon, and one -30
        // transaction is put in it.
        Category food = new Category();
        food.setName("Food");
        food.setIcon(Icons.DEFAULT_CAT_ICON_ID);
        food.setNotes("");
        long foodId = CategoryServiceFactory.build(act).addCategory(food);
        long trnId = Screen.addTrn(1, foodId, -30, 0, null);
        // merge folds Food into Other through the screen's merge dialog. Afterwards the
        // transaction points at category 3.
        merge(act, R.id.left_side_menu_3, "Food", "Other");
        assertEquals(3L, TransactionServiceFactory.build(act).getTransaction(trnId).getCategoryId());
    }

    /**
     * Returns the first category under parentId (null for the top level) whose name matches
     * exactly. If none matches, the test ends with an AssertionError.
     */
    static Category find(CategoryService cats, Long parentId, String name) {
        for (Category cat : cats.getCategoriesList(parentId)) {
            if (cat.getName().equals(name)) {
                return cat;
            }
        }
        throw new AssertionError("no category " + name);
    }
}
