/*
 * Runs the local backup tab of the settings screen. init wires four buttons: save, restore, CSV
 * export and reset. Each one asks for confirmation in a yes/no dialog, then disables the buttons,
 * shows a progress dialog the user cannot cancel, and enqueues a static ShortTask on bgTask. Each
 * task returns null on success or the exception it caught, and its listener passes that value to
 * onResult, which re-enables the buttons, hides progress and toasts the outcome. Call order is
 * constructor, then init once the parent's rootView exists, then onDestroy; permission results
 * must be forwarded through onRequestPermissionsResult.
 */
package com.blogspot.dordenix.okmoney.ui.settings;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.factory.BackupServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.BackupService;
import com.blogspot.dordenix.okmoney.util.BuildUtil;
import com.blogspot.dordenix.utilslib.background.ShortTask;
import com.blogspot.dordenix.utilslib.background.ShortTaskEnqueuer;
import com.blogspot.dordenix.utilslib.permission.PermissionRequester;
import com.blogspot.dordenix.utilslib.util.locale.TimeUtils;
import com.blogspot.dordenix.utilslib.util.ui.UIUtils;
import com.blogspot.dordenix.utilslib.view.CustomToast;

import java.io.IOException;
import java.util.Date;

/**
 * Class holding logic for backup settings tab (operate with local stored backups).<br>
 * Holds internal data necessary for tab operations and low level operations with views
 */
public class BackupSettings {

    /**
     * FileProvider authorities for the pro and free builds. sendCsvByEmail picks one with
     * BuildUtil.isPro(), and the chosen string must match a provider declared for that build or
     * FileProvider.getUriForFile throws.
     */
    public final static String FILE_PROVIDER_AUTHORITIES_PRO = "com.blogspot.dordenix.okmoney.fileprovider";
    public final static String FILE_PROVIDER_AUTHORITIES_FREE = "com.blogspot.dordenix.okmoney.ad2.fileprovider";
    //  Permission requester
    static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Owning fragment: it supplies the Context, the strings, the rootView for button lookup, the
     * Activity that is recreated after a restore or reset, and the startActivity call for the
     * email chooser.
     */
    SettingsFragment parent = null;
    //  utility ui
    CustomToast toast = null;
    /**
     * Queue for the four background tasks. The listener given at enqueue time receives the task's
     * Exception, or null. It is subscribed to results in init and unsubscribed in onDestroy.
     */
    ShortTaskEnqueuer<Exception> bgTask = null;
    // buttons
    Button btnExport = null;
    Button btnImport = null;
    Button btnToCSV = null;
    Button resetDefaults = null;
    /**
     * One dialog shared by all four operations. init makes it indeterminate and non-cancelable, so
     * it stays up until onResult or onDestroy dismisses it.
     */
    ProgressDialog progressDialog = null;
    /**
     * Created in init, not in the constructor, so saveBackup, restoreBackup and exportToCSV must
     * not run before init.
     */
    PermissionRequester permissionRequester = null;


    /**
     * Builds only the objects that need just a Context. Button lookup and permission setup wait
     * for init because they need the parent's rootView.
     */
    public BackupSettings(SettingsFragment parent) {
        this.parent = parent;
        toast = new CustomToast(parent.getContext(),
                R.drawable.shape_colored_toast, R.attr.textColorInverse);
        bgTask = new ShortTaskEnqueuer<>();
        progressDialog = new ProgressDialog(parent.getContext());
    }


    /**
     * Must run after the parent has inflated rootView, because each findViewById result is used
     * right away. The request code 1232 differs from the 2123 the cloud tab uses, so each tab's
     * requester can tell its own permission results apart.
     */
    void init() {
        permissionRequester = new PermissionRequester(parent, PERMISSIONS_STORAGE, 1232);
        bgTask.subscribeOnResults(parent.getContext());

        btnExport = (Button) parent.rootView.findViewById(R.id.exportAll);
        btnExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveBackup();
            }
        });
        btnImport = (Button) parent.rootView.findViewById(R.id.importAll);
        btnImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreBackup();
            }
        });
        btnToCSV = (Button) parent.rootView.findViewById(R.id.export_excel_cvs);
        btnToCSV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportToCSV();
            }
        });
        resetDefaults = (Button) parent.rootView.findViewById(R.id.export_reset);
        resetDefaults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetToDefaults();
            }
        });

        // Configured once here; showProgress and hideProgress reuse the same dialog for every
        // operation.
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(parent.getString(R.string.unterminated_progress_msg));
        progressDialog.setCancelable(false);
    }


    /**
     * Toggles all four buttons together. Each operation sets them to false before enqueueing its
     * task, and onResult sets them back to true, so no second operation can be started from this
     * tab while one is running.
     */
    void setButtonsEnableState(boolean enabled) {
        btnExport.setEnabled(enabled);
        btnImport.setEnabled(enabled);
        btnToCSV.setEnabled(enabled);
        resetDefaults.setEnabled(enabled);
    }

    void showProgress() {
        progressDialog.show();
    }


    void hideProgress() {
        progressDialog.dismiss();
    }


    /**
     * Dismisses a dialog that may still be showing and detaches bgTask from results before the
     * fragment goes away.
     */
    void onDestroy() {
        hideProgress();
        bgTask.unSubscribeFromResults(parent.getContext());
    }

    //region Backup operations


    void saveBackup() {
        // Without storage permission the method stops here: no dialog is shown and no task is
        // queued.
        if (permissionRequester.hasPermissions()) {
            UIUtils.showYesNoDialog(parent.getContext(), R.string.set_backup_export, R.string.backup_save_msg, null,
                    new UIUtils.YesNoListener() {
                        @Override
                        public void yes() {
                            // The buttons are disabled and progress is shown before enqueueing, so
                            // onResult is the single place that reverses both, on success and on
                            // failure.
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
            UIUtils.showYesNoDialog(parent.getContext(), R.string.set_backup_import, R.string.backup_load_msg,
                    null, new UIUtils.YesNoListener() {
                @Override
                public void yes() {
                    setButtonsEnableState(false);
                    showProgress();
                    // RestoreAppDataTask restores data first and then settings. Both the success
                    // toast and the Activity recreation happen in this listener.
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


    void exportToCSV() {
        if (permissionRequester.hasPermissions()) {
            UIUtils.showYesNoDialog(parent.getContext(), R.string.set_backup_cvs, R.string.backup_csv_msg, null,
                    new UIUtils.YesNoListener() {
                        @Override
                        public void yes() {
                            setButtonsEnableState(false);
                            showProgress();
                            bgTask.enqueueTask(parent.getContext(), new ExportToCSVTask(),
                                    new ShortTaskEnqueuer.ResultListener<Exception>() {
                                        @Override
                                        public void onResultReceived(@NonNull String taskId,
                                                                     @Nullable Exception result,
                                                                     @NonNull Context ctx) {
                                            onResult(R.string.backup_csv_result_ok, R.string.backup_csv_result_fail,
                                                    result);
                                            // The email offer follows only a successful export. On
                                            // failure the user sees the failure toast alone.
                                            if (result == null) {
                                                askSendCsvByEmail();
                                            }

                                        }
                                    });
                        }


                        @Override
                        public void no() {
                        }
                    });
        }
    }


    /**
     * Unlike the other three operations, reset checks no storage permission. Its result reuses the
     * restore's ok and fail messages, and on success the Activity is recreated, as after a
     * restore.
     */
    void resetToDefaults() {
        UIUtils.showYesNoDialog(parent.getContext(), R.string.set_backup_reset, R.string.backup_reset_msg,
                null, new UIUtils.YesNoListener() {
            @Override
            public void yes() {
                setButtonsEnableState(false);
                showProgress();
                bgTask.enqueueTask(parent.getContext(), new ResetDataTask(),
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


    //region CSV operations


    void askSendCsvByEmail() {
        // Second confirmation, reached only after a successful CSV export. Answering no does
        // nothing further.
        UIUtils.showYesNoDialog(parent.getContext(),
                R.string.ask_send_csv_as_email_ttl,
                R.string.ask_send_csv_as_email_msg,
                null,
                new UIUtils.YesNoListener() {
                    @Override
                    public void yes() {
                        sendCsvByEmail();
                    }


                    @Override
                    public void no() {

                    }
                });
    }


    /**
     * Builds an ACTION_SEND intent with plain-text type, a subject, and body text followed by the
     * current time formatted by TimeUtils. The CSV goes in EXTRA_STREAM as a FileProvider content
     * URI, not a file path, and the chooser lets the user pick the receiving app.
     */
    void sendCsvByEmail() {
        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // adding subject
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, parent.getString(R.string.email_csv_ttl));
        // adding text
        sendIntent.putExtra(Intent.EXTRA_TEXT, parent.getString(R.string.email_csv_msg)
                + " " + TimeUtils.formatAsYyyyMmDdHh24Mm(new Date()));
        // adding csv file as attachment
        Uri csvURI = FileProvider.getUriForFile(parent.getContext(),
                (BuildUtil.isPro()) ? FILE_PROVIDER_AUTHORITIES_PRO :
                        FILE_PROVIDER_AUTHORITIES_FREE,
                BackupServiceFactory.build(parent.getContext()).getCsvFile());
        sendIntent.putExtra(Intent.EXTRA_STREAM, csvURI);

        // The chooser title comes from resources; startActivity runs on the fragment, not the
        // Activity.
        parent.startActivity(Intent.createChooser(sendIntent, parent.getString(R.string.email_csv_choose)));
    }
    //endregion


    //endregion

    //region Permission logic


    boolean onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                       @NonNull int[] grantResults) {
        // Returns whatever the requester reports, which tells the fragment whether this tab
        // consumed the result.
        return permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    //endregion

    //region Utility methods


    void onResult(@StringRes int okMsg, @StringRes int failMsg,
                  @Nullable Exception error) {
        // Shared result handler for every operation. The failure toast is the failMsg text, then
        // ": ", then the exception's message. An IOException with the message "No space left"
        // becomes "<fail text>: No space left", and a null message prints as "null".
        setButtonsEnableState(true);
        hideProgress();
        if (error == null)
            toast.show(okMsg);
        else
            toast.show(parent.getString(failMsg) + ": " + error.getMessage());
    }

    //endregion

    //region Background Tasks


    static class BackupAppDataTask
            extends ShortTask<Exception> {
        /**
         * Static task, so it keeps no reference to the tab or the fragment. It works only with the
         * Context passed to execute and reports only through its return value; the
         * serialVersionUID fixes its serialized form.
         */
        private static final long serialVersionUID = -3198562808062341539L;

        @Nullable
        @Override
        public Exception execute(@NonNull Context serviceCtx) {
            // Data is backed up before settings. An IOException from either call ends the sequence
            // and is returned rather than thrown, so the listener sees it as a failure. Other
            // exception types are not caught here.
            try {
                BackupService backupService = BackupServiceFactory.build(serviceCtx);
                backupService.backupAppData();
                backupService.backupAppSettings();
                return null;
            } catch (IOException e) {
                return e;
            }
        }
    }


    static class RestoreAppDataTask extends ShortTask<Exception> {
        private static final long serialVersionUID = 7832846773514235165L;

        @Nullable
        @Override
        public Exception execute(@NonNull Context serviceCtx) {
            try {
                BackupService backupService = BackupServiceFactory.build(serviceCtx);
                // Data is restored before settings, so if restoreAppData throws,
                // restoreAppSettings is never called.
                backupService.restoreAppData();
                backupService.restoreAppSettings();
                return null;
            } catch (IOException e) {
                return e;
            }
        }
    }


    static class ExportToCSVTask extends ShortTask<Exception> {
        private static final long serialVersionUID = 319009930184224473L;

        @Nullable
        @Override
        public Exception execute(@NonNull Context serviceCtx) {
            try {
                // Only an IOException turns into a failure result. Success returns null, which
                // makes the listener offer the email.
                BackupService backupService = BackupServiceFactory.build(serviceCtx);
                backupService.exportTransactionsToCSV();
                return null;
            } catch (IOException e) {
                return e;
            }
        }
    }


    static class ResetDataTask extends ShortTask<Exception> {
        private static final long serialVersionUID = 319009930184224474L;

        @Nullable
        @Override
        public Exception execute(@NonNull Context serviceCtx) {
            // Clears all data, then runs the initial load with the same Context. There is no catch
            // here, so the only value returned is null, and any exception leaves execute instead
            // of reaching the listener as a failure.
            BackupService backupService = BackupServiceFactory.build(serviceCtx);
            backupService.clearAllData();
            backupService.performInitialLoad(serviceCtx);
            return null;
        }
    }
    //endregion
}
