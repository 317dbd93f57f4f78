/*
 * Drives the accounts screen end to end: the add and edit form with its validation, a card's
 * transaction pad, and the exchange and merge dialogs. Each test starts a fresh MainActivity and
 * acts through views and menu items. It then checks both the widgets and the stored rows read back
 * through AccountServiceFactory.build, so a shown value and a saved value are compared in the same
 * test. Shared steps come from Steps and AppRun. addAccount and find at the bottom set up and look
 * up accounts straight through the service, skipping the form. LegacyToastShadow is loaded so that
 * toasts carry the message view the app styles.
 */
package com.blogspot.dordenix.okmoney.accounts;

import android.graphics.Rect;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.blogspot.dordenix.okmoney.AppRun;
import com.blogspot.dordenix.okmoney.LegacyToastShadow;
import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Account;
import com.blogspot.dordenix.okmoney.model.factory.AccountServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.AccountService;
import com.blogspot.dordenix.okmoney.model.util.Icons;
import com.blogspot.dordenix.okmoney.ui.accounts.AddAccountFragment;
import com.blogspot.dordenix.okmoney.ui.accounts.ExchangeFragment;
import com.blogspot.dordenix.okmoney.ui.expenses.Screen;
import com.blogspot.dordenix.okmoney.ui.generic.MergeFragment;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.list.ListTranFragment;
import com.blogspot.dordenix.okmoney.ui.main.MainActivity;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.blogspot.dordenix.okmoney.AppRun.dialog;
import static com.blogspot.dordenix.okmoney.accounts.Steps.addForm;
import static com.blogspot.dordenix.okmoney.accounts.Steps.close;
import static com.blogspot.dordenix.okmoney.accounts.Steps.delete;
import static com.blogspot.dordenix.okmoney.accounts.Steps.enter;
import static com.blogspot.dordenix.okmoney.accounts.Steps.firstIcon;
import static com.blogspot.dordenix.okmoney.accounts.Steps.pad;
import static com.blogspot.dordenix.okmoney.accounts.Steps.row;
import static com.blogspot.dordenix.okmoney.accounts.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyToastShadow.class)
public class AccountsTest {

    @Test
    public void addsAnAccountShowsItsCardEditsAndDeletesIt() throws Exception {
        MainActivity act = AppRun.start();
        // The list reference is taken once. Every later row lookup searches this same RecyclerView
        // after each change.
        RecyclerView list = AppRun.pick(act, R.id.left_side_menu_2).getView().findViewById(R.id.accounts_list);
        View form = addForm(act, AddAccountFragment.class);
        View add = form.findViewById(R.id.add_btn);
        Rect shown = new Rect();
        // The add button must be wholly on screen. getGlobalVisibleRect must report a visible
        // part, and that part must be exactly as wide and tall as the button, so a button pushed
        // partly out of the dialog fails.
        assertTrue(add.getGlobalVisibleRect(shown) && shown.width() == add.getWidth() && shown.height() == add.getHeight());
        ((TextView) form.findViewById(R.id.acc_name)).setText("Card");
        ((Spinner) form.findViewById(R.id.acc_currencies_spinner)).setSelection(1);
        ((TextView) form.findViewById(R.id.acc_limit)).setText("1000");
        ((TextView) form.findViewById(R.id.acc_start_balance)).setText("250");
        // firstIcon picks the form's first icon, which is why the stored icon is expected to be
        // Icons.getIconId(0). Spinner position 1, chosen above, is expected to store the currency
        // "$".
        firstIcon(form);
        form.findViewById(R.id.add_btn).performClick();
        AppRun.idle(100);
        AppRun.settle();

        AccountService accounts = AccountServiceFactory.build(act);
        // find returns the stored row named Card. The asserts compare the typed text with the
        // saved fields: limit "1000" becomes 1000.0, and start balance "250" becomes an account
        // balance of 250.0 over the whole range (null bounds).
        Account card = find(accounts, "Card");
        assertEquals("$", card.getCurrency());
        assertEquals(1000.0, card.getMonthlyExpenseLimit(), 0);
        assertEquals(Icons.getIconId(0), card.getIcon());
        assertEquals(250.0, accounts.getAccountBalance(card.getId(), null, null), 0);

        View item = row(list, R.id.acc_name, "Card");
        // The card shows the 250 start balance as this month's income ("▲+250 $"), nothing yet
        // spent against the limit ("0 $ ▶ "), and the 1000 limit with a space grouping the
        // thousands ("1 000 $").
        assertEquals("250 $", text(item, R.id.acc_balance));
        assertEquals("▲+250 $", text(item, R.id.monthly_in));
        assertEquals("0 $ ▶ ", text(item, R.id.exp_limit_now));
        assertEquals("1 000 $", text(item, R.id.exp_limit_to));
        // The chart's first data set ends at the current balance, 250.
        List<Entry> chart = ((LineChart) item.findViewById(R.id.transactions_history_chart)).getData().getDataSets().get(0).getValues();
        assertEquals(250f, chart.get(chart.size() - 1).getY(), 0);
        // The right arrow is off while the card shows the current month. Going left shows the
        // previous month, where the start balance does not count, so monthly_in is a single space
        // and the right arrow turns on. Going right again brings back "▲+250 $".
        assertFalse(item.findViewById(R.id.nav_right).isEnabled());
        item.findViewById(R.id.nav_left).performClick();
        AppRun.settle();
        assertEquals(" ", text(item, R.id.monthly_in));
        assertTrue(item.findViewById(R.id.nav_right).isEnabled());
        item.findViewById(R.id.nav_right).performClick();
        AppRun.settle();
        assertEquals("▲+250 $", text(item, R.id.monthly_in));

        // The favourite click is read back from storage at once, with no idle in between.
        item.findViewById(R.id.favorite).performClick();
        assertTrue(accounts.getAccount(card.getId()).getFavorite());

        // The preset Cash account opens in the same form, but without a delete button. That dialog
        // is cancelled before Card is edited.
        row(list, R.id.acc_name, "Cash").findViewById(R.id.edit_acc).performClick();
        AppRun.idle(100);
        assertEquals(View.GONE, dialog(act, AddAccountFragment.class).findViewById(R.id.del_btn).getVisibility());
        dialog(act, AddAccountFragment.class).findViewById(R.id.cancel_btn).performClick();
        AppRun.idle(100);

        // The limit is changed to 1000.5 in storage before the form is opened. After renaming and
        // saving, the limit must still read 1000.5, so the save keeps the fractional value instead
        // of rounding it or going back to the old 1000.
        Account stored = accounts.getAccount(card.getId());
        stored.setMonthlyExpenseLimit(1000.5);
        accounts.updateAccount(stored);
        item.findViewById(R.id.edit_acc).performClick();
        AppRun.idle(100);
        form = dialog(act, AddAccountFragment.class);
        assertEquals("Card", text(form, R.id.acc_name));
        ((TextView) form.findViewById(R.id.acc_name)).setText("Bank");
        form.findViewById(R.id.save_btn).performClick();
        AppRun.idle(100);
        assertEquals("Bank", accounts.getAccount(card.getId()).getName());
        assertEquals(1000.5, accounts.getAccount(card.getId()).getMonthlyExpenseLimit(), 0);
        AppRun.settle();

        // The card is now found under its new name, Bank.
        row(list, R.id.acc_name, "Bank").findViewById(R.id.edit_acc).performClick();
        AppRun.idle(100);
        // delete removes Card through its form. Only Cash is left, so the list holds one row.
        delete(act, AddAccountFragment.class);
        assertNull(accounts.getAccount(card.getId()));
        AppRun.settle();
        assertEquals(1, list.getAdapter().getItemCount());
        // The activity must still be open after all these dialogs.
        assertFalse(act.isFinishing());
    }

    @Test
    public void refusesAnEmptyNameAUsedNameAndABadLimit() {
        MainActivity act = AppRun.start();
        AppRun.pick(act, R.id.left_side_menu_2);
        View form = addForm(act, AddAccountFragment.class);
        TextInputLayout name = form.findViewById(R.id.acc_name_layout);
        TextInputLayout limit = form.findViewById(R.id.acc_limit_layout);
        // An empty name is refused first.
        form.findViewById(R.id.add_btn).performClick();
        assertEquals(act.getString(R.string.validate_acc_wrong_name), name.getError());
        ((TextView) form.findViewById(R.id.acc_name)).setText("cash");
        form.findViewById(R.id.add_btn).performClick();
        assertEquals(act.getString(R.string.validate_acc_unique_name), name.getError());
        ((TextView) form.findViewById(R.id.acc_name)).setText("Card");
        ((TextView) form.findViewById(R.id.acc_limit)).setText(".");
        form.findViewById(R.id.add_btn).performClick();
        assertEquals(act.getString(R.string.validate_acc_wrong_limit), limit.getError());
        ((TextView) form.findViewById(R.id.acc_limit)).setText("");
        ((TextView) form.findViewById(R.id.acc_start_balance)).setText("-");
        form.findViewById(R.id.add_btn).performClick();
        assertEquals(act.getString(R.string.validate_acc_wrong_start_balance),
                ((TextInputLayout) form.findViewById(R.id.acc_start_balance_layout)).getError());
        // None of the refused attempts stored a row; the preset account is still the only one.
        assertEquals(1, AccountServiceFactory.build(act).getAccounts(null).getCursor().getCount());
        ((TextView) form.findViewById(R.id.acc_start_balance)).setText("");
        ((TextView) form.findViewById(R.id.acc_limit)).setText("0");
        form.findViewById(R.id.add_btn).performClick();
        assertNull(name.getError());
        assertEquals(act.getString(R.string.validate_acc_wrong_limit), limit.getError());
        AppRun.idle(100);
        // The form stays open after a refusal, and still nothing is stored.
        assertNotNull(dialog(act, AddAccountFragment.class));
        assertEquals(1, AccountServiceFactory.build(act).getAccounts(null).getCursor().getCount());
    }

    @Test
    public void aCardAddsATransactionToItsAccountAndOpensItsTransactions() throws Exception {
        MainActivity act = AppRun.start();
        // The account is added through the service before the accounts screen opens, so the list
        // shows it from the start.
        long dollars = addAccount(act, "Dollars", "$");
        RecyclerView list = AppRun.pick(act, R.id.left_side_menu_2).getView().findViewById(R.id.accounts_list);
        AppRun.settle();
        // pad opens the transaction pad from the Dollars card, and the pad's account selector is
        // preset to that account.
        View pad = pad(act, list, R.id.acc_name, "Dollars");
        assertTrue(text(pad, R.id.acc_select).startsWith("Dollars ("));
        // Entering 12 with the outcome button stores a spending of 12, so the balance goes from 0
        // to -12.
        enter(pad, "12", R.id.btnAddOutcome);
        assertEquals(-12.0, AccountServiceFactory.build(act).getAccountBalance(dollars, null, null), 0);
        close(pad);
        // After the pad closes, the card shows the 12 as this month's outgoings.
        assertEquals("▼-12 $", text(row(list, R.id.acc_name, "Dollars"), R.id.monthly_out));

        // The card's main button opens the account's transaction list. Its selector shows the
        // account name followed by two spaces and an arrow.
        row(list, R.id.acc_name, "Dollars").findViewById(R.id.acc_item_btn).performClick();
        AppRun.idle(100);
        assertEquals("Dollars  \u25B6", text(dialog(act, ListTranFragment.class), R.id.acc_select));
    }

    @Test
    public void transfersBetweenAccountsWithRateAndFee() {
        MainActivity act = AppRun.start();
        // Account 1 is the preset one, and Dollars is the only other account.
        long dollars = addAccount(act, "Dollars", "$");
        AppRun.pick(act, R.id.left_side_menu_2);
        shadowOf(act).clickMenuItem(R.id.action_exchange);
        AppRun.idle(100);
        View form = dialog(act, ExchangeFragment.class);
        ((Spinner) form.findViewById(R.id.acc_to)).setSelection(1);
        AppRun.idle(100);
        assertEquals(View.VISIBLE, form.findViewById(R.id.rate_card).getVisibility());
        ((TextView) form.findViewById(R.id.rate_amount)).setText("0.5");
        ((TextView) form.findViewById(R.id.fee_amount)).setText("2");
        ((TextView) form.findViewById(R.id.credit_amount)).setText("100");
        // The credited amount is (100 - 2) * 0.5 = 49: the fee comes off the sent amount before
        // the rate is applied, and the result is shown with two decimals.
        assertEquals("49.00", text(form, R.id.debt_amount));
        // a cleared rate leaves the amounts as they are, until a rate is entered again
        ((TextView) form.findViewById(R.id.rate_amount)).setText("");
        assertEquals("49.00", text(form, R.id.debt_amount));
        ((TextView) form.findViewById(R.id.rate_amount)).setText("0.5");
        form.findViewById(R.id.exchange_btn).performClick();
        AppRun.idle(100);
        AccountService accounts = AccountServiceFactory.build(act);
        // Account 1 loses the full 100 and Dollars gains 49. The dialog closes after a successful
        // exchange.
        assertEquals(-100.0, accounts.getAccountBalance(1L, null, null), 0);
        assertEquals(49.0, accounts.getAccountBalance(dollars, null, null), 0);
        assertNull(dialog(act, ExchangeFragment.class));
    }

    @Test
    public void refusesATransferToTheSameAccountOrWithoutAmount() {
        MainActivity act = AppRun.start();
        addAccount(act, "Dollars", "$");
        AppRun.pick(act, R.id.left_side_menu_2);
        shadowOf(act).clickMenuItem(R.id.action_exchange);
        AppRun.idle(100);
        View form = dialog(act, ExchangeFragment.class);
        ((TextView) form.findViewById(R.id.credit_amount)).setText("100");
        form.findViewById(R.id.exchange_btn).performClick();
        assertEquals(act.getString(R.string.validate_acc_exchange_same_acc), ShadowToast.getTextOfLatestToast());
        ((Spinner) form.findViewById(R.id.acc_to)).setSelection(1);
        AppRun.idle(100);
        ((TextView) form.findViewById(R.id.credit_amount)).setText("");
        form.findViewById(R.id.exchange_btn).performClick();
        assertEquals(act.getString(R.string.validate_acc_exchange_no_data),
                ((TextInputLayout) form.findViewById(R.id.credit_amount_layout)).getError());
        AppRun.idle(100);
        // The dialog stays open and no money has left account 1.
        assertNotNull(dialog(act, ExchangeFragment.class));
        assertEquals(0.0, AccountServiceFactory.build(act).getAccountBalance(1L, null, null), 0);
    }

    @Test
    public void mergesTwoAccounts() {
        MainActivity act = AppRun.start();
        long dollars = addAccount(act, "Dollars", "$");
        // Dollars gets a -30 transaction through Screen.addTrn before the merge.
        Screen.addTrn(dollars, 3, -30, 0, null);
        AppRun.pick(act, R.id.left_side_menu_2);
        shadowOf(act).clickMenuItem(R.id.action_merge);
        AppRun.idle(100);
        View form = dialog(act, MergeFragment.class);
        // Before a source is chosen, the merge is refused with a toast asking for different
        // accounts.
        form.findViewById(R.id.merge_btn).performClick();
        assertEquals(act.getString(R.string.merge_err_select_different_accs), ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.from_select).performClick();
        // Dollars is picked from the popup as the source. The merge then moves its -30 into
        // account 1 and leaves Dollars at 0.
        AppRun.pickFromPopup("Dollars");
        assertEquals("Dollars", text(form, R.id.from_select));
        form.findViewById(R.id.merge_btn).performClick();
        AppRun.idle(100);
        AccountService accounts = AccountServiceFactory.build(act);
        assertEquals(0.0, accounts.getAccountBalance(dollars, null, null), 0);
        assertEquals(-30.0, accounts.getAccountBalance(1L, null, null), 0);
    }

    /**
     * Stores an account with the given name, the given currency and the default icon straight
     * through the service, skipping the form and its checks. Returns the new id from addAccount.
     */
    static long addAccount(MainActivity act, String name, String currency) {
        Account acc = new Account();
        acc.setName(name);
        acc.setCurrency(currency);
        acc.setIcon(Icons.DEFAULT_ACC_ICON_ID);
        return AccountServiceFactory.build(act).addAccount(acc);
    }

    /**
     * Walks every stored account, filling one reused Account object row by row, and returns it at
     * the first exact, case-sensitive name match. If nothing matches, the test ends with an
     * AssertionError naming the missing account.
     */
    static Account find(AccountService accounts, String name) {
        DtoCursorWrapper<Account> all = accounts.getAccounts(null);
        Account acc = new Account();
        while (all.moveToNext()) {
            all.populateFromCurrentRow(acc);
            if (acc.getName().equals(name)) {
                return acc;
            }
        }
        throw new AssertionError("no account " + name);
    }
}
