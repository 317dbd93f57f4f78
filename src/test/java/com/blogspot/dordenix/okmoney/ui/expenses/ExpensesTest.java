/*
 * Drives the expenses screen end to end: seeds a Food category with a Cafe subcategory, a Car
 * category, accounts in roubles and dollars, a Trip project and transactions this month and 13
 * months back, then starts the main activity. It walks through pie-slice taps, subcategories,
 * income mode, period arrows and the yearly switch, account and project filters, currency and the
 * category icon strip. Texts are read through Screen.awaitText because loaders finish off the test
 * thread. Each step starts from the state the previous one left, so reordering them changes the
 * expected sums.
 */
package com.blogspot.dordenix.okmoney.ui.expenses;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.blogspot.dordenix.okmoney.AppRun;
import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.list.ListTranFragment;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.list.LstTransaction;
import com.blogspot.dordenix.okmoney.ui.main.MainActivity;
import com.blogspot.dordenix.utilslib.util.locale.TimeUtils;
import com.github.mikephil.charting.charts.PieChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExpensesTest {

    /**
     * Set once the seeds are in; every helper below reads it, so none may run earlier.
     */
    MainActivity act;

    void expect(int id, String text) throws Exception {
        Screen.awaitText(act.getWindow().getDecorView(), id, text);
    }

    String subtitle() {
        return String.valueOf(((Toolbar) act.findViewById(R.id.toolbar)).getSubtitle());
    }

    String panelCategory() {
        return screen().bottomPanel.newTranFragment.getData().getCategory().getName();
    }

    /**
     * The main activity's current content cast to the expenses fragment, giving access to its
     * bottom panel and icon strip.
     */
    ExpensesFragment screen() {
        return (ExpensesFragment) AppRun.content(act);
    }

    void touchSlice(boolean longPress) {
        PieChart pie = act.findViewById(R.id.pie_chart);
        // just below the centre line, right of the hole's middle: the first slice (clockwise from 3 o'clock)
        float x = pie.getWidth() / 2f + pie.getHeight() / 4f, y = pie.getHeight() / 2f + 2;
        if (longPress) {
            AppRun.longPress(pie, x, y);
        } else {
            AppRun.touch(pie, x, y);
        }
    }

    /**
     * Current month shifted by diff, formatted as the period selector shows it; month(-1) is last
     * month.
     */
    static String month(int diff) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, diff);
        return TimeUtils.formatAsMmmmYyyy(c.getTime());
    }

    @Test
    public void showsTheMonthsExpensesByCategoryAndActsOnThem() throws Exception {
        long food = Screen.category("Food", null);
        long cafe = Screen.category("Cafe", food);
        long car = Screen.category("Car", null);
        long card = Screen.account("Card", "₽");
        long wallet = Screen.account("Wallet", "$");
        long tripId = Screen.project("Trip");
        // This month in roubles: Food -300, Cafe -200, Car -100, so expenses total -600.
        Screen.addTrn(1, food, -300, 0, "bread");
        Screen.addTrn(1, cafe, -200, 0, "coffee");
        Screen.addTrn(1, car, -100, 0, "fuel");
        // Category 3 takes the incomes: 900 on account 1 and 30 on the dollar wallet.
        Screen.addTrn(1, 3, 900, 0, "salary");
        Screen.addTrn(wallet, 3, 30, 0, "tips");
        // Both fuel rows are 13 months back, outside this month but inside last year.
        Screen.addTrn(1, car, -50, 13, "old fuel");
        Screen.addTrn(card, car, tripId, -20, 13, "trip fuel");
        act = AppRun.start();
        AppRun.runTasks();
        // 900 - 300 - 200 - 100 - 50 - 20 = 230: the balance counts the old rows too, while the
        // wallet's 30 $ stays out.
        assertEquals("Total balance: 230 ₽", subtitle());
        expect(R.id.trn_neg_amount, "-600 ₽");
        assertEquals(month(0), ((android.widget.TextView) act.findViewById(R.id.period_select)).getText().toString());

        // a tap on the slice fills the bottom panel, a long press opens its transactions
        touchSlice(false);
        expect(R.id.ctrl_name, "Food");
        // Food's slice sums its own -300 and Cafe's -200 to -500; being the largest, it is the
        // first slice.
        expect(R.id.trn_neg_amount, "-500 ₽");
        assertEquals("Food", panelCategory());
        touchSlice(true);
        DialogFragment list = AppRun.fragment(act, ListTranFragment.class);
        Bundle args = list.getArguments();
        // The list dialog's arguments hold one entry, its filter, whose category must be Food.
        assertEquals(Long.valueOf(food), ((LstTransaction) args.get(args.keySet().iterator().next())).getCategoryId());
        list.dismiss();
        AppRun.idle(0);

        // into the subcategories and back
        act.findViewById(R.id.action_btn).performClick();
        expect(R.id.trn_neg_amount, "-200 ₽");
        act.onBackPressed();
        expect(R.id.trn_neg_amount, "-600 ₽");

        // income instead of expenses, and back
        shadowOf(act).clickMenuItem(R.id.action_swap_exp_mode);
        assertEquals(act.getString(R.string.income), AppRun.title(act));
        expect(R.id.ctrl_name, act.getString(R.string.inc_totals));
        // Income mode shows only the rouble salary; the 30 $ tips are in another currency.
        expect(R.id.trn_neg_amount, "900 ₽");
        shadowOf(act).clickMenuItem(R.id.action_swap_exp_mode);
        expect(R.id.trn_neg_amount, "-600 ₽");

        // the period arrows and the yearly switch
        act.findViewById(R.id.nav_left).performClick();
        expect(R.id.period_select, month(-1));
        expect(R.id.trn_neg_amount, "0 ₽");
        // The period label switches to yearly; the left arrow then moves back a year, to the year
        // 13 months ago, where fuel -50 and -20 give -70.
        act.findViewById(R.id.period_select).performClick();
        act.findViewById(R.id.nav_left).performClick();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -13);
        expect(R.id.period_select, String.valueOf(c.get(Calendar.YEAR)));
        expect(R.id.trn_neg_amount, "-70 ₽");

        // the account and project filters
        act.findViewById(R.id.acc_select).performClick();
        AppRun.pickFromPopup("Card");
        // Card has only the trip fuel row.
        expect(R.id.trn_neg_amount, "-20 ₽");
        act.findViewById(R.id.prj_select).performClick();
        AppRun.pickFromPopup("Trip");
        expect(R.id.prj_select, "Trip");
        act.findViewById(R.id.acc_select).performClick();
        // With Trip still chosen, the account shown as "Cash" has no Trip rows, so the sum falls
        // to 0.
        AppRun.pickFromPopup("Cash");
        expect(R.id.acc_select, "Cash");
        expect(R.id.trn_neg_amount, "0 ₽");

        // the currency: the first press shows its hint
        shadowOf(act).clickMenuItem(R.id.action_currency);
        shadowOf(act).clickMenuItem(R.id.action_currency);
        AppRun.pickFromPopup("$");
        AppRun.runTasks();
        // In dollars only the wallet's 30 $ tips remain.
        assertEquals("Total balance: 30 $", subtitle());

        // the category icons: a tap fills the panel (the first shows a hint), a long press goes down
        RecyclerView icons = act.findViewById(R.id.cat_list);
        CategoriesIcons strip = screen().categoriesIcons;
        int pos = 0;
        // Finds Food in the strip's data and uses the same index for the RecyclerView child, so
        // every item up to Food must be laid out; a missing Food ends in an index exception.
        while (!"Food".equals(strip.data.get(pos).getName())) {
            pos++;
        }
        View foodIcon = icons.getChildAt(pos).findViewById(R.id.icon_launcher);
        // The first click shows the hint, the second puts Food in the panel.
        foodIcon.performClick();
        foodIcon.performClick();
        assertEquals("Food", panelCategory());
        // A long click descends: the strip then holds only Cafe and the return button appears.
        foodIcon.performLongClick();
        AppRun.idle(0);
        assertEquals(1, strip.data.size());
        assertEquals("Cafe", strip.data.get(0).getName());
        assertEquals(View.VISIBLE, act.findViewById(R.id.cat_return).getVisibility());
        assertFalse(act.isFinishing());
    }
}
