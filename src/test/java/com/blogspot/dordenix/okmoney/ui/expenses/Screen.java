/*
 * Static helpers shared by the expenses, forecast and transactions tests: seeding categories,
 * accounts, projects and confirmed transactions through the model's service factories on
 * Robolectric's application, and waiting until a view shows a given text. Each seeding method
 * returns the id the service hands back, so seeds can refer to one another (a category's parent, a
 * transaction's account) and tests can assert on them.
 */
package com.blogspot.dordenix.okmoney.ui.expenses;

import android.view.View;
import android.widget.TextView;

import com.blogspot.dordenix.okmoney.AppRun;
import com.blogspot.dordenix.okmoney.model.dto.Account;
import com.blogspot.dordenix.okmoney.model.dto.Category;
import com.blogspot.dordenix.okmoney.model.dto.Project;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.factory.AccountServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.CategoryServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.ProjectServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.TransactionServiceFactory;

import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

/**
 * What the tests of the expenses, forecast and shop screens share: their data and waiting for a text.
 */
public final class Screen {

    private Screen() {
    }

    /** Waits until the view's text is the expected one (loaders run on real threads). */
    public static void awaitText(View root, int id, String expected) throws Exception {
        final TextView v = root.findViewById(id);
        // If the wait ends in an AssertionError the text is compared once more, so a failure names
        // both the expected and the actual text.
        try {
            AppRun.await(() -> expected.equals(String.valueOf(v.getText())));
        } catch (AssertionError e) {
            assertEquals(expected, String.valueOf(v.getText()));
        }
    }

    /** Adds a confirmed transaction dated monthsAgo months back (same day). */
    public static long addTrn(long acc, long cat, double amount, int monthsAgo, String notes) {
        // Project 1, which the transactions list shows as "No project".
        return addTrn(acc, cat, 1, amount, monthsAgo, notes);
    }

    public static long addTrn(long acc, long cat, long prj, double amount, int monthsAgo, String notes) {
        Calendar c = Calendar.getInstance();
        // Calendar.add keeps the day of month and clamps it when the target month is shorter: on
        // 31 March, monthsAgo 1 gives the last day of February.
        c.add(Calendar.MONTH, -monthsAgo);
        Transaction t = new Transaction();
        t.setAccountId(acc);
        t.setCategoryId(cat);
        t.setProjectId(prj);
        t.setAmount(amount);
        t.setTime(c.getTimeInMillis());
        t.setNotes(notes);
        t.setConfirmed(true);
        return TransactionServiceFactory.build(RuntimeEnvironment.getApplication()).addTransaction(t);
    }

    public static long category(String name, Long parent) {
        Category c = new Category();
        c.setName(name);
        // A null parent makes a top-level category; a parent id nests it, as Cafe under Food.
        c.setParentId(parent);
        c.setIcon(3010);
        return CategoryServiceFactory.build(RuntimeEnvironment.getApplication()).addCategory(c);
    }

    public static long account(String name, String currency) {
        Account a = new Account();
        a.setName(name);
        a.setCurrency(currency);
        a.setIcon(3004);
        return AccountServiceFactory.build(RuntimeEnvironment.getApplication()).addAccount(a);
    }

    public static long project(String name) {
        Project p = new Project();
        p.setName(name);
        return ProjectServiceFactory.build(RuntimeEnvironment.getApplication()).addProject(p);
    }
}
