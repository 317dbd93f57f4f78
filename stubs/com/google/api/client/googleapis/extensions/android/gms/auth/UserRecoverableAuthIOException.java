// Stand-in for the Google API client's UserRecoverableAuthIOException, written from the project's
// callers (utilslib/api/google/disk/DriveAppFolderAuthenticator); only the members they use.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.content.Intent;

import java.io.IOException;

/**
 * Thrown when the user must act (e.g. give consent) before the call can succeed.
 */
public class UserRecoverableAuthIOException extends IOException {

    private final Intent intent;

    public UserRecoverableAuthIOException(Intent intent) {
        this.intent = intent;
    }

    /**
     * The activity that lets the user recover.
     */
    public Intent getIntent() {
        return intent;
    }
}
