/*
 * Hosts the shopping screen: a list of unconfirmed transactions, a running total of their balance,
 * and controls that act on all of them at once. onCreateView wires the helpers in a fixed order:
 * transaction service, voice input, view lookup, popup listeners, the ShopList, the ShopFabs, and
 * last the first total. The total comes last because recalculateAmount reads the adapter currency
 * from shopList and the fallback currency from shopFabs. Accept, clear, discount and the account,
 * category and project popups each change the whole unconfirmed set through transactionService,
 * and most then call recalculateAmount to redraw the total.
 */
package com.blogspot.dordenix.okmoney.ui.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Account;
import com.blogspot.dordenix.okmoney.model.dto.Category;
import com.blogspot.dordenix.okmoney.model.dto.Project;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.factory.TransactionServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.TransactionService;
import com.blogspot.dordenix.okmoney.ui.generic.list.RecyclerViewActions;
import com.blogspot.dordenix.okmoney.ui.generic.voice.WifeVoiceInput;
import com.blogspot.dordenix.okmoney.ui.main.MainMenuController;
import com.blogspot.dordenix.okmoney.ui.photos.ChequePhotoCapture;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;
import com.blogspot.dordenix.utilslib.util.text.StringUtils;
import com.blogspot.dordenix.utilslib.util.ui.UIUtils;
import com.blogspot.dordenix.utilslib.view.CustomToast;

import java.util.List;

public class ShopFragment extends Fragment {

    CoordinatorLayout rootView = null;
    TextView accSelect;
    TextView catSelect;
    TextView prjSelect;

    MainMenuController actionMenu = null;
    ShopFabs shopFabs = null;
    ShopList shopList = null;
    ImageView accept = null;
    TextView amount = null;
    ImageView clear = null;
    /**
     * Built in initServices and used for every batch action and for the total; ShopList builds a
     * separate instance for its loader.
     */
    TransactionService transactionService = null;
    WifeVoiceInput wifeVoiceInput = null;
    ChequePhotoCapture photoApp = null;
    CustomToast toast = null;
    /**
     * Absolute value of the unconfirmed balance, refreshed only by recalculateAmount; accept,
     * clear and the discount dialog read this cached value instead of querying again.
     */
    double balance = 0;

    public ShopFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        actionMenu = new MainMenuController(this);
        rootView = (CoordinatorLayout) inflater.inflate(R.layout.fragment_shop, container, false);
        photoApp = new ChequePhotoCapture(this);
        toast = new CustomToast(getContext(), R.drawable.shape_colored_toast, R.attr.textColorInverse);

        // The order of these calls matters: attachViews fills accSelect and the other views before
        // configureBatchAccCatPrj sets their listeners, and recalculateAmount runs last because it
        // needs transactionService, amount, shopList.shopAdapter and shopFabs.
        initServices();
        initWifeVoice();
        attachViews();
        configureBatchAccCatPrj();
        initShoppingList();
        initFabs();
        recalculateAmount();

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The photo request is checked first; a result it does not claim is offered to
        // wifeVoiceInput, which delivers a recognised transaction through the listener set in
        // initWifeVoice.
        if (photoApp.isCaptureResultSuccess(requestCode, resultCode)) {
            photoApp.savePhoto();
            toast.show(R.string.photo_added);
        } else if (wifeVoiceInput.isProcessedResult(requestCode, resultCode, data)) {
            //Wife input result is already processed by converting it to Transaction object
        }
    }

    void initServices() {
        transactionService = TransactionServiceFactory.build(getContext());
    }

    void configureBatchAccCatPrj() {
        View.OnClickListener accClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccountsPopup();
            }
        };
        View.OnClickListener catClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoriesPopup();
            }
        };
        View.OnClickListener prjClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProjectsPopup();
            }
        };
        accSelect.setOnClickListener(accClick);
        catSelect.setOnClickListener(catClick);
        prjSelect.setOnClickListener(prjClick);
    }

    void attachViews() {
        accSelect = (TextView) rootView.findViewById(R.id.acc_select);
        catSelect = (TextView) rootView.findViewById(R.id.cat_select);
        prjSelect = (TextView) rootView.findViewById(R.id.prj_select);
        accept = (ImageView) rootView.findViewById(R.id.accept);
        amount = (TextView) rootView.findViewById(R.id.amount);
        clear = (ImageView) rootView.findViewById(R.id.clear);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // balance is an absolute value, so this only blocks the dialog when the
                // unconfirmed total is exactly zero.
                if (balance > 0) {
                    moveAllUnfinishedTrnsToBalance();
                }
            }
        });
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (balance > 0) {
                    deleteAllUnfinishedTrns();
                }
            }
        });
        amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the total opens the discount dialog, which is the only way to overwrite
                // the balance from this screen.
                refineTotalAmount();
            }
        });
    }

    void moveAllUnfinishedTrnsToBalance() {
        // Nothing changes until the user answers yes; the service then confirms the unconfirmed
        // transactions and the total is recomputed from the service.
        UIUtils.showYesNoDialog(getContext(), R.string.shop_accept_dlg_header, R.string.shop_accept_dlg_txt, null, new UIUtils.YesNoListener() {
            @Override
            public void yes() {
                transactionService.setAllConfirmed();
                toast.show(R.string.shop_accepted);
                recalculateAmount();
            }

            @Override
            public void no() {

            }
        });
    }

    void deleteAllUnfinishedTrns() {
        // Same yes/no flow as accepting, but the unconfirmed transactions are removed instead of
        // confirmed.
        UIUtils.showYesNoDialog(getContext(), R.string.shop_remove_dlg_header, R.string.shop_remove_dlg_txt, null, new UIUtils.YesNoListener() {
            @Override
            public void yes() {
                transactionService.removeAllUnconfirmed();
                toast.show(R.string.shop_cleared);
                recalculateAmount();
            }

            @Override
            public void no() {

            }
        });
    }

    void refineTotalAmount() {
        // Outside 0.1 to 999999 no dialog is shown, so a zero or tiny total cannot be discounted;
        // for example balance 0.05 returns here.
        if (balance < 0.1 || balance > 999999) return;

        DiscountSelectDialogFragment discountFragment = new DiscountSelectDialogFragment();
        discountFragment.setInitialSelectedValue(balance);
        discountFragment.setNumberSelectedListener(new DiscountSelectDialogFragment.NumberSelectedListener() {
            @Override
            public void onNumberSelected(double selectedNumber) {
                // The chosen number is always made negative, whatever sign the dialog returns:
                // selecting 45 passes -45 to updateAllUnconfirmedBalance, and recalculateAmount
                // then shows the result through Math.abs.
                transactionService.updateAllUnconfirmedBalance(-Math.abs(selectedNumber));
                recalculateAmount();
            }
        });
        discountFragment.show(getFragmentManager(), "numSelect");
    }

    void recalculateAmount() {
        // Taking the absolute value makes the display and the button guards independent of the
        // sign stored by the service.
        balance = Math.abs(transactionService.calculateAllUnconfirmedBalance());

        String currency;
        // The adapter's currency wins when set; otherwise the main currency from the settings
        // service held by shopFabs is shown.
        if (shopList.shopAdapter.currency == null)
            currency = shopFabs.settingsService.getMainCurrency();
        else
            currency = shopList.shopAdapter.currency;

        // Whole units and cents come from one rounded cent count: balance 3.07 gives 307 cents, so
        // amo1 is 3 and amo2 is 7; integer division and remainder keep both halves consistent.
        long amo1 = Math.round(balance * 100) / 100;
        long amo2 = Math.round(balance * 100) % 100;
        int amo2AddZeroes;

        // Single-digit cents get a repeat count of 1 for the padding zero: amo2 7 gives the cents
        // text 07, while amo2 50 gives count 0 and 50.
        if (amo2 < 10)
            amo2AddZeroes = 1;
        else amo2AddZeroes = 0;

        String beforeDot = StringUtils.formatMoneyNoCents(amo1, "").trim();
        String s = "";

        // Zero cents take the fixed 00 suffix instead of the padded branch.
        if (amo2 == 0) {
            s = ".<small>00</small> ";
        } else {
            s = ".<small>" + StringUtils.repeatCharacter("0", amo2AddZeroes, null, null) + amo2 + "</small> ";
        }
        // Html.fromHtml renders the cents smaller than the whole part; balance 12.5 produces the
        // whole part as formatted by formatMoneyNoCents, then .<small>50</small>, a space and the
        // currency.
        amount.setText(Html.fromHtml(beforeDot + s + currency));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        actionMenu.prepareDefaultMenu(menu);
    }

    void initFabs() {
        shopFabs = new ShopFabs(this);
        shopFabs.init();
    }

    @Override
    public void onDestroyView() {
        // The list is detached before the other references are dropped; transactionService and
        // shopList stay referenced until the next onCreateView reassigns them.
        shopList.invalidate();
        rootView = null;
        actionMenu = null;
        shopFabs = null;
        // The voice helper is invalidated before its reference is cleared so it releases what it
        // holds on this fragment.
        wifeVoiceInput.invalidate();
        wifeVoiceInput = null;
        photoApp = null;
        toast = null;
        super.onDestroyView();
    }

    //region Initialization

    void initWifeVoice() {
        wifeVoiceInput = new WifeVoiceInput(this, new WifeVoiceInput.OnVoiceResultListener() {
            @Override
            public void onRecognized(@NonNull Transaction trn) {
                // A recognised transaction is not saved here; it goes to the new-transaction
                // dialog of shopFabs for the user to finish.
                shopFabs.openNewTransactionDlg(trn);
            }
        });
    }

    void initShoppingList() {
        // Scrolling to the bottom hides the fabs so they do not cover the last rows, and they come
        // back once scrolling stops.
        shopList = new ShopList(this, new RecyclerViewActions.OnScrollListener() {
            @Override
            public void onBottomEdgeReached() {
                if (!shopFabs.isHidden())
                    shopFabs.animateHide();
            }

            @Override
            public void onScrollStop() {
                if (shopFabs.isHidden())
                    shopFabs.animateShow();
            }
        });
        // attachViews must run first so initControls has the RecyclerView, and syncDataToView
        // starts the loader only after the adapter exists.
        shopList.attachViews(rootView);
        shopList.initControls();
        shopList.syncDataToView();
    }
    //endregion

    /**
     * Display pop-up menu with Accounts
     */
    void showAccountsPopup() {
        PopupMenu popupMenu = new PopupMenu(getContext(), accSelect);
        Menu menu = popupMenu.getMenu();
        // A single Account object is refilled for each row, so only its id and name are read
        // before moving on; menu order starts at 1 and follows cursor order.
        DtoCursorWrapper<Account> allAccounts = shopFabs.accountService.getAccounts(null);
        Account acc = new Account();
        int order = 1;

        while (allAccounts.moveToNext()) {
            allAccounts.populateFromCurrentRow(acc);
            // Menu item ids are ints, so the long account id is narrowed here and widened back
            // when setAccount receives item.getItemId().
            int intId = Long.valueOf(acc.getId()).intValue();
            menu.add(1, intId, order, acc.getName());
            order++;
        }

        // The cursor is closed as soon as the menu is filled; the menu keeps only the ids and
        // names it was given.
        allAccounts.close();

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                setAccount(item.getItemId());
                return true;
            }
        });
        popupMenu.show();
    }

    void showCategoriesPopup() {
        PopupMenu popupMenu = new PopupMenu(getContext(), catSelect);
        Menu menu = popupMenu.getMenu();
        // Only level 0 categories are fetched here; their children come from the recursion in
        // populateCategoriesMenu, and lastUsedPosition threads the menu order through every
        // subtree.
        List<Category> topLevelItems = shopFabs.categoryService.getCategoriesAtLevel(0);
        int lastUsedPosition = 0;

        for (Category topItem : topLevelItems) {
            // skip the top-level category with id 2
            if (topItem.getId() == 2) continue;

            lastUsedPosition = populateCategoriesMenu(menu, topItem, lastUsedPosition, 0);
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                setCategory(item.getItemId());
                return true;
            }
        });
        popupMenu.show();
    }

    void showProjectsPopup() {
        PopupMenu popupMenu = new PopupMenu(getContext(), prjSelect);
        Menu menu = popupMenu.getMenu();
        // Same top-level walk as for categories, with no category-style exclusion at this level.
        List<Project> topLevelItems = shopFabs.projectService.getProjectsAtLevel(0);
        int lastUsedPosition = 0;
        for (Project topItem : topLevelItems) {
            lastUsedPosition = populateProjectsMenu(menu, topItem, lastUsedPosition, 0);
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                setProject(item.getItemId());
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Adds the category, then recurses depth-first into its children, returning the last order
     * used so the caller's next sibling follows the whole subtree. Example: top A with child B and
     * top C gives A at 1, B at 2 with level 1, and C at 3.
     */
    int populateCategoriesMenu(Menu menu, Category cat, int lastUsedPosition, int level) {
        int intId = Long.valueOf(cat.getId()).intValue();
        int i = lastUsedPosition + 1;
        menu.add(1, intId, i, StringUtils.repeatCharacter("   ", level, null, cat.getName()));
        DtoCursorWrapper<Category> subCats = shopFabs.categoryService.getCategories(cat.getId());
        // Each call owns its own Category for its child rows, so the recursive call below refills
        // a different object and does not disturb this cursor loop.
        Category subCategory = new Category();
        while (subCats.moveToNext()) {
            subCats.populateFromCurrentRow(subCategory);
            i = populateCategoriesMenu(menu, subCategory, i, level + 1);
        }
        subCats.close();
        return i;
    }

    /**
     * Same depth-first walk as the category menu, except that a project whose getCredit() is true
     * gets no menu item and uses no order number, yet its children are still visited and listed
     * one level deeper.
     */
    int populateProjectsMenu(Menu menu, Project prj, int lastUsedPosition, int level) {
        int intId = Long.valueOf(prj.getId()).intValue();
        boolean skip = false;
        if (prj.getCredit()) skip = true;
        if (!skip) {
            lastUsedPosition++;
            menu.add(1, intId, lastUsedPosition, StringUtils.repeatCharacter("   ", level, null, prj.getName()));
        }
        DtoCursorWrapper<Project> subPrjs = shopFabs.projectService.getProjects(prj.getId(), false);
        Project item = new Project();
        while (subPrjs.moveToNext()) {
            subPrjs.populateFromCurrentRow(item);
            lastUsedPosition = populateProjectsMenu(menu, item, lastUsedPosition, level + 1);
        }
        subPrjs.close();
        return lastUsedPosition;
    }

    //region Batch update of transactions

    void setAccount(long id) {
        // The id goes in the account slot with null for category and project; setCategory and
        // setProject fill their own slot the same way.
        transactionService.updateAllUnconfirmedAccCatPrj(id, null, null);
    }

    void setCategory(long id) {
        transactionService.updateAllUnconfirmedAccCatPrj(null, id, null);
    }

    void setProject(long id) {
        transactionService.updateAllUnconfirmedAccCatPrj(null, null, id);
    }

    //endregion

}
