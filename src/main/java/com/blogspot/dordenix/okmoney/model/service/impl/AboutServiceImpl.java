/*
 * Supplies text for an app info display: a version line framed by star characters, relative store
 * query paths for this package and for the publisher's other apps, and a support email body that
 * puts device details below a separator line. The constructor stores only the application context,
 * not the context it is given.
 */
package com.blogspot.dordenix.okmoney.model.service.impl;

import android.content.Context;
import android.support.annotation.NonNull;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.service.api.AboutService;
import com.blogspot.dordenix.utilslib.util.hardware.DeviceUtils;

public class AboutServiceImpl implements AboutService {
    @NonNull
    private final Context context;

    public AboutServiceImpl(@NonNull final Context ctx) {
        context = ctx.getApplicationContext();
    }

    @Override
    public String getAppVersion() {
        return "\u2605 " + context.getString(R.string.version) + " " + DeviceUtils.getAppVersion(context) + " \u2605";
    }

    @Override
    public String getRateAppURL() {
        // The result has no scheme or host, so it must be joined to a store base before use; for
        // example, package com.a.b gives "details?id=com.a.b".
        return "details?id=" + context.getPackageName();
    }

    @Override
    public String getMoreAppsURL() {
        return "search?q=pub:\"Jane Example\"";
    }

    @Override
    public String getSupportEmailText() {
        return context.getString(R.string.support_template) + "\n\n================\n\n"
                + DeviceUtils.getDeviceDetails(context);
    }

}
