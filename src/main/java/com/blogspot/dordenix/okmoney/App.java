/*
 * Application subclass that, at process start, builds a writable settings service, stores the
 * install date on the first run when none is saved yet, and then creates the pattern-protected
 * auth session that activities reach through the static getters.
 */
package com.blogspot.dordenix.okmoney;

import android.app.Activity;
import android.app.Application;

import com.blogspot.dordenix.okmoney.model.factory.SettingsServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.WritableSettingsService;
import com.blogspot.dordenix.okmoney.ui.security.PatternProtectedSession;
import com.blogspot.dordenix.okmoney.ui.security.UIAuthSession;

import java.util.Date;

public final class App extends Application {

    public static final String APP_HOME_FOLDER_ON_EXT_STORAGE = "OkMoney";

    /**
     * Stays null until onCreate assigns it, so getSession returns null if it is called before
     * then.
     */
    UIAuthSession authSession = null;

    @SuppressWarnings("ConstantConditions")
    public static App get(Activity act) {
        return (App) act.getApplication();
    }

    @SuppressWarnings("ConstantConditions")
    public static UIAuthSession getSession(Activity act) {
        return App.get(act).authSession;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        final WritableSettingsService settingsService = SettingsServiceFactory.buildWritable(this);
        // Runs before the session is built, and a stored date is never overwritten.
        updateInstallDateIfNeed(settingsService);

        authSession = new PatternProtectedSession(settingsService);
    }

    void updateInstallDateIfNeed(WritableSettingsService settingsService) {
        Date installDate = settingsService.getInstallDate();
        if (installDate == null) {
            settingsService.setInstallDate(new Date());
        }
    }
}
