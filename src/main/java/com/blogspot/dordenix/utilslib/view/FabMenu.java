/*
 * Turns a RelativeLayout whose children are all FloatingActionButtons into an expandable menu: the
 * last child becomes the toggle button and every earlier child becomes a menu item. Setup is lazy.
 * Every setter, show, hide and initDefaults first calls prepareIfNeed, which finds a
 * CoordinatorLayout from the root view, wraps the children in AnimatedFab objects and wires their
 * click handlers. Clicking the toggle flips isExpanded, plays the open or close animation on all
 * items and swaps the toggle's own click animation. The nested Behavior lifts the whole menu above
 * a Snackbar. Item animations must be set, directly or through initDefaults, before the toggle is
 * first clicked, because showItems and hideItems dereference them.
 */
package com.blogspot.dordenix.utilslib.view;

import android.content.Context;
import android.support.annotation.AnimRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.blogspot.dordenix.utilslib.R;
import com.blogspot.dordenix.utilslib.util.ui.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets a CoordinatorLayout attach FabMenu.Behavior to this view without declaring it in layout
 * XML.
 */
@CoordinatorLayout.DefaultBehavior(FabMenu.Behavior.class)
@UiThread
public class FabMenu extends RelativeLayout {

    //Contains the menu item FABs; the menu button FAB is kept separately.
    final List<AnimatedFab> menuItemFabs = new ArrayList<>();
    /**
     * One instance is shared by every item FAB and reports the clicked view's id, so items are
     * told apart by their XML ids. With no listener set, item clicks are dropped.
     */
    final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickedListener != null) {
                clickedListener.menuItemClicked(v.getId());
            }
        }
    };

    /**
     * Created on the first prepareIfNeed call and null until then.
     */
    AnimatedFab menuFab;
    /**
     * Doubles as the prepared flag: once it is non-null, prepareIfNeed returns at once, so the
     * children are wired only once per instance.
     */
    CoordinatorLayout coordinatorLayout;

    //Menu animations.
    Animation menuItemOpenAnimation = null;
    Animation menuItemCloseAnimation = null;
    Animation menuFabOpenAnimation = null;
    Animation menuFabCloseAnimation = null;
    /**
     * Used as each item's click animation; a new value reaches items that already exist through
     * updateMenuItemFabsAnimation.
     */
    Animation menuItemClickAnimation = null;
    Animation menuShowAnimation = null;
    Animation menuHideAnimation = null;

    /**
     * Starts false, so items begin hidden. Only the menu button's click handler toggles it.
     */
    boolean isExpanded = false;
    OnMenuItemClickedListener clickedListener = null;

    public FabMenu(Context context) {
        super(context);
    }

    public FabMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FabMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FabMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Set an animation used to expand items.
     *
     * @param animResId Animation resource id.
     */
    public void setExpandAnimation(@AnimRes int animResId) {
        // Runs before loading the animation, so the children are wired even when this is the first
        // call made on the menu.
        prepareIfNeed();
        menuItemOpenAnimation = AnimationUtils.loadAnimation(getContext(), animResId);
    }

    /**
     * Set an animation used to collapse items.
     *
     * @param animResId Animation resource id.
     */
    public void setCollapseAnimation(@AnimRes int animResId) {
        prepareIfNeed();
        menuItemCloseAnimation = AnimationUtils.loadAnimation(getContext(), animResId);
    }

    /**
     * Set an animation used to show the whole menu (menu-fab + item-fabs).
     *
     * @param animResId Animation resource id.
     */
    public void setShowAnimation(@AnimRes int animResId) {
        prepareIfNeed();
        menuShowAnimation = AnimationUtils.loadAnimation(getContext(), animResId);
    }

    /**
     * Set an animation used to hide the whole menu (menu-fab + item-fabs).
     *
     * @param animResId Animation resource id.
     */
    public void setHideAnimation(@AnimRes int animResId) {
        prepareIfNeed();
        menuHideAnimation = AnimationUtils.loadAnimation(getContext(), animResId);
    }

    /**
     * Set an animation used when collapsed menu-fab clicked and expand.
     *
     * @param animResId Animation resource id.
     */
    public void setMainFabOpenAnimation(@AnimRes int animResId) {
        prepareIfNeed();
        menuFabOpenAnimation = AnimationUtils.loadAnimation(getContext(), animResId);
        // Refreshes the toggle's click animation right away, because whether it gets the open or
        // the close animation depends on the current isExpanded.
        updateMenuFabAnimation();
    }

    /**
     * Set an animation used when expanded menu-fab clicked and collapse.
     *
     * @param animResId Animation resource id.
     */
    public void setMainFabCloseAnimation(@AnimRes int animResId) {
        prepareIfNeed();
        menuFabCloseAnimation = AnimationUtils.loadAnimation(getContext(), animResId);
        updateMenuFabAnimation();
    }

    /**
     * Set an animation used when any menu item clicked.
     *
     * @param animResId Animation resource id.
     */
    public void setItemClickAnimation(@AnimRes int animResId) {
        prepareIfNeed();
        menuItemClickAnimation = AnimationUtils.loadAnimation(getContext(), animResId);
        // Items were created during prepareIfNeed with whatever click animation existed then,
        // which is null on the first call, so the new one must be pushed to each of them.
        updateMenuItemFabsAnimation();
    }

    /**
     * Show the whole menu (menu-fab + item-fabs).
     */
    public void show() {
        prepareIfNeed();

        // setAnimationListener replaces any earlier listener, so repeated show calls don't stack
        // listeners. Visibility becomes VISIBLE only after the animation ends.
        menuShowAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        startAnimation(menuShowAnimation);
    }

    /**
     * Hide the whole menu (menu-fab + item-fabs).
     */
    public void hide() {
        prepareIfNeed();

        menuHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE rather than GONE keeps the menu's layout space, and Behavior still
                // moves a hidden menu for a Snackbar because it skips only GONE views.
                setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        startAnimation(menuHideAnimation);
    }

    /**
     * Must be call if you requires to get Fab Menu item-click events.
     */
    public void setMenuItemClickListener(OnMenuItemClickedListener clickedListener) {
        this.clickedListener = clickedListener;
    }

    /**
     * Should call if you used default Fab menu animations.
     */
    public void initDefaults() {
        prepareIfNeed();
        setupDefaultAnimations();
    }

    /**
     * Check whether fab menu is visible (show) or not (hide).
     */
    public boolean isHidden() {
        // Both INVISIBLE and GONE count as hidden.
        return getVisibility() != VISIBLE;
    }

    void prepareIfNeed() {
        if (coordinatorLayout != null) {
            return;
        }

        // The search starts at the root view rather than at this view's parent.
        coordinatorLayout = UIUtils.findViewByType(getRootView(), CoordinatorLayout.class);
        if (coordinatorLayout == null) {
            throw new IllegalStateException("FAB should have CoordinatorLayout as parent at any upper level.");
        }

        menuFab = new AnimatedFab();
        // findFabs throws when there are fewer than two children or any child is not a FAB, so
        // size is at least 2 and size - 1 is a valid index.
        List<FloatingActionButton> allFabs = findFabs();

        int size = allFabs.size();
        //The last one FAB always used as menu-fab.
        menuFab.init(allFabs.get(size - 1));
        menuFab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: while collapsed, a click calls showItems, isExpanded becomes true, and
                // updateMenuFabAnimation then installs the close animation for the next click.
                if (isExpanded) {
                    hideItems();
                } else {
                    showItems();
                }
                isExpanded = !isExpanded;
                updateMenuFabAnimation();
            }
        });

        // Counts children in order. Returning at index size - 1 keeps the last FAB, already the
        // toggle, out of the item list. With three FABs, indices 0 and 1 become items.
        int i = 0;
        for (FloatingActionButton fab : allFabs) {
            if (i == size - 1) {
                return;
            }
            addMenuItemFab(fab, itemClickListener);
            i++;
        }
    }

    void setupDefaultAnimations() {
        // Each setter calls prepareIfNeed again, which returns immediately after the first call.
        // setItemClickAnimation pushes its animation to the items created by the first setter's
        // prepare.
        setMainFabOpenAnimation(R.anim.utilslib_rotate_0_to_135);
        setMainFabCloseAnimation(R.anim.utilslib_rotate_135_to_0);
        setItemClickAnimation(R.anim.utilslib_zoom_in_out);
        setExpandAnimation(R.anim.utilslib_zoom_in_appear);
        setCollapseAnimation(R.anim.utilslib_zoom_out_disappear);
        setShowAnimation(R.anim.utilslib_appear);
        setHideAnimation(R.anim.utilslib_disappear);
    }

    void addMenuItemFab(@NonNull FloatingActionButton fab, OnClickListener clickListener) {
        AnimatedFab afab = new AnimatedFab();
        afab.init(fab, menuItemClickAnimation);
        afab.setOnClickListener(clickListener);
        // Follows the current expansion state, so an item added while the menu is expanded shows
        // at once.
        afab.setVisible(isExpanded);
        menuItemFabs.add(afab);
    }

    List<FloatingActionButton> findFabs() {
        int childrenCount = getChildCount();
        if (childrenCount < 2) {
            throw new IllegalStateException("Fab menu XML should contains at least 2 child FABs inside. Last FAB will always " +
                    "used as menu button FAB, other FABs will play a role of menu items.");
        }

        // The returned list keeps child order, which is what makes the last XML child the toggle.
        List<FloatingActionButton> rv = new ArrayList<>(childrenCount);
        for (int i = 0; i < childrenCount; i++) {
            View child = getChildAt(i);
            if (child instanceof FloatingActionButton) {
                rv.add((FloatingActionButton) child);
            } else {
                throw new IllegalStateException("Children of FabMenu should only have the type of FloatingActionButton.");
            }
        }

        return rv;
    }

    void updateMenuFabAnimation() {
        // Chooses the animation for the next click: close when expanded, open when collapsed.
        menuFab.setFabClickAnimation(isExpanded ? menuFabCloseAnimation : menuFabOpenAnimation);
    }

    void updateMenuItemFabsAnimation() {
        for (AnimatedFab fabItem : menuItemFabs) {
            fabItem.setFabClickAnimation(menuItemClickAnimation);
        }
    }

    void showItems() {
        // The same Animation instance is started on every item. When it ends, the listener makes
        // every item visible, not just the view that finished.
        menuItemOpenAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                for (AnimatedFab fab : menuItemFabs) {
                    fab.setVisible(true);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        for (AnimatedFab fabItem : menuItemFabs) {
            fabItem.startAnimation(menuItemOpenAnimation);
        }
    }

    void hideItems() {
        // Mirrors showItems: items stay visible while the close animation plays and are hidden
        // once it ends.
        menuItemCloseAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                for (AnimatedFab fab : menuItemFabs) {
                    fab.setVisible(false);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        for (AnimatedFab fabItem : menuItemFabs) {
            fabItem.startAnimation(menuItemCloseAnimation);
        }
    }

    /**
     * Receives the view id of the tapped item FAB; the toggle button never reports here.
     */
    public interface OnMenuItemClickedListener {
        /**
         * On menu item clicked event.
         *
         * @param itemId Menu item resource id.
         */
        void menuItemClicked(@IdRes int itemId);
    }

    /**
     * Default class that listens to Snackbar events for moving the Fab.
     */
    public static class Behavior extends CoordinatorLayout.Behavior<FabMenu> {

        public Behavior() {
            super();
        }

        public Behavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean layoutDependsOn(CoordinatorLayout parent, FabMenu child, View dependency) {
            // Only Snackbar layouts are tracked, so no other sibling moves the menu.
            return dependency instanceof android.support.design.widget.Snackbar.SnackbarLayout;
        }

        @Override
        public boolean onDependentViewChanged(CoordinatorLayout parent, FabMenu child, View dependency) {
            boolean rv = false;
            if (child.getVisibility() != GONE) {
                // Keeps the menu just above the snackbar's visible top. Example: a height of 48
                // with translationY 0 gives -48, lifting the menu 48 px. While the bar is still 60
                // px down, 60 - 48 = 12 is clamped to 0, so the menu never moves below its resting
                // place.
                float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
                child.setTranslationY(translationY);
                // Returning true tells the CoordinatorLayout this view's position changed; a GONE
                // menu is left alone and reports false.
                rv = true;
            }
            return rv;
        }
    }
}
