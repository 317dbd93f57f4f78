package com.blogspot.dordenix.utilslib.view;

import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;

import com.blogspot.dordenix.utilslib.R;

/**
 * Wraps a support Toolbar that is looked up only in init; setters do nothing to the widget before
 * that.
 */
@UiThread
public class Toolbar {

    final int toolbarResId;
    final AppCompatActivity activity;

    android.support.v7.widget.Toolbar toolbar;
    /**
     * Kept so a title set before init is applied in init; the String setTitle does not store it.
     */
    Integer toolbarTitleResId;

    /**
     * Initialize a toolbar.
     *
     * @param activity - Activity that contains toolbar.
     * @param tbResId  - Toolbar resource id.
     */
    public Toolbar(@NonNull AppCompatActivity activity, @IdRes int tbResId) {
        this.activity = activity;
        this.toolbarResId = tbResId;
    }

    /**
     * Set text to the toolbar.
     *
     * @param tbTitleResId - Text resource id.
     */
    public void setTitle(@StringRes int tbTitleResId) {
        // Stored even before init so it can be applied later.
        this.toolbarTitleResId = tbTitleResId;
        if (toolbar != null) {
            toolbar.setTitle(tbTitleResId);
        }
    }

    /**
     * Set text to the toolbar.
     *
     * @param title - Text.
     */
    public void setTitle(@NonNull String title) {
        // A String title set before init is dropped.
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    /**
     * Set subtitle to the toolbar.
     *
     * @param subTitle - Text or null.
     */
    public void setSubTitle(@Nullable String subTitle) {
        if (toolbar != null) {
            toolbar.setSubtitle(subTitle);
        }
    }

    /**
     * Get toolbar currently title text resource id.
     *
     * @return - Text resource id.
     */
    @StringRes
    public Integer getTitle() {
        // Returns null until setTitle(int) is called; String titles are not tracked.
        return toolbarTitleResId;
    }

    /**
     * Should call this method when view is ready to have this set up.
     *
     * @param overrideMoreIcon - Menu more icon.
     */
    public void init(@DrawableRes @Nullable Integer overrideMoreIcon) {
        // Must run after the activity's content view holds the toolbar id; the title is applied
        // before setSupportActionBar.
        toolbar = (android.support.v7.widget.Toolbar) activity.findViewById(toolbarResId);
        if (toolbarTitleResId != null) {
            toolbar.setTitle(toolbarTitleResId);
        }
        if (overrideMoreIcon != null) {
            toolbar.setOverflowIcon(activity.getResources().getDrawable(overrideMoreIcon));
        }
        activity.setSupportActionBar(toolbar);
    }


    /**
     * Enable and init Navigation drawer toggle (3 lines icon at the left).
     *
     * @param sideMenusDrawer - Drawer layout.
     */
    public void setDrawerToggle(@NonNull DrawerLayout sideMenusDrawer) {
        // Call after init; before it the toolbar is null and the toggle has no toolbar to attach
        // to.
        ActionBarDrawerToggle abToggle = new ActionBarDrawerToggle(activity, sideMenusDrawer, toolbar, R.string.utilslib_navigation_drawer_open, R.string.utilslib_navigation_drawer_close);
        sideMenusDrawer.addDrawerListener(abToggle);
        // Syncs the icon with the drawer's current state, so a drawer that is already open shows
        // the right icon.
        abToggle.syncState();
    }
}
