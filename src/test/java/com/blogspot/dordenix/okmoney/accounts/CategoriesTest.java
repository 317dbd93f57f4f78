package com.blogspot.dordenix.okmoney.accounts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.blogspot.dordenix.okmoney.AppRun;
import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Category;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.factory.CategoryServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.TransactionServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.CategoryService;
import com.blogspot.dordenix.okmoney.model.util.Icons;
import com.blogspot.dordenix.okmoney.ui.categories.AddCategoryFragment;
import com.blogspot.dordenix.okmoney.ui.generic.MergeFragment;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.add.NewTranFragment;
import com.blogspot.dordenix.okmoney.ui.main.MainActivity;
import com.blogspot.dordenix.okmoney.ui.settings.LegacyToastShadow;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.Entry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static com.blogspot.dordenix.okmoney.accounts.Steps.dialog;
import static com.blogspot.dordenix.okmoney.accounts.Steps.row;
import static com.blogspot.dordenix.okmoney.accounts.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyToastShadow.class)
public class CategoriesTest {

    @Test
    public void walksTheTreeAndAddsEditsAndDeletesACategoryUnderTheLevel() throws InterruptedException {
        MainActivity act = AppRun.start();
        RecyclerView list = AppRun.pick(act, R.id.left_side_menu_3).getView().findViewById(R.id.cat_list);
        CategoryService cats = CategoryServiceFactory.build(act);
        View form = openAddForm(act);
        form.findViewById(R.id.add_btn).performClick();
        assertEquals(act.getString(R.string.validate_cat_wrong_name),
                ((TextInputLayout) form.findViewById(R.id.cat_name_layout)).getError());
        ((TextView) form.findViewById(R.id.cat_name)).setText("Food");
        form.findViewById(R.id.add_btn).performClick();
        AppRun.idle(100);
        Steps.runTasks();
        Category food = find(cats, null, "Food");

        row(list, R.id.cat_name, "Food").findViewById(R.id.cat_item_btn).performLongClick();
        Steps.runTasks();
        assertEquals("Food", AppRun.title(act));
        assertEquals(0, list.getAdapter().getItemCount());
        form = openAddForm(act);
        ((TextView) form.findViewById(R.id.cat_name)).setText("Bread");
        ((TextView) form.findViewById(R.id.cat_limit)).setText("300");
        ((RecyclerView) form.findViewById(R.id.icons_list)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.icon_card).performClick();
        form.findViewById(R.id.add_btn).performClick();
        AppRun.idle(100);
        Steps.runTasks();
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
        Steps.runTasks();

        row(list, R.id.cat_name, "Rolls").findViewById(R.id.edit_cat).performClick();
        AppRun.idle(100);
        dialog(act, AddCategoryFragment.class).findViewById(R.id.del_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(100);
        assertNull(cats.getCategory(bread.getId()));
        Steps.runTasks();
        assertEquals(0, list.getAdapter().getItemCount());

        act.onBackPressed();
        Steps.runTasks();
        assertEquals(act.getString(R.string.left_side_menu_item_3all), AppRun.title(act));
        assertEquals(4, list.getAdapter().getItemCount());
        assertFalse(act.isFinishing());
    }

    @Test
    public void aCardShowsTheMonthAndAddsATransactionInItsCategory() throws InterruptedException {
        MainActivity act = AppRun.start();
        RecyclerView list = AppRun.pick(act, R.id.left_side_menu_3).getView().findViewById(R.id.cat_list);
        Steps.runTasks();
        row(list, R.id.cat_name, "Other").findViewById(R.id.income_tran).performClick();
        AppRun.idle(100);
        View pad = dialog(act, NewTranFragment.class);
        assertTrue(text(pad, R.id.cat_select).startsWith("Other"));
        pad.findViewById(R.id.btn1).performClick();
        pad.findViewById(R.id.btn2).performClick();
        pad.findViewById(R.id.btnAddOutcome).performClick();
        AppRun.idle(100);
        pad.findViewById(R.id.btnCloseDlg).performClick();
        AppRun.idle(100);
        Steps.runTasks();
        View card = row(list, R.id.cat_name, "Other");
        assertEquals("▼-12 ₽", text(card, R.id.monthly_out));
        List<? extends Entry> bars = ((BarChart) card.findViewById(R.id.transactions_history_chart)).getData().getDataSets().get(0).getValues();
        assertEquals(-12f, bars.get(bars.size() - 1).getY(), 0);
        DtoCursorWrapper<Transaction> trns = TransactionServiceFactory.build(act).getTransactions(null, null, null, null, null, null, null, null, null);
        Transaction t = new Transaction();
        assertTrue(trns.moveToFirst());
        trns.populateFromCurrentRow(t);
        assertEquals(3L, t.getCategoryId());
    }

    @Test
    public void mergesTwoCategories() {
        MainActivity act = AppRun.start();
        Category food = new Category();
        food.setName("Food");
        food.setIcon(Icons.DEFAULT_CAT_ICON_ID);
        food.setNotes("");
        long foodId = CategoryServiceFactory.build(act).addCategory(food);
        Transaction t = new Transaction();
        t.setAccountId(1L);
        t.setCategoryId(foodId);
        t.setProjectId(1L);
        t.setAmount(-30);
        t.setConfirmed(true);
        t.setTime(System.currentTimeMillis());
        long trnId = TransactionServiceFactory.build(act).addTransaction(t);
        AppRun.pick(act, R.id.left_side_menu_3);
        shadowOf(act).clickMenuItem(R.id.action_merge);
        AppRun.idle(100);
        View form = dialog(act, MergeFragment.class);
        form.findViewById(R.id.from_select).performClick();
        Steps.pickFromPopup(act, "Food");
        form.findViewById(R.id.to_select).performClick();
        Steps.pickFromPopup(act, "Other");
        form.findViewById(R.id.merge_btn).performClick();
        AppRun.idle(100);
        assertEquals(3L, TransactionServiceFactory.build(act).getTransaction(trnId).getCategoryId());
    }

    static View openAddForm(MainActivity act) {
        act.findViewById(R.id.fab).performClick();
        AppRun.idle(200);
        return dialog(act, AddCategoryFragment.class);
    }

    static Category find(CategoryService cats, Long parentId, String name) {
        for (Category cat : cats.getCategoriesList(parentId)) {
            if (cat.getName().equals(name)) {
                return cat;
            }
        }
        throw new AssertionError("no category " + name);
    }
}
