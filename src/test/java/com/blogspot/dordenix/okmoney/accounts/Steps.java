package com.blogspot.dordenix.okmoney.accounts;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.blogspot.dordenix.okmoney.AppRun;
import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.factory.TransactionServiceFactory;
import com.blogspot.dordenix.okmoney.ui.generic.MergeFragment;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.add.NewTranFragment;
import com.blogspot.dordenix.okmoney.ui.main.MainActivity;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the tests of this package share. */
final class Steps {

    /** Opens the screen's form for a new item with its button (fab). */
    static View addForm(MainActivity act, Class<? extends Fragment> type) {
        // The fab opens the current screen's add form. The wait lets the dialog show before it is
        // looked up.
        act.findViewById(R.id.fab).performClick();
        AppRun.idle(200);
        return AppRun.dialog(act, type);
    }

    /** Taps the first icon of the form's icon list. */
    static void firstIcon(View form) {
        ((RecyclerView) form.findViewById(R.id.icons_list)).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.icon_card).performClick();
    }

    /** Deletes the item shown in the form with its delete button, answering yes. */
    static void delete(MainActivity act, Class<? extends Fragment> form) {
        // The delete button asks first. The wait lets the delete finish before the caller checks
        // the data.
        AppRun.dialog(act, form).findViewById(R.id.del_btn).performClick();
        AppRun.answerYes();
        AppRun.idle(100);
    }

    /** Opens the transaction pad of the card reading name. */
    static View pad(MainActivity act, RecyclerView list, int nameId, String name) {
        // The card's income_tran button opens the pad, already set to the card's item.
        row(list, nameId, name).findViewById(R.id.income_tran).performClick();
        AppRun.idle(100);
        return AppRun.dialog(act, NewTranFragment.class);
    }

    /** Enters amount on the pad and presses button (an expense or an income). */
    static void enter(View pad, String amount, int button) {
        for (char digit : amount.toCharArray()) {
            // Each character presses the button with the id "btn" + character, so amount may hold
            // only characters that have such a button. For example, "12" presses btn1 and then
            // btn2.
            pad.findViewById(pad.getResources().getIdentifier("btn" + digit, "id", pad.getContext().getPackageName())).performClick();
        }
        pad.findViewById(button).performClick();
        AppRun.idle(100);
    }

    /** Closes the pad and lets the list show what changed. */
    static void close(View pad) throws Exception {
        pad.findViewById(R.id.btnCloseDlg).performClick();
        AppRun.idle(100);
        // The wait lets the pad close, and settle() lets the list rebind the card with the new
        // totals.
        AppRun.settle();
    }

    /** The card's chart value of this month. */
    static float lastBar(View card) {
        // Reads the first data set; its last entry is the latest bar. An empty chart throws.
        List<? extends Entry> bars = ((BarChart) card.findViewById(R.id.transactions_history_chart)).getData().getDataSets().get(0).getValues();
        return bars.get(bars.size() - 1).getY();
    }

    /** The transaction stored first. */
    static Transaction firstTransaction(MainActivity act) {
        DtoCursorWrapper<Transaction> trns = TransactionServiceFactory.build(act).getTransactions(null, null, null, null, null, null, null, null, null);
        Transaction t = new Transaction();
        // Fails the test when no transaction is stored.
        assertTrue(trns.moveToFirst());
        trns.populateFromCurrentRow(t);
        return t;
    }

    /** Merges the item from into the item to on the screen of that side-menu item. */
    static void merge(MainActivity act, int menuItemId, String from, String to) {
        // The screen is opened first because the merge action is in its options menu.
        AppRun.pick(act, menuItemId);
        shadowOf(act).clickMenuItem(R.id.action_merge);
        AppRun.idle(100);
        View form = AppRun.dialog(act, MergeFragment.class);
        form.findViewById(R.id.from_select).performClick();
        AppRun.pickFromPopup(from);
        form.findViewById(R.id.to_select).performClick();
        AppRun.pickFromPopup(to);
        form.findViewById(R.id.merge_btn).performClick();
        AppRun.idle(100);
    }

    /** The list row whose TextView nameId reads name, scrolling the list to it as needed. */
    static View row(RecyclerView list, int nameId, String name) {
        // pos starts at -1, so the rows already on screen are searched before any scrolling. After
        // that, each position is scrolled to and the visible children are searched again. Every
        // child must hold a TextView with nameId.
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
        // Fails the test when no row matches.
        throw new AssertionError("no row " + name);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
