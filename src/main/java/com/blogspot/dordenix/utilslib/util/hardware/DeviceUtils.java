package com.blogspot.dordenix.utilslib.util.hardware;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

/**
 * Collection of util methods that can be used to get various device related hardware information
 */
public final class DeviceUtils {

    private DeviceUtils() {
        //noop
    }

    /**
     * Current device screen height in pixels
     *
     * @param ctx caller
     * @return device screen height
     */
    public static int getScreenHeightPx(@NonNull Context ctx) {
        return ctx.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Current device screen width in pixels
     *
     * @param ctx context
     * @return device screen width
     */
    public static int getScreenWidthPx(@NonNull Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Retrieves caller app name
     *
     * @param ctx context
     * @return caller app name or simple {@code unknown} string
     */
    public static String getAppName(@NonNull Context ctx) {
        PackageManager pm = ctx.getApplicationContext().getPackageManager();
        // Returned when the package lookup fails.
        String appName = "unknown";

        try {
            // Looks up the caller's own package, so the label comes from its manifest.
            appName = pm.getApplicationLabel(pm.getPackageInfo(ctx.getPackageName(), 0).applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            //noop
        }

        return appName;
    }

    /**
     * Retrieves caller app version
     *
     * @param ctx context
     * @return caller app version or simple {@code unknown} string
     */
    public static String getAppVersion(@NonNull Context ctx) {
        String appVersion = "unknown";

        try {
            // versionName may itself be null, so the result can be null as well as "unknown".
            appVersion = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            //noop
        }

        return appVersion;
    }

    /**
     * Method return Android device details
     *
     * @param ctx context
     * @return device details as {@link String}
     */
    public static String getDeviceDetails(@NonNull Context ctx) {
        // Pixel sizes reflect the current display metrics, which can change with orientation.
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        int xResolution = dm.widthPixels;
        int yResolution = dm.heightPixels;
        // density is the scale factor relative to 160 dpi, not the dots-per-inch value, despite
        // the label.
        float density = dm.density;

        StringBuilder rv = new StringBuilder();
        rv.append("DEVICE INFO:");
        rv.append("\n App Version: ").append(getAppVersion(ctx));
        // Kernel version from the JVM property, followed by the build's incremental value.
        rv.append("\n OS Version: ").append(System.getProperty("os.version")).append("(").append(Build.VERSION.INCREMENTAL).append(")");
        rv.append("\n OS API Level: ").append(Build.VERSION.SDK_INT);
        rv.append("\n Device: ").append(Build.DEVICE);
        rv.append("\n Model (and Product): ").append(Build.MODEL).append(" (").append(Build.PRODUCT).append(")");
        rv.append("\n RELEASE: ").append(Build.VERSION.RELEASE);
        rv.append("\n BRAND: ").append(Build.BRAND);
        rv.append("\n DISPLAY: ").append(Build.DISPLAY);
        rv.append("\n Display size - X,Y,DPI: ").append(xResolution).append("x").append(yResolution).append(" [").append(density).append("]");
        rv.append("\n CPU_ABI: ").append(Build.CPU_ABI);
        rv.append("\n CPU_ABI2: ").append(Build.CPU_ABI2);
        rv.append("\n UNKNOWN: ").append("unknown");
        rv.append("\n HARDWARE: ").append(Build.HARDWARE);
        rv.append("\n Build ID: ").append(Build.ID);
        rv.append("\n MANUFACTURER: ").append(Build.MANUFACTURER);
        rv.append("\n SERIAL: ").append(Build.SERIAL);
        rv.append("\n USER: ").append(Build.USER);
        rv.append("\n HOST: ").append(Build.HOST);
        return rv.toString();
    }

    /**
     * Checks if app is installed
     *
     * @param packagename package ID
     * @param ctx         context
     * @return {@code true} if app is installed
     */
    public static boolean isPackageInstalled(@NonNull String packagename, @NonNull Context ctx) {
        boolean rv = false;
        try {
            PackageManager pm = ctx.getPackageManager();
            // Only a missing package is treated as not installed; the fetched activity info is
            // discarded.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            rv = true;
        } catch (PackageManager.NameNotFoundException e) {
            //noop
        }
        return rv;
    }

    /**
     * Checks whether a device is online (this will not attempt to do actual telnet to any resource, just
     * tests if it has the connection with specified parameters)
     *
     * @param ctx calling component
     * @return {@code true} if the network connection is available
     */
    public static boolean isDeviceOnline(@NonNull Context ctx) {
        ConnectivityManager connMgr =
                (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network yields null, reported as offline.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        // Connected means a link exists; reachability of any host is not tested.
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Tests whether the device API level is at least the provided one
     *
     * @param apiLevelToCheck API level to compare with
     * @return {@code true} if the device API level is equal or higher
     */
    public static boolean isSupportedApi(@IntRange(from = 1, to = 99) int apiLevelToCheck) {
        // True when the running SDK level is at or above the given level, e.g. 21 on a level 23
        // device.
        return Build.VERSION.SDK_INT >= apiLevelToCheck;
    }

    /**
     * Check if device has camera
     *
     * @param ctx context
     * @return {@code true} if camera feature is present
     */
    public static boolean hasCamera(@NonNull Context ctx) {
        return ctx.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
}
