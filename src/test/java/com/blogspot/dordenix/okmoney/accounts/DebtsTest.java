package com.blogspot.dordenix.okmoney.accounts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.blogspot.dordenix.okmoney.AppRun;
import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.factory.ProjectServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.ProjectService;
import com.blogspot.dordenix.okmoney.ui.debts.AddDebtorFragment;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.add.NewTranFragment;
import com.blogspot.dordenix.okmoney.ui.main.MainActivity;
import com.blogspot.dordenix.okmoney.ui.settings.LegacyToastShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.blogspot.dordenix.okmoney.accounts.Steps.dialog;
import static com.blogspot.dordenix.okmoney.accounts.Steps.row;
import static com.blogspot.dordenix.okmoney.accounts.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyToastShadow.class)
public class DebtsTest {

    MainActivity act;
    RecyclerView list;

    @Test
    public void addsADebtorLendsGetsBackBorrowsThenEditsAndDeletesIt() throws InterruptedException {
        act = AppRun.start();
        list = AppRun.pick(act, R.id.left_side_menu_5).getView().findViewById(R.id.deb_list);
        act.findViewById(R.id.fab).performClick();
        AppRun.idle(200);
        View form = dialog(act, AddDebtorFragment.class);
        form.findViewById(R.id.add_btn).performClick();
        assertEquals(act.getString(R.string.validate_deb_wrong_name),
                ((TextInputLayout) form.findViewById(R.id.deb_name_layout)).getError());
        ((TextView) form.findViewById(R.id.deb_name)).setText("Bob");
        ((TextView) form.findViewById(R.id.init_amo)).setText("100");
        form.findViewById(R.id.add_btn).performClick();
        AppRun.idle(100);
        Steps.runTasks();
        assertCard("Bob", "Owes you 100 ₽", R.color.negative_number);

        pay("5", R.id.btnAddOutcome);
        assertCard("Bob", "Owes you 105 ₽", R.color.negative_number);
        pay("105", R.id.btnAddIncome);
        assertCard("Bob", "₽ - no debts", R.color.blue_gray_dark);
        pay("7", R.id.btnAddIncome);
        assertCard("Bob", "You owe 7 ₽", R.color.positive_number);

        row(list, R.id.deb_name, "Bob").findViewById(R.id.edit_deb).performClick();
        AppRun.idle(100);
        form = dialog(act, AddDebtorFragment.class);
        assertEquals("100", text(form, R.id.init_amo));
        ((TextView) form.findViewById(R.id.deb_name)).setText("Rob");
        ((TextView) form.findViewById(R.id.init_amo)).setText("10");
        form.findViewById(R.id.save_btn).performClick();
        AppRun.idle(100);
        Steps.runTasks();
        assertCard("Rob", "You owe 97 ₽", R.color.positive_number);

        row(list, R.id.deb_name, "Rob").findViewById(R.id.edit_deb).performClick();
        AppRun.idle(100);
        dialog(act, AddDebtorFragment.class).findViewById(R.id.del_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(100);
        Steps.runTasks();
        assertEquals(0, list.getAdapter().getItemCount());
        ProjectService prjs = ProjectServiceFactory.build(act);
        assertEquals(0, prjs.getProjects(2L, true).getCursor().getCount());
        assertFalse(act.isFinishing());
    }

    /** Enters amount on the debtor card's transaction pad and presses button (Given or Received). */
    void pay(String amount, int button) throws InterruptedException {
        row(list, R.id.deb_name, "Bob").findViewById(R.id.income_tran).performClick();
        AppRun.idle(100);
        View pad = dialog(act, NewTranFragment.class);
        assertEquals("Given", text(pad, R.id.btnAddOutcome));
        assertEquals("Received", text(pad, R.id.btnAddIncome));
        for (char digit : amount.toCharArray()) {
            pad.findViewById(act.getResources().getIdentifier("btn" + digit, "id", act.getPackageName())).performClick();
        }
        pad.findViewById(button).performClick();
        AppRun.idle(100);
        pad.findViewById(R.id.btnCloseDlg).performClick();
        AppRun.idle(100);
        Steps.runTasks();
    }

    void assertCard(String name, String balance, int colorRes) {
        View card = row(list, R.id.deb_name, name);
        assertEquals(balance, text(card, R.id.deb_amount));
        assertEquals(act.getResources().getColor(colorRes),
                ((CardView) card).getCardBackgroundColor().getDefaultColor());
    }
}
