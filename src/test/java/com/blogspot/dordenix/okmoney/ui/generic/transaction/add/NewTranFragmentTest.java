package com.blogspot.dordenix.okmoney.ui.generic.transaction.add;

import android.view.View;
import android.widget.TextView;

import com.blogspot.dordenix.okmoney.AppRun;
import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.factory.TransactionServiceFactory;
import com.blogspot.dordenix.okmoney.ui.main.MainActivity;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NewTranFragmentTest {

    @Test
    public void addsAnExpense() {
        MainActivity act = AppRun.start();
        View panel = act.findViewById(R.id.bottom_sheet);
        System.out.println("header: " + ((TextView) panel.findViewById(R.id.header)).getText());
        panel.findViewById(R.id.header).performClick();
        AppRun.idle(500);
        System.out.println("header: " + ((TextView) panel.findViewById(R.id.header)).getText());
        panel.findViewById(R.id.btn1).performClick();
        panel.findViewById(R.id.btn2).performClick();
        System.out.println("amount: " + ((TextView) panel.findViewById(R.id.amount)).getText());
        panel.findViewById(R.id.btnAddOutcome).performClick();
        AppRun.idle(100);
        DtoCursorWrapper<Transaction> all = TransactionServiceFactory.build(act)
                .getTransactions(null, null, null, null, null, null, null, null, null);
        Transaction t = new Transaction();
        while (all.moveToNext()) {
            all.populateFromCurrentRow(t);
            System.out.println("trn " + t.getId() + " " + t.getAmount() + " " + t.getCategoryId() + " " + t.getNotes());
        }
    }
}
