/*
 * Robolectric tests that drive MainActivity through the projects screen, the side-menu item
 * left_side_menu_4. The first test adds a project through its form and opens it with a long click,
 * so a new project is added under it. It then edits, finishes and deletes that child, and goes
 * back up a level. The other tests add a transaction from a project card's pad and merge two
 * projects. Rows are inserted directly through ProjectService by addProject, and addedProject
 * finds a project's id by name; the shared Steps helpers do the clicking and waiting.
 */
package com.blogspot.dordenix.okmoney.accounts;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.blogspot.dordenix.okmoney.AppRun;
import com.blogspot.dordenix.okmoney.LegacyToastShadow;
import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Project;
import com.blogspot.dordenix.okmoney.model.factory.ProjectServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.TransactionServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.ProjectService;
import com.blogspot.dordenix.okmoney.model.util.Icons;
import com.blogspot.dordenix.okmoney.ui.expenses.Screen;
import com.blogspot.dordenix.okmoney.ui.main.MainActivity;
import com.blogspot.dordenix.okmoney.ui.projects.AddProjectFragment;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.blogspot.dordenix.okmoney.AppRun.dialog;
import static com.blogspot.dordenix.okmoney.accounts.Steps.addForm;
import static com.blogspot.dordenix.okmoney.accounts.Steps.close;
import static com.blogspot.dordenix.okmoney.accounts.Steps.delete;
import static com.blogspot.dordenix.okmoney.accounts.Steps.enter;
import static com.blogspot.dordenix.okmoney.accounts.Steps.firstIcon;
import static com.blogspot.dordenix.okmoney.accounts.Steps.firstTransaction;
import static com.blogspot.dordenix.okmoney.accounts.Steps.lastBar;
import static com.blogspot.dordenix.okmoney.accounts.Steps.merge;
import static com.blogspot.dordenix.okmoney.accounts.Steps.pad;
import static com.blogspot.dordenix.okmoney.accounts.Steps.row;
import static com.blogspot.dordenix.okmoney.accounts.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Toasts raised during the tests go through LegacyToastShadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyToastShadow.class)
public class ProjectsTest {

    @Test
    public void walksTheTreeAndAddsEditsFinishesAndDeletesAProjectUnderTheLevel() throws Exception {
        MainActivity act = AppRun.start();
        // The same RecyclerView is kept for the whole test, because after each settle the rows are
        // looked up in it again by their name text.
        RecyclerView list = AppRun.pick(act, R.id.left_side_menu_4).getView().findViewById(R.id.prj_list);
        ProjectService prjs = ProjectServiceFactory.build(act);
        View form = addForm(act, AddProjectFragment.class);
        // With the name still empty, the add button must not save; the validation message must
        // appear on the name's TextInputLayout.
        form.findViewById(R.id.add_btn).performClick();
        assertEquals(act.getString(R.string.validate_prj_wrong_name),
                ((TextInputLayout) form.findViewById(R.id.prj_name_layout)).getError());
        ((TextView) form.findViewById(R.id.prj_name)).setText("House");
        form.findViewById(R.id.add_btn).performClick();
        // idle and then settle let the save and the list refresh finish before the service is
        // queried.
        AppRun.idle(100);
        AppRun.settle();
        // addedProject fails the test if no row named House was stored.
        long house = addedProject(prjs, "House");

        // A long click on the row's item button opens House as the current level: the title
        // becomes House and the list is empty because House has no child yet.
        row(list, R.id.prj_name, "House").findViewById(R.id.prj_item_btn).performLongClick();
        AppRun.settle();
        assertEquals("House", AppRun.title(act));
        assertEquals(0, list.getAdapter().getItemCount());
        Thread.sleep(550); // the button drops a click within 500 ms (wall clock) of the last one
        form = addForm(act, AddProjectFragment.class);
        ((TextView) form.findViewById(R.id.prj_name)).setText("Roof");
        ((TextView) form.findViewById(R.id.prj_limit)).setText("1000");
        // firstIcon taps adapter position 0, which is why the icon is later expected to be
        // Icons.getIconId(0).
        firstIcon(form);
        form.findViewById(R.id.add_btn).performClick();
        AppRun.idle(100);
        AppRun.settle();
        Project roof = prjs.getProject(addedProject(prjs, "Roof"));
        // The parent id equals House, so the form gives a new project the level that is open as
        // its parent.
        assertEquals(house, (long) roof.getParentId());
        assertEquals(1000.0, roof.getAbsoluteExpenseLimit(), 0);
        assertEquals(Icons.getIconId(0), roof.getIcon());
        // The limit text "1000" is shown on the card as "1 000 ₽", with a space grouping thousands
        // and the currency after it.
        assertEquals("1 000 ₽", text(row(list, R.id.prj_name, "Roof"), R.id.exp_limit_to));

        row(list, R.id.prj_name, "Roof").findViewById(R.id.edit_prj).performClick();
        AppRun.idle(100);
        // The edit button opens the same AddProjectFragment as a dialog, so it is fetched with
        // dialog rather than through the fab.
        form = dialog(act, AddProjectFragment.class);
        ((TextView) form.findViewById(R.id.prj_name)).setText("Walls");
        ((Switch) form.findViewById(R.id.prj_finished)).setChecked(true);
        form.findViewById(R.id.save_btn).performClick();
        AppRun.idle(100);
        // The save is checked in the service before settle, so it is written at once rather than
        // on the list refresh.
        assertEquals("Walls", prjs.getProject(roof.getId()).getName());
        assertTrue(prjs.getProject(roof.getId()).getFinished());
        AppRun.settle();

        row(list, R.id.prj_name, "Walls").findViewById(R.id.edit_prj).performClick();
        AppRun.idle(100);
        // delete presses the form's delete button and answers yes to the confirmation; after that,
        // getProject returns null for the id.
        delete(act, AddProjectFragment.class);
        assertNull(prjs.getProject(roof.getId()));
        AppRun.settle();
        // Walls was House's only child, so the level's list is empty again.
        assertEquals(0, list.getAdapter().getItemCount());

        // Back goes up to the top level instead of closing the activity, as the title, the House
        // row and isFinishing show.
        act.onBackPressed();
        AppRun.settle();
        assertEquals(act.getString(R.string.left_side_menu_item_4all), AppRun.title(act));
        row(list, R.id.prj_name, "House");
        assertFalse(act.isFinishing());
    }

    @Test
    public void aCardShowsItsTotalsAndAddsATransactionInItsProject() throws Exception {
        MainActivity act = AppRun.start();
        // The project is inserted through the service before the screen is picked, so the list
        // shows it after settle.
        long house = addProject(act, "House");
        RecyclerView list = AppRun.pick(act, R.id.left_side_menu_4).getView().findViewById(R.id.prj_list);
        AppRun.settle();
        View pad = pad(act, list, R.id.prj_name, "House");
        // The pad's project selector starts with the card's name, so the transaction is entered in
        // that project.
        assertTrue(text(pad, R.id.prj_select).startsWith("House"));
        // The digits 1 and 2 are tapped one by one, then the expense button, giving an amount of
        // -12.
        enter(pad, "12", R.id.btnAddOutcome);
        close(pad);
        View card = row(list, R.id.prj_name, "House");
        // The card shows the expense as "▼-12 ₽", and the chart's last bar, this month's, holds
        // -12.
        assertEquals("▼-12 ₽", text(card, R.id.monthly_out));
        assertEquals(-12f, lastBar(card), 0);
        assertEquals(house, firstTransaction(act).getProjectId());
    }

    @Test
    public void mergesTwoProjects() {
        MainActivity act = AppRun.start();
        long house = addProject(act, "House");
        long garden = addProject(act, "Garden");
        // Screen.addTrn is given Garden's id and -30, and the id it returns is looked up after the
        // merge.
        long trnId = Screen.addTrn(1, 3, garden, -30, 0, null);
        // merge opens the Merge dialog on the projects screen with Garden as the source and House
        // as the target.
        merge(act, R.id.left_side_menu_4, "Garden", "House");
        assertEquals(house, TransactionServiceFactory.build(act).getTransaction(trnId).getProjectId());
    }

    /**
     * Inserts a project with the default icon and empty notes through ProjectService, bypassing
     * the UI, and returns the id the service gives it.
     */
    static long addProject(MainActivity act, String name) {
        Project prj = new Project();
        prj.setName(name);
        prj.setIcon(Icons.DEFAULT_PRJ_ICON_ID);
        prj.setNotes("");
        return ProjectServiceFactory.build(act).addProject(prj);
    }

    /** The id of the project of that name. */
    static long addedProject(ProjectService prjs, String name) {
        // Both arguments are null, and every row the cursor returns is scanned.
        DtoCursorWrapper<Project> all = prjs.getProjects(null, null);
        Project prj = new Project();
        // One Project is refilled for each row; the first row whose name matches wins, so with
        // duplicate names the earlier row's id is returned.
        while (all.moveToNext()) {
            all.populateFromCurrentRow(prj);
            if (prj.getName().equals(name)) {
                return prj.getId();
            }
        }
        // Reached only when no row carries the name, which fails the test.
        throw new AssertionError("no project " + name);
    }
}
