/*
 * Fluent builder that creates a Drive client for a given account without any UI, permission step
 * or connection test. The three setters supply the context, account and scopes that build turns
 * into an OAuth2 credential with exponential backoff, then into a named client.
 */
package com.blogspot.dordenix.utilslib.api.google.disk;

import android.content.Context;
import android.support.annotation.NonNull;

import com.blogspot.dordenix.utilslib.util.hardware.DeviceUtils;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;

import java.util.Arrays;

public final class DriveServiceBuilder {

    private String account;
    private String[] scopes;
    private Context context;

    private DriveServiceBuilder() {
    }

    public static DriveServiceBuilder get() {
        return new DriveServiceBuilder();
    }

    public DriveServiceBuilder withContext(@NonNull Context ctx) {
        // Only the application context is kept, so the built client holds no reference to an
        // Activity.
        this.context = ctx.getApplicationContext();
        return this;
    }

    public DriveServiceBuilder withAccount(@NonNull String account) {
        this.account = account;
        return this;
    }

    public DriveServiceBuilder withAccessScopes(@NonNull String[] scopes) {
        this.scopes = scopes;
        return this;
    }

    /**
     * Scopes must be set first, because Arrays.asList on a null array throws NullPointerException.
     * build issues no request, so a wrong account or missing consent only shows on the first call
     * through the returned client.
     */
    public Drive build() {
        final GoogleAccountCredential googleCredential =
                GoogleAccountCredential.usingOAuth2(context, Arrays.asList(scopes));
        googleCredential.setBackOff(new ExponentialBackOff());
        googleCredential.setSelectedAccountName(account);
        return new Drive.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(),
                googleCredential).setApplicationName(DeviceUtils.getAppName(context)).build();
    }

}
