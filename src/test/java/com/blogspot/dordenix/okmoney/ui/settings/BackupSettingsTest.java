package com.blogspot.dordenix.okmoney.ui.settings;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.blogspot.dordenix.okmoney.AppRun;
import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.factory.AccountServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.BackupServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.SettingsServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.TransactionServiceFactory;
import com.blogspot.dordenix.okmoney.ui.main.MainActivity;
import com.blogspot.dordenix.utilslib.background.ShortTasksService;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;
import com.google.api.services.drive.Drive;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyToastShadow.class)
public class BackupSettingsTest {

    @Rule
    public TemporaryFolder drive = new TemporaryFolder();

    private Context ctx;
    private ActivityController<MainActivity> run;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the roots it resolved in a static cache: an earlier test's external
        // storage folder would stay in it.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ctx = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS);
        run = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        AppRun.idle(0);
        AppRun.pick(run.get(), R.id.left_side_menu_9);
    }

    @After
    public void tearDown() {
        System.clearProperty(Drive.DIR_PROPERTY);
    }

    @Test
    public void backsUpRestoresExportsAndResets() throws Exception {
        int accounts = AccountServiceFactory.build(ctx).getAccounts(null).getCursor().getCount();
        addTransaction("kept");
        tapAndConfirm(R.id.exportAll);
        runTasks();
        assertEquals(ctx.getString(R.string.backup_save_result_ok), ShadowToast.getTextOfLatestToast());

        addTransaction("dropped");
        tapAndConfirm(R.id.importAll);
        runTasks();
        assertEquals(ctx.getString(R.string.backup_load_result_ok), ShadowToast.getTextOfLatestToast());
        assertEquals("kept", onlyTransactionNotes());

        tapAndConfirm(R.id.export_excel_cvs);
        runTasks();
        assertEquals(ctx.getString(R.string.backup_csv_result_ok), ShadowToast.getTextOfLatestToast());
        File csv = BackupServiceFactory.build(ctx).getCsvFile();
        assertTrue(new String(Files.readAllBytes(csv.toPath()), "UTF-8").contains("\"kept\""));
        confirm();
        Intent chooser = shadowOf(run.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri csvUri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.blogspot.dordenix.okmoney.fileprovider/app_folder/okMoney.csv", csvUri.toString());

        tapAndConfirm(R.id.export_reset);
        runTasks();
        assertEquals(ctx.getString(R.string.backup_load_result_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(0, transactions());
        assertEquals(accounts, AccountServiceFactory.build(ctx).getAccounts(null).getCursor().getCount());
        assertNotNull(AccountServiceFactory.build(ctx).getAccount(1L));
    }

    @Test
    public void backsUpToDriveAndRestoresFromIt() throws Exception {
        System.setProperty(Drive.DIR_PROPERTY, drive.getRoot().getPath());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        settings().findViewById(R.id.exportGD).performClick();
        assertEquals(ctx.getString(R.string.settings_sync_error_connection), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);

        addTransaction("kept");
        settings().findViewById(R.id.exportGD).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(run.get()).getNextStartedActivityForResult();
        assertNotNull(chooser);
        shadowOf(run.get()).receiveResult(chooser.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "user@example.com"));
        AppRun.idle(0);
        assertEquals("user@example.com", SettingsServiceFactory.buildReadOnly(ctx).getSyncAccount());
        confirm();
        runTasks();
        assertEquals(ctx.getString(R.string.backup_save_result_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(drive.getRoot(), "appDataFolder").list().length >= 2);

        addTransaction("dropped");
        settings().findViewById(R.id.importGD).performClick();
        AppRun.idle(0);
        confirm();
        runTasks();
        assertEquals(ctx.getString(R.string.backup_load_result_ok), ShadowToast.getTextOfLatestToast());
        assertEquals("kept", onlyTransactionNotes());
    }

    private View settings() {
        return AppRun.content(run.get()).getView();
    }

    private void tapAndConfirm(int buttonId) {
        settings().findViewById(buttonId).performClick();
        confirm();
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(0);
    }

    /** Runs the tasks Settings handed to ShortTasksService, as its worker would, and delivers the results. */
    private void runTasks() throws Exception {
        Method handle = ShortTasksService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            handle.invoke(Robolectric.buildService(ShortTasksService.class, intent).create().get(), intent);
        }
        AppRun.idle(0);
    }

    private void addTransaction(String notes) {
        Transaction t = new Transaction();
        t.setAccountId(1L);
        t.setCategoryId(3L);
        t.setProjectId(1L);
        t.setAmount(-12);
        t.setTime(System.currentTimeMillis());
        t.setNotes(notes);
        t.setConfirmed(true);
        TransactionServiceFactory.build(ctx).addTransaction(t);
    }

    private int transactions() {
        return TransactionServiceFactory.build(ctx).getTransactions(null, null, null, null, null, null, null, null, null).getCursor().getCount();
    }

    private String onlyTransactionNotes() {
        assertEquals(1, transactions());
        Transaction t = new Transaction();
        DtoCursorWrapper<Transaction> all = TransactionServiceFactory.build(ctx).getTransactions(null, null, null, null, null, null, null, null, null);
        all.moveToNext();
        all.populateFromCurrentRow(t);
        all.close();
        return t.getNotes();
    }
}
