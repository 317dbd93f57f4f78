/*
 * Declares read-only access to typed values stored under string keys. Each type comes in two
 * forms: one takes a default and returns a primitive or non-null value, and the other returns a
 * nullable result. hasValue tests whether a key is present, and the string-set getter is declared
 * never to return null.
 */
package com.blogspot.dordenix.utilslib.preference.dao.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Set;

public interface PreferenceStorage {

    boolean hasValue(@NonNull String key);

    @Nullable
    String getAsString(@NonNull String key);

    @NonNull
    String getAsString(@NonNull String key, @NonNull String defValue);

    boolean getAsBool(@NonNull String key, boolean defValue);

    @Nullable
    Boolean getAsBool(@NonNull String key);

    int getAsInt(@NonNull String key, int defValue);

    @Nullable
    Integer getAsInt(@NonNull String key);

    long getAsLong(@NonNull String key, long defValue);

    @Nullable
    Long getAsLong(@NonNull String key);

    float getAsFloat(@NonNull String key, float defValue);

    @Nullable
    Float getAsFloat(@NonNull String key);

    @NonNull
    Set<String> getAsStringSet(@NonNull String key);
}
