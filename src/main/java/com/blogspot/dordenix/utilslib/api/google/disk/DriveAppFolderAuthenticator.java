/*
 * Runs the interactive sign-in flow on the UI thread that ends with a Drive client limited to the
 * app data scope. authenticate checks connectivity, then Play services, then whether an account is
 * known. Each missing piece is resolved by an activity, dialog or permission request; the host
 * fragment must forward the answer to onActivityResult or onRequestPermissionsResult, which resume
 * the same chain. Successful paths end in authorizeToDrive, which builds the client and proves it
 * with a background file listing before calling onAuthenticated; failures go to
 * AuthCallback.onError. invalidate lets the host stop late callbacks once it is gone.
 */
package com.blogspot.dordenix.utilslib.api.google.disk;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;

import com.blogspot.dordenix.utilslib.api.google.disk.exception.OfflineException;
import com.blogspot.dordenix.utilslib.api.google.disk.exception.PlayServicesException;
import com.blogspot.dordenix.utilslib.api.google.disk.exception.UserCanceledException;
import com.blogspot.dordenix.utilslib.permission.PermissionRequester;
import com.blogspot.dordenix.utilslib.util.hardware.DeviceUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import java.util.Arrays;

@UiThread
public class DriveAppFolderAuthenticator {

    /**
     * These request codes share the host fragment's code space, so the host must not use 1000 to
     * 1002 for its own requests.
     */
    private static final int REQUEST_ACCOUNT_PICKER = 1000;
    private static final int REQUEST_GOOGLE_PLAY_SERVICES = 1001;
    private static final int REQUEST_COMPLETE_AUTH = 1002;

    public static final String[] DRIVE_ACCESS_SCOPES = {DriveScopes.DRIVE_APPDATA};

    /**
     * GET_ACCOUNTS must be granted before the account picker is shown.
     */
    private static final String[] ANDROID_PERMISSIONS = {Manifest.permission.GET_ACCOUNTS};

    public interface AuthCallback {
        void onStarted();
        void onError(@NonNull Exception exc);
        void onAuthenticated(@NonNull String accountName, @NonNull Drive driveService);
    }

    private final Fragment fragment;

    private volatile PermissionRequester androidPermissionRequester;

    private volatile GoogleAccountCredential googleCredential;
    private volatile String googleAccountName;

    private volatile Drive driveService;

    private volatile AuthCallback authCallback;

    /**
     * Cleared by invalidate and never set back, so an invalidated instance should be replaced
     * rather than reused.
     */
    volatile boolean valid;

    public DriveAppFolderAuthenticator(@NonNull Fragment frg, @Nullable String lastAccountName) {
        this.fragment = frg;
        this.googleAccountName = lastAccountName;
        this.valid = true;
    }

    //delivers completely inited DriveService to the callback on success
    public void authenticate(@NonNull AuthCallback cb) {
        cb.onStarted(); //maybe some UI stuff disabling
        // The credential and permission requester are created on the first call only, seeded with
        // the account name given to the constructor.
        initIfNeed();
        // The callback is stored before the offline check so that later steps and forwarded
        // results can report to it.
        this.authCallback = cb;
        if (!DeviceUtils.isDeviceOnline(fragment.getContext().getApplicationContext())) {
            cb.onError(new OfflineException("No internet connection"));
            return;
        }
        // Play services must be usable before an account can be chosen, and an account must be
        // known before Drive is built.
        if (!isGooglePlayServicesAvailable()) {
            acquireGooglePlayServices();
        } else if (googleAccountName == null) {
            chooseAndroidAccount();
        } else {
            authorizeToDrive();
        }
    }

    /**
     * Request codes this class did not start fall through and are ignored, so the host can forward
     * every result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_GOOGLE_PLAY_SERVICES:
                if (resultCode == Activity.RESULT_OK) {
                    if (googleAccountName == null) {
                        chooseAndroidAccount();
                    } else {
                        authorizeToDrive();
                    }
                } else {
                    authCallback.onError(new PlayServicesException("Play services not properly installed"));
                }
                break;
            case REQUEST_ACCOUNT_PICKER:
                if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                    final String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        // Setting the name on the credential lets the next Drive request fetch a
                        // token for that account; the field keeps the name for onAuthenticated.
                        googleCredential.setSelectedAccountName(accountName);
                        googleAccountName = accountName;
                        authorizeToDrive();
                    }
                } else {
                    authCallback.onError(new UserCanceledException("User canceled account selection"));
                }
                break;
            case REQUEST_COMPLETE_AUTH:
                if (resultCode == Activity.RESULT_OK) {
                    authorizeToDrive();  //that will test Drive manager
                } else {
                    authCallback.onError(new UserCanceledException("User canceled authentication to Drive API"));
                }
                break;
        }
    }

    public boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Returns true only when the requester recognizes the request, so the host can skip its
        // own handling.
        final boolean handled = androidPermissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (handled) {
            // After a grant, the flow resumes at the step authenticate would have taken next.
            if (androidPermissionRequester.hasPermissionsWithoutRequest()) {
                if (googleAccountName == null) {
                    chooseAndroidAccount();
                } else {
                    authorizeToDrive();
                }
            } else if (authCallback != null) {
                authCallback.onError(new UserCanceledException("User canceled grant access"));
            }
        }
        return handled;
    }

    public void invalidate() {
        valid = false;
    }

    /**
     * A new Drive client is built on every attempt, including the retry after consent, from the
     * shared credential.
     */
    private void authorizeToDrive() {
        driveService = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), googleCredential)
                .setApplicationName(DeviceUtils.getAppName(fragment.getContext())).build();
        testConnectionToServices();
    }

    private void openDriveAuthActivity(Intent recoverableAuthorizationIntent) {
        fragment.startActivityForResult(recoverableAuthorizationIntent, REQUEST_COMPLETE_AUTH);
    }

    private void chooseAndroidAccount() {
        // The picker opens only when hasPermissions returns true; otherwise
        // onRequestPermissionsResult resumes the flow after the grant.
        if (androidPermissionRequester.hasPermissions()) {
            fragment.startActivityForResult(googleCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
        }
    }

    private boolean isGooglePlayServicesAvailable() {
        final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(fragment.getContext().getApplicationContext());
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    private void acquireGooglePlayServices() {
        final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int connectionStatusCode =
                apiAvailability.isGooglePlayServicesAvailable(fragment.getContext().getApplicationContext());
        // A user-resolvable status shows the Play services dialog, whose outcome returns as
        // REQUEST_GOOGLE_PLAY_SERVICES; any other status ends the flow with an error.
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
        } else {
            //go to complete - unrecoverable
            authCallback.onError(new PlayServicesException("Play services not properly installed"));
        }
    }

    private void showGooglePlayServicesAvailabilityErrorDialog(int connectionStatusCode) {
        final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final Dialog dialog = apiAvailability.getErrorDialog(fragment.getActivity(), connectionStatusCode, REQUEST_GOOGLE_PLAY_SERVICES);
        dialog.show();
    }

    private void initGoogleCredentials() {
        final Context appCtx = fragment.getContext().getApplicationContext();
        googleCredential = GoogleAccountCredential.usingOAuth2(appCtx, Arrays.asList(DRIVE_ACCESS_SCOPES));
        // ExponentialBackOff makes the credential retry token requests with growing delays.
        googleCredential.setBackOff(new ExponentialBackOff());
        // A remembered account is preselected so authenticate can skip the picker.
        if (googleAccountName != null) {
            googleCredential.setSelectedAccountName(googleAccountName);
        }
    }

    private void initPermissionRequester() {
        androidPermissionRequester = new PermissionRequester(fragment, ANDROID_PERMISSIONS, 1233);
    }

    /**
     * A real listing call forces a token fetch, so its success proves the credential works before
     * the client is handed out.
     */
    private void testConnectionToServices() {
        new AsyncTask<Void, Void, Exception>() {
            @Override
            protected Exception doInBackground(Void... params) {
                try {
                    // Validity is checked before and after the network call, so no work continues
                    // for an invalidated host.
                    if (testAndCancelIfNeed()) {
                        final GDiskApi api = new AppFolderGDisk(driveService); //test call
                        api.getAllFiles();
                        if (testAndCancelIfNeed()) {
                            testAndCancelIfNeed();
                        }
                    }
                } catch (Exception exc) {
                    return exc;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Exception error) {
                if (testAndCancelIfNeed()) {
                    if (error == null) { //test connection success
                        authCallback.onAuthenticated(googleAccountName, driveService);
                    } else {
                        // A recoverable auth error opens the consent screen; a positive result
                        // returns through REQUEST_COMPLETE_AUTH and runs this test again.
                        if (error instanceof UserRecoverableAuthIOException) {
                            openDriveAuthActivity(((UserRecoverableAuthIOException) error).getIntent());
                        } else {
                            authCallback.onError(error);
                        }
                    }
                }
            }

            // Once invalidate has been called, this cancels the task and returns false. It is used
            // both in the background step and in delivery, so no callback reaches an invalidated
            // host.
            boolean testAndCancelIfNeed() {
                if (!valid) { //maybe surrounding component(e.g. Activity) already has been destroyed
                    super.cancel(true);
                    return false;
                } return true;
            }
        }.execute();
    }

    private void initIfNeed() {
        // googleCredential doubles as the marker that setup has run.
        if (googleCredential == null) {
            initGoogleCredentials();
            initPermissionRequester();
        }
    }

}
