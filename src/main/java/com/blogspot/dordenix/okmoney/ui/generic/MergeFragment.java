/*
 * Dialog that merges two accounts, categories or projects, chosen by the Type passed under
 * TYPE_ARG, by moving the source entity's transactions to the target through TransactionService.
 * onCreateView runs the setup in a fixed order: first the type is read, then the services are
 * built, and then the views are inflated and filled, because the controls switch on the type and
 * load the initial entity through the services. Both selectors start on the entity with id 1, and
 * each tap opens a popup whose menu ids are entity ids. The merge button checks that source and
 * target differ, moves the transactions and notifies the optional listener.
 */
package com.blogspot.dordenix.okmoney.ui.generic;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Account;
import com.blogspot.dordenix.okmoney.model.dto.Category;
import com.blogspot.dordenix.okmoney.model.dto.Project;
import com.blogspot.dordenix.okmoney.model.factory.AccountServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.CategoryServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.ProjectServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.TransactionServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.AccountService;
import com.blogspot.dordenix.okmoney.model.service.api.CategoryService;
import com.blogspot.dordenix.okmoney.model.service.api.ProjectService;
import com.blogspot.dordenix.okmoney.model.service.api.TransactionService;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;
import com.blogspot.dordenix.utilslib.util.text.StringUtils;
import com.blogspot.dordenix.utilslib.view.CustomToast;

import java.util.List;

public class MergeFragment extends DialogFragment {
    /**
     * Argument key for the Type; the arguments must hold a Type under this key before the view is
     * created.
     */
    public static final String TYPE_ARG  = "type";

    Type type;
    AccountService accountService;
    CategoryService categoryService;
    ProjectService projectService;
    TransactionService transactionService;
    /**
     * Optional; when it is null the merge still runs, just without a callback.
     */
    OnMergeListener onMergeListener;
    View rootView;
    TextView fromSelect, toSelect, header;
    CustomToast toast;
    /**
     * Source and target selections; only the pair matching type is filled, by setAccount,
     * setCategory or setProject.
     */
    Account accountFrom, accountTo;
    Category categoryFrom, categoryTo;
    Project projectFrom, projectTo;

    public enum Type {
        ACCOUNTS,
        CATEGORIES,
        PROJECTS
    }

    public interface OnMergeListener {
        void mergeCompleted();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Order matters: initViews reads both the type and the services that the two calls before
        // it set up.
        extractParams();
        initServices();
        initViews(inflater, container);
        return rootView;
    }

    public void setOnMergeListener(@Nullable OnMergeListener listener) {
        this.onMergeListener = listener;
    }

    void extractParams() {
        // Precondition: the fragment was created with an arguments bundle holding a Type under
        // TYPE_ARG.
        type = (Type) getArguments().getSerializable(TYPE_ARG);
    }

    void initServices() {
        accountService = AccountServiceFactory.build(getContext());
        categoryService = CategoryServiceFactory.build(getContext());
        projectService = ProjectServiceFactory.build(getContext());
        transactionService = TransactionServiceFactory.build(getContext());
    }

    void initViews(LayoutInflater inflater, @Nullable ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_merge, container, false);
        toast = new CustomToast(getContext(), R.drawable.shape_colored_toast, R.attr
                .textColorInverse);
        initControls();
        initButtons();
    }

    void initControls() {
        fromSelect = (TextView) rootView.findViewById(R.id.from_select);
        toSelect = (TextView) rootView.findViewById(R.id.to_select);
        header = (TextView) rootView.findViewById(R.id.header);

        // Each branch sets the header and selector icons, then loads the entity with id 1 and puts
        // it in both the source and the target slot.
        switch (type) {
            case ACCOUNTS: {
                header.setText(R.string.merge_acc);
                fromSelect.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable
                        .ic_wallet, 0, 0, 0);
                toSelect.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable
                        .ic_wallet, 0, 0, 0);
                Account selectedAcc = accountService.getAccount(1L);
                setAccount(selectedAcc, fromSelect, true);
                setAccount(selectedAcc, toSelect, false);
                break;
            }
            case CATEGORIES: {
                header.setText(R.string.merge_cat);
                fromSelect.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable
                        .ic_categories, 0, 0, 0);
                toSelect.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable
                        .ic_categories, 0, 0, 0);
                Category selectedCat = categoryService.getCategory(1L);
                setCategory(selectedCat, fromSelect,true);
                setCategory(selectedCat, toSelect, false);
                break;
            }
            case PROJECTS: {
                header.setText(R.string.merge_prj);
                fromSelect.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable
                        .ic_projects, 0, 0, 0);
                toSelect.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable
                        .ic_projects, 0, 0, 0);
                Project selectedPrj = projectService.getProject(1L);
                setProject(selectedPrj, fromSelect, true);
                setProject(selectedPrj, toSelect, false);
                break;
            }
            default:
                //no-op
        }

        // type is read at click time, and from is true so the popup's choice lands in the source
        // slot; the target listener below passes false.
        fromSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (type) {
                    case ACCOUNTS:
                        showAccountsPopup(fromSelect, true);
                        break;
                    case CATEGORIES:
                        showCategoriesPopup(fromSelect, true);
                        break;
                    case PROJECTS:
                        showProjectsPopup(fromSelect, true);
                        break;
                    default:
                        //no-op
                }
            }
        });

        toSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (type) {
                    case ACCOUNTS:
                        showAccountsPopup(toSelect, false);
                        break;
                    case CATEGORIES:
                        showCategoriesPopup(toSelect, false);
                        break;
                    case PROJECTS:
                        showProjectsPopup(toSelect, false);
                        break;
                    default:
                        //no-op
                }
            }
        });
    }

    void initButtons() {
        Button merge = (Button) rootView.findViewById(R.id.merge_btn);
        Button cancel = (Button) rootView.findViewById(R.id.cancel_btn);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The dialog is dismissed before the move, which runs synchronously in this click handler.
        // The listener fires only after doMerge returns, and only when the input was valid.
        merge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidInput()) {
                    dismiss();
                    doMerge();
                    if (onMergeListener != null) {
                        onMergeListener.mergeCompleted();
                    }
                }
            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title bar is removed here because a window feature must be requested before the
        // dialog's content is set.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window wnd = dialog.getWindow();
        if (wnd != null)
            wnd.requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Compares source and target with the entity classes' equals. When they are reported equal, a
     * toast for that entity kind is shown and false is returned, which blocks the merge.
     */
    boolean isValidInput() {
        boolean result = true;
        switch (type) {
            case ACCOUNTS:
                result = !accountFrom.equals(accountTo);
                if (!result) toast.show(R.string.merge_err_select_different_accs);
                break;
            case CATEGORIES:
                result = !categoryFrom.equals(categoryTo);
                if (!result) toast.show(R.string.merge_err_select_different_cats);
                break;
            case PROJECTS:
                result = !projectFrom.equals(projectTo);
                if (!result) toast.show(R.string.merge_err_select_different_prjs);
                break;
            default:
                result = false;
        }
        return result;
    }

    void doMerge() {
        // Only the move for the current type runs, with the source id passed first and the target
        // id second.
        switch (type) {
            case ACCOUNTS:
                transactionService.moveAccTransactions(accountFrom.getId(), accountTo.getId());
                break;
            case CATEGORIES:
                transactionService.moveCatTransactions(categoryFrom.getId(), categoryTo.getId());
                break;
            case PROJECTS:
                transactionService.movePrjTransactions(projectFrom.getId(), projectTo.getId());
                break;
            default:
                //no-op
        }
    }

    void showAccountsPopup(final TextView anchor, final boolean from) {
        PopupMenu popupMenu = new PopupMenu(getContext(), anchor);
        Menu menu = popupMenu.getMenu();
        // Each account row becomes one menu item whose id is the account id narrowed to int and
        // whose order follows the cursor from 1 upward; the click handler reads that id back to
        // load the account.
        DtoCursorWrapper<Account> allAccounts = accountService.getAccounts(null);
        // One Account instance is refilled for every row, which works because only its id and name
        // are read before the next row overwrites it.
        Account acc = new Account();
        int order = 1;
        while (allAccounts.moveToNext()) {
            allAccounts.populateFromCurrentRow(acc);
            int intId = Long.valueOf(acc.getId()).intValue();
            menu.add(Menu.FIRST, intId, order++, acc.getName());
        }
        // Closed once every row has been read; the menu keeps only ids and titles, not the cursor.
        allAccounts.close();

        // Account items are shown as plain entries without check marks.
        menu.setGroupCheckable(Menu.FIRST, false, false);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                // The menu id is widened back to long and used as the account id for the lookup.
                long selectedAccId = item.getItemId();
                setAccount(accountService.getAccount(selectedAccId), anchor, from);
                return true;
            }
        });

        popupMenu.show();
    }

    void showCategoriesPopup(final TextView anchor, final boolean from) {
        PopupMenu popupMenu = new PopupMenu(getContext(), anchor);
        Menu menu = popupMenu.getMenu();
        // Builds the menu depth-first. Each top-level category except the one with id 2 is added,
        // followed directly by its subcategories, with lastUsedPosition carrying the menu order
        // from one call to the next.
        List<Category> topLevelItems = categoryService.getCategoriesAtLevel(0);
        int lastUsedPosition = 0;
        for (Category topItem : topLevelItems) {
            if (2 != topItem.getId()) {
                lastUsedPosition = populateCategoriesMenu(menu, topItem, lastUsedPosition, 0);
            }
        }

        menu.setGroupCheckable(Menu.FIRST, false, false);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                long selectedCatId = item.getItemId();
                setCategory(categoryService.getCategory(selectedCatId), anchor, from);
                return true;
            }
        });

        popupMenu.show();
    }

    void showProjectsPopup(final TextView anchor, final boolean from) {
        PopupMenu popupMenu = new PopupMenu(getContext(), anchor);
        Menu menu = popupMenu.getMenu();
        // Same depth-first build as the category popup, also skipping the top-level item with id
        // 2.
        List<Project> topLevelItems = projectService.getProjectsAtLevel(0);
        int lastUsedPosition = 0;
        for (Project topItem : topLevelItems) {
            if (2 != topItem.getId()) {
                lastUsedPosition = populateProjectsMenu(menu, topItem, lastUsedPosition, 0);
            }
        }

        // Unlike the account and category popups, project items form one checkable, exclusive
        // group.
        menu.setGroupCheckable(Menu.FIRST, true, true);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                long selectedPrjId = item.getItemId();
                setProject(projectService.getProject(selectedPrjId), anchor, from);
                return true;
            }
        });

        popupMenu.show();
    }

    /**
     * Adds cat at the next order slot, indented according to level, then recurses into each child
     * with level+1 and returns the last slot used, so the next sibling follows the whole subtree.
     * Example: starting from 0, root A with child B and grandchild C get orders 1, 2 and 3 at
     * levels 0, 1 and 2, and the call returns 3.
     */
    int populateCategoriesMenu(Menu menu, Category cat, int lastUsedPosition, int level) {
        int intId = Long.valueOf(cat.getId()).intValue();
        lastUsedPosition++;
        menu.add(Menu.FIRST, intId, lastUsedPosition,
                StringUtils.repeatCharacter("   ", level, null,
                        cat.getName()));

        DtoCursorWrapper<Category> subCats = categoryService.getCategories(cat.getId());
        // Each recursion level has its own Category instance, so deeper calls refilling theirs do
        // not touch the object this loop passes down.
        Category subCat = new Category();
        while (subCats.moveToNext()) {
            subCats.populateFromCurrentRow(subCat);
            lastUsedPosition = populateCategoriesMenu(menu, subCat, lastUsedPosition, level+1);
        }
        // Closed after this level's children are done; each level opens and closes its own cursor.
        subCats.close();
        return lastUsedPosition;
    }

    /**
     * Same depth-first layout and order threading as populateCategoriesMenu, using the project
     * service's child cursor.
     */
    int populateProjectsMenu(Menu menu, Project prj, int lastUsedPosition, int level) {
        int intId = Long.valueOf(prj.getId()).intValue();
        lastUsedPosition++;
        menu.add(Menu.FIRST, intId, lastUsedPosition,
                StringUtils.repeatCharacter("   ", level, null,
                        prj.getName()));

        DtoCursorWrapper<Project> subPrjs = projectService.getProjects(prj.getId(), null);
        Project subPrj = new Project();
        while (subPrjs.moveToNext()) {
            subPrjs.populateFromCurrentRow(subPrj);
            lastUsedPosition = populateProjectsMenu(menu, subPrj, lastUsedPosition, level+1);
        }
        subPrjs.close();
        return lastUsedPosition;
    }

    /**
     * Stores the choice in the source or target slot and shows its name on the tapped selector;
     * isValidInput and doMerge later read these slots.
     */
    void setAccount(Account a, TextView anchor, boolean from) {
        if (from) {
            accountFrom = a;
        }
        else {
            accountTo = a;
        }
        anchor.setText(a.getName());
    }

    /**
     * Category counterpart of setAccount, writing categoryFrom or categoryTo.
     */
    void setCategory(Category c, TextView anchor, boolean from) {
        if (from) {
            categoryFrom = c;
        }
        else {
            categoryTo = c;
        }
        anchor.setText(c.getName());
    }

    /**
     * Project counterpart of setAccount, writing projectFrom or projectTo.
     */
    void setProject(Project p, TextView anchor, boolean from) {
        if (from) {
            projectFrom = p;
        }
        else {
            projectTo = p;
        }
        anchor.setText(p.getName());
    }

}
