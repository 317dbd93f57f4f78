package com.blogspot.dordenix.utilslib.view;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

/**
 * Drives left and right NavigationView drawers inside one DrawerLayout. A side is treated as
 * uninitialized while its menu id is 0.
 */
@UiThread
public class SideMenuManager {

    public interface OnMenuItemSelectedListener {
        /**
         * When item has been selected.
         *
         * @param itemId - ID of the selected item.
         * @return True - if need to close drawer.
         */
        boolean onItemSelected(@IdRes int itemId);

        void onActionButtonPressed();
    }

    /**
     * Looked up lazily under parentView by the first initLeft or initRight call.
     */
    final int drawerResId;
    final View parentView;

    Button leftActionButton;
    Button rightActionButton;
    View leftHeaderView;
    View rightHeaderView;
    @IdRes
    int leftSideMenuResId;
    @IdRes
    int rightSideMenuResId;
    DrawerLayout sideMenusDrawer;

    /**
     * Initialize the side menus manager.
     * <p/>
     * Should be invoked before any other method.
     *
     * @param parent     - The parent view that contains side menus controls.
     * @param drawerResId - Drawer ID.
     */
    public SideMenuManager(@NonNull View parent,
                           @IdRes int drawerResId) {
        this.parentView = parent;
        this.drawerResId = drawerResId;
    }

    /**
     * Handles menu and header events. Only call if {@link #initLeft(int, Integer, OnMenuItemSelectedListener)}) and
     * {@link #initRight(int, Integer, OnMenuItemSelectedListener)} not using this helper.
     * <p/>
     * Initialize the side menu.
     *
     * @param sideMenuResId     - Left side menu ID.
     * @param actionButtonResId - Action button id.
     * @param listener          - Listens to menu item click event.
     */
    public void initLeft(@IdRes int sideMenuResId,
                         @IdRes @Nullable Integer actionButtonResId,
                         @Nullable OnMenuItemSelectedListener listener) {
        init(sideMenuResId, actionButtonResId, true, listener);
    }

    /**
     * Handles menu and header events. Only call if
     * {@link #initLeft(int, Integer, OnMenuItemSelectedListener)}
     * and {@link #initRight(int, Integer, OnMenuItemSelectedListener)} not using this helper.
     * <p/>
     * Initialize the side menu.
     *
     * @param sideMenuResId     - Right side menu ID.
     * @param actionButtonResId - Action button id.
     * @param listener          - Listens to menu item click event.
     */
    public void initRight(@IdRes int sideMenuResId,
                          @IdRes @Nullable Integer actionButtonResId,
                          @Nullable OnMenuItemSelectedListener listener) {
        init(sideMenuResId, actionButtonResId, false, listener);
    }

    /**
     * Closes the current open menu.
     *
     * @return True if closed, otherwise false.
     */
    public boolean closeMenu() {
        // Only one drawer is closed per call, left first when both are open.
        boolean closed = true;
        // Throws NullPointerException if neither initLeft nor initRight has run, since the drawer
        // is still null.
        if (sideMenusDrawer.isDrawerOpen(Gravity.LEFT)) {
            sideMenusDrawer.closeDrawer(Gravity.LEFT);
        } else if (sideMenusDrawer.isDrawerOpen(Gravity.RIGHT)) {
            sideMenusDrawer.closeDrawer(Gravity.RIGHT);
        } else {
            closed = false;
        }
        return closed;
    }

    /**
     * Open left menu.
     */
    public void openLeft() {
        open(true);
    }

    /**
     * Open right menu.
     */
    public void openRight() {
        open(false);
    }

    /**
     * Get the main drawer.
     *
     * @return - view main drawer.
     */
    public DrawerLayout getDrawer() {
        return sideMenusDrawer;
    }

    /**
     * Get selected item index on the left side menu.
     *
     * @return -1 if the side menu isn't initialized or no item is selected.
     */
    public int getLeftMenuSelectedItemIdx() {
        // A 0 id means initLeft was never called, which gives -1.
        if (leftSideMenuResId != 0) {
            NavigationView navigationView = (NavigationView) parentView.findViewById(leftSideMenuResId);
            int menuSize = navigationView.getMenu().size();

            for (int i = 0; i < menuSize; i++) {
                if (navigationView.getMenu().getItem(i).isChecked()) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Select menu by item index. That call won't trigger menu click event.
     *
     * @param itemIdx - Item index.
     */
    public void selectLeftMenuItem(int itemIdx) {
        if (leftSideMenuResId == 0) return;
        NavigationView navigationView = (NavigationView) parentView.findViewById(leftSideMenuResId);
        int menuSize = navigationView.getMenu().size();

        // Out-of-range or negative indexes check nothing and return quietly.
        for (int i = 0; i < menuSize; i++) {
            if (itemIdx == i) {
                navigationView.getMenu().getItem(i).setChecked(true);
                return;
            }
        }
    }

    /**
     * Hides an item on the left menu (if using navigation menu - {@link NavigationView}.
     *
     * @param itemId - Item ID to hide/show.
     * @param hide   - True, if need to hide item, otherwise false.
     */
    public void hideLeftMenuItem(@IdRes int itemId, boolean hide) {
        if (leftSideMenuResId == 0) return;
        NavigationView navigationView = (NavigationView) parentView.findViewById(leftSideMenuResId);
        // Calls setVisible directly on findItem, so the item id must exist in the menu.
        navigationView.getMenu().findItem(itemId).setVisible(!hide);
    }

    /**
     * Hides an item on the right menu (if using navigation menu - {@link NavigationView}.
     *
     * @param itemId - Item ID to hide/show.
     * @param hide   - True, if need to hide item, otherwise false.
     */
    public void hideRightMenuItem(@IdRes int itemId, boolean hide) {
        if (rightSideMenuResId == 0) return;
        NavigationView navigationView = (NavigationView) parentView.findViewById(rightSideMenuResId);
        navigationView.getMenu().findItem(itemId).setVisible(!hide);
    }

    /**
     * Get selected item index on the right side menu.
     *
     * @return -1 if the side menu isn't initialized or no item is selected.
     */
    public int getRightMenuSelectedItemIdx() {
        if (rightSideMenuResId != 0) {
            NavigationView navigationView = (NavigationView) parentView.findViewById(rightSideMenuResId);
            int menuSize = navigationView.getMenu().size();

            for (int i = 0; i < menuSize; i++) {
                if (navigationView.getMenu().getItem(i).isChecked()) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Select menu by item index.
     * That call won't trigger menu click event.
     *
     * @param itemIdx - Item index.
     */
    public void selectRightMenuItem(int itemIdx) {
        if (rightSideMenuResId != 0) {
            NavigationView navigationView = (NavigationView) parentView.findViewById(rightSideMenuResId);
            int menuSize = navigationView.getMenu().size();

            for (int i = 0; i < menuSize; i++) {
                if (itemIdx == i) {
                    navigationView.getMenu().getItem(i).setChecked(true);
                    return;
                }
            }
        }
    }

    /**
     * Get the initialized left menu action button.
     *
     * @return - Left menu action button.
     */
    public Button getLeftActionButton() {
        return leftActionButton;
    }

    /**
     * Get the initialized right menu action button.
     *
     * @return - Right menu action button.
     */
    public Button getRightActionButton() {
        return rightActionButton;
    }

    /**
     * Set left menu enable/disable.
     *
     * @param enabled - True, if need to enable, otherwise false.
     */
    public void setLeftMenuEnabled(boolean enabled) {
        // LOCK_MODE_LOCKED_CLOSED blocks swipe opening and keeps the drawer shut.
        sideMenusDrawer.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
    }

    /**
     * Set right menu enable/disable.
     *
     * @param enabled - True, if need to enable, otherwise false.
     */
    public void setRightMenuEnabled(boolean enabled) {
        sideMenusDrawer.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
    }

    public View getLeftHeaderView() {
        return leftHeaderView;
    }

    public View getRightHeaderView() {
        return rightHeaderView;
    }

    private void init(
            @IdRes int sideMenuResId,
            @IdRes @Nullable Integer actionButtonResId,
            final boolean left,
            @Nullable final OnMenuItemSelectedListener listener
    ) {

        // The side id is stored before anything else so the index and hide methods work right
        // after init.
        if (left) {
            leftSideMenuResId = sideMenuResId;
        } else {
            rightSideMenuResId = sideMenuResId;
        }

        initDrawer();

        NavigationView navigationView = (NavigationView) parentView.findViewById(sideMenuResId);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                //Handle clicked events on menu items.
                int id = item.getItemId();
                // The drawer closes only when the listener returns true; without a listener it
                // stays open.
                if (listener != null && listener.onItemSelected(id)) {
                    sideMenusDrawer.closeDrawer(left ? Gravity.LEFT : Gravity.RIGHT);
                }

                // Returning true marks the item as selected in the NavigationView.
                return true;
            }
        });

        // Without an action button id, no header view is recorded, so the header getters return
        // null.
        if (actionButtonResId != null) {
            //Handles header section.
            View headerView = navigationView.getHeaderView(0);
            if (left) {
                leftHeaderView = headerView;
            } else {
                rightHeaderView = headerView;
            }

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onActionButtonPressed();
                    }
                }
            };

            Button button;
            if (left) {
                button = (Button) headerView.findViewById(actionButtonResId);
                leftActionButton = button;
                leftActionButton.setOnClickListener(clickListener);
            } else {
                button = (Button) headerView.findViewById(actionButtonResId);
                rightActionButton = button;
                rightActionButton.setOnClickListener(clickListener);
            }
        }
    }

    private void initDrawer() {
        if (sideMenusDrawer == null) {
            sideMenusDrawer = (DrawerLayout) parentView.findViewById(drawerResId);
        }
    }

    private void open(boolean left) {
        sideMenusDrawer.openDrawer(left ? Gravity.LEFT : Gravity.RIGHT);
    }
}
