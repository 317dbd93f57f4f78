/*
 * Writes app settings through the writable preference storage handed to the base class. Each
 * setter maps one value to one key. Nullable values are removed from storage instead of written,
 * and dates are stored as epoch milliseconds via getTime(). setAll copies a whole AllSettings
 * snapshot by calling the same setters in turn, removing date keys directly when a date is null.
 * getStorage casts the inherited storage back to its writable type so the setters can write.
 */
package com.blogspot.dordenix.okmoney.model.service.impl;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.blogspot.dordenix.okmoney.model.dto.AllSettings;
import com.blogspot.dordenix.okmoney.model.service.api.WritableSettingsService;
import com.blogspot.dordenix.utilslib.preference.dao.api.WritablePreferenceStorage;

import java.util.Date;

/**
 * Concrete settings, which we can change.
 */
public class WritableAppSettings extends AppSettings implements WritableSettingsService {
    /**
     * Create service instance with specified storage.
     *
     * @param storage concrete implementation
     */
    public WritableAppSettings(@NonNull WritablePreferenceStorage storage) {
        // The base class keeps this storage; getStorage later casts it back, which matches because
        // only a WritablePreferenceStorage is accepted here.
        super(storage);
    }

    @Override
    public void setDarkTheme(boolean isDark) {
        getStorage().putBool(SETTING_DARK_THEME, isDark);
    }

    @Override
    public void setColorAccent(@IntRange(from = 0, to = 6) int colorAccentIdx) {
        // The index is written as given; the 0..6 range is only an annotation and nothing here
        // checks it.
        getStorage().putInt(SETTING_COLOR_ACCENT_IDX, colorAccentIdx);
    }

    @Override
    public void setInstallDate(@NonNull Date installDate) {
        // This literal key must stay identical to the one removed in setAll, or a null install
        // date would leave the old value in place.
        getStorage().putLong("INSTALL_DATE", installDate.getTime());
    }

    @Override
    public void setAppProtectionPattern(@Nullable String pattern) {
        if (pattern == null) {
            // A null pattern deletes the key, so a later read finds no pattern rather than a stale
            // one.
            getStorage().remove(SETTING_APP_LOCK_PATTERN);
        } else {
            getStorage().putString(SETTING_APP_LOCK_PATTERN, pattern);
        }
    }

    @Override
    public void setLastActiveFragment(@NonNull Class<? extends Fragment> lastActiveFragment) {
        // Only the class's binary name is stored, not any fragment instance.
        getStorage().putString(SETTING_LAST_FRAGMENT, lastActiveFragment.getName());
    }

    @Override
    public void setMainCurrency(@NonNull String mainCurrency) {
        getStorage().putString(SETTING_MAIN_CURRENCY, mainCurrency);
    }

    @Override
    public void setLatestAccountId(long accountId) {
        getStorage().putLong(SETTING_LATEST_ACC_ID, accountId);
    }

    @Override
    public void setLatestCategoryId(long categoryId) {
        getStorage().putLong(SETTING_LATEST_CAT_ID, categoryId);
    }

    @Override
    public void setLatestProjectId(long projectId) {
        getStorage().putLong(SETTING_LATEST_PRJ_ID, projectId);
    }

    @Override
    public void setShowedToolTipCounter(int counter) {
        getStorage().putInt(SETTING_TOOL_TIP_COUNTER, counter);
    }

    @Override
    public void setLastSuccessCheck(@NonNull Date lastSuccessCheck) {
        // Epoch milliseconds under a literal key that setAll also removes when the snapshot has no
        // date.
        getStorage().putLong("LAST_SUCCESS_CHECK", lastSuccessCheck.getTime());
    }

    @Override
    public void setFailedChecksCount(int failedChecksCount) {
        getStorage().putInt("FAILED_CHECKS_COUNT", failedChecksCount);
    }

    @Override
    public void setLastSyncDate(@Nullable Date lastSyncDate) {
        if (lastSyncDate == null) {
            getStorage().remove(SETTING_LAST_SYNC_DATE);
        } else {
            getStorage().putLong(SETTING_LAST_SYNC_DATE, lastSyncDate.getTime());
        }
    }

    @Override
    public void setSyncAccount(@Nullable String syncAccount) {
        if (syncAccount == null) {
            getStorage().remove(SETTING_SYNC_ACCOUNT);
        } else {
            getStorage().putString(SETTING_SYNC_ACCOUNT, syncAccount);
        }
    }

    @Override
    public void setSyncFolderId(@Nullable String syncFolderId) {
        if (syncFolderId == null) {
            getStorage().remove(SETTING_SYNC_FOLDER_ID);
        } else {
            getStorage().putString(SETTING_SYNC_FOLDER_ID, syncFolderId);
        }
    }

    @Override
    public void setAll(@NonNull AllSettings allSettings) {
        // Each setter writes at once. If one throws partway, for example setLastActiveFragment on
        // a null class via getName(), the keys written before it stay changed.
        setDarkTheme(allSettings.isDarkTheme());
        setColorAccent(allSettings.getColorAccent());
        // setInstallDate requires a non-null date, so the null case is handled here by deleting
        // the key directly.
        if (allSettings.getInstallDate() == null) {
            getStorage().remove("INSTALL_DATE");
        } else {
            setInstallDate(allSettings.getInstallDate());
        }
        // The nullable setters handle null themselves by removing their keys, so no check is
        // needed here.
        setAppProtectionPattern(allSettings.getAppProtectionPattern());
        setLastActiveFragment(allSettings.getLastActiveFragment());
        setMainCurrency(allSettings.getMainCurrency());
        setLatestAccountId(allSettings.getLatestAccountId());
        setLatestCategoryId(allSettings.getLatestCategoryId());
        setLatestProjectId(allSettings.getLatestProjectId());
        setShowedToolTipCounter(allSettings.getToolTipCounter());

        if (allSettings.getLastSuccessCheck() == null) {
            getStorage().remove("LAST_SUCCESS_CHECK");
        } else {
            setLastSuccessCheck(allSettings.getLastSuccessCheck());
        }

        setFailedChecksCount(allSettings.getFailedChecksCount());
    }

    /**
     * Retrieve storage with typed casting.
     *
     * @return writable storage
     */
    private WritablePreferenceStorage getStorage() {
        // The cast matches because the constructor only passes a WritablePreferenceStorage to the
        // base class.
        return (WritablePreferenceStorage) storage;
    }
}
