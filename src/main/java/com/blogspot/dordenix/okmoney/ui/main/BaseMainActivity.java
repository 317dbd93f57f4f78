/*
 * Hosts the main screen. On creation it captures any shortcut action from the launching intent,
 * starts the auth session, applies the saved theme and inflates the layout, then builds the
 * content, side menu and toolbar helpers, each handed this activity. The order matters: the
 * content helper reads the pending shortcut action and the settings service, and the side menu
 * must exist before openLastActiveFragment selects a menu item. Lifecycle callbacks forward to the
 * toolbar for state saving and to the auth session for resume, pause and activity results, and
 * onStop asks the total widget to refresh.
 */
package com.blogspot.dordenix.okmoney.ui.main;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.factory.SettingsServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.WritableSettingsService;
import com.blogspot.dordenix.okmoney.ui.expenses.ExpensesFragment;
import com.blogspot.dordenix.okmoney.widget.total.TotalWidget;
import com.blogspot.dordenix.utilslib.util.ui.UIUtils;
import com.blogspot.dordenix.utilslib.view.SideMenuManager;

public class BaseMainActivity extends AppCompatActivity implements OnTitleUpdated {

    /**
     * Helpers created during onCreate and cleared in onDestroy; other classes in this package read
     * them directly through the activity.
     */
    WritableSettingsService settingsService = null;
    SideMenuManager sideMenuManager = null;
    MainLeftSideMenu leftSideMenu = null;
    MainToolbar toolbar = null;
    MainContent content = null;
    MainAuthSession authSession = null;

    /**
     * Set by checkShortcutActionInIntent and consumed, meaning reset to null, by initContent.
     */
    String unprocessedShortcutAction = null;
    /**
     * Holds the saved fragment only between initContent and openLastActiveFragment; it stays null
     * when a shortcut action opened the screen.
     */
    Class<? extends Fragment> lastActiveFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before initContent, which picks the starting fragment from the captured action.
        checkShortcutActionInIntent();

        initAuthSession();

        // Keeps a service that is already assigned; otherwise it builds the writable one.
        settingsService = settingsService == null ? SettingsServiceFactory.buildWritable(this) : settingsService;
        // The theme is applied before setContentView so the views inflated next use it.
        setTheme(settingsService.getCurrentTheme());

        setContentView(R.layout.activity_main);

        initContent();
        initSideMenu();
        initToolbar();

        openLastActiveFragment();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Toolbar state goes into the same bundle the framework saves, and it is read back after
        // super restores in onRestoreInstanceState.
        toolbar.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        toolbar.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshed on every resume so the recent-apps entry follows the current theme's accent
        // color.
        updateRecentAppsTitleAndColor();
        authSession.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        authSession.onActivityResult(requestCode, resultCode);
    }

    @Override
    protected void onPause() {
        // Runs before super.onPause, so the session is kept alive while the activity is still in
        // the resumed state.
        authSession.keepAlive();
        super.onPause();
    }

    @Override
    protected void onStop() {
        // A widget refresh is requested whenever the activity leaves the screen, so totals changed
        // here reach the home screen widget.
        TotalWidget.requestWidgetUpdate(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The helpers are dropped so they hold no references to a destroyed activity.
        sideMenuManager = null;
        toolbar = null;
        content = null;
        authSession = null;
        leftSideMenu = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open side menu, then lets the content handle it; the activity goes
        // back only if neither uses the event.
        if (!sideMenuManager.closeMenu() && !content.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_action_bar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;

        switch (item.getItemId()) {
            case R.id.action_main:
                // Re-selecting the expenses item also switches the content, sets the title and
                // saves it as the last active fragment.
                leftSideMenu.selectMenuItemByFragment(ExpensesFragment.class);
                res = true;
                break;

            default:
                res = super.onOptionsItemSelected(item);
                break;
        }

        return res;
    }

    @Override
    public void onTitleUpdated(@Nullable String title, @Nullable String subTitle) {
        // A null part leaves the current toolbar text as it is.
        if (title != null) {
            toolbar.setTitle(title);
        }

        if (subTitle != null) {
            toolbar.setSubTitle(subTitle);
        }
    }

    void initAuthSession() {
        authSession = new MainAuthSession(this);
        authSession.init();
    }

    void initToolbar() {
        toolbar = new MainToolbar(this);
        toolbar.init();
    }

    void initContent() {
        content = new MainContent(this);
        // With no shortcut, the last saved fragment is restored. With a shortcut, expenses opens
        // with the action in params and lastActiveFragment stays null, so openLastActiveFragment
        // then does nothing.
        if (unprocessedShortcutAction == null) {
            lastActiveFragment = settingsService.getLastActiveFragment();
            content.init(lastActiveFragment, null);

        } else { // есть отложенная launcher action
            Bundle params = new Bundle();
            params.putString(ShortcutLauncher.PARAM_ACTION, unprocessedShortcutAction);
            content.init(ExpensesFragment.class, params);
            // Cleared so the action is handled only once.
            unprocessedShortcutAction = null;
        }
    }

    void updateRecentAppsTitleAndColor() {
        // Gives the recent-apps entry the app name, the launcher icon and the current theme's
        // accent color.
        ActivityManager.TaskDescription taskDescription =
                new ActivityManager.TaskDescription(getString(R.string.app_name),
                        BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher),
                        UIUtils.getAttrColor(R.attr.colorAccent, this));
        setTaskDescription(taskDescription);
    }

    void initSideMenu() {
        sideMenuManager = new SideMenuManager(getWindow().getDecorView(), R.id.drawer_layout);
        leftSideMenu = new MainLeftSideMenu(this);
        leftSideMenu.init();
    }

    void checkShortcutActionInIntent() {
        String action = getIntent().getAction();
        // Each recognized action is stored and then replaced with ACTION_MAIN on the intent, so
        // later reads of this intent don't see it again.
        if (ShortcutLauncher.ACTION_VOICE.equals(action)) {
            unprocessedShortcutAction = action;
            resetShortcutIntentAction();

        } else if (ShortcutLauncher.ACTION_ADD_INCOME.equals(action)) {
            unprocessedShortcutAction = action;
            resetShortcutIntentAction();

        } else if (ShortcutLauncher.ACTION_TAKE_PHOTO.equals(action)) {
            unprocessedShortcutAction = action;
            resetShortcutIntentAction();

        } else if ("".equals(action)) {
            unprocessedShortcutAction = action;
            resetShortcutIntentAction();

        } else {
            // Any other action, including null, means there is no pending shortcut.
            unprocessedShortcutAction = null;
        }
    }

    void resetShortcutIntentAction() {
        Intent intent = getIntent();
        intent.setAction(Intent.ACTION_MAIN);
        setIntent(intent);
    }

    void openLastActiveFragment() {
        // Selecting the menu item switches the fragment, sets the title and updates the saved
        // setting; the field is cleared so this happens only once.
        if (lastActiveFragment != null) {
            leftSideMenu.selectMenuItemByFragment(lastActiveFragment);
            lastActiveFragment = null;
        }
    }

}
