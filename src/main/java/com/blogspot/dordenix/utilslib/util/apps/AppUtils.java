package com.blogspot.dordenix.utilslib.util.apps;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.blogspot.dordenix.utilslib.R;

/**
 * Utils that allows interact with other applications & markets
 */
public final class AppUtils {

    private AppUtils() {
        //no instances
    }

    /**
     * Opens phone market application specific page
     *
     * @param ctx          caller
     * @param marketMsgUrl can be one of market urls:
     *                     search?q=pname:YOUR_PACKAGE_NAME
     *                     search?q=pub:YOUR_PUBLISHER_NAME
     *                     details?id=APP_PACKAGE_NAME
     *                     collection?cluster=apps_topselling_free
     *                     collection?cluster=apps_topgrossing
     */
    public static void openMarketUrl(@NonNull Context ctx, @NonNull String marketMsgUrl) {
        Uri marketUri = Uri.parse("market://" + marketMsgUrl);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        // Lets the intent reach a market app that is installed but in the stopped state.
        marketIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        try {
            // Only a missing handler is caught and turned into a toast; other exceptions from
            // startActivity reach the caller.
            ctx.startActivity(marketIntent);
        } catch (ActivityNotFoundException anfe) {
            //no market application available
            Toast.makeText(ctx, R.string.market_not_found_msg, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Starts other Android application ({@link android.app.Activity})
     *
     * @param ctx               caller
     * @param activityPackage   activity package
     * @param activityClassName activity class name
     */
    public static void openOtherApp(@NonNull Context ctx,
                                    @NonNull String activityPackage,
                                    @NonNull String activityClassName) {

        // The explicit component bypasses intent resolution, so a wrong package or class name
        // surfaces as an exception from startActivity, which is not caught here.
        Intent otherAppIntent = new Intent();
        otherAppIntent.setComponent(new ComponentName(activityPackage, activityClassName));
        // NEW_TASK is needed when ctx is not an Activity; setFlags replaces any earlier flags, so
        // the stopped-packages flag must be added after it.
        otherAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        otherAppIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        ctx.startActivity(otherAppIntent);
    }
}
