/*
 * End-to-end tests of entering and browsing transactions: the bottom panel's calculator keypad
 * with saving and undo, refusal of a zero amount, the transactions list with its year, month and
 * day grouping, bars, filters and search, editing, repeating and deleting from the list, and hints
 * that show once. Helpers flatten the list's RecyclerView into rows like "T Bread -100 ₽ Cash ▶
 * Food ▶ No project", so each expectation is a list of strings compared after waiting for the
 * loaders. Account 1, category 3 and project 1 exist without being seeded and show as "Cash",
 * "Other" and "No project". Toasts go through LegacyToastShadow.
 */
package com.blogspot.dordenix.okmoney.ui.generic.transaction;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blogspot.dordenix.okmoney.AppRun;
import com.blogspot.dordenix.okmoney.LegacyToastShadow;
import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.factory.TransactionServiceFactory;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.add.NewTranFragment;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.list.ListTranFragment;
import com.blogspot.dordenix.okmoney.ui.main.MainActivity;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;
import com.blogspot.dordenix.utilslib.util.locale.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static com.blogspot.dordenix.okmoney.AppRun.await;
import static com.blogspot.dordenix.okmoney.AppRun.dialog;
import static com.blogspot.dordenix.okmoney.AppRun.pickFromPopup;
import static com.blogspot.dordenix.okmoney.AppRun.tap;
import static com.blogspot.dordenix.okmoney.ui.expenses.Screen.account;
import static com.blogspot.dordenix.okmoney.ui.expenses.Screen.addTrn;
import static com.blogspot.dordenix.okmoney.ui.expenses.Screen.category;
import static com.blogspot.dordenix.okmoney.ui.expenses.Screen.project;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyToastShadow.class, qualifiers = "h1600dp") // a tall screen shows the whole list
public class TransactionsTest {

    @Test
    public void addsAnExpenseOnTheBottomPanelAndUndoesIt() {
        long accId = account("Card", "₽");
        long catId = category("Food", null);
        long prjId = project("Trip");
        MainActivity act = AppRun.start();
        // Clicking the panel header opens it for entry.
        View panel = openPanel(act);
        // 12 + 3 x 2 = 18, delete its last digit, then 5: 15
        tap(panel, R.id.btn1, R.id.btn2, R.id.plus, R.id.btn3, R.id.mul, R.id.btn2, R.id.eq);
        // 18 shows that multiplication binds first: 12 + (3 × 2), not (12 + 3) × 2 = 30.
        assertEquals("18 ₽", text(panel, R.id.amount));
        // Deleting the last digit turns 18 into 1, then 5 makes 15; date minus twice and plus once
        // leaves yesterday.
        tap(panel, R.id.del_last_num, R.id.btn5, R.id.btnDateMinus, R.id.btnDateMinus, R.id.btnDatePlus);
        Calendar yesterday = TimeUtils.diffDays(Calendar.getInstance(), -1);
        assertEquals(TimeUtils.formatAsDMmmmYyyy(yesterday.getTime()), text(panel, R.id.header));

        tap(panel, R.id.plus); // an operation goes on across a change of account: 15 + 0 = 15
        tap(panel, R.id.acc_select);
        pickFromPopup("Card");
        tap(panel, R.id.btn0, R.id.eq);
        tap(panel, R.id.cat_select); // the first tap shows the hint about this field
        // Lets the hint appear before the second tap opens the popup.
        AppRun.idle(100);
        tap(panel, R.id.cat_select);
        pickFromPopup("Food");
        tap(panel, R.id.prj_select);
        pickFromPopup("Trip");
        tap(panel, R.id.btnComment);
        // The comment prompt is a framework AlertDialog, taken as the latest one shown.
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dlg.findViewById(R.id.txt_input)).setText("Lunch");
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(100);
        assertEquals("Lunch", text(panel, R.id.comment_preview));

        // The outcome button stores the 15 as -15 and resets the amount to "0 ₽".
        tap(panel, R.id.btnAddOutcome);
        AppRun.idle(100);
        List<Transaction> trns = transactions();
        assertEquals(1, trns.size());
        Transaction t = trns.get(0);
        assertEquals(-15d, t.getAmount(), 0.001);
        assertEquals(accId, t.getAccountId());
        assertEquals(catId, t.getCategoryId());
        assertEquals(prjId, t.getProjectId());
        assertEquals("Lunch", t.getNotes());
        Calendar saved = Calendar.getInstance();
        saved.setTimeInMillis(t.getTime());
        // Only the date is compared, since the time of day is not fixed.
        assertTrue(TimeUtils.sameDate(yesterday, saved));
        assertEquals("0 ₽", text(panel, R.id.amount));

        // The snackbar's undo removes the saved row again and a toast confirms it.
        View undo = act.findViewById(android.support.design.R.id.snackbar_action);
        undo.performClick();
        AppRun.idle(100);
        assertEquals(0, transactions().size());
        assertEquals(act.getString(R.string.undo_done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addsAnIncomeButNotAZeroAmount() {
        MainActivity act = AppRun.start();
        View panel = openPanel(act);
        // With the amount still 0 no transaction is saved.
        tap(panel, R.id.btnAddIncome);
        assertEquals(0, transactions().size());
        tap(panel, R.id.btn4, R.id.btn0, R.id.btnAddIncome);
        AppRun.idle(100);
        List<Transaction> trns = transactions();
        assertEquals(1, trns.size());
        assertEquals(40d, trns.get(0).getAmount(), 0.001);
        // The snackbar names the added amount with its currency.
        assertEquals(act.getString(R.string.new_trn_positive_added, "40 ₽"),
                text(act.getWindow().getDecorView(), android.support.design.R.id.snackbar_text));
    }

    @Test
    public void listsGroupsFiltersAndSearches() throws Exception {
        long card = account("Card", "₽");
        long wallet = account("Wallet", "$");
        long food = category("Food", null);
        long trip = project("Trip");
        // Today: Bread -100 and Salary +500 on Cash in roubles; a year back: Taxi -30 on Card in
        // Trip; today in dollars: Coffee -7 on Wallet.
        addTrn(1, food, 1, -100, 0, "Bread");
        addTrn(1, 3, 1, 500, 0, "Salary");
        addTrn(card, 3, trip, -30, 12, "Taxi");
        addTrn(wallet, food, 1, -7, 0, "Coffee");
        MainActivity act = AppRun.start();
        View dlg = openList(act);
        // Headers show expenses then income of the chosen currency; last year starts collapsed and
        // this year is open down to today's rows.
        String yearBefore = "Y " + (year() - 1) + " -30 ₽ +0 ₽";
        String yearNow = "Y " + year() + " -100 ₽ +500 ₽";
        String monthNow = "M " + month(0) + " -100 ₽ +500 ₽";
        String today = "D " + day(0) + " -100 ₽ +500 ₽";
        String bread = "T Bread -100 ₽ Cash ▶ Food ▶ No project";
        String salary = "T Salary +500 ₽ Cash ▶ Other ▶ No project";
        assertShown(dlg, yearBefore, yearNow, monthNow, today, bread, salary);
        // the bars: last year spent 30 of the most any year spent (100) and earned nothing
        View yearBeforeRow = section(dlg, R.id.year_item, R.id.y_title, String.valueOf(year() - 1));
        assertEquals(3f, ((LinearLayout.LayoutParams) yearBeforeRow.findViewById(R.id.y_gramo2).getLayoutParams()).weight, 0.01);
        assertEquals(0f, ((LinearLayout.LayoutParams) yearBeforeRow.findViewById(R.id.y_gramo3).getLayoutParams()).weight, 0.01);

        // A tap on the day header hides its transactions, a second tap shows them again.
        tap(section(dlg, R.id.day_item, R.id.d_title, day(0)));
        assertShown(dlg, yearBefore, yearNow, monthNow, today);
        tap(section(dlg, R.id.day_item, R.id.d_title, day(0)));
        assertShown(dlg, yearBefore, yearNow, monthNow, today, bread, salary);
        // Opening last year shows its month, but not that month's days.
        tap(section(dlg, R.id.year_item, R.id.y_title, String.valueOf(year() - 1)));
        String monthBefore = "M " + month(12) + " -30 ₽ +0 ₽";
        assertShown(dlg, yearBefore, monthBefore, yearNow, monthNow, today, bread, salary);

        // Card has only the Taxi row, so only last year's headers remain.
        filter(dlg, R.id.acc_select, "Card", yearBefore, monthBefore);
        filter(dlg, R.id.acc_select, act.getString(R.string.all), yearBefore, monthBefore, yearNow, monthNow, today, bread, salary);
        // Only Bread is in Food, so the income sums fall to +0 and Salary disappears.
        filter(dlg, R.id.cat_select, "Food", "Y " + year() + " -100 ₽ +0 ₽", "M " + month(0) + " -100 ₽ +0 ₽",
                "D " + day(0) + " -100 ₽ +0 ₽", bread);
        // a filter keeps open what was open in the list before it, so last year stays closed from here on
        filter(dlg, R.id.cat_select, act.getString(R.string.all), yearBefore, yearNow, monthNow, today, bread, salary);
        // Trip has only last year's Taxi, and last year is closed again by now.
        filter(dlg, R.id.prj_select, "Trip", yearBefore);
        filter(dlg, R.id.prj_select, act.getString(R.string.all), yearBefore, yearNow, monthNow, today, bread, salary);
        // Dollars leave only Coffee, with its year, month and day open.
        filter(dlg, R.id.currency_select, "$", "Y " + year() + " -7 $ +0 $", "M " + month(0) + " -7 $ +0 $",
                "D " + day(0) + " -7 $ +0 $", "T Coffee -7 $ Wallet ▶ Food ▶ No project");
        filter(dlg, R.id.currency_select, "₽", yearBefore, yearNow, monthNow, today, bread, salary);

        TextView search = dlg.findViewById(R.id.search_line);
        search.setText("sal");
        // The search action keeps only Salary; its headers then read expenses "0 ₽".
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertShown(dlg, "Y " + year() + " 0 ₽ +500 ₽", "M " + month(0) + " 0 ₽ +500 ₽", "D " + day(0) + " 0 ₽ +500 ₽", salary);
        // A touch 2 px inside the right padding, near the top, clears the field, and the full list
        // returns.
        AppRun.touch(search, search.getWidth() - search.getPaddingRight() - 2, 5);
        assertEquals("", search.getText().toString());
        assertShown(dlg, yearBefore, yearNow, monthNow, today, bread, salary);
    }

    @Test
    public void editsRepeatsAndDeletesFromTheList() throws Exception {
        long food = category("Food", null);
        long bread = addTrn(1, food, 1, -100, 0, "Bread");
        long salary = addTrn(1, 3, 1, 500, 0, "Salary");
        MainActivity act = AppRun.start();
        final View list = openList(act);

        tap(section(list, R.id.trn_item, R.id.trn_title, "Bread"));
        View form = dialog(act, NewTranFragment.class);
        assertEquals("-100 ₽", text(form, R.id.amount));
        // Two deletions turn -100 into -1, then 5 makes -15; closing the form saves the change and
        // shows the "updated" toast.
        tap(form, R.id.del_last_num, R.id.del_last_num, R.id.btn5, R.id.btnCloseDlg); // -100 to -1, then -15
        AppRun.idle(100);
        assertEquals(act.getString(R.string.updated), ShadowToast.getTextOfLatestToast());
        assertEquals(-15d, TransactionServiceFactory.build(act).getTransaction(bread).getAmount(), 0.001);
        // The list refreshes asynchronously, so the edited row is awaited.
        await(() -> shown(list).contains("T Bread -15 ₽ Cash ▶ Food ▶ No project"));

        section(list, R.id.trn_item, R.id.trn_title, "Salary").performLongClick();
        pickFromPopup(act.getString(R.string.trn_menu_repeat));
        form = dialog(act, NewTranFragment.class);
        assertEquals("500 ₽", text(form, R.id.amount));
        // Adding from the prefilled form creates a third transaction with a new id rather than
        // changing Salary.
        tap(form, R.id.btnAddIncome, R.id.btnCloseDlg);
        AppRun.idle(100);
        List<Transaction> trns = transactions();
        assertEquals(3, trns.size());
        assertEquals(500d, trns.get(2).getAmount(), 0.001);
        assertTrue(trns.get(2).getId() != salary);

        section(list, R.id.trn_item, R.id.trn_title, "Bread").performLongClick();
        pickFromPopup(act.getString(R.string.trn_menu_delete));
        // Choosing delete alone changes nothing; the row goes only after the confirmation is
        // answered yes.
        assertEquals(-15d, TransactionServiceFactory.build(act).getTransaction(bread).getAmount(), 0.001);
        AppRun.answerYes();
        AppRun.idle(100);
        assertEquals(null, TransactionServiceFactory.build(act).getTransaction(bread));
        assertEquals(2, transactions().size());
    }

    @Test
    public void showsEachHintOnce() {
        MainActivity act = AppRun.start();
        // The first start shows the bottom bar hint; the first tap on the list button shows its
        // hint instead of opening the list.
        assertEquals(act.getString(R.string.tt_bottom_bar), latestHint());
        tap(act.findViewById(R.id.fab_trn_list));
        assertEquals(act.getString(R.string.tt_trn_list_btn), latestHint());
        assertEquals(null, AppRun.fragment(act, ListTranFragment.class));
        // The hint popup is dismissed so latestHint cannot find it showing after the restart.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        act.finish();

        // The hints already seen stay seen after the activity is finished and started again.
        act = AppRun.start(); // the app started again shows neither hint
        assertEquals(null, latestHint());
        tap(act.findViewById(R.id.fab_trn_list));
        assertEquals(null, latestHint());
        assertTrue(AppRun.fragment(act, ListTranFragment.class) != null);
    }

    static String latestHint() {
        PopupWindow hint = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Null when no popup exists or the latest one is dismissed; the popup's content must be a
        // TextView.
        return hint != null && hint.isShowing() ? ((TextView) hint.getContentView()).getText().toString() : null;
    }

    static void filter(View dlg, int selectId, String title, String... expected) throws Exception {
        // Opens the selector, picks the entry by its title and waits for the list to show exactly
        // the expected rows.
        tap(dlg.findViewById(selectId));
        pickFromPopup(title);
        assertShown(dlg, expected);
    }

    static void assertShown(final View dlg, String... expected) throws Exception {
        final List<String> rows = Arrays.asList(expected);
        try {
            // Waits until the rows match exactly; on a timeout they are compared once more so the
            // failure lists both.
            await(() -> rows.equals(shown(dlg)));
        } catch (AssertionError e) {
            assertEquals(rows, shown(dlg));
        }
    }

    /** The shown section (year_item, day_item, trn_item ...) whose TextView titleId reads text. */
    static View section(View dlg, int sectionId, int titleId, String text) {
        RecyclerView list = dlg.findViewById(R.id.trn_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View section = list.getChildAt(i).findViewById(sectionId);
            // Each row view holds every section layout and only the visible one counts; a row
            // without sectionId would throw a NullPointerException here.
            if (section.getVisibility() == View.VISIBLE && text.equals(text(section, titleId))) {
                return section;
            }
        }
        // No visible section with that title among the laid-out rows.
        throw new AssertionError("no row " + text);
    }

    static int year() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Month name without year, as month headers show it.
     */
    static String month(int monthsAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -monthsAgo);
        return TimeUtils.formatAsMmmm(c.getTime());
    }

    static String day(int daysAgo) {
        // Day, month and year of the date daysAgo days back, as day headers show it.
        return TimeUtils.formatAsDMmmmYyyy(TimeUtils.diffDays(Calendar.getInstance(), -daysAgo).getTime());
    }

    static View openPanel(MainActivity act) {
        View panel = act.findViewById(R.id.bottom_sheet);
        panel.findViewById(R.id.header).performClick();
        // Gives the panel 300 ms to open before keys are tapped.
        AppRun.idle(300);
        return panel;
    }

    static View openList(MainActivity act) throws Exception {
        tap(act.findViewById(R.id.fab_trn_list)); // the first tap shows the hint about this button
        Thread.sleep(600); // the button skips taps closer than 0.5 s (wall clock)
        tap(act.findViewById(R.id.fab_trn_list));
        final View dlg = dialog(act, ListTranFragment.class);
        // Ready once the progress view is hidden and at least one row is laid out.
        await(() -> dlg.findViewById(R.id.progress).getVisibility() != View.VISIBLE && shown(dlg).size() > 0);
        return dlg;
    }

    /** What the list shows: year, month and day headers with their sums, and transactions. */
    static List<String> shown(View dlg) {
        RecyclerView list = dlg.findViewById(R.id.trn_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each laid-out row is checked for all four layouts; a visible one adds its letter and
            // texts, e.g. the transaction's title, amount and account ▶ category ▶ project.
            section(rows, row, R.id.year_item, "Y", R.id.y_title, R.id.y_negativeAmount, R.id.y_positiveAmount);
            section(rows, row, R.id.month_item, "M", R.id.m_title, R.id.m_negativeAmount, R.id.m_positiveAmount);
            section(rows, row, R.id.day_item, "D", R.id.d_title, R.id.d_negativeAmount, R.id.d_positiveAmount);
            section(rows, row, R.id.trn_item, "T", R.id.trn_title, R.id.trn_amount, R.id.trn_acc_cat_prj);
        }
        return rows;
    }

    static void section(List<String> rows, View row, int id, String kind, int... texts) {
        if (row.findViewById(id).getVisibility() == View.VISIBLE) {
            StringBuilder s = new StringBuilder(kind);
            for (int t : texts) {
                // Each text follows a single space, giving "Y", title, expenses, income for
                // headers.
                s.append(' ').append(text(row, t));
            }
            rows.add(s.toString());
        }
    }

    static String text(View root, int id) {
        // Trimmed, so spaces around a view's text never affect comparisons.
        return ((TextView) root.findViewById(id)).getText().toString().trim();
    }

    static List<Transaction> transactions() {
        DtoCursorWrapper<Transaction> all = TransactionServiceFactory.build(RuntimeEnvironment.getApplication())
                .getTransactions(null, null, null, null, null, null, null, null, null);
        List<Transaction> list = new ArrayList<>();
        while (all.moveToNext()) {
            Transaction t = new Transaction();
            all.populateFromCurrentRow(t);
            list.add(t);
        }
        all.close();
        return list;
    }
}
