/*
 * Reads app preferences from a PreferenceStorage by fixed string keys and supplies defaults when a
 * key is absent. It also maps the stored dark-theme flag and accent index onto a style resource.
 * Timestamps are kept as longs and returned as Date objects, or null when unset. getAll gathers
 * most of the individual getters into one AllSettings object. Nothing in this class writes to the
 * storage; the public key constants let code that writes these preferences use the same strings.
 */
package com.blogspot.dordenix.okmoney.model.service.impl;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.app.Fragment;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.AllSettings;
import com.blogspot.dordenix.okmoney.model.service.api.SettingsService;
import com.blogspot.dordenix.okmoney.model.util.Currencies;
import com.blogspot.dordenix.okmoney.ui.expenses.ExpensesFragment;
import com.blogspot.dordenix.okmoney.util.BuildUtil;
import com.blogspot.dordenix.utilslib.preference.dao.api.PreferenceStorage;

import java.util.Date;

public class AppSettings implements SettingsService {
    PreferenceStorage storage;
    
    public final static String SETTING_DARK_THEME = "DARK_THEME";
    public final static String SETTING_COLOR_ACCENT_IDX = "COLOR_ACCENT_IDX";
    public final static String SETTING_INSTALL_DATE = "INSTALL_DATE";
    public final static String SETTING_LAST_FRAGMENT = "LAST_FRAGMENT";
    public final static String SETTING_MAIN_CURRENCY = "MAIN_CURRENCY";
    public final static String SETTING_LATEST_ACC_ID = "ACCOUNT_ID";
    public final static String SETTING_LATEST_CAT_ID = "CATEGORY_ID";
    public final static String SETTING_LATEST_PRJ_ID = "PROJECT_ID";
    public final static String SETTING_APP_LOCK_PATTERN = "APP_LOCK_PATTERN";
    public final static String SETTING_SYNC_ACCOUNT = "SYNC_ACCOUNT";
    public final static String SETTING_SYNC_FOLDER_ID = "SYNC_FOLDER_ID";
    public final static String SETTING_TOOL_TIP_COUNTER = "TOOL_TIP_COUNTER";
    public final static String SETTING_LAST_SUCCESS_CHECK = "LAST_SUCCESS_CHECK";
    public final static String SETTING_FAILED_CHECKS_COUNT = "FAILED_CHECKS_COUNT";
    
    public final static String SETTING_LAST_SYNC_DATE = "LAST_SYNC_DATE";

    public AppSettings(@NonNull final PreferenceStorage storage) {
        this.storage = storage;
    }

    @Override
    public boolean isDarkTheme() {
        // With no stored value, the theme is dark exactly when BuildUtil.isPro() is true.
        return storage.getAsBool(SETTING_DARK_THEME, BuildUtil.isPro());
    }

    @IntRange(from = 0, to = 6) 
    @Override
    public int getColorAccent() {
        // The default accent index is 1 for pro builds and 0 otherwise. The declared range 0–6
        // matches the cases handled in getCurrentTheme.
        return storage.getAsInt(SETTING_COLOR_ACCENT_IDX, BuildUtil.isPro() ? 1 : 0);
    }

    @Override
    @Nullable
    public Date getInstallDate() {
        // A null Long marks an unset key and yields a null Date; otherwise the value is treated as
        // epoch milliseconds.
        final Long installDateTs= storage.getAsLong(SETTING_INSTALL_DATE);
        return installDateTs==null ? null : new Date(installDateTs);
    }

    @StyleRes 
    @Override
    public int getCurrentTheme() {
        // This value is the fallback for the dark branch when the index is outside 0–6.
        int themeResId = R.style.EWife_Dark_Cyan1;

        final boolean darkTheme = isDarkTheme ();
        final int color = getColorAccent ();

        // Each branch maps indices 0–6 to one style; for example, dark with index 3 gives
        // EWife_Dark_Orange4. Any other index lands in default: the dark branch keeps the dark
        // cyan set above, and the light branch sets light cyan. Either way the result is the cyan
        // style of the current brightness.
        if (darkTheme) {
            switch (color){
                case 0:
                    themeResId = R.style.EWife_Dark_Cyan1;
                    break;
                case 1:
                    themeResId = R.style.EWife_Dark_Rose2;
                    break;
                case 2:
                    themeResId = R.style.EWife_Dark_Green3;
                    break;
                case 3:
                    themeResId = R.style.EWife_Dark_Orange4;
                    break;
                case 4:
                    themeResId = R.style.EWife_Dark_Blue5;
                    break;
                case 5:
                    themeResId = R.style.EWife_Dark_Yellow6;
                    break;
                case 6:
                    themeResId = R.style.EWife_Dark_Grey7;
                    break;
                default:
            }
        } else {
            switch (color){
                case 0:
                    themeResId = R.style.EWife_Light_Cyan1;
                    break;
                case 1:
                    themeResId = R.style.EWife_Light_Rose2;
                    break;
                case 2:
                    themeResId = R.style.EWife_Light_Green3;
                    break;
                case 3:
                    themeResId = R.style.EWife_Light_Orange4;
                    break;
                case 4:
                    themeResId = R.style.EWife_Light_Blue5;
                    break;
                case 5:
                    themeResId = R.style.EWife_Light_Yellow6;
                    break;
                case 6:
                    themeResId = R.style.EWife_Light_Grey7;
                    break;
                default:
                    themeResId = R.style.EWife_Light_Cyan1;
            }
        }

        return themeResId;
    }

    @Override
    @Nullable
    public String getAppProtectionPattern() {
        // Returns the raw stored pattern string, or null when none is saved.
        return storage.getAsString(SETTING_APP_LOCK_PATTERN);
    }

    @NonNull
    @Override
    public Class<? extends Fragment> getLastActiveFragment() {
        // The stored value is a fully qualified class name loaded by reflection, and an absent
        // value means ExpensesFragment. A saved name that no longer resolves throws
        // IllegalStateException instead of falling back, so a saved name must stay valid across
        // any class rename or move.
        final String classFullName = storage.getAsString(SETTING_LAST_FRAGMENT);
        final Class<?> aClass;
        if (classFullName==null) {
            aClass = ExpensesFragment.class;
        } else {
            try {
                aClass = Class.forName(classFullName);
            } catch (final ClassNotFoundException e) {
                throw new IllegalStateException("Fragment not found: " + classFullName);
            }
        }
        // This cast is unchecked at run time; the loaded class is not tested against Fragment
        // here.
        return (Class<? extends Fragment>) aClass;
    }

    @NonNull
    @Override
    public String getMainCurrency() {
        String rv = storage.getAsString(SETTING_MAIN_CURRENCY);
        if (rv==null) {
            // With no stored currency, the first entry of Currencies.CURRENCY_SYMBOLS is used.
            rv = Currencies.CURRENCY_SYMBOLS[0];
        }
        return rv;
    }

    @Override
    public long getLatestAccountId() {
        // The defaults here and in the next two getters (account 1, category 3, project 1) are
        // plain ids. They are returned as-is and not checked against existing records.
        return storage.getAsLong(SETTING_LATEST_ACC_ID, 1l);
    }

    @Override
    public long getLatestCategoryId() {
        return storage.getAsLong(SETTING_LATEST_CAT_ID, 3l);
    }

    @Override
    public long getLatestProjectId() {
        return storage.getAsLong(SETTING_LATEST_PRJ_ID, 1l);
    }

    @Override
    public int getShowedToolTipCounter() {
        // The counter starts at 0 when nothing is stored, and so does the failed-checks count
        // below.
        return storage.getAsInt(SETTING_TOOL_TIP_COUNTER, 0);
    }

    @Override
    @Nullable
    public Date getLastSuccessCheck() {
        final Long lastSuccessCheckTs = storage.getAsLong(SETTING_LAST_SUCCESS_CHECK);
        return lastSuccessCheckTs==null ? null : new Date(lastSuccessCheckTs);
    }

    @Override
    public int getFailedChecksCount() {
        return storage.getAsInt(SETTING_FAILED_CHECKS_COUNT, 0);
    }

    @Override
    @Nullable
    public Date getLastSyncDate() {
        // This follows the same pattern as getInstallDate: null when unset, otherwise epoch
        // milliseconds.
        final Long lastSyncDateTs = storage.getAsLong(SETTING_LAST_SYNC_DATE);
        return lastSyncDateTs==null ? null : new Date(lastSyncDateTs);
    }

    @Override
    @Nullable
    public String getSyncAccount() {
        return storage.getAsString(SETTING_SYNC_ACCOUNT);
    }

    @Override
    @Nullable
    public String getSyncFolderId() {
        return storage.getAsString(SETTING_SYNC_FOLDER_ID);
    }

    @NonNull
    @Override
    public AllSettings getAll() {
        // The result leaves out the sync account, the sync folder id and the last sync date, so
        // those must be read through their own getters. Because getLastActiveFragment is called
        // here, a stale stored fragment name makes getAll throw as well.
        final AllSettings rv = new AllSettings();

        rv.setDarkTheme (isDarkTheme());
        rv.setColorAccent(getColorAccent());
        rv.setInstallDate(getInstallDate());
        rv.setAppProtectionPattern(getAppProtectionPattern());
        rv.setLastActiveFragment(getLastActiveFragment());
        rv.setMainCurrency(getMainCurrency());
        rv.setLatestAccountId(getLatestAccountId());
        rv.setLatestCategoryId(getLatestCategoryId());
        rv.setLatestProjectId(getLatestProjectId());
        rv.setToolTipCounter(getShowedToolTipCounter());
        rv.setLastSuccessCheck(getLastSuccessCheck());
        rv.setFailedChecksCount(getFailedChecksCount());

        return rv;
    }

}
