package com.blogspot.dordenix.okmoney.model;

import android.content.Context;

import com.blogspot.dordenix.okmoney.model.dto.Account;
import com.blogspot.dordenix.okmoney.model.dto.Category;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.factory.AccountServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.BackupServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.CategoryServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.ProjectServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.TransactionServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.AccountService;
import com.blogspot.dordenix.okmoney.model.service.api.BackupService;
import com.blogspot.dordenix.okmoney.model.service.api.TransactionService;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The data rules of the model layer, through the services as the factories build them, against
 * the real MoneyContentProvider and schema.
 */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final AccountService accounts = AccountServiceFactory.build(ctx);
    private final TransactionService trns = TransactionServiceFactory.build(ctx);

    @Test
    public void newDatabaseHoldsTheSeedRowsAndResetBringsThemBack() {
        assertSeedRows();
        long card = addAccount("Card", "$");
        addTrn(card, 3, -10, true);
        BackupService backup = BackupServiceFactory.build(ctx);
        backup.clearAllData();
        assertEquals(0, names(accounts.getAccounts(null)).size());
        assertEquals(0, CategoryServiceFactory.build(ctx).getCategoriesAtLevel(0).size());
        backup.performInitialLoad(ctx);
        assertSeedRows();
        assertEquals(0, count(trns.getTransactions(null, null, null, null, null, null, null, null, null)));
    }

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

    long addTrn(long accountId, long categoryId, double amount, boolean confirmed) {
        Transaction t = new Transaction();
        t.setAccountId(accountId);
        t.setCategoryId(categoryId);
        t.setProjectId(1);
        t.setAmount(amount);
        t.setTime(System.currentTimeMillis());
        t.setConfirmed(confirmed);
        return trns.addTransaction(t);
    }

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
        int rv = cur.getCursor().getCount();
        cur.close();
        return rv;
    }
}
