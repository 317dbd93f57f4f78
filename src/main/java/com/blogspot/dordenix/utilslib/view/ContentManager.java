package com.blogspot.dordenix.utilslib.view;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.AnimRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements the possibility to change the fragment that is placed in the bounds of the specified
 * target parent container view.
 */
@UiThread
public class ContentManager {

    /** The supplement to the name of the Fragment class for the value of the TAG property */
    public static final String ADDED_FRAGMENTS_TAG_PREFIX = "CBFMA.";
    /**
     * Detached fragments are kept here so that switching back reuses the instance, with its state,
     * instead of creating a new one.
     */
    final Set<Fragment> detachedFragments = new HashSet<>();
    final AppCompatActivity act;
    final Handler handler;
    final @IdRes int targetResId;
    final FragmentManager fm;
    /**
     * Computed once in the constructor, so it reflects only fragments present when the manager was
     * created.
     */
    final boolean stateRestored;
    @AnimRes int appearAnimation;
    @AnimRes int disappearAnimation;
    /**
     * Null means switches run synchronously; any value, including 0, posts the switch to the
     * handler.
     */
    Long switchDelayMs;
    Fragment activeFragment;

    /**
     * Creates a new instance of this class having provided parameters.
     *
     * @param activity   The Activity in which this manager is created.
     * @param resId      The Resource ID of the parent View where fragments are replaced.
     */
    public ContentManager(@NonNull AppCompatActivity activity, @IdRes int resId) {

        this.act = activity;
        this.targetResId = resId;
        // Created on the constructing thread, so the delayed switches run on the UI thread.
        this.handler = new Handler();

        this.fm = this.act.getSupportFragmentManager();
        // Must follow the assignment of fm, which restoreFragments reads.
        this.stateRestored = restoreFragments();
    }

    /**
     * Sets the switch animation.
     *
     * @param appearAnimResId     Resource ID of the appear animation.
     * @param disappearAnimResId  Resource ID of the disappear animation.
     */
    public void setSwitchAnimations(@AnimRes int appearAnimResId, @AnimRes int disappearAnimResId) {
        this.appearAnimation = appearAnimResId;
        this.disappearAnimation = disappearAnimResId;
    }

    /**
     * Sets the delay time before switching content.
     *
     * @param switchDelayMs The delay time in milliseconds (can be null).
     */
    public void setSwitchDelayMs(@Nullable Long switchDelayMs) {
        this.switchDelayMs = switchDelayMs;
    }

    /**
     * Changes the active fragment on specified one.
     *
     * @param fragmentClass The class of the new fragment that must be set as active.
     */
    public void switchFragment(@NonNull Class<? extends Fragment> fragmentClass) {
        switchFragment(fragmentClass, null);
    }

    /**
     * Changes the active fragment on specified one with providing some initialization data.
     *
     * @param fragmentClass The class of the new fragment that must be set as active.
     * @param params        The initialization parameters (can be null)
     */
    public void switchFragment(@NonNull final Class<? extends Fragment> fragmentClass, @Nullable final Bundle params) {

        if (switchDelayMs == null) {
            this.doSwitch(fragmentClass, params);
        } else {
            // Pending switches are not cancelled; each runs in order, and one posted for the
            // current class does nothing.
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips switching when the activity is finishing, to avoid committing a
                    // transaction into a dying activity.
                    if (!act.isFinishing()) {
                        doSwitch(fragmentClass, params);
                    }
                }
            }, switchDelayMs);
        }
    }

    /**
     * Passes some activity event to fragment.
     *
     * @param event Instance of event.
     * @return "true" is event is processed by fragment, "false" in another case.
     */
    public boolean processActivityEvent(@NonNull Event event) {
        return this.processActivityEvent(event, null);
    }

    /**
     * Passes some activity event to fragment with providing some additional parameters.
     *
     * @param event  Instance of event.
     * @param params Fragment's parameters (can be null).
     * @return "true" is event is processed by fragment, "false" in another case.
     */
    public boolean processActivityEvent(@NonNull Event event, @Nullable Bundle params) {

        final boolean hasHandler = this.activeFragment != null
                && EventsListener.class.isAssignableFrom(activeFragment.getClass());

        // Only the active fragment is asked; an active fragment that doesn't implement
        // EventsListener yields false.
        return hasHandler && EventsListener.class.cast(this.activeFragment)
                .onActivityEvent(event, params);
    }

    /**
     * Obtains the currently active fragment.
     *
     * @return The current active fragment (can be null).
     */
    @Nullable
    public Fragment getActiveFragment() {
        return this.activeFragment;
    }

    /**
     * Indicates that this manager is restored.
     *
     * @return "true" if previous state of this manager is restored, "false" in another case.
     */
    public boolean isStateRestored() {
        return this.stateRestored;
    }

    /**
     * Attempts to restore the state of active and detached fragments.
     *
     * @return "true" if at least one fragment instance is restored.
     */
    private boolean restoreFragments() {

        boolean rv = false;
        final List<Fragment> frags = this.fm.getFragments();

        if (frags == null || frags.isEmpty()) {
            return rv;
        }

        for (Fragment f : frags) {

            // Only fragments tagged by this manager (prefix plus class name) are restored;
            // fragments added elsewhere are ignored.
            if (f != null && f.getTag() != null
                    && f.getTag().equals(ADDED_FRAGMENTS_TAG_PREFIX + f.getClass().getName())) {

                rv = true;
                if (f.isDetached()) {
                    this.detachedFragments.add(f);
                } else {
                    // If several attached tagged fragments exist, the last in the list becomes
                    // active.
                    this.activeFragment = f;
                }
            }
        }
        return rv;
    }

    /**
     * Gets the detached fragments having specified type. If there exists several ones, it is unpredictable
     * to use each of them - we can get any of them.
     *
     * @param fragmentClass The desired class of fragment.
     * @return The fragment that is already instantiated (can be null).
     */
    private Fragment getDetachedFragment(Class<? extends Fragment> fragmentClass) {

        Fragment rv = null;
        for (Fragment f : detachedFragments) {
            if (fragmentClass.isInstance(f)) {
                rv = f;
                break;
            }
        }
        return rv;
    }

    /**
     * Performs switch operation between fragments.
     *
     * @param fragmentClass The class of the new fragment that must be set as active.
     * @param params        The initialization parameters (can be null)
     */
    void doSwitch(@NonNull Class<? extends Fragment> fragmentClass, @Nullable Bundle params) {

        // Requesting the class that is already active, or a subclass of it, does nothing, and the
        // params are then not applied.
        if (this.activeFragment == null || !fragmentClass.isInstance(this.activeFragment)) {

            final FragmentTransaction ft = this.fm.beginTransaction();
            // Must be set before detach, add and attach for those operations to be animated. Zero
            // resource IDs mean no animation.
            ft.setCustomAnimations(this.appearAnimation, this.disappearAnimation);

            if (this.activeFragment != null) {
                ft.detach(this.activeFragment);
                // Recorded as detached before lookup, but since the requested class differs from
                // the active one's, the same instance is not picked up again.
                this.detachedFragments.add(this.activeFragment);
            }

            // reuse a detached instance of the requested class, or create a new one
            boolean newFragment;
            Fragment toBeAttached;

            Fragment detachedFragment = getDetachedFragment(fragmentClass);
            if (detachedFragment == null) {
                newFragment = true;
                toBeAttached = instantiateFragment(fragmentClass);
            } else {
                newFragment = false;
                toBeAttached = detachedFragment;
                this.detachedFragments.remove(detachedFragment);
            }
            if (params != null) {
                // On a reused fragment this replaces its arguments; without params, the old
                // arguments remain.
                toBeAttached.setArguments(params);
            }

            if (newFragment) {
                // This tag is what restoreFragments matches after recreation.
                ft.add(this.targetResId, toBeAttached, ADDED_FRAGMENTS_TAG_PREFIX + fragmentClass.getName());
            } else {
                ft.attach(toBeAttached);
            }
            this.activeFragment = toBeAttached;
            // Allows state loss, since delayed switches may run after the activity saved its
            // state, where a plain commit would throw.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Attempts to create the new fragment instance.
     *
     * @param fragmentClass The target class of the fragment.
     * @return The new fragment instance (never null).
     * @throws RuntimeException If things go wrong.
     */
    private Fragment instantiateFragment(Class<? extends Fragment> fragmentClass) {

        try {
            // Requires a public no-argument constructor; constructor exceptions are not wrapped
            // here.
            return fragmentClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("Failed to instantiate new Fragment of class: "
                    + fragmentClass.getName() + ", check that fragment has public no-args constructor.", e);
        }
    }

    /**
     * Defines public interface for objects those must listen for the activity's events.
     */
    public interface EventsListener {

        boolean onActivityEvent(Event event, Bundle params);
    }

    /**
     * Defines the list of available for processing activity's events.
     */
    public enum Event {

        BACK_BUTTON_PRESSED
    }
}
