/*
 * Takes one debtor through the debts screen: adding with an opening amount, lending and taking
 * back through the card's pad, then editing and deleting. The act and list fields are set at the
 * start of the test and read by pay and assertCard, so those helpers work only after that. After
 * each step, assertCard checks the card's balance text and background colour.
 */
package com.blogspot.dordenix.okmoney.accounts;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.blogspot.dordenix.okmoney.AppRun;
import com.blogspot.dordenix.okmoney.LegacyToastShadow;
import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.factory.ProjectServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.ProjectService;
import com.blogspot.dordenix.okmoney.ui.debts.AddDebtorFragment;
import com.blogspot.dordenix.okmoney.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.blogspot.dordenix.okmoney.AppRun.dialog;
import static com.blogspot.dordenix.okmoney.accounts.Steps.addForm;
import static com.blogspot.dordenix.okmoney.accounts.Steps.close;
import static com.blogspot.dordenix.okmoney.accounts.Steps.delete;
import static com.blogspot.dordenix.okmoney.accounts.Steps.enter;
import static com.blogspot.dordenix.okmoney.accounts.Steps.pad;
import static com.blogspot.dordenix.okmoney.accounts.Steps.row;
import static com.blogspot.dordenix.okmoney.accounts.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyToastShadow.class)
public class DebtsTest {

    /**
     * These are set by the test before any helper is called; pay and assertCard read them.
     */
    MainActivity act;
    RecyclerView list;

    @Test
    public void addsADebtorLendsGetsBackBorrowsThenEditsAndDeletesIt() throws Exception {
        act = AppRun.start();
        list = AppRun.pick(act, R.id.left_side_menu_5).getView().findViewById(R.id.deb_list);
        View form = addForm(act, AddDebtorFragment.class);
        form.findViewById(R.id.add_btn).performClick();
        // An empty name is refused first.
        assertEquals(act.getString(R.string.validate_deb_wrong_name),
                ((TextInputLayout) form.findViewById(R.id.deb_name_layout)).getError());
        ((TextView) form.findViewById(R.id.deb_name)).setText("Bob");
        ((TextView) form.findViewById(R.id.init_amo)).setText("100");
        form.findViewById(R.id.add_btn).performClick();
        AppRun.idle(100);
        AppRun.settle();
        // An opening amount of 100 means Bob owes you 100, shown in the negative colour.
        assertCard("Bob", "Owes you 100 ₽", R.color.negative_number);

        // Giving 5 more raises the debt to 105. Receiving 105 clears it to zero in the neutral
        // colour. Receiving 7 more turns it round, so you owe 7, shown in the positive colour.
        pay("5", R.id.btnAddOutcome);
        assertCard("Bob", "Owes you 105 ₽", R.color.negative_number);
        pay("105", R.id.btnAddIncome);
        assertCard("Bob", "₽ - no debts", R.color.blue_gray_dark);
        pay("7", R.id.btnAddIncome);
        assertCard("Bob", "You owe 7 ₽", R.color.positive_number);

        row(list, R.id.deb_name, "Bob").findViewById(R.id.edit_deb).performClick();
        AppRun.idle(100);
        form = dialog(act, AddDebtorFragment.class);
        // The form shows the opening amount as it was typed, 100.
        assertEquals("100", text(form, R.id.init_amo));
        ((TextView) form.findViewById(R.id.deb_name)).setText("Rob");
        ((TextView) form.findViewById(R.id.init_amo)).setText("10");
        form.findViewById(R.id.save_btn).performClick();
        AppRun.idle(100);
        AppRun.settle();
        // Only the opening amount changes, so 10 + 5 - 105 - 7 = -97 and you now owe 97, still in
        // the positive colour.
        assertCard("Rob", "You owe 97 ₽", R.color.positive_number);

        row(list, R.id.deb_name, "Rob").findViewById(R.id.edit_deb).performClick();
        AppRun.idle(100);
        delete(act, AddDebtorFragment.class);
        AppRun.settle();
        assertEquals(0, list.getAdapter().getItemCount());
        ProjectService prjs = ProjectServiceFactory.build(act);
        // After the delete, the list has no rows, and the project service asked with 2L and true
        // returns none either.
        assertEquals(0, prjs.getProjects(2L, true).getCursor().getCount());
        assertFalse(act.isFinishing());
    }

    /** Enters amount on the debtor card's transaction pad and presses button (Given or Received). */
    void pay(String amount, int button) throws Exception {
        // The pad is always opened from Bob's card, so pay works only while the debtor is named
        // Bob. It also checks that the pad's two buttons read Given and Received.
        View pad = pad(act, list, R.id.deb_name, "Bob");
        assertEquals("Given", text(pad, R.id.btnAddOutcome));
        assertEquals("Received", text(pad, R.id.btnAddIncome));
        enter(pad, amount, button);
        close(pad);
    }

    /**
     * Finds the card by name, then compares its balance text, and its background colour with the
     * colour resource as resolved by the activity's resources.
     */
    void assertCard(String name, String balance, int colorRes) {
        View card = row(list, R.id.deb_name, name);
        assertEquals(balance, text(card, R.id.deb_amount));
        assertEquals(act.getResources().getColor(colorRes),
                ((CardView) card).getCardBackgroundColor().getDefaultColor());
    }
}
