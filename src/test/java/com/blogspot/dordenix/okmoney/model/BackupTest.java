/*
 * Tests the backup service: backing up data and settings, clearing the database, restoring both,
 * and exporting transactions to CSV. Each test first calls addData, which fills the four tables
 * and keeps the new ids in fields. dump flattens every table into one string, so that a database
 * can be compared before and after a round trip. The services are built from the Robolectric
 * application context, and JUnit creates a new instance for each test.
 */
package com.blogspot.dordenix.okmoney.model;

import android.content.Context;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Account;
import com.blogspot.dordenix.okmoney.model.dto.Category;
import com.blogspot.dordenix.okmoney.model.dto.Project;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.factory.AccountServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.BackupServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.CategoryServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.ProjectServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.SettingsServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.TransactionServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.BackupService;
import com.blogspot.dordenix.okmoney.model.service.api.TransactionService;
import com.blogspot.dordenix.okmoney.model.service.api.WritableSettingsService;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * Backup to files and restore into a cleared database, and the CSV export (BackupSettings' tasks
 * call these service methods in this order).
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * The Robolectric application that the service factories need.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final TransactionService trns = TransactionServiceFactory.build(ctx);
    private final WritableSettingsService settings = SettingsServiceFactory.buildWritable(ctx);
    private final BackupService backup = BackupServiceFactory.build(ctx);
    /**
     * These ids are set by addData and used by the assertions and by dump's expected rows.
     */
    private long card;
    private long food;
    private long cafe;
    private long trip;

    /**
     * Adds one account, a category with a child, and a project, then three transactions. The
     * Coffee transaction uses the new rows and is confirmed. The Bread transaction uses Cash (1),
     * Food and "No project" (1) and is not confirmed. The Start transaction, +1000.5, uses Cash,
     * "Not counted" (1) and "No project" and is confirmed.
     */
    private void addData() {
        Account a = new Account();
        a.setName("Card");
        a.setCurrency("$");
        card = AccountServiceFactory.build(ctx).addAccount(a);
        food = addCategory("Food", null);
        cafe = addCategory("Cafe", food);
        Project p = new Project();
        p.setName("Trip");
        trip = ProjectServiceFactory.build(ctx).addProject(p);
        addTrn(card, cafe, trip, -150, "Coffee", true, 10);
        addTrn(1, food, 1, -20, "Bread", false, 11);
        addTrn(1, 1, 1, 1000.5, "Start", true, 12);
    }

    @Test
    public void backupThenRestoreIntoAClearedDatabaseGivesBackTheRowsAndSettings() throws IOException {
        addData();
        // These settings differ from the ones set after clearing, so the test can tell that
        // restoreAppSettings ran.
        settings.setMainCurrency("$");
        settings.setDarkTheme(true);
        settings.setLatestAccountId(card);
        // The snapshot includes the seed rows, so the restore must bring them back as well.
        String before = dump();

        // Both backups must be written before clearAllData; in the other order, the files would
        // hold an empty database.
        backup.backupAppData();
        backup.backupAppSettings();
        backup.clearAllData();
        settings.setMainCurrency("₽");
        settings.setDarkTheme(false);
        settings.setLatestAccountId(1);
        // Clearing removes every row in all four tables, the seed rows too, which leaves only
        // dump's section labels.
        assertEquals("accounts: categories: projects: transactions:", dump());

        backup.restoreAppData();
        backup.restoreAppSettings();
        // The restore must bring back the same ids, parent links and flags, not just equal
        // content.
        assertEquals(before, dump());
        assertEquals("$", settings.getMainCurrency());
        assertEquals(true, settings.isDarkTheme());
        assertEquals(card, settings.getLatestAccountId());
    }

    @Test
    public void csvExportWritesTheConfirmedTransactions() throws IOException {
        addData();
        backup.exportTransactionsToCSV();
        // Only confirmed transactions are exported, so Bread is missing. Each line holds the time,
        // the amount with two decimals (1000.5 becomes 1000.50), the account's currency, the
        // quoted notes, the account, the category path with its parent first ("Food > Cafe") and
        // the project.
        assertEquals(Arrays.asList(ctx.getString(R.string.cvs_exp_header),
                "2026.01.10 12:30,-150.00,$,\"Coffee\",\"Card\",\"Food > Cafe\",\"Trip\"",
                "2026.01.12 12:30,1000.50,₽,\"Start\",\"Cash\",\"Not counted\",\"No project\""),
                Files.readAllLines(backup.getCsvFile().toPath(), StandardCharsets.UTF_8));
    }

    /**
     * A null parentId makes a top-level category.
     */
    private long addCategory(String name, Long parentId) {
        Category c = new Category();
        c.setName(name);
        c.setParentId(parentId);
        return CategoryServiceFactory.build(ctx).addCategory(c);
    }

    private void addTrn(long acc, long cat, long prj, double amount, String notes, boolean confirmed,
                        int day) {
        Transaction t = new Transaction();
        t.setAccountId(acc);
        t.setCategoryId(cat);
        t.setProjectId(prj);
        t.setAmount(amount);
        t.setNotes(notes);
        // Every transaction is given 12:30 on the given day of the base month, which is why both
        // CSV lines end their time with 12:30.
        t.setTime(DataRulesTest.time(0, day));
        t.setConfirmed(confirmed);
        trns.addTransaction(t);
    }

    /** The rows of every table, a line each, without the sync keys and timestamps. */
    private String dump() {
        // Each section label is followed by its rows, each row after a space, so empty tables give
        // just the four labels.
        StringBuilder sb = new StringBuilder("accounts:");
        DtoCursorWrapper<Account> accs = AccountServiceFactory.build(ctx).getAccounts(null);
        Account a = new Account();
        while (accs.moveToNext()) {
            accs.populateFromCurrentRow(a);
            // The fields are appended without separators; only equality between two dumps is
            // relied upon.
            sb.append(' ').append(a.getId()).append(a.getName()).append(a.getCurrency()).append(a.getSystem());
        }
        accs.close();
        sb.append(" categories:");
        for (Category c : CategoryServiceFactory.build(ctx).getCategoriesList(null)) {
            sb.append(' ').append(c.getId()).append('<').append(c.getParentId()).append(c.getName()).append(c.getSystem());
        }
        sb.append(" projects:");
        // Only projects at levels 0 and 1 are listed.
        for (int level = 0; level < 2; level++) {
            for (Project p : ProjectServiceFactory.build(ctx).getProjectsAtLevel(level)) {
                sb.append(' ').append(p.getId()).append('<').append(p.getParentId()).append(p.getName()).append(p.getCredit());
            }
        }
        sb.append(" transactions:");
        // All nine filter arguments are null, and every returned row is appended.
        DtoCursorWrapper<Transaction> cur = trns.getTransactions(null, null, null, null, null, null, null, null, null);
        Transaction t = new Transaction();
        while (cur.moveToNext()) {
            cur.populateFromCurrentRow(t);
            sb.append(' ').append(t.getId()).append(':').append(t.getAccountId()).append('/').append(t.getCategoryId())
                    .append('/').append(t.getProjectId()).append(' ').append(t.getAmount()).append(t.getNotes())
                    .append(t.getTime()).append(t.getConfirmed());
        }
        cur.close();
        return sb.toString();
    }
}
