/*
 * Tests the model layer's data rules through the services that the factories build: the seed rows
 * and their reset, account and currency balances, the shopping list of unconfirmed transactions,
 * and category statistics. addAccount, addCategory and addTrn insert rows, while names and count
 * read a cursor and close it. time gives repeatable timestamps relative to a fixed month; NOW is
 * the single time of the tests that don't care about time. The seed rows that later tests rely on
 * are Cash (1), the categories Not counted (1), Debts (2) and Other (3), and the projects "No
 * project" (1) and a credit project (2).
 */
package com.blogspot.dordenix.okmoney.model;

import android.content.Context;

import com.blogspot.dordenix.okmoney.model.dto.Account;
import com.blogspot.dordenix.okmoney.model.dto.Category;
import com.blogspot.dordenix.okmoney.model.dto.CategoryStatistic;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.factory.AccountServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.BackupServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.CategoryServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.ProjectServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.StatisticServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.TransactionServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.AccountService;
import com.blogspot.dordenix.okmoney.model.service.api.BackupService;
import com.blogspot.dordenix.okmoney.model.service.api.StatisticService;
import com.blogspot.dordenix.okmoney.model.service.api.TransactionService;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The data rules of the model layer, through the services as the factories build them, against
 * the real MoneyContentProvider and schema.
 */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    /**
     * Taken once when the class loads, so every "now" transaction carries the same time.
     */
    private static final long NOW = System.currentTimeMillis();

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final AccountService accounts = AccountServiceFactory.build(ctx);
    private final TransactionService trns = TransactionServiceFactory.build(ctx);

    @Test
    public void newDatabaseHoldsTheSeedRowsAndResetBringsThemBack() {
        assertSeedRows();
        long card = addAccount("Card", "$");
        addTrn(card, 3, -10, true, NOW);
        BackupService backup = BackupServiceFactory.build(ctx);
        // clearAllData empties the accounts and top-level categories, and performInitialLoad then
        // restores only the seed rows, leaving no transactions.
        backup.clearAllData();
        assertEquals(0, names(accounts.getAccounts(null)).size());
        assertEquals(0, CategoryServiceFactory.build(ctx).getCategoriesAtLevel(0).size());
        backup.performInitialLoad(ctx);
        assertSeedRows();
        assertEquals(0, count(trns.getTransactions(null, null, null, null, null, null, null, null, null)));
    }

    @Test
    public void balanceOfAnAccountAndByCurrency() {
        long card = addAccount("Card", "$");
        // The card's balance works out as follows: 1000, then meal updated from -200 to -150, taxi
        // removed, and +300 give 1150. The unconfirmed -999 is not counted.
        addTrn(card, 1, 1000, true, NOW); // start balance
        long meal = addTrn(card, 3, -200, true, NOW);
        long taxi = addTrn(card, 3, -50, true, NOW);
        addTrn(card, 3, 300, true, NOW);
        addTrn(card, 3, -999, false, NOW); // a shopping-list item counts only once confirmed
        addTrn(1, 3, -70, true, NOW);
        // The account is marked finished; its own balance still counts its 500.
        Account hidden = accounts.getAccount(addAccount("Old", "$"));
        hidden.setFinished(true);
        accounts.updateAccount(hidden);
        addTrn(hidden.getId(), 1, 500, true, NOW);
        Transaction t = trns.getTransaction(meal);
        t.setAmount(-150);
        assertTrue(trns.updateTransaction(t));
        assertTrue(trns.removeTransaction(taxi));

        assertEquals(1150, accounts.getAccountBalance(card, null, null), 0.001);
        assertEquals(500, accounts.getAccountBalance(hidden.getId(), null, null), 0.001);
        // The by-currency total covers $ accounts but leaves out the finished one, so it is 1150
        // rather than 1650; the ₽ total holds only Cash's -70.
        assertEquals(1150, trns.getBalanceByCurrency("$"), 0.001); // hidden accounts left out
        assertEquals(-70, trns.getBalanceByCurrency("₽"), 0.001);
    }

    @Test
    public void shoppingListTotalDiscountConfirmAllAndRemoveAll() {
        long bread = addTrn(1, 3, -30, false, NOW);
        long milk = addTrn(1, 3, -70, false, NOW);
        addTrn(1, 3, -10, true, NOW);
        // Only unconfirmed rows are summed: -30 + -70 = -100. The confirmed -10 is left out.
        assertEquals(-100, trns.calculateAllUnconfirmedBalance(), 0.001);

        // Each item is scaled by the new total over the old one, -50 / -100 = 0.5, so -30 becomes
        // -15 and -70 becomes -35.
        trns.updateAllUnconfirmedBalance(-50); // the total after a discount: each item * 0.5
        assertEquals(-15, trns.getTransaction(bread).getAmount(), 0.001);
        assertEquals(-35, trns.getTransaction(milk).getAmount(), 0.001);
        // Cash's balance counts only the confirmed -10 until the items are confirmed.
        assertEquals(-10, accounts.getAccountBalance(1, null, null), 0.001);

        trns.setAllConfirmed();
        assertEquals(0, trns.calculateAllUnconfirmedBalance(), 0.001);
        // After confirmation, the balance is -10 + -15 + -35 = -60.
        assertEquals(-60, accounts.getAccountBalance(1, null, null), 0.001);

        addTrn(1, 3, -5, false, NOW);
        // Only the new unconfirmed -5 is removed, leaving the three confirmed rows.
        trns.removeAllUnconfirmed();
        assertEquals(3, count(trns.getTransactions(null, null, null, null, null, null, null, null, null)));
    }

    @Test
    public void categoryStatisticOverTwoMonthsWithASubcategory() {
        long food = addCategory("Food", null);
        long cafe = addCategory("Cafe", food);
        long card = addAccount("Card", "$");
        addTrn(1, food, -100, true, time(0, 10));
        addTrn(1, cafe, -40, true, time(0, 20));
        addTrn(1, cafe, -60, true, time(1, 5));
        addTrn(1, food, 30, true, time(1, 6));
        addTrn(card, food, -500, true, time(1, 7)); // another currency
        addTrn(1, 3, -7, true, time(2, 1)); // after the period
        StatisticService stat = StatisticServiceFactory.build(ctx);

        // The period runs from month 0 up to just before time(2, 1), so the -7 row is excluded.
        // The ₽ filter drops the card's $ -500.
        List<CategoryStatistic> roots = stat.calculateCategoriesAmountStatistic(
                new Date(time(0, 1)), new Date(time(2, 1) - 1), "₽", null, null, null);
        // Four roots are returned: the three seed categories and Food. Food's total of -100 - 40 =
        // -200 includes Cafe's rows, and its income is 30; the others stay at 0.
        assertEquals(4, roots.size());
        for (CategoryStatistic cs : roots) {
            long id = cs.getCategory().getId();
            assertEquals(id == food ? -200 : 0, cs.getNegativeAmount(), 0.001);
            assertEquals(id == food ? 30 : 0, cs.getPositiveAmount(), 0.001);
            assertEquals(id == food, cs.hasSubCategories());
        }
        // This query starts at month 1 and is restricted to Food's children, so Cafe's month-0 -40
        // drops out and only -60 is left.
        List<CategoryStatistic> subs = stat.calculateCategoriesAmountStatistic(
                new Date(time(1, 1)), new Date(time(2, 1) - 1), "₽", 1L, null, food);
        assertEquals(1, subs.size());
        assertEquals(cafe, subs.get(0).getCategory().getId());
        assertEquals(-60, subs.get(0).getNegativeAmount(), 0.001);
        assertFalse(subs.get(0).hasSubCategories());
    }

    /**
     * Checks that Cash is the only account and is a ₽ system account. The top categories are
     * expected in name order, which their ids show is not id order. Project 1 is "No project" and
     * project 2 is a credit project.
     */
    private void assertSeedRows() {
        Account cash = accounts.getAccount(1);
        assertEquals("[Cash]", names(accounts.getAccounts(null)).toString());
        assertEquals("₽", cash.getCurrency());
        assertTrue(cash.getSystem());
        List<String> cats = new ArrayList<>();
        for (Category c : CategoryServiceFactory.build(ctx).getCategoriesAtLevel(0)) {
            cats.add(c.getId() + " " + c.getName());
        }
        assertEquals("[2 Debts, 1 Not counted, 3 Other]", cats.toString());
        assertEquals("No project", ProjectServiceFactory.build(ctx).getProject(1).getName());
        assertTrue(ProjectServiceFactory.build(ctx).getProject(2).getCredit());
    }

    long addAccount(String name, String currency) {
        Account a = new Account();
        a.setName(name);
        a.setCurrency(currency);
        a.setIcon(3004);
        return accounts.addAccount(a);
    }

    long addCategory(String name, Long parentId) {
        Category c = new Category();
        c.setName(name);
        c.setParentId(parentId);
        c.setIcon(3002);
        return CategoryServiceFactory.build(ctx).addCategory(c);
    }

    /** Epoch ms of the given day of January 2026 plus months, at 12:30 local time. */
    static long time(int months, int day) {
        Calendar cal = Calendar.getInstance();
        // clear resets the seconds and milliseconds, so each call with the same arguments returns
        // the same value.
        cal.clear();
        // Calendar is lenient by default, so a month count past December rolls into the next year.
        cal.set(2026, Calendar.JANUARY + months, day, 12, 30);
        return cal.getTimeInMillis();
    }

    long addTrn(long accountId, long categoryId, double amount, boolean confirmed, long time) {
        Transaction t = new Transaction();
        t.setAccountId(accountId);
        t.setCategoryId(categoryId);
        // Every transaction goes to project 1, "No project".
        t.setProjectId(1);
        t.setAmount(amount);
        t.setTime(time);
        t.setConfirmed(confirmed);
        return trns.addTransaction(t);
    }

    /**
     * Reuses one Account for each row, collects the names in cursor order, and closes the cursor.
     */
    static List<String> names(DtoCursorWrapper<Account> cur) {
        List<String> rv = new ArrayList<>();
        Account a = new Account();
        while (cur.moveToNext()) {
            cur.populateFromCurrentRow(a);
            rv.add(a.getName());
        }
        cur.close();
        return rv;
    }

    static int count(DtoCursorWrapper<?> cur) {
        // Reads the row count from the underlying cursor without moving it, then closes the
        // cursor.
        int rv = cur.getCursor().getCount();
        cur.close();
        return rv;
    }
}
