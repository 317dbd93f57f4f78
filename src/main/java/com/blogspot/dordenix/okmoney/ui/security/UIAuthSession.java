package com.blogspot.dordenix.okmoney.ui.security;

import android.app.Activity;

/**
 * Provide UI-friendly interface to UI sessions with authorization.
 * For detailed pattern protection example refer {@link PatternProtectedSession}.
 */
public interface UIAuthSession {

    /**
     * When user interacts application, we want to keep authenticated state for certain time.
     */
    void keepAlive();

    /**
     * Reset authentication.
     */
    void invalidate();

    /**
     * Checks whether the user is currently authenticated.
     * @return true if UI allowed to be updated right now.
     */
    boolean isValid();

    /**
     * Display authentication UI.
     * @param act calling activity.
     * @param requestCode use this code to process authentication result.
     */
    void authorize(Activity act, int requestCode);

}
