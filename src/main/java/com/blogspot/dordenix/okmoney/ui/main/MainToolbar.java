/*
 * Owns the activity's toolbar title and subtitle. init reads parent.content and
 * parent.sideMenuManager, so both must be set up before it runs. The title resource ID is saved to
 * and restored from the instance-state bundle.
 */
package com.blogspot.dordenix.okmoney.ui.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.utilslib.util.ui.UIUtils;
import com.blogspot.dordenix.utilslib.view.Toolbar;

public class MainToolbar {
    private static final String SAVED_STATE_TOOLBAR_TITLE = "toolbar.title";

    BaseMainActivity parent = null;
    Toolbar toolbar = null;

    public MainToolbar(BaseMainActivity parent) {
        this.parent = parent;
    }

    void init() {
        toolbar = new Toolbar(parent, R.id.toolbar);

        // Starting title depends on the restore state; a title saved in onRestoreInstanceState
        // then overrides it.
        if(parent.content.isStateRestored()) {
            toolbar.setTitle(R.string.left_side_menu_item_9);
        } else {
            toolbar.setTitle(R.string.left_side_menu_item_1);
        }

        this.toolbar.init(UIUtils.getAttrDrawable(R.attr.ic_more, parent));
        this.toolbar.setDrawerToggle(parent.sideMenuManager.getDrawer());
    }

    void onSaveInstanceState(Bundle outState) {
        if(toolbar.getTitle() != null) {
            outState.putInt(SAVED_STATE_TOOLBAR_TITLE, toolbar.getTitle());
        }
    }

    void onRestoreInstanceState(Bundle savedInstanceState) {
        int toolTitle = savedInstanceState.getInt(SAVED_STATE_TOOLBAR_TITLE);
        // getInt returns 0 when the key is absent, and 0 is never a valid resource ID, so 0 means
        // no title was saved.
        if(toolTitle != 0) {
            toolbar.setTitle(toolTitle);
        }
    }

    void setTitle(@StringRes int resId) {
        toolbar.setTitle(resId);
    }

    void setTitle(@NonNull String title) {
        toolbar.setTitle(title);
    }

    void setSubTitle(@Nullable String subTitle) {
        toolbar.setSubTitle(subTitle);
    }

}
