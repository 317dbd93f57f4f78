package com.blogspot.dordenix.okmoney.accounts;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.blogspot.dordenix.okmoney.AppRun;
import com.blogspot.dordenix.okmoney.ui.main.MainActivity;
import com.blogspot.dordenix.utilslib.background.ShortTasksService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the tests of this package share. It extends ShortTasksService only to reach its
 * onHandleIntent: Robolectric runs no started service by itself.
 */
final class Steps extends ShortTasksService {

    /**
     * Runs each ShortTasksService intent the screens started (the cards' details loads) as the
     * service's worker thread would, then lets the main looper deliver the results and bind them.
     * The lists' loaders query on real background threads: each round gives them a moment.
     */
    static void runTasks() throws InterruptedException {
        for (int round = 0; round < 3; round++) {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                Robolectric.buildService(Steps.class, intent).create().get().onHandleIntent(intent);
            }
            Thread.sleep(100);
            AppRun.idle(50);
        }
    }

    /** The view of the dialog fragment shown under its class name, as the screens show them. */
    static View dialog(MainActivity act, Class<? extends Fragment> type) {
        Fragment dlg = act.getSupportFragmentManager().findFragmentByTag(type.getName());
        return dlg == null ? null : dlg.getView();
    }

    /** The list row whose TextView nameId reads name, scrolling the list to it as needed. */
    static View row(RecyclerView list, int nameId, String name) {
        for (int pos = -1; pos < list.getAdapter().getItemCount(); pos++) {
            if (pos >= 0) {
                list.scrollToPosition(pos);
                AppRun.idle(20);
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (name.contentEquals(((TextView) row.findViewById(nameId)).getText())) {
                    return row;
                }
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Taps the item reading title (indents aside) in the popup menu shown last. */
    static void pickFromPopup(MainActivity act, String title) {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(act.getWindowManager())).getViews();
        ListView menu = listIn(windows.get(windows.size() - 1));
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (title.equals(menu.getAdapter().getItem(i).toString().trim())) {
                menu.performItemClick(null, i, menu.getAdapter().getItemId(i));
                AppRun.idle(100);
                return;
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
