/*
 * Runs the Google Drive backup tab of the settings screen. The export and import buttons record
 * the chosen direction in importMode and start Drive authentication through driveAuth, passing a
 * SyncAuthCallback built on this object; startSync turns the recorded mode into saveBackup or
 * restoreBackup. Those two follow the local tab's pattern: storage-permission check, yes/no
 * confirmation, disabled buttons, progress dialog, and a static ShortTask on bgTask whose
 * Exception-or-null result goes to onResult. Each task builds a Drive client for the sync account
 * stored in settings. init must follow construction once rootView exists, invalidate undoes it,
 * and activity and permission results must be forwarded here.
 */
package com.blogspot.dordenix.okmoney.ui.settings;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.Button;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.factory.BackupServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.SettingsServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.BackupService;
import com.blogspot.dordenix.utilslib.api.google.disk.DriveAppFolderAuthenticator;
import com.blogspot.dordenix.utilslib.api.google.disk.DriveServiceBuilder;
import com.blogspot.dordenix.utilslib.background.ShortTask;
import com.blogspot.dordenix.utilslib.background.ShortTaskEnqueuer;
import com.blogspot.dordenix.utilslib.permission.PermissionRequester;
import com.blogspot.dordenix.utilslib.util.ui.UIUtils;
import com.blogspot.dordenix.utilslib.view.CustomToast;
import com.google.api.services.drive.Drive;

import java.io.IOException;

/**
 * Class holding logic for backup settings tab (operate with google Drive stored backups).<br>
 * Holds internal data necessary for tab operations and low level operations with views
 */
public class CloudSettings {
    //  Permission requester
    static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Handles the Drive sign-in. initServices creates it, and onActivityResult,
     * onRequestPermissionsResult and invalidate pass their calls on to it.
     */
    DriveAppFolderAuthenticator driveAuth;
    SettingsFragment parent;
    /**
     * Written on each button click and read by startSync: true selects restore, false selects
     * save. It is volatile so a read on another thread sees the latest write, and the most recent
     * click wins.
     */
    volatile boolean importMode;
    //  utility ui
    CustomToast toast;
    ProgressDialog progressDialog;
    /**
     * Subscribed to results in initServices and unsubscribed in invalidate.
     */
    ShortTaskEnqueuer<Exception> bgTask;
    PermissionRequester permissionRequester;
    // buttons
    Button btnExport;
    Button btnImport;


    public CloudSettings(SettingsFragment parent) {
        this.parent = parent;
        toast = new CustomToast(parent.getContext(),
                R.drawable.shape_colored_toast, R.attr.textColorInverse);
        bgTask = new ShortTaskEnqueuer<>();
        progressDialog = new ProgressDialog(parent.getContext());
    }


    /**
     * Services first, then views. Both use the parent's Context, and initViews also needs rootView
     * to be inflated already.
     */
    void init() {
        initServices();
        initViews();
    }


    private void initServices() {
        // The request code 2123 differs from the local tab's 1232. driveAuth is built with the
        // fragment and a null second argument.
        permissionRequester = new PermissionRequester(parent, PERMISSIONS_STORAGE, 2123);
        bgTask.subscribeOnResults(parent.getContext());
        driveAuth = new DriveAppFolderAuthenticator(parent, null);
    }


    private void initViews() {
        btnImport = (Button) parent.rootView.findViewById(R.id.importGD);
        btnExport = (Button) parent.rootView.findViewById(R.id.exportGD);
        btnExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authenticateAndPerform(false);
            }
        });
        btnImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authenticateAndPerform(true);
            }
        });
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(parent.getString(R.string.unterminated_progress_msg));
        progressDialog.setCancelable(false);
    }


    /**
     * Affects only the two Drive buttons; the local tab's buttons belong to BackupSettings.
     */
    void setButtonsEnableState(boolean enabled) {
        btnExport.setEnabled(enabled);
        btnImport.setEnabled(enabled);
    }


    void showProgress() {
        progressDialog.show();
    }


    void hideProgress() {
        progressDialog.dismiss();
    }


    // Google Drive auth

    void authenticateAndPerform(boolean importRestore) {
        // The mode is stored before authentication starts, so it is already set whenever startSync
        // reads it.
        importMode = importRestore;
        driveAuth.authenticate(new SyncAuthCallback(this));
    }


    /**
     * Either branch still requires storage permission and a confirmation before any task is
     * queued.
     */
    void startSync() {
        if (importMode)
            restoreBackup();
        else
            saveBackup();
    }

    // SYSTEM

    public void invalidate() {
        // Counterpart of init: dismisses progress, detaches bgTask from results and invalidates
        // the Drive authenticator.
        hideProgress();
        bgTask.unSubscribeFromResults(parent.getContext());
        driveAuth.invalidate();
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to driveAuth; this tab starts no activities of its own.
        driveAuth.onActivityResult(requestCode, resultCode, data);
    }


    // Permission logic

    public boolean onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                              @NonNull int[] grantResults) {
        // The storage requester handles the result first. Because of the short-circuit, driveAuth
        // sees it only when the requester returns false, and the method returns true if either one
        // handled it.
        return permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults)
                || driveAuth.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //region Backup operations


    void onResult(@StringRes int okMsg, @StringRes int failMsg,
                  @Nullable Exception error) {
        // Same message scheme as the local tab: the failMsg text, then ": ", then the exception
        // message, which prints as "null" when the exception has none.
        setButtonsEnableState(true);
        hideProgress();
        if (error == null)
            toast.show(okMsg);
        else
            toast.show(parent.getString(failMsg) + ": " + error.getMessage());
    }


    void saveBackup() {
        // Without storage permission the click ends here after authentication, with no dialog and
        // no upload.
        if (permissionRequester.hasPermissions()) {
            UIUtils.showYesNoDialog(parent.getContext(), R.string.set_backup_export_gd, R.string.backup_save_msg_gd, null,
                    new UIUtils.YesNoListener() {
                        @Override
                        public void yes() {
                            setButtonsEnableState(false);
                            showProgress();
                            bgTask.enqueueTask(parent.getContext(), new BackupAppDataTask(),
                                    new ShortTaskEnqueuer.ResultListener<Exception>() {
                                        @Override
                                        public void onResultReceived(@NonNull String taskId,
                                                                     @Nullable Exception result,
                                                                     @NonNull Context ctx) {
                                            onResult(R.string.backup_save_result_ok, R.string.backup_save_result_fail,
                                                    result);
                                        }
                                    });
                        }


                        @Override
                        public void no() {
                        }
                    });
        }
    }


    void restoreBackup() {
        if (permissionRequester.hasPermissions()) {
            UIUtils.showYesNoDialog(parent.getContext(), R.string.set_backup_import_gd, R.string.backup_load_msg_gd,
                    null, new UIUtils.YesNoListener() {
                        @Override
                        public void yes() {
                            // The buttons are disabled and progress is shown before enqueueing;
                            // onResult reverses both whatever the outcome.
                            setButtonsEnableState(false);
                            showProgress();
                            bgTask.enqueueTask(parent.getContext(), new RestoreAppDataTask(),
                                    new ShortTaskEnqueuer.ResultListener<Exception>() {
                                        @Override
                                        public void onResultReceived(@NonNull String taskId,
                                                                     @Nullable Exception result,
                                                                     @NonNull Context ctx) {
                                            onResult(R.string.backup_load_result_ok, R.string.backup_load_result_fail,
                                                    result);
                                            if (result == null) // recreating UI
                                                parent.getActivity().recreate();
                                        }
                                    });
                        }


                        @Override
                        public void no() {
                        }
                    });
        }
    }


    //endregion

    //region Background Tasks


    static class BackupAppDataTask
            extends ShortTask<Exception> {
        /**
         * Static, so the task holds no reference to the tab. Its serialVersionUID differs from
         * that of the local tab's class of the same name.
         */
        private static final long serialVersionUID = -3198562808062341549L;

        @Nullable
        @Override
        public Exception execute(@NonNull Context serviceCtx) {
            try {
                BackupService backupService = BackupServiceFactory.build(serviceCtx);
                // The Drive client is built when the task runs, from the sync account read from
                // settings at that moment and the authenticator's DRIVE_ACCESS_SCOPES, not from
                // anything captured at click time.
                Drive driveService = DriveServiceBuilder.get()
                        .withContext(serviceCtx)
                        .withAccount(SettingsServiceFactory.buildReadOnly(serviceCtx).getSyncAccount())
                        .withAccessScopes(DriveAppFolderAuthenticator.DRIVE_ACCESS_SCOPES)
                        .build();
                backupService.backupAllToGoogleDrive(driveService);
                return null;
            } catch (IOException e) {
                return e;
            }
        }
    }


    static class RestoreAppDataTask extends ShortTask<Exception> {
        private static final long serialVersionUID = 7832846773514235175L;

        @Nullable
        @Override
        public Exception execute(@NonNull Context serviceCtx) {
            try {
                BackupService backupService = BackupServiceFactory.build(serviceCtx);
                // Built the same way as for backup. A successful return makes the listener
                // recreate the Activity, and an IOException is returned as the failure.
                Drive driveService = DriveServiceBuilder.get()
                        .withContext(serviceCtx)
                        .withAccount(SettingsServiceFactory.buildReadOnly(serviceCtx).getSyncAccount())
                        .withAccessScopes(DriveAppFolderAuthenticator.DRIVE_ACCESS_SCOPES)
                        .build();
                backupService.restoreAllFromGoogleDrive(driveService);
                return null;
            } catch (IOException e) {
                return e;
            }
        }
    }
    //endregion
}
