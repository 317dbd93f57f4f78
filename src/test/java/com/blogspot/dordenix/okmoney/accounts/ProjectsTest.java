package com.blogspot.dordenix.okmoney.accounts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.blogspot.dordenix.okmoney.AppRun;
import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Project;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.factory.ProjectServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.TransactionServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.ProjectService;
import com.blogspot.dordenix.okmoney.model.util.Icons;
import com.blogspot.dordenix.okmoney.ui.generic.MergeFragment;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.add.NewTranFragment;
import com.blogspot.dordenix.okmoney.ui.main.MainActivity;
import com.blogspot.dordenix.okmoney.ui.projects.AddProjectFragment;
import com.blogspot.dordenix.okmoney.ui.settings.LegacyToastShadow;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.Entry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static com.blogspot.dordenix.okmoney.accounts.Steps.dialog;
import static com.blogspot.dordenix.okmoney.accounts.Steps.row;
import static com.blogspot.dordenix.okmoney.accounts.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyToastShadow.class)
public class ProjectsTest {

    @Test
    public void walksTheTreeAndAddsEditsFinishesAndDeletesAProjectUnderTheLevel() throws InterruptedException {
        MainActivity act = AppRun.start();
        RecyclerView list = AppRun.pick(act, R.id.left_side_menu_4).getView().findViewById(R.id.prj_list);
        ProjectService prjs = ProjectServiceFactory.build(act);
        View form = openAddForm(act);
        form.findViewById(R.id.add_btn).performClick();
        assertEquals(act.getString(R.string.validate_prj_wrong_name),
                ((TextInputLayout) form.findViewById(R.id.prj_name_layout)).getError());
        ((TextView) form.findViewById(R.id.prj_name)).setText("House");
        form.findViewById(R.id.add_btn).performClick();
        AppRun.idle(100);
        Steps.runTasks();
        long house = addedProject(prjs, "House");

        row(list, R.id.prj_name, "House").findViewById(R.id.prj_item_btn).performLongClick();
        Steps.runTasks();
        assertEquals("House", AppRun.title(act));
        assertEquals(0, list.getAdapter().getItemCount());
        form = openAddForm(act);
        ((TextView) form.findViewById(R.id.prj_name)).setText("Roof");
        ((TextView) form.findViewById(R.id.prj_limit)).setText("1000");
        ((RecyclerView) form.findViewById(R.id.icons_list)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.icon_card).performClick();
        form.findViewById(R.id.add_btn).performClick();
        AppRun.idle(100);
        Steps.runTasks();
        Project roof = prjs.getProject(addedProject(prjs, "Roof"));
        assertEquals(house, (long) roof.getParentId());
        assertEquals(1000.0, roof.getAbsoluteExpenseLimit(), 0);
        assertEquals(Icons.getIconId(0), roof.getIcon());
        assertEquals("1 000 ₽", text(row(list, R.id.prj_name, "Roof"), R.id.exp_limit_to));

        row(list, R.id.prj_name, "Roof").findViewById(R.id.edit_prj).performClick();
        AppRun.idle(100);
        form = dialog(act, AddProjectFragment.class);
        ((TextView) form.findViewById(R.id.prj_name)).setText("Walls");
        ((Switch) form.findViewById(R.id.prj_finished)).setChecked(true);
        form.findViewById(R.id.save_btn).performClick();
        AppRun.idle(100);
        assertEquals("Walls", prjs.getProject(roof.getId()).getName());
        assertTrue(prjs.getProject(roof.getId()).getFinished());
        Steps.runTasks();

        row(list, R.id.prj_name, "Walls").findViewById(R.id.edit_prj).performClick();
        AppRun.idle(100);
        dialog(act, AddProjectFragment.class).findViewById(R.id.del_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(100);
        assertNull(prjs.getProject(roof.getId()));
        Steps.runTasks();
        assertEquals(0, list.getAdapter().getItemCount());

        act.onBackPressed();
        Steps.runTasks();
        assertEquals(act.getString(R.string.left_side_menu_item_4all), AppRun.title(act));
        row(list, R.id.prj_name, "House");
        assertFalse(act.isFinishing());
    }

    @Test
    public void aCardShowsItsTotalsAndAddsATransactionInItsProject() throws InterruptedException {
        MainActivity act = AppRun.start();
        long house = addProject(act, "House");
        RecyclerView list = AppRun.pick(act, R.id.left_side_menu_4).getView().findViewById(R.id.prj_list);
        Steps.runTasks();
        row(list, R.id.prj_name, "House").findViewById(R.id.income_tran).performClick();
        AppRun.idle(100);
        View pad = dialog(act, NewTranFragment.class);
        assertTrue(text(pad, R.id.prj_select).startsWith("House"));
        pad.findViewById(R.id.btn1).performClick();
        pad.findViewById(R.id.btn2).performClick();
        pad.findViewById(R.id.btnAddOutcome).performClick();
        AppRun.idle(100);
        pad.findViewById(R.id.btnCloseDlg).performClick();
        AppRun.idle(100);
        Steps.runTasks();
        View card = row(list, R.id.prj_name, "House");
        assertEquals("▼-12 ₽", text(card, R.id.monthly_out));
        List<? extends Entry> bars = ((BarChart) card.findViewById(R.id.transactions_history_chart)).getData().getDataSets().get(0).getValues();
        assertEquals(-12f, bars.get(bars.size() - 1).getY(), 0);
        DtoCursorWrapper<Transaction> trns = TransactionServiceFactory.build(act).getTransactions(null, null, null, null, null, null, null, null, null);
        Transaction t = new Transaction();
        assertTrue(trns.moveToFirst());
        trns.populateFromCurrentRow(t);
        assertEquals(house, t.getProjectId());
    }

    @Test
    public void mergesTwoProjects() {
        MainActivity act = AppRun.start();
        long house = addProject(act, "House");
        long garden = addProject(act, "Garden");
        Transaction t = new Transaction();
        t.setAccountId(1L);
        t.setCategoryId(3L);
        t.setProjectId(garden);
        t.setAmount(-30);
        t.setConfirmed(true);
        t.setTime(System.currentTimeMillis());
        long trnId = TransactionServiceFactory.build(act).addTransaction(t);
        AppRun.pick(act, R.id.left_side_menu_4);
        shadowOf(act).clickMenuItem(R.id.action_merge);
        AppRun.idle(100);
        View form = dialog(act, MergeFragment.class);
        form.findViewById(R.id.from_select).performClick();
        Steps.pickFromPopup(act, "Garden");
        form.findViewById(R.id.to_select).performClick();
        Steps.pickFromPopup(act, "House");
        form.findViewById(R.id.merge_btn).performClick();
        AppRun.idle(100);
        assertEquals(house, TransactionServiceFactory.build(act).getTransaction(trnId).getProjectId());
    }

    static View openAddForm(MainActivity act) {
        act.findViewById(R.id.fab).performClick();
        AppRun.idle(200);
        return dialog(act, AddProjectFragment.class);
    }

    static long addProject(MainActivity act, String name) {
        Project prj = new Project();
        prj.setName(name);
        prj.setIcon(Icons.DEFAULT_PRJ_ICON_ID);
        prj.setNotes("");
        return ProjectServiceFactory.build(act).addProject(prj);
    }

    /** The id of the project of that name. */
    static long addedProject(ProjectService prjs, String name) {
        DtoCursorWrapper<Project> all = prjs.getProjects(null, null);
        Project prj = new Project();
        while (all.moveToNext()) {
            all.populateFromCurrentRow(prj);
            if (prj.getName().equals(name)) {
                return prj.getId();
            }
        }
        throw new AssertionError("no project " + name);
    }
}
