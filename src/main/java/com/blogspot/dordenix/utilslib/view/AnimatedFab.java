package com.blogspot.dordenix.utilslib.view;

import android.content.Context;
import android.support.annotation.AnimRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Helper class to implement animation using {@link android.support.design.widget.FloatingActionButton} widgets,
 * allows to reproduce specified animation and prevent possible clicks received when animation is played.
 */
@UiThread
public class AnimatedFab {

    /** The minimum interval between two foreign click events */
    private static final long SKIP_IN_ROW_CLICKS_TIMEOUT_MS = 500;

    /**
     * Every public method except the init overloads dereferences this field, so one of the init
     * overloads must run first.
     */
    FloatingActionButton floatingActionButton;
    Animation fabClickAnimation;
    /**
     * Zero lets the very first click pass, since any current wall-clock time is at least 0 + 500.
     */
    long lastClickTs = 0;

    /**
     * Initializes this instance.
     *
     * @param parent              CoordinatorLayout.
     * @param fabResId            Resource ID of the {@link FloatingActionButton}.
     * @param clickAnimationResId Resource ID of the FAB's click animation.
     */
    public void init(@NonNull CoordinatorLayout parent,
                     @IdRes int fabResId,
                     @AnimRes int clickAnimationResId) {

        this.fabClickAnimation = AnimationUtils.loadAnimation(parent.getContext(), clickAnimationResId);
        this.floatingActionButton = (FloatingActionButton) parent.findViewById(fabResId);
    }

    /**
     * Initializes this instance.
     *
     * @param fab The FAB instance.
     */
    public void init(@NonNull FloatingActionButton fab) {
        // Leaves any previously set click animation in place; with no earlier one, clicks run
        // without animation.
        this.floatingActionButton = fab;
    }

    /**
     * Initializes this instance.
     *
     * @param parent         CoordinatorLayout.
     * @param fabResId       Resource ID of the {@link FloatingActionButton}.
     * @param clickAnimation Instance of fab's click animation (can be null).
     */
    public void init(@NonNull CoordinatorLayout parent,
                     @IdRes int fabResId,
                     @Nullable Animation clickAnimation) {

        this.fabClickAnimation = clickAnimation;
        this.floatingActionButton = (FloatingActionButton) parent.findViewById(fabResId);
    }

    /**
     * Initializes this instance.
     *
     * @param fab            The FAB instance.
     * @param clickAnimation Instance of fab's click animation (can be null).
     */
    public void init(@NonNull FloatingActionButton fab,
                     @Nullable Animation clickAnimation) {

        this.fabClickAnimation = clickAnimation;
        this.floatingActionButton = fab;
    }

    /**
     * Attaches the external click listener to this instance of {@link AnimatedFab}.
     *
     * @param listener Instance of callback listener.
     */
    public void setOnClickListener(@NonNull final View.OnClickListener listener) {

        // Replaces any listener already set on the button, so only the most recent listener is
        // called.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final long curTs = System.currentTimeMillis();

                // A click passes only when at least 500 ms have elapsed since the last accepted
                // one; e.g. accepted at 1000, a click at 1400 is dropped and one at 1500 passes.
                // Dropped clicks do not move the timestamp.
                if (lastClickTs + SKIP_IN_ROW_CLICKS_TIMEOUT_MS <= curTs) {
                    animateFabClick();
                    listener.onClick(view);
                    // Stored after the listener returns, so a listener that throws leaves the
                    // timestamp unchanged and the next click is accepted.
                    lastClickTs = curTs;
                }
            }
        });
    }

    /**
     * Updates the fab's click animation.
     *
     * @param fabClickAnimation Instance of the click animation.
     */
    public void setFabClickAnimation(@Nullable Animation fabClickAnimation) {
        this.fabClickAnimation = fabClickAnimation;
    }

    /**
     * Sets the actual visibility of the FAB widget.
     *
     * @param visible "true" to make FAB visible, "false" in another case.
     */
    public void setVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the button's layout space, so surrounding views do not
        // shift.
        floatingActionButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Checks that FAB is visible.
     *
     * @return "true" if FAB is visible, "false" in another case.
     */
    public boolean isVisible() {
        // INVISIBLE and GONE both count as not visible.
        return floatingActionButton.getVisibility() == View.VISIBLE;
    }

    /**
     * Starts the animation instance on fab.
     *
     * @param animation Instance of animation to play.
     */
    public void startAnimation(Animation animation) {
        this.floatingActionButton.startAnimation(animation);
    }

    /**
     * Obtains the context of fab.
     *
     * @return Fab context.
     */
    public Context getContext() {
        return this.floatingActionButton.getContext();
    }

    /**
     * Calls to animate fab's click effect.
     */
    void animateFabClick() {
        // A null animation simply skips the effect; the click is still delivered.
        if (fabClickAnimation != null) {
            this.floatingActionButton.startAnimation(fabClickAnimation);
        }
    }
}
