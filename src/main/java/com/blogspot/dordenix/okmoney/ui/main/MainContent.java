/*
 * Wraps a ContentManager that swaps fragments inside R.id.content_main of the parent activity.
 * init builds the manager with the appear and disappear animations and, on a fresh start, shows a
 * default fragment. The other methods delegate to the manager, so init must run first.
 */
package com.blogspot.dordenix.okmoney.ui.main;

import android.os.Bundle;
import android.support.annotation.AnimRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.utilslib.view.ContentManager;

public class MainContent {
    BaseMainActivity parent = null;
    ContentManager contentManager = null;

    public MainContent(BaseMainActivity parent) {
        this.parent = parent;
    }

    void init(@Nullable Class<? extends Fragment> defaultContentFragmentClass, @Nullable Bundle defaultParams) {
        initContent(R.id.content_main, R.anim.appear, R.anim.disappear, defaultContentFragmentClass, defaultParams);
    }

    boolean onBackPressed() {
        return contentManager.processActivityEvent(ContentManager.Event.BACK_BUTTON_PRESSED);
    }

    void initContent(@IdRes int contentResId,
                     @AnimRes int fragmentsEnterAnimation,
                     @AnimRes int fragmentsExitAnimation,
                     @Nullable Class<? extends Fragment> defaultContentFragmentClass,
                     @Nullable Bundle defaultParams) {

        // Replaces any earlier manager, so a second init call discards the first one.
        contentManager = new ContentManager(parent, contentResId);

        //The code below describes how to initialize switch animation and change default switch delay period
        contentManager.setSwitchAnimations(fragmentsEnterAnimation, fragmentsExitAnimation);
        contentManager.setSwitchDelayMs(null);

        //The code below describes how to set default class for the fragment and default parameters for it
        if ((defaultContentFragmentClass != null) && !contentManager.isStateRestored()) {
            contentManager.switchFragment(defaultContentFragmentClass, defaultParams);
        }
    }

    /**
     * MainToolbar.init reads this to choose its starting title.
     */
    boolean isStateRestored() {
        return contentManager.isStateRestored();
    }

    void setSwitchDelayMs(Long delayMs) {
        contentManager.setSwitchDelayMs(delayMs);
    }

    void switchFragment(@NonNull Class<? extends Fragment> fragmentClass) {
        contentManager.switchFragment(fragmentClass);
    }
}
