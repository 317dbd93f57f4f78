// Stand-in for Google Play services' ConnectionResult, written from the project's callers
// (utilslib/api/google/disk/DriveAppFolderAuthenticator); only the members they use.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
