/*
 * Plays a zoom-in or zoom-out animation on a floating action button and sets the button's visible
 * flag only after that animation finishes. Both animations are loaded once in the constructor from
 * the button's context and reused on every call. Each call installs a fresh listener on its
 * animation object before starting it, replacing the listener from the previous call.
 */
package com.blogspot.dordenix.okmoney.ui.generic.fab;

import android.support.annotation.NonNull;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.utilslib.view.AnimatedFab;

public class FabShowHideAnimator {

    final AnimatedFab fab;

    final Animation showAnimation;

    final Animation hideAnimation;

    public FabShowHideAnimator(@NonNull AnimatedFab fab) {
        this.fab = fab;
        // Loaded here rather than per call, so repeated shows or hides reuse the same Animation
        // instance.
        showAnimation = AnimationUtils.loadAnimation(fab.getContext(), R.anim.utilslib_zoom_in_appear);
        hideAnimation = AnimationUtils.loadAnimation(fab.getContext(), R.anim.utilslib_zoom_out_disappear);
    }

    public void animateShow() {
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The flag changes only at the end, so during the zoom-in the button keeps
                // whatever visible flag it had before.
                fab.setVisible(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        fab.startAnimation(showAnimation);
    }

    public void animateHide() {
        // Replaces any listener left by an earlier hide, so each finished hide triggers one
        // callback.
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fab.setVisible(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        fab.startAnimation(hideAnimation);
    }

}
