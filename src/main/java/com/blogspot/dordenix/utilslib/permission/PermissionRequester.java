/*
 * Checks and requests a fixed set of runtime permissions for a support Fragment, and once the
 * request result arrives it offers a restart when storage access was granted. On API M and above,
 * hasPermissions checks each permission, asks the fragment to request only the missing ones under
 * permissionRequestId, and returns false while that request is pending; below M every check
 * passes. The host forwards its onRequestPermissionsResult here, which reports whether the code
 * was this requester's. When read or write external storage came back granted, it shows a dialog
 * whose button kills the app process.
 */
package com.blogspot.dordenix.utilslib.permission;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.blogspot.dordenix.utilslib.R;
import com.blogspot.dordenix.utilslib.util.hardware.DeviceUtils;
import com.blogspot.dordenix.utilslib.util.ui.UIUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionRequester {

    /**
     * A grant of any of these permissions triggers the restart dialog in
     * onRequestPermissionsResult.
     */
    static final String[] PERMISSIONS_NEED_RESTART = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    final int permissionRequestId;
    final Activity activity;
    final Fragment fragment;
    final String[] permissions;

    public PermissionRequester(@NonNull final Fragment fragment, @NonNull final String[] permissions, final int permissionRequestId) {
        this.permissionRequestId = permissionRequestId;
        // The activity is read once here and is used for every later permission check.
        this.activity = fragment.getActivity();
        this.fragment = fragment;
        // Copied, so later changes to the caller's array do not change what gets checked.
        this.permissions = Arrays.copyOf(permissions, permissions.length);
    }

    public boolean hasPermissions() {
        if (DeviceUtils.isSupportedApi(Build.VERSION_CODES.M)) {
            final List<String> wantedPermissions = new ArrayList<String>();

            for (String permission : permissions) {
                int permCheckResult = activity.checkSelfPermission(permission);
                if (permCheckResult != PackageManager.PERMISSION_GRANTED) {
                    wantedPermissions.add(permission);
                }
            }

            if (!wantedPermissions.isEmpty()) {
                // Only the missing permissions are requested, and the answer comes back through
                // onRequestPermissionsResult with this request id.
                fragment.requestPermissions(wantedPermissions.toArray(new String[wantedPermissions.size()]), permissionRequestId);
                return false;
            }
        }

        return true;
    }

    /**
     * Runs the same check as hasPermissions but never prompts: it returns false as soon as any
     * permission is missing.
     */
    public boolean hasPermissionsWithoutRequest() {
        boolean result = false;

        if (DeviceUtils.isSupportedApi(Build.VERSION_CODES.M)) {
            final List<String> wantedPermissions = new ArrayList<String>();

            for (String permission : permissions) {
                int permCheckResult = activity.checkSelfPermission(permission);
                if (permCheckResult != PackageManager.PERMISSION_GRANTED) {
                    wantedPermissions.add(permission);
                }
            }

            if (!wantedPermissions.isEmpty()) {
                return result;
            }
        }

        return true;
    }

    public boolean onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                              @NonNull int[] grantResults) {

        // A result for some other request code never shows the restart dialog.
        if (requestCode == permissionRequestId && hasPermissionsNeedsRestartProcess(permissions, grantResults)) {
            UIUtils.showOkDialog(activity,
                    R.string.restart_req_permission_ttl,
                    R.string.restart_req_permission_msg,
                    null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Process.killProcess(Process.myPid());
                        }
                    });
        }

        // True tells the caller that the result belonged to this requester, whether or not
        // anything was granted.
        return requestCode == permissionRequestId;
    }

    /**
     * Walks grantResults in step with permissions by index: for example, permissions [CAMERA,
     * WRITE_EXTERNAL_STORAGE] with results [DENIED, GRANTED] return true at index 1.
     */
    boolean hasPermissionsNeedsRestartProcess(@NonNull String[] permissions,
                                              @NonNull int[] grantResults) {
        for (String restartPermission : PERMISSIONS_NEED_RESTART) {
            int grantIndex = 0;
            for (String permission : permissions) {
                if (grantResults[grantIndex] == PackageManager.PERMISSION_GRANTED
                        && permission.equals(restartPermission)) {
                    return true;
                }
                ++grantIndex;
            }
        }
        return false;
    }
}
