/*
 * Gates the main screen behind the app session's unlock check. init fetches the session, and
 * onResume either accepts a valid session or asks it to authorize. onActivityResult then turns the
 * unlock result into a refreshed session or a finished activity. init must run before the other
 * methods, since they dereference authSession.
 */
package com.blogspot.dordenix.okmoney.ui.main;

import android.app.Activity;

import com.blogspot.dordenix.okmoney.App;
import com.blogspot.dordenix.okmoney.ui.security.UIAuthSession;

public class MainAuthSession {
    private static final int REQUEST_CODE_CHECK_UNLOCK_PATTERN = 1725;    //List of codes used for async activities that returns results to onActivityResult()

    BaseMainActivity parent = null;
    UIAuthSession authSession = null;
    boolean valid = false;

    public MainAuthSession(BaseMainActivity parent) {
        this.parent = parent;
    }

    void init() {
        valid = false;
        authSession = App.getSession(parent);
    }

    void onResume() {
        if (authSession.isValid()) {
            valid = true;
        } else {    //display lock pattern view
            valid = false;
            authSession.authorize(parent, REQUEST_CODE_CHECK_UNLOCK_PATTERN);
        }
    }

    /**
     * Results for other request codes are ignored; a failed unlock invalidates the session and
     * closes the parent.
     */
    void onActivityResult(int requestCode, int resultCode) {
        //Check result for unlock screen
        if (requestCode == REQUEST_CODE_CHECK_UNLOCK_PATTERN) {
            if (resultCode == Activity.RESULT_OK) {
                authSession.keepAlive();
                valid = true;
            } else {
                valid = false;
                authSession.invalidate();
                parent.finish();
            }
        }
    }

    void keepAlive() {
        if (valid) {
            authSession.keepAlive();
        }
    }
}
