/*
 * Drives the amount keypad and the account, category and project pickers of the new-transaction
 * screen, keeping every value in the parent fragment's data object rather than in its own fields.
 * Digits build the amount through addNumber and removeLastNumber. The methods add, minus, mul and
 * eq act as a small calculator that keeps the earlier operand in amount2 and lets a pending
 * multiplication run before a pending plus or minus. Amount changes are drawn by setAmountText,
 * which uses the account's currency. The pickers fill PopupMenus from the services, hide or refuse
 * items that do not fit the transaction mode, and save choices to settings; callers run
 * attachViews and setTransactionMode before initControls.
 */
package com.blogspot.dordenix.okmoney.ui.generic.transaction.add;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v7.view.menu.ShowableListMenu;
import android.support.v7.widget.ForwardingListener;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Account;
import com.blogspot.dordenix.okmoney.model.dto.Category;
import com.blogspot.dordenix.okmoney.model.dto.Project;
import com.blogspot.dordenix.okmoney.model.factory.AccountServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.CategoryServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.ProjectServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.SettingsServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.AccountService;
import com.blogspot.dordenix.okmoney.model.service.api.CategoryService;
import com.blogspot.dordenix.okmoney.model.service.api.ProjectService;
import com.blogspot.dordenix.okmoney.model.service.api.WritableSettingsService;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;
import com.blogspot.dordenix.utilslib.util.text.StringUtils;

import java.util.List;

public class Display {
    /**
     * Operator codes held in operation and nonPriorityOp; 0 means no operator is pending.
     */
    public static final int OP_ADD = 1;
    public static final int OP_MINUS = 2;
    public static final int OP_MUL = 3;

    /**
     * Limit on the absolute amount: addNumber drops a digit that would pass it, and updateAmount
     * clamps calculation results to it with the sign kept.
     */
    public static final double MAX_DISPLAY_NUMBER = 99_999_999;

    TextView accSelect;
    TextView prjSelect;
    TextView catSelect;
    TextView amount;
    ImageView delLastNumber;
    TextView op;
    TextView commentPreview;

    /**
     * When true, typed digits go into the cents instead of shifting the whole part; addNumber also
     * turns it on whenever the amount already has cents.
     */
    boolean afterDotMode;
    /**
     * A plus or minus operand and operator parked by mul so the multiplication is evaluated first;
     * eq(true) restores and applies them.
     */
    double nonPriorityAmo;
    int nonPriorityOp;
    /**
     * eq applies it with amount2 as the left operand and the current amount as the right one.
     */
    int operation; // 1 - '+', 2 - '-', 3 - '*'
    final NewTranFragment parent;

    /**
     * Set when the user picks from any of the three popups, cleared by clearDisplay.
     */
    boolean userChangedAccCatPrj = false;
    WritableSettingsService settingsService;
    CategoryService categoryService;
    ProjectService projectService;
    AccountService accountService;

    /**
     * initControls needs this set through setTransactionMode and throws for any value other than
     * DEBTOR or NORMAL.
     */
    NewTranFragment.TransactionMode transactionMode;

    public Display(NewTranFragment parent) {
        this.parent = parent;
        initServices();
    }

    /**
     * Only looks up views; initControls wires listeners to these fields, so it must run after
     * this.
     */
    void attachViews(@NonNull View rootView) {
        amount = (TextView) rootView.findViewById(R.id.amount);
        commentPreview = (TextView) rootView.findViewById(R.id.comment_preview);

        delLastNumber = (ImageView) rootView.findViewById(R.id.del_last_num);

        accSelect = (TextView) rootView.findViewById(R.id.acc_select);
        prjSelect = (TextView) rootView.findViewById(R.id.prj_select);
        catSelect = (TextView) rootView.findViewById(R.id.cat_select);

        op = (TextView) rootView.findViewById(R.id.op);
    }

    void initServices() {
        accountService = AccountServiceFactory.build(parent.getContext());
        categoryService = CategoryServiceFactory.build(parent.getContext());
        projectService = ProjectServiceFactory.build(parent.getContext());
        settingsService = SettingsServiceFactory.buildWritable(parent.getContext());
    }

    void initControls() {
        delLastNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeLastNumber();
            }
        });
        // A long press wipes the whole amount and any pending calculation rather than one digit.
        delLastNumber.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                clearDisplay();
                return true;
            }
        });

        accSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccountsPopup(parent.data.getAccount().getId());
            }
        });

        catSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When showNotCountedCategoryToolTip returns true, this tap is used up and the
                // popup stays closed.
                if (!parent.toolTips.showNotCountedCategoryToolTip(catSelect)) {
                    showCategoriesPopup(parent.data.getCategory().getId());
                }
            }
        });

        prjSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProjectsPopup(parent.data.getProject().getId());
            }
        });

        // Debtor mode hides the category picker and gives the project picker a person icon; normal
        // mode restores both.
        if (transactionMode == NewTranFragment.TransactionMode.DEBTOR) {
            catSelect.setVisibility(View.GONE);
            prjSelect.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_person, 0, 0, 0);
        } else if (transactionMode == NewTranFragment.TransactionMode.NORMAL) {
            prjSelect.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_projects, 0, 0, 0);
            catSelect.setVisibility(View.VISIBLE);
        } else {
            throw new IllegalStateException("Unknown transactionMode = " + transactionMode.name());
        }
    }

    void setTransactionMode(@NonNull NewTranFragment.TransactionMode transactionMode) {
        this.transactionMode = transactionMode;
    }

    /**
     * Appends one digit string, parsed with Double.valueOf, working on the absolute amount and
     * putting the sign back at the end.
     */
    void addNumber(String number) {
        boolean neg = parent.data.getAmount() < 0;
        // Cents of the absolute amount, e.g. 12.37 gives 37; rounding after scaling by 100 absorbs
        // binary errors such as 0.29 * 100 = 28.999999999999996.
        long amo2 = Math.round(100 * Math.abs(parent.data.getAmount())) % 100;
        afterDotMode = afterDotMode || (amo2 != 0);
        double newAmount;
        // In decimal mode the first digit lands in the hundredths and moves to the tenths when a
        // second follows: 5 then 3 gives 5.03, then 7 gives 5 + 0.3 + 0.07 = 5.37; once two cent
        // digits exist, more digits leave the value as is.
        if (afterDotMode) {
            if (amo2 == 0) {
                newAmount = Math.abs(parent.data.getAmount()) + Double.valueOf(number) / 100;
            } else if (amo2 < 10) {
                newAmount = Math.abs(floor(parent.data.getAmount())) + amo2 / 10.0D + Double.valueOf(number) / 100;
            } else {
                newAmount = Math.abs(parent.data.getAmount());
            }
        } else {
            // Whole-number entry shifts left one place: 12 then 3 gives 123.
            newAmount = Math.abs(parent.data.getAmount()) * 10 + Double.valueOf(number);
        }
        // A digit that would push the value past the limit is dropped without redrawing.
        if (newAmount > MAX_DISPLAY_NUMBER) {
            // do nothing
        } else {
            // negativeZero carries a minus sign across a zero amount, so after -7 is deleted to 0
            // the next digit 4 gives -4.
            if (neg || parent.data.negativeZero) newAmount *= -1;
            parent.data.setAmount(newAmount);
            setAmountText();
        }
    }

    /**
     * Moves the finished operand into amount2 and starts a fresh entry at 0 in whole-number mode.
     */
    void saveAmount1() {
        parent.data.setAmount2(parent.data.getAmount());
        parent.data.setAmount(0);
        afterDotMode = false;
    }

    /**
     * Gives multiplication precedence: a pending plus or minus with its left operand is parked, so
     * 2 + 3 * 4 first forms 3 * 4 = 12 and only adds 2 when add, minus or eq(true) runs, giving
     * 14.
     */
    void mul() {
        if (operation == OP_ADD || operation == OP_MINUS) {
            nonPriorityAmo = parent.data.getAmount2();
            nonPriorityOp = operation;
            parent.data.setAmount2(0);
            operation = 0;
        }
        // After parking, operation is 0 and this does nothing; otherwise it evaluates a previous
        // multiplication, so 2 * 3 * keeps 6 as the next operand.
        eq(false);
        operation = OP_MUL;
        saveAmount1();
    }

    void add() {
        // Evaluates everything pending, parked plus or minus included, so the new operator takes
        // the full result as its left operand.
        eq(true);
        operation = OP_ADD;
        saveAmount1();
    }

    void minus() {
        eq(true);
        operation = OP_MINUS;
        saveAmount1();
    }

    /**
     * Writes the result to amount, and updateAmount then clears operation; with isFinal it also
     * applies a parked plus or minus by recursing with false, so that happens once.
     */
    void eq(boolean isFinal) {
        if (operation == OP_ADD) {
            parent.data.setAmount(parent.data.getAmount() + parent.data.getAmount2());
            updateAmount();
        } else if (operation == OP_MINUS) {
            // Order matters here: amount2 is the earlier operand, so entering 10, minus, 4 stores
            // 6.
            parent.data.setAmount(parent.data.getAmount2() - parent.data.getAmount());
            updateAmount();
        } else if (operation == OP_MUL) {
            parent.data.setAmount(parent.data.getAmount() * parent.data.getAmount2());
            updateAmount();
        }

        if (isFinal && nonPriorityOp != 0) {
            operation = nonPriorityOp;
            parent.data.setAmount2(nonPriorityAmo);
            nonPriorityAmo = 0;
            nonPriorityOp = 0;
            eq(false);
        }
    }

    /**
     * Clamps to the display limit, resets decimal entry to match the result and clears the pending
     * operation. Large negatives are clamped to the negative limit.
     */
    void updateAmount() {
        if (Math.abs(parent.data.getAmount()) > MAX_DISPLAY_NUMBER) {
            parent.data.setAmount(Math.signum(parent.data.getAmount()) * MAX_DISPLAY_NUMBER);
        }
        // E.g. a result of 12.5 gives round(1250) % 100 = 50, so decimal mode stays on, while 12.0
        // turns it off.
        afterDotMode = (Math.round(100 * Math.abs(parent.data.getAmount())) % 100) > 0;
        setAmountText();
        operation = 0;
    }

    /**
     * Setting the amount to 0 before removeLastNumber makes that call also clear the operator text
     * and any pending or parked operation.
     */
    void clearDisplay() {
        userChangedAccCatPrj = false;
        parent.data.setAmount(0);
        afterDotMode = false;
        removeLastNumber();
        // Reset last because removeLastNumber recomputes this flag.
        parent.data.negativeZero = false;
    }

    /**
     * Deletes the last typed digit; at a zero amount it also drops the shown operator and all
     * pending operation state.
     */
    void removeLastNumber() {
        if (parent.data.getAmount() == 0) {
            op.setText("");
            operation = 0;
            nonPriorityOp = 0;
            nonPriorityAmo = 0;
        }
        long amo2 = Math.round(100 * Math.abs(parent.data.getAmount())) % 100;
        double newAmount;
        // Decimal mode without cents only leaves decimal mode, removing the dot: "5." becomes 5.
        if (afterDotMode && amo2 == 0) {
            newAmount = parent.data.getAmount();
            afterDotMode = false;
        } else if (afterDotMode) {
            // With cents present all of them go at once; Java's % keeps the dividend's sign, so
            // 5.37 and -5.37 become 5 and -5, and decimal mode stays on.
            newAmount = parent.data.getAmount() - (parent.data.getAmount() % 1);
        } else {
            // Whole numbers drop their last digit: 123 becomes 12 and -123 becomes -12.
            newAmount = (parent.data.getAmount() - (parent.data.getAmount() % 10)) / 10;
        }
        // Remembers the minus when the only digit of a negative number is removed, e.g. -7 becomes
        // 0, so addNumber can restore it.
        parent.data.negativeZero = newAmount == 0 && parent.data.getAmount() < 0;
        parent.data.setAmount(newAmount);
        setAmountText();
    }

    @SuppressLint("SetTextI18n")
    void setAccount(@NonNull Account acc) {
        parent.data.setAccount(acc);
        int pendingOperation = operation;
        updateAmount();
        operation = pendingOperation;
        // The label includes the account balance, fetched through the account service on every
        // call.
        accSelect.setText(acc.getName() + " (" + getAccBalanceTxt(acc) + ")  ▶");
        settingsService.setLatestAccountId(acc.getId());
    }

    @SuppressLint("SetTextI18n")
    void setCategory(@NonNull Category cat) {
        // Category id 2 is accepted only in debtor mode and every other id only outside it; a
        // mismatch returns silently and leaves data and label unchanged.
        if ((cat.getId() == 2 && transactionMode != NewTranFragment.TransactionMode.DEBTOR) ||
                (cat.getId() != 2 && transactionMode == NewTranFragment.TransactionMode.DEBTOR)) {
            return;
        }
        parent.data.setCategory(cat);
        catSelect.setText(cat.getName() + "  ▶");
        // Category id 1 is drawn at half opacity.
        catSelect.setAlpha(cat.getId() == 1 ? 0.5f : 1.0f);
        // Debtor-mode choices are not stored as the latest category.
        if (transactionMode != NewTranFragment.TransactionMode.DEBTOR) {
            settingsService.setLatestCategoryId(cat.getId());
        }
    }

    void setProject(@NonNull Project prj) {
        // Credit projects are accepted only in debtor mode and non-credit ones only outside it; a
        // mismatch returns silently.
        if ((prj.getCredit() && transactionMode != NewTranFragment.TransactionMode.DEBTOR) ||
                (!prj.getCredit() && transactionMode == NewTranFragment.TransactionMode.DEBTOR)) {
            return;
        }
        parent.data.setProject(prj);
        prjSelect.setText(prj.getName());
        prjSelect.setAlpha(prj.getId() == 1 ? 0.5f : 1.0f);
        if (transactionMode != NewTranFragment.TransactionMode.DEBTOR) {
            settingsService.setLatestProjectId(prj.getId());
        }
    }

    /**
     * Builds a radio-style popup of all accounts with their balances, checks the one matching
     * currentlySelectedId, and applies whichever the user taps.
     */
    void showAccountsPopup(long currentlySelectedId) {
        PopupMenu popupMenu = new PopupMenu(parent.getContext(), accSelect);
        Menu menu = popupMenu.getMenu();
        DtoCursorWrapper<Account> allAccounts = accountService.getAccounts(null);
        // One Account instance is refilled for every cursor row; its values are read into the menu
        // item before the next row overwrites them.
        Account acc = new Account();
        int order = 1;
        while (allAccounts.moveToNext()) {
            allAccounts.populateFromCurrentRow(acc);
            // Menu item ids are ints, so the account id is narrowed here and widened back to long
            // on click.
            final int intId = Long.valueOf(acc.getId()).intValue();
            MenuItem menuItem = menu.add(1, intId, order, acc.getName() + " (" + getAccBalanceTxt(acc) + ")");
            if (acc.getId() == currentlySelectedId) {
                menuItem.setChecked(true);
            }
            order++;
        }
        allAccounts.close();
        // Making group 1 exclusively checkable lets the items act as radio buttons.
        menu.setGroupCheckable(1, true, true);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                long selectedAccId = item.getItemId();
                setAccount(accountService.getAccount(selectedAccId));
                userChangedAccCatPrj = true;
                return true;
            }
        });

        popupMenu.show();
        // Runs after show so the popup's list view can exist; the helper returns if it is still
        // null.
        scrollPopupMenuToSelectedPosition(popupMenu);
    }

    /**
     * Passes null for both extra arguments of getAccountBalance and formats the result as cents in
     * the account's currency.
     */
    String getAccBalanceTxt(Account acc) {
        return StringUtils.formatMoneyCents(accountService.getAccountBalance(acc.getId(), null, null), acc.getCurrency());
    }

    void showCategoriesPopup(long currentlySelectedId) {
        final PopupMenu popupMenu = new PopupMenu(parent.getContext(), catSelect);
        Menu menu = popupMenu.getMenu();
        int pos = 0;
        List<Category> topLevelItems = categoryService.getCategoriesAtLevel(0);
        for (Category topItem : topLevelItems) {
            // In normal mode the top-level category with id 2 and its whole subtree are left out.
            if ((transactionMode == NewTranFragment.TransactionMode.NORMAL) && topItem.getId() == 2) {
                continue;
            }
            // pos carries the last used menu order across siblings so items keep tree order.
            pos = populateCategoriesMenu(menu, topItem, currentlySelectedId, pos, 0);
        }

        menu.setGroupCheckable(1, true, true);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                long selectedCatId = item.getItemId();
                setCategory(categoryService.getCategory(selectedCatId));
                userChangedAccCatPrj = true;
                return true;
            }
        });

        popupMenu.show();
        scrollPopupMenuToSelectedPosition(popupMenu);
    }

    void showProjectsPopup(long currentlySelectedId) {
        final PopupMenu popupMenu = new PopupMenu(parent.getContext(), prjSelect);
        Menu menu = popupMenu.getMenu();
        int pos = 0;
        List<Project> topLevelItems = projectService.getProjectsAtLevel(0);
        for (Project topItem : topLevelItems) {
            pos = populateProjectsMenu(menu, topItem, currentlySelectedId, pos, 0);
        }

        menu.setGroupCheckable(1, true, true);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                long selectedPrjId = item.getItemId();
                setProject(projectService.getProject(selectedPrjId));
                userChangedAccCatPrj = true;
                return true;
            }
        });

        popupMenu.show();
        scrollPopupMenuToSelectedPosition(popupMenu);
    }

    /**
     * Adds cat and then its subcategories depth first, each at the next order number, and returns
     * the last order used so the caller continues from it; level and a three-space unit go to
     * StringUtils.repeatCharacter with the name to form the label.
     */
    int populateCategoriesMenu(Menu menu, Category cat, long currentlySelectedId, int lastUsedPosition, int level) {
        final int intId = Long.valueOf(cat.getId()).intValue();
        final MenuItem menuItem = menu.add(1, intId, lastUsedPosition + 1, StringUtils.repeatCharacter("   ", level, null, cat.getName()));
        if (cat.getId() == currentlySelectedId) {
            menuItem.setChecked(true);
        }
        int pos = lastUsedPosition + 1;
        DtoCursorWrapper<Category> subCats = categoryService.getCategories(cat.getId());
        // Each call creates its own Category, so recursing into a child does not overwrite the row
        // being read at this level.
        Category item = new Category();
        while (subCats.moveToNext()) {
            subCats.populateFromCurrentRow(item);
            pos = populateCategoriesMenu(menu, item, currentlySelectedId, pos, level + 1);
        }
        subCats.close();
        return pos;
    }

    /**
     * Same depth-first walk as populateCategoriesMenu, except that an item can be skipped while
     * its children are still visited; lastUsedPosition only advances for items actually added.
     */
    int populateProjectsMenu(Menu menu, Project prj, long currentlySelectedId, int lastUsedPosition, int level) {
        final int intId = Long.valueOf(prj.getId()).intValue();

        boolean skip = false;

        // Debtor mode adds only credit projects and never a top-level one, though their children
        // can appear; normal mode hides credit projects.
        if (transactionMode == NewTranFragment.TransactionMode.DEBTOR && (!prj.getCredit() || level == 0)) {
            skip = true;
        }
        if (transactionMode == NewTranFragment.TransactionMode.NORMAL && prj.getCredit()) {
            skip = true;
        }

        if (!skip) {
            final MenuItem menuItem = menu.add(1, intId, lastUsedPosition + 1, StringUtils.repeatCharacter("   ", level, null, prj.getName()));
            if (prj.getId() == currentlySelectedId) {
                menuItem.setChecked(true);
            }
            lastUsedPosition = lastUsedPosition + 1;
        }
        // Children are queried even for skipped items, with the debtor flag passed to the query.
        DtoCursorWrapper<Project> subPrjs = projectService.getProjects(prj.getId(), transactionMode == NewTranFragment.TransactionMode.DEBTOR);
        Project item = new Project();
        while (subPrjs.moveToNext()) {
            subPrjs.populateFromCurrentRow(item);
            lastUsedPosition = populateProjectsMenu(menu, item, currentlySelectedId, lastUsedPosition, level + 1);
        }
        subPrjs.close();
        return lastUsedPosition;
    }

    /**
     * Pushes the stored account, category and project back through their setters, so each label
     * and the amount are redrawn, and a category or project that clashes with the mode is ignored.
     */
    void syncDataToView() {
        setAccount(parent.data.getAccount());
        setCategory(parent.data.getCategory());
        setProject(parent.data.getProject());
        if (StringUtils.isBlank(parent.data.comment)) {
            commentPreview.setText("");
        } else {
            commentPreview.setText(parent.data.comment);
        }
    }

    /**
     * A zero amount is left alone; otherwise the sign is flipped only when it differs from the one
     * asked for.
     */
    void setDisplaySign(boolean positive) {
        if (parent.data.getAmount() == 0) {
            return;
        }
        if (positive && parent.data.getAmount() < 0 || !positive && parent.data.getAmount() > 0) {
            parent.data.setAmount(parent.data.getAmount() * -1);
            setAmountText();
        }
    }

    /**
     * Renders HTML: whole part through formatMoneyNoCents, cents in a small tag padded to two
     * digits, then the currency, e.g. 1234.05 gives whole 1234 and cents 5, shown as .05 in small
     * type.
     */
    void setAmountText() {
        boolean neg = parent.data.getAmount() < 0;
        long amo1 = Math.round(floor(parent.data.getAmount()));
        long amo2 = Math.round(100 * Math.abs(parent.data.getAmount())) % 100;
        int amo2AddZeroes = amo2 >= 10 ? 0 : 1;
        String beforeDot = StringUtils.formatMoneyNoCents(amo1, "").trim();
        // The whole part of -0.5 truncates to 0, which has no sign, so the minus is added by hand.
        if (neg && amo1 == 0) {
            beforeDot = "-" + beforeDot;
        }
        // Without cents a trailing dot is shown only in decimal mode, marking that digits will go
        // after it.
        String s = (amo2 == 0 ? (afterDotMode ? ". " : " ") : ".<small>" + StringUtils.repeatCharacter("0",
                amo2AddZeroes, null, null) + amo2 + "</small> ");
        String currency = parent.data.getAccount().getCurrency();
        amount.setText(Html.fromHtml(beforeDot + s + currency));
    }

    /**
     * Reaches the popup's ListView through its drag-to-open listener when that is a
     * ForwardingListener, and selects the row at the index of the first checked item; it returns
     * quietly if the list is not built yet.
     */
    void scrollPopupMenuToSelectedPosition(PopupMenu menu) {
        View.OnTouchListener lis = menu.getDragToOpenListener();
        if (lis instanceof ForwardingListener) {
            ForwardingListener fwLis = (ForwardingListener) lis;
            ShowableListMenu listMenu = fwLis.getPopup();
            ListView lv = listMenu.getListView();
            if (lv == null) {
                return;
            }
            Menu m = menu.getMenu();
            int mSize = m.size();
            for (int i = 0; i < mSize; i++) {
                MenuItem mi = m.getItem(i);
                if (mi.isChecked()) {
                    lv.setSelection(i);
                    return;
                }
            }
        }
    }

    /**
     * Truncates toward zero, unlike Math.floor: 2.7 gives 2 and -2.7 gives -2.
     */
    double floor(double val) {
        return val > 0 ? Math.floor(val) : Math.ceil(val);
    }
}
