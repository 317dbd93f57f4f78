// Stand-in for the Drive API client's DriveScopes, written from the project's callers
// (utilslib/api/google/disk/DriveAppFolderAuthenticator); only the members they use.
package com.google.api.services.drive;

public class DriveScopes {
    /**
     * Access to the application's hidden app-data folder.
     */
    public static final String DRIVE_APPDATA = "https://www.googleapis.com/auth/drive.appdata";
}
