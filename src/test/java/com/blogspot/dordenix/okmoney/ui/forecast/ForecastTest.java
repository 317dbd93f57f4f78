/*
 * Checks the forecast screen, opened as side-menu item 7, against five months of seeded data: line
 * charts for balance, income and outcome with their trend lines, the balance across the month,
 * category anomalies, lists opened from an anomaly or a chart point, a category excluded to show
 * an economy figure, and an empty chart for a currency without data. Chart contents are compared
 * as text built by points; lists opened by a tap are read and closed again by openedList.
 */
package com.blogspot.dordenix.okmoney.ui.forecast;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.blogspot.dordenix.okmoney.AppRun;
import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.ui.expenses.Screen;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.list.ListTranFragment;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.list.LstTransaction;
import com.blogspot.dordenix.okmoney.ui.main.MainActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForecastTest {

    MainActivity act;

    /** The chart's data sets as "x:y ..." each, joined with "| ". */
    static String points(LineChart chart) {
        StringBuilder sb = new StringBuilder();
        for (Object set : chart.getData().getDataSets()) {
            // The "| " separator is written only before the second and later data sets.
            sb.append(sb.length() == 0 ? "" : "| ");
            for (Entry e : (List<? extends Entry>) ((com.github.mikephil.charting.data.DataSet) set).getValues()) {
                // Both coordinates are cast to int, so fractions are cut off: 1620.7 would read
                // 1620.
                sb.append((int) e.getX()).append(":").append((int) e.getY()).append(" ");
            }
        }
        return sb.toString().trim();
    }

    /** The filter of the transactions list just opened; the list is closed again. */
    LstTransaction openedList() throws Exception {
        // Idles first so the opened dialog is attached; its arguments hold one entry, the filter,
        // read before and returned after the dismissal settles.
        AppRun.idle(0);
        DialogFragment list = AppRun.fragment(act, ListTranFragment.class);
        Bundle args = list.getArguments();
        list.dismiss();
        AppRun.idle(0);
        AppRun.runTasks();
        return (LstTransaction) args.get(args.keySet().iterator().next());
    }

    @Test
    public void forecastsFromFiveMonthsOfTransactions() throws Exception {
        long food = Screen.category("Food", null);
        // Months 2 to 5 back each get -100 food and +1000 salary; a month back gets nothing; this
        // month -300 and +1000.
        for (int m = 2; m <= 5; m++) {
            Screen.addTrn(1, food, -100, m, "food");
            Screen.addTrn(1, 3, 1000, m, "salary");
        }
        Screen.addTrn(1, food, -300, 0, "food");
        Screen.addTrn(1, 3, 1000, 0, "salary");
        act = AppRun.start();
        View root = AppRun.pick(act, R.id.left_side_menu_7).getView();
        AppRun.runTasks();

        // monthly series from five months back (none four months back), each with its trend line
        LineChart balance = root.findViewById(R.id.balance);
        // Net +900 a month gives 900, 1800, 2700, 3600 at x 0 to 3; x 4 has no point, having no
        // rows; x 5 adds 1000 - 300: 4300. The second data set is the trend line's two ends.
        assertEquals("0:900 1:1800 2:2700 3:3600 5:4300 | 0:1620 5:3700", points(balance));
        assertEquals("0:1000 1:1000 2:1000 3:1000 5:1000 | 0:1000 5:1000", points(root.findViewById(R.id.income)));
        assertEquals("0:100 1:100 2:100 3:100 5:300 | 0:100 5:180", points(root.findViewById(R.id.outcome)));
        assertEquals("-30:3600 0:4300", points(root.findViewById(R.id.balance_month)));

        // this month's food is well above its average
        LinearLayout anomalies = root.findViewById(R.id.anomalies);
        assertEquals(1, anomalies.getChildCount());
        // Food's 300 this month stands against 100 in every earlier month.
        assertTrue(((TextView) anomalies.getChildAt(0)).getText().toString().startsWith("Food"));
        anomalies.getChildAt(0).performClick();
        assertEquals(Long.valueOf(food), openedList().getCategoryId());

        // a tap on the last point opens this month's transactions
        AppRun.touch(balance, balance.getWidth() - 1, balance.getHeight() / 2f);
        LstTransaction month = openedList();
        assertNull(month.getCategoryId());
        // The opened filter has no category and expands the current month.
        assertEquals(Calendar.getInstance().get(Calendar.MONTH), month.getExpandedDate().get(Calendar.MONTH));

        // without food the balance would have grown: the economy line tells by how much a month
        TextView economy = root.findViewById(R.id.foreca_eco);
        assertEquals(View.GONE, economy.getVisibility());
        root.findViewById(R.id.cat_sel_btn).performClick();
        AppRun.idle(0);
        AlertDialog dlg = (AlertDialog) AppRun.fragment(act, CatsSelectDialog.class).getDialog();
        ListView cats = dlg.getListView();
        // Item 1 is Food and starts checked; the click unchecks it, leaving food out of the
        // forecast.
        assertEquals("Food", cats.getItemAtPosition(1));
        assertTrue(cats.isItemChecked(1));
        cats.performItemClick(null, 1, 1);
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(0);
        AppRun.runTasks();
        // Without food each month nets +1000, so 1000 to 4000, then 5000 now.
        assertEquals("0:1000 1:2000 2:3000 3:4000 5:5000 | 0:1800 5:4200", points(balance));
        assertEquals(View.VISIBLE, economy.getVisibility());
        assertEquals(act.getString(R.string.foreca_eco, "140 ₽"), economy.getText().toString());

        // in dollars there is nothing to show
        shadowOf(act).clickMenuItem(R.id.action_currency);
        AppRun.pickFromPopup("$");
        AppRun.runTasks();
        // There are no dollar transactions, so the chart gets no data.
        assertNull(balance.getData());
        assertFalse(act.isFinishing());
    }
}
