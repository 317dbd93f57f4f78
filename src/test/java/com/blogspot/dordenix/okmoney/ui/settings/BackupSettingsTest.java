/*
 * Robolectric tests of the settings screen's backup actions: a local backup and restore, CSV
 * export and sharing, reset, and a Google Drive backup and restore held in a temporary folder
 * named by Drive.DIR_PROPERTY. setUp grants storage and account permissions, launches MainActivity
 * and opens the settings screen, which settings() reads from the current content fragment. Most
 * actions go through tapAndConfirm, then AppRun.runTasks so the background work finishes, then a
 * check of the latest toast. tearDown clears the property so later tests start without it.
 */
package com.blogspot.dordenix.okmoney.ui.settings;

import android.Manifest;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Spinner;

import com.blogspot.dordenix.okmoney.AppRun;
import com.blogspot.dordenix.okmoney.LegacyToastShadow;
import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.factory.AccountServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.BackupServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.SettingsServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.TransactionServiceFactory;
import com.blogspot.dordenix.okmoney.model.util.Currencies;
import com.blogspot.dordenix.okmoney.ui.expenses.Screen;
import com.blogspot.dordenix.okmoney.ui.main.MainActivity;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;
import com.google.api.services.drive.Drive;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyToastShadow.class)
public class BackupSettingsTest {

    /**
     * JUnit gives each test a fresh folder; the Drive test uses it as the Drive root.
     */
    @Rule
    public TemporaryFolder drive = new TemporaryFolder();

    private Context ctx;
    private ActivityController<MainActivity> run;

    @Before
    public void setUp() {
        AppRun.forgetFileRoots();
        ctx = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS);
        run = AppRun.launch();
        // The settings screen must be current, because settings() looks its buttons up in whatever
        // the content fragment shows.
        AppRun.pick(run.get(), R.id.left_side_menu_9);
    }

    @After
    public void tearDown() {
        System.clearProperty(Drive.DIR_PROPERTY);
    }

    @Test
    public void backsUpRestoresExportsAndResets() throws Exception {
        // The account count before any action is kept so the reset can be shown to leave accounts
        // alone.
        int accounts = AccountServiceFactory.build(ctx).getAccounts(null).getCursor().getCount();
        addTransaction("kept");
        tapAndConfirm(R.id.exportAll);
        AppRun.runTasks();
        assertEquals(ctx.getString(R.string.backup_save_result_ok), ShadowToast.getTextOfLatestToast());

        // After the backup, a second transaction is added and the currency selection moves to
        // index 1; the restore must undo both.
        addTransaction("dropped");
        ((Spinner) settings().findViewById(R.id.acc_currencies_spinner)).setSelection(1);
        AppRun.idle(0);
        tapAndConfirm(R.id.importAll);
        AppRun.runTasks();
        assertEquals(ctx.getString(R.string.backup_load_result_ok), ShadowToast.getTextOfLatestToast());
        assertEquals("kept", onlyTransactionNotes());
        // Idling lets the settings screen be rebuilt, so the currency check reflects the restored
        // value after that rebuild.
        AppRun.idle(0); // the screen, made anew, must keep the restored currency
        assertEquals(Currencies.CURRENCY_SYMBOLS[0], SettingsServiceFactory.buildReadOnly(ctx).getMainCurrency());

        tapAndConfirm(R.id.export_excel_cvs);
        AppRun.runTasks();
        assertEquals(ctx.getString(R.string.backup_csv_result_ok), ShadowToast.getTextOfLatestToast());
        File csv = BackupServiceFactory.build(ctx).getCsvFile();
        // The note is written quoted, so the file is searched for the quoted form.
        assertTrue(new String(Files.readAllBytes(csv.toPath()), "UTF-8").contains("\"kept\""));
        // The yes here accepts the offer to share the CSV, which starts a chooser wrapping
        // ACTION_SEND with the file's content Uri.
        AppRun.answerYes();
        Intent chooser = shadowOf(run.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri csvUri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.blogspot.dordenix.okmoney.fileprovider/app_folder/okMoney.csv", csvUri.toString());

        tapAndConfirm(R.id.export_reset);
        AppRun.runTasks();
        assertEquals(ctx.getString(R.string.backup_load_result_ok), ShadowToast.getTextOfLatestToast());
        // Reset removes every transaction, yet the account count stays as before and account 1 is
        // still present.
        assertEquals(0, transactions());
        assertEquals(accounts, AccountServiceFactory.build(ctx).getAccounts(null).getCursor().getCount());
        assertNotNull(AccountServiceFactory.build(ctx).getAccount(1L));
    }

    @Test
    public void backsUpToDriveAndRestoresFromIt() throws Exception {
        System.setProperty(Drive.DIR_PROPERTY, drive.getRoot().getPath());
        // Runnable::run makes each AsyncTask execute inline on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be restored after the offline case is checked.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        settings().findViewById(R.id.exportGD).performClick();
        assertEquals(ctx.getString(R.string.settings_sync_error_connection), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);

        addTransaction("kept");
        settings().findViewById(R.id.exportGD).performClick();
        // The account picker is started for a result, which is answered with an account name
        // stored as the sync account.
        ShadowActivity.IntentForResult chooser = shadowOf(run.get()).getNextStartedActivityForResult();
        assertNotNull(chooser);
        shadowOf(run.get()).receiveResult(chooser.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "user@example.com"));
        AppRun.idle(0);
        assertEquals("user@example.com", SettingsServiceFactory.buildReadOnly(ctx).getSyncAccount());
        AppRun.answerYes();
        AppRun.runTasks();
        assertEquals(ctx.getString(R.string.backup_save_result_ok), ShadowToast.getTextOfLatestToast());
        // A backup writes at least two entries under the appDataFolder directory of the temporary
        // Drive root.
        assertTrue(new File(drive.getRoot(), "appDataFolder").list().length >= 2);

        addTransaction("dropped");
        settings().findViewById(R.id.importGD).performClick();
        // The idle lets the restore's confirmation dialog appear before it is answered.
        AppRun.idle(0);
        AppRun.answerYes();
        AppRun.runTasks();
        assertEquals(ctx.getString(R.string.backup_load_result_ok), ShadowToast.getTextOfLatestToast());
        assertEquals("kept", onlyTransactionNotes());
    }

    private View settings() {
        return AppRun.content(run.get()).getView();
    }

    private void tapAndConfirm(int buttonId) {
        settings().findViewById(buttonId).performClick();
        AppRun.answerYes();
    }

    private static void addTransaction(String notes) {
        // Adds one transaction carrying the given notes through the expenses Screen helper; the
        // other arguments are fixed.
        Screen.addTrn(1, 3, -12, 0, notes);
    }

    private int transactions() {
        // Nine null filters, so the count covers every stored transaction.
        return TransactionServiceFactory.build(ctx).getTransactions(null, null, null, null, null, null, null, null, null).getCursor().getCount();
    }

    private String onlyTransactionNotes() {
        // Fails unless exactly one transaction exists, then reads that row's notes and closes the
        // cursor.
        assertEquals(1, transactions());
        Transaction t = new Transaction();
        DtoCursorWrapper<Transaction> all = TransactionServiceFactory.build(ctx).getTransactions(null, null, null, null, null, null, null, null, null);
        all.moveToNext();
        all.populateFromCurrentRow(t);
        all.close();
        return t.getNotes();
    }
}
