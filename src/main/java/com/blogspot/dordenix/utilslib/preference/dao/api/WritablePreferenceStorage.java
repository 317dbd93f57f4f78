/*
 * Extends the read-only preference contract with one setter for each value type, plus removal of a
 * single key or of every stored preference; keys and values are declared non-null.
 */
package com.blogspot.dordenix.utilslib.preference.dao.api;

import android.support.annotation.NonNull;

import java.util.Set;

public interface WritablePreferenceStorage extends PreferenceStorage {

    void putString(@NonNull String key, @NonNull String value);

    void putBool(@NonNull String key, boolean value);

    void putInt(@NonNull String key, int value);

    void putLong(@NonNull String key, long value);

    void putFloat(@NonNull String key, float value);

    void putStringSet(@NonNull String key, @NonNull Set<String> value);

    void remove(@NonNull String key);

    void removeAllPreferences();
}
