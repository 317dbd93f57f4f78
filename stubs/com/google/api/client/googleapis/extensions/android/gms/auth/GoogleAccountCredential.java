// Stand-in for the Google API client's GoogleAccountCredential, written from the project's callers
// (utilslib/api/google/disk/DriveAppFolderAuthenticator, DriveServiceBuilder); only the members
// they use. No sign-in service here: it keeps the chosen account and adds nothing to requests.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.util.BackOff;

import java.util.Collection;

public class GoogleAccountCredential implements HttpRequestInitializer {

    private static final String ACCOUNT_TYPE = "com.google";

    private String accountName;

    private GoogleAccountCredential() {
    }

    /**
     * Context and scopes ignored here; the library fetches tokens for these scopes.
     */
    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential();
    }

    public GoogleAccountCredential setBackOff(BackOff backOff) {
        return this;
    }

    public GoogleAccountCredential setSelectedAccountName(String accountName) {
        this.accountName = accountName;
        return this;
    }

    /**
     * Android's own account chooser for Google accounts, the selected one preselected.
     */
    @SuppressWarnings("deprecation")
    public Intent newChooseAccountIntent() {
        final Account selected = accountName == null ? null : new Account(accountName, ACCOUNT_TYPE);
        return AccountManager.newChooseAccountIntent(selected, null, new String[]{ACCOUNT_TYPE},
                false, null, null, null, null);
    }

    @Override
    public void initialize(HttpRequest request) {
    }
}
