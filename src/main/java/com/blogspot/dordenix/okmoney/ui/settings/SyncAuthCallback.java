/*
 * Receives the outcome of Google Drive app-folder authentication for the cloud settings. A failure
 * shows a message for the three known error types and logs any other error. In every failure case
 * it then clears the stored sync account, last sync date and folder id. A success stores the
 * account name, the current time and the folder id "/", then asks CloudSettings to start syncing.
 * It builds its own writable settings service from the parent fragment's context.
 */
package com.blogspot.dordenix.okmoney.ui.settings;

import android.support.annotation.NonNull;
import android.util.Log;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.factory.SettingsServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.WritableSettingsService;
import com.blogspot.dordenix.utilslib.api.google.disk.DriveAppFolderAuthenticator;
import com.blogspot.dordenix.utilslib.api.google.disk.exception.OfflineException;
import com.blogspot.dordenix.utilslib.api.google.disk.exception.PlayServicesException;
import com.blogspot.dordenix.utilslib.api.google.disk.exception.UserCanceledException;
import com.blogspot.dordenix.utilslib.view.CustomToast;
import com.google.api.services.drive.Drive;

import java.util.Date;

public class SyncAuthCallback implements DriveAppFolderAuthenticator.AuthCallback {

    private final CustomToast toast;
    private final WritableSettingsService settings;
    private final CloudSettings cloudSettings;

    public SyncAuthCallback(CloudSettings cloudSettings) {
        this.cloudSettings = cloudSettings;
        toast = new CustomToast(cloudSettings.parent.getContext(),
                R.drawable.shape_colored_toast, R.attr.textColorInverse);
        settings = SettingsServiceFactory.buildWritable(cloudSettings.parent.getContext());
    }

    /**
     * Nothing is shown while authentication is in progress.
     */
    @Override
    public void onStarted() {
    }

    @Override
    public void onError(@NonNull Exception error) {
        if (error instanceof OfflineException) {
            toast.show(R.string.settings_sync_error_connection);
        } else if (error instanceof PlayServicesException) {
            toast.show(R.string.settings_sync_error_playServices);
        } else if (error instanceof UserCanceledException) {
            toast.show(R.string.settings_sync_error_userCanceled);
        } else {
            //Unexpected error - just log it
            Log.e("OkMoney", "Unexpected error", error);
        }
        // Reached after every branch above, so a failed login never leaves a half-configured sync
        // account behind.
        settings.setSyncAccount(null);
        settings.setLastSyncDate(null);
        settings.setSyncFolderId(null);
    }

    @Override
    public void onAuthenticated(@NonNull String userName, @NonNull Drive driveService) {
        settings.setSyncAccount(userName);
        settings.setLastSyncDate(new Date());
        settings.setSyncFolderId("/");

        // The sync settings are written before startSync runs, so they are already in place when
        // it starts.
        cloudSettings.startSync();
    }
}
