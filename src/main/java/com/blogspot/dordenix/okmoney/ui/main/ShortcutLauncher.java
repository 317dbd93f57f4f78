/*
 * Reports app shortcut usage to the system ShortcutManager on API 25 and later, and does nothing
 * on older devices. init must be called before reportShortcutUsed, or that method finds
 * shortcutManager null on a supported device. The ID and action constants name the shortcuts and
 * their intent actions for use by other code.
 */
package com.blogspot.dordenix.okmoney.ui.main;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ShortcutManager;
import android.support.annotation.NonNull;

import com.blogspot.dordenix.utilslib.util.hardware.DeviceUtils;

@TargetApi(25)
public class ShortcutLauncher {
    public static final String SHORTCUT_ID_ADD_INCOME = "addIncome";
    public static final String SHORTCUT_ID_TAKE_PHOTO = "takePhoto";
    public static final String SHORTCUT_ID_VOICE = "addByVoice";

    public static final String ACTION_ADD_INCOME = "com.blogspot.dordenix.okmoney.transaction.income";
    public static final String ACTION_TAKE_PHOTO = "com.blogspot.dordenix.okmoney.photo.add";
    public static final String ACTION_VOICE = "com.blogspot.dordenix.okmoney.transaction.voice";

    public static final String PARAM_ACTION = "launcherAction";

    final static int MIN_REQUIRED_API = 25;

    ShortcutManager shortcutManager = null;

    public ShortcutLauncher() {
    }

    public void init(Context ctx) {
        if(DeviceUtils.isSupportedApi(MIN_REQUIRED_API)) {
            shortcutManager = ctx.getSystemService(ShortcutManager.class);
        }
    }

    /**
     * Repeats the API check so callers need not test the version themselves.
     */
    public void reportShortcutUsed(@NonNull String shortcutId) {
        if(DeviceUtils.isSupportedApi(MIN_REQUIRED_API)) {
            shortcutManager.reportShortcutUsed(shortcutId);
        }
    }
}
