/*
 * Drives the shopping-list screen, opened from side-menu item left_side_menu_8, and checks what is
 * stored after each step. Items are either stored through the transaction service before the
 * activity starts or typed in through fab_plus and the keypad dialog. Each check compares
 * stored(), a one-line dump of all transactions, with the expected text. One test sets account,
 * category and project for every item, pays a total that is shared out, then confirms and clears.
 * The other commits, edits and deletes single items from their long-press menu. open() must run
 * before any helper that reads act, root or list.
 */
package com.blogspot.dordenix.okmoney.ui.shop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blogspot.dordenix.okmoney.AppRun;
import com.blogspot.dordenix.okmoney.LegacyToastShadow;
import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.factory.TransactionServiceFactory;
import com.blogspot.dordenix.okmoney.ui.expenses.Screen;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.add.NewTranFragment;
import com.blogspot.dordenix.okmoney.ui.main.MainActivity;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyToastShadow.class)
public class ShopTest {

    /**
     * These three are null until open() sets them.
     */
    MainActivity act;
    View root;
    RecyclerView list;

    /** Every transaction as "amount account category project confirmed", in the order stored. */
    String stored() {
        // Called with every argument null; the tests expect this to return all transactions,
        // confirmed ones included, which the final dumps rely on.
        DtoCursorWrapper<Transaction> all = TransactionServiceFactory.build(act)
                .getTransactions(null, null, null, null, null, null, null, null, null);
        StringBuilder sb = new StringBuilder();
        // One object is reused, filled from each row in turn.
        Transaction t = new Transaction();
        while (all.moveToNext()) {
            all.populateFromCurrentRow(t);
            // The int cast truncates, so -75.0 prints as -75, but a share of -37.5 would print as
            // -37. The account, category and project ids follow, separated by spaces.
            sb.append(sb.length() == 0 ? "" : ", ").append((int) t.getAmount()).append(" ").append(t.getAccountId())
                    .append(" ").append(t.getCategoryId()).append(" ").append(t.getProjectId())
                    .append(t.getConfirmed() ? " confirmed" : "");
        }
        all.close();
        return sb.toString();
    }

    /** An item put on the list before the start. */
    static void item(double amount) {
        Transaction t = new Transaction();
        // Account 1, category 3 and project 1 are the "1 3 1" in the expected dumps; items added
        // through the keypad show the same ids.
        t.setAccountId(1);
        t.setCategoryId(3);
        t.setProjectId(1);
        t.setAmount(amount);
        t.setTime(System.currentTimeMillis());
        // Uses the application context because the activity does not exist yet; open() calls this
        // before AppRun.start.
        TransactionServiceFactory.build(RuntimeEnvironment.getApplication()).addTransaction(t);
    }

    /** Adds an item through fab_plus and the new-transaction dialog. */
    void addItem(String digits) throws Exception {
        Thread.sleep(550); // the button drops a click within 500 ms (wall clock) of the last one
        root.findViewById(R.id.fab_plus).performClick();
        AppRun.idle(0);
        // The keypad lives in the dialog's own window, so it is searched there, not in root.
        View form = form().getDialog().getWindow().getDecorView();
        for (char c : digits.toCharArray()) {
            // Each character picks a button by its resource name, so "40" clicks btn4 and then
            // btn0.
            form.findViewById(act.getResources().getIdentifier("btn" + c, "id", act.getPackageName())).performClick();
        }
        // Adding as an outcome is why the typed "40" is stored as -40.
        form.findViewById(R.id.btnAddOutcome).performClick();
        AppRun.idle(0);
    }

    NewTranFragment form() {
        return AppRun.fragment(act, NewTranFragment.class);
    }

    void expectTotal(String total) throws Exception {
        Screen.awaitText(root, R.id.amount, total);
    }

    /** Long-presses the list row showing the amount and picks the menu item. */
    void itemMenu(String amount, int item) throws Exception {
        // The row is waited for before the long press; row() then searches again, since a null
        // result cannot be pressed.
        AppRun.await(() -> row(amount) != null);
        row(amount).performLongClick();
        AppRun.idle(0);
        AppRun.pickFromPopup(act.getString(item));
    }

    View row(String amount) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows show whole units with the symbol, such as "100 ₽", unlike the total's "160.00
            // ₽". Only child views currently attached to the list are searched.
            if (amount.equals(((TextView) list.getChildAt(i).findViewById(R.id.shop_amount)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // No attached row shows that exact text.
        return null;
    }

    void payTotal(String price) {
        root.findViewById(R.id.amount).performClick();
        AppRun.idle(0);
        // The price dialog is found through its fragment tag "numSelect".
        AlertDialog dlg = (AlertDialog) ((DialogFragment) act.getSupportFragmentManager().findFragmentByTag("numSelect")).getDialog();
        ((EditText) dlg.findViewById(R.id.num_select)).setText(price);
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(0);
    }

    /** Opens the shop screen on two items already on the list. */
    void open() throws Exception {
        // Both are stored before the activity starts, so the screen loads them on opening. Their
        // sum of -160 shows as "160.00 ₽" in the total.
        item(-100);
        item(-60);
        act = AppRun.start();
        root = AppRun.pick(act, R.id.left_side_menu_8).getView();
        list = root.findViewById(R.id.trn_list);
        expectTotal("160.00 ₽");
    }

    @Test
    public void theShoppingListTakesItemsAndSettlesThemAll() throws Exception {
        // The returned ids build the expected dumps once the selectors are used.
        long food = Screen.category("Food", null);
        long card = Screen.account("Card", "₽");
        long tripId = Screen.project("Trip");
        open();

        // an item added is an unconfirmed transaction; the list and its total follow
        addItem("40");
        assertEquals("-100 1 3 1, -60 1 3 1, -40 1 3 1", stored());
        expectTotal("200.00 ₽");
        // The total is checked first; the list must then reach three rows before the selectors are
        // used.
        AppRun.await(() -> list.getAdapter().getItemCount() == 3);

        // account, category and project for all of them
        root.findViewById(R.id.acc_select).performClick();
        AppRun.pickFromPopup("Card");
        root.findViewById(R.id.cat_select).performClick();
        AppRun.pickFromPopup("Food");
        root.findViewById(R.id.prj_select).performClick();
        AppRun.pickFromPopup("Trip");
        // For example " 5 7 2" if Card, Food and Trip got ids 5, 7 and 2, so each item reads "-100
        // 5 7 2".
        String all = " " + card + " " + food + " " + tripId;
        assertEquals("-100" + all + ", -60" + all + ", -40" + all, stored());

        // what was actually paid: below half of the total is refused, 150 shares the discount out
        payTotal("90");
        assertEquals(act.getString(R.string.shop_wrong_price), ShadowToast.getTextOfLatestToast());
        assertEquals("-100" + all + ", -60" + all + ", -40" + all, stored());
        // 150 of 200 scales every item by 0.75: -100 to -75, -60 to -45 and -40 to -30, which sum
        // to 150.
        payTotal("150");
        assertEquals("-75" + all + ", -45" + all + ", -30" + all, stored());
        expectTotal("150.00 ₽");

        // confirm all, then clear all
        root.findViewById(R.id.accept).performClick();
        AppRun.answerYes();
        expectTotal("0.00 ₽");
        // This 20 is added after the confirm, so it is the only unconfirmed item when clear runs.
        addItem("20");
        root.findViewById(R.id.clear).performClick();
        AppRun.answerYes();
        expectTotal("0.00 ₽");
        // The -20 is gone while the three confirmed items stay, which shows that clear removes
        // only unconfirmed items.
        assertEquals("-75" + all + " confirmed, -45" + all + " confirmed, -30" + all + " confirmed", stored());
        // Neither answer may close the screen.
        assertFalse(act.isFinishing());
    }

    @Test
    public void anItemsMenuCommitsEditsOrDeletesIt() throws Exception {
        open();
        // Committing one row confirms only that transaction; the total falls from 160 to 60.
        itemMenu("100 ₽", R.string.shop_trn_commit);
        AppRun.answerYes();
        assertEquals("-100 1 3 1 confirmed, -60 1 3 1", stored());
        expectTotal("60.00 ₽");
        itemMenu("60 ₽", R.string.trn_menu_edit);
        // The edit form shows the amount as a positive 60, although it is stored as -60.
        assertEquals(60, form().getData().getAmount(), 0.001);
        // Closing the form without saving must leave the store unchanged, as the next check shows.
        form().getDialog().findViewById(R.id.btnCloseDlg).performClick();
        AppRun.idle(0);
        assertEquals("-100 1 3 1 confirmed, -60 1 3 1", stored());
        itemMenu("60 ₽", R.string.trn_menu_delete);
        AppRun.answerYes();
        assertEquals("-100 1 3 1 confirmed", stored());
        expectTotal("0.00 ₽");
        assertFalse(act.isFinishing());
    }
}
