/*
 * Reads and writes typed key/value pairs in the app's default SharedPreferences, behind the
 * WritablePreferenceStorage interface. Every method goes through getSp, which looks up the default
 * preferences for the stored application context on each call, so all instances share one backing
 * store. Nullable getters first test contains and return null for an absent key, while the
 * overloads with a fallback pass it straight to SharedPreferences. Each write opens its own
 * editor: puts finish with apply, which returns before the disk write, while remove and
 * removeAllPreferences finish with commit, which writes synchronously.
 */
package com.blogspot.dordenix.utilslib.preference.dao.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.blogspot.dordenix.utilslib.preference.dao.api.WritablePreferenceStorage;

import java.util.HashSet;
import java.util.Set;

@AnyThread
public class SharedPrefStorage implements WritablePreferenceStorage {
    private final Context ctx;

    public SharedPrefStorage(final Context context) {
        // Keeping the application context rather than the one passed in means this object does not
        // hold on to a shorter-lived context such as an activity.
        ctx = context.getApplicationContext();
    }

    @Override
    public boolean hasValue(@NonNull final String key) {
        return getSp().contains(key);
    }

    @Override
    @Nullable
    public String getAsString(@NonNull final String key) {
        return getSp().getString(key, null);
    }

    @Override
    @NonNull
    public String getAsString(@NonNull final String key, @NonNull final String defaultIfNull) {
        return getSp().getString(key, defaultIfNull);
    }

    @Override
    @NonNull
    public Set<String> getAsStringSet(@NonNull final String key) {
        // The set is copied because SharedPreferences documents that the set it returns must not
        // be modified; the caller gets its own HashSet, which is empty when the key is absent.
        return new HashSet<>(getSp().getStringSet(key, new HashSet<String>()));
    }

    @Override
    @SuppressWarnings("SuspiciousMethodCalls")
    @Nullable
    public Integer getAsInt(@NonNull final String key) {
        // The contains check tells an absent key, returned as null, apart from a stored 0, which
        // the primitive getter alone cannot do; getAsLong, getAsFloat and getAsBool below follow
        // the same two-step read.
        final boolean hasValue = hasValue(key);
        final Integer value;
        if (hasValue) {
            value = getSp().getInt(key, 0);
        } else {
            value = null;
        }
        return value;
    }

    @Override
    public int getAsInt(@NonNull final String key, final int defaultIfNull) {
        // An absent key yields defaultIfNull, while a key stored under another type makes
        // SharedPreferences throw ClassCastException.
        return getSp().getInt(key, defaultIfNull);
    }

    @Override
    @SuppressWarnings("SuspiciousMethodCalls")
    @Nullable
    public Long getAsLong(@NonNull final String key) {
        final boolean hasValue = hasValue(key);
        final Long value;
        if (hasValue) {
            value = getSp().getLong(key, 0);
        } else {
            value = null;
        }
        return value;
    }

    @Override
    public long getAsLong(@NonNull final String key, long defaultIfNull) {
        return getSp().getLong(key, defaultIfNull);
    }

    @Override
    @Nullable
    public Float getAsFloat(@NonNull final String key) {
        final boolean hasValue = hasValue(key);
        final Float value;
        if (hasValue) {
            value = getSp().getFloat(key, 0f);
        } else {
            value = null;
        }
        return value;
    }

    @Override
    public float getAsFloat(@NonNull final String key, float defaultIfNull) {
        return getSp().getFloat(key, defaultIfNull);
    }

    @Override
    @SuppressWarnings("SuspiciousMethodCalls")
    @Nullable
    public Boolean getAsBool(@NonNull final String key) {
        final boolean hasValue = hasValue(key);
        final Boolean value;
        if (hasValue) {
            value = getSp().getBoolean(key, false);
        } else {
            value = null;
        }
        return value;
    }

    @Override
    public boolean getAsBool(@NonNull final String key, boolean defaultIfNull) {
        return getSp().getBoolean(key, defaultIfNull);
    }

    @Override
    public void remove(@NonNull final String key) {
        final Editor editor = getEditor();
        editor.remove(key);
        // commit blocks until the change is written and returns a success flag, which this method
        // does not pass on.
        editor.commit();
    }

    @Override
    public void putString(@NonNull final String key, @NonNull final String value) {
        final Editor editor = getEditor();
        editor.putString(key, value);
        // apply updates the in-memory values at once, so a following get sees the new value, and
        // writes to disk in the background.
        editor.apply();
    }

    @Override
    public void putStringSet(@NonNull final String key, @NonNull final Set<String> value) {
        final Editor editor = getEditor();
        // A copy is stored so later changes to the caller's set do not reach the stored value.
        editor.putStringSet(key, new HashSet<>(value));
        editor.apply();
    }

    @Override
    public void putInt(@NonNull final String key, final int value) {
        final Editor editor = getEditor();
        editor.putInt(key, value);
        editor.apply();
    }

    @Override
    public void putLong(@NonNull final String key, final long value) {
        final Editor editor = getEditor();
        editor.putLong(key, value);
        editor.apply();
    }

    @Override
    public void putFloat(@NonNull final String key, final float value) {
        final Editor editor = getEditor();
        editor.putFloat(key, value);
        editor.apply();
    }

    @Override
    public void putBool(@NonNull final String key, final boolean value) {
        final Editor editor = getEditor();
        editor.putBoolean(key, value);
        editor.apply();
    }

    @Override
    public void removeAllPreferences() {
        final Editor editor = getEditor();
        // clear empties the whole default preferences file, including keys that other code wrote
        // to that same file.
        editor.clear();
        editor.commit();
    }


    private SharedPreferences getSp() {
        // noinspection deprecation
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    private Editor getEditor() {
        // edit returns a new Editor on each call, so changes are batched only within the one
        // method that asked for it.
        return getSp().edit();
    }

}
