/*
 * Hosts the debtors and creditors screen. onCreateView inflates the layout, then wires the voice
 * input, the debts list and the fab manager in that order; the three helpers share this fragment's
 * fields. The list reads rootView, reportsCurrency and wifeVoiceInput, and its scroll and load
 * callbacks drive the fab through fabs. Choosing a currency in the options-menu popup stores it in
 * reportsCurrency and reloads the list. onDestroyView invalidates the helpers and clears their
 * references.
 */
package com.blogspot.dordenix.okmoney.ui.debts;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.factory.SettingsServiceFactory;
import com.blogspot.dordenix.okmoney.model.util.Currencies;
import com.blogspot.dordenix.okmoney.ui.generic.list.RecyclerViewActions;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.add.NewTranFragment;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.add.NewTransaction;
import com.blogspot.dordenix.okmoney.ui.generic.voice.WifeVoiceInput;
import com.blogspot.dordenix.okmoney.ui.main.MainMenuController;

import java.util.Calendar;

/**
 * Debtors and creditors fragment. Show list of debtors and creditors with its balance. Add
 * debtor/creditor button is on the bottom.
 */
public class DebtsFragment  extends Fragment {

    CoordinatorLayout rootView = null;
    DebtsList debtsList = null;
    MainMenuController mainMenuController = null;
    DebtsFabs fabs = null;
    /**
     * onDestroyView does not clear this field, and initDebtsList reads the settings only when it
     * is null. A currency picked from the popup therefore survives view recreation while this
     * fragment instance lives.
     */
    String reportsCurrency = null;
    WifeVoiceInput wifeVoiceInput = null;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainMenuController = new MainMenuController(this);

        rootView = (CoordinatorLayout) inflater.inflate(R.layout.fragment_debts, container, false);
        // The helpers need rootView, so inflation comes first. fabs is created last, but the
        // list's scroll listener and load callback dereference it only when they fire.
        initWifeVoice();
        initDebtsList();
        initFabs();

        return rootView;
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        mainMenuController.prepareDebtsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int menuItemId = item.getItemId();
        // The popup is anchored to the toolbar view with the currency item's id, found through the
        // activity, and the current reportsCurrency is shown checked.
        if (menuItemId == R.id.action_currency) {
            showCurrenciesPopup(getActivity().findViewById(menuItemId), reportsCurrency);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onDestroyView() {
        // Each helper is invalidated before its reference is dropped; debtsList.invalidate still
        // reads reportsCurrency, which is left set.
        wifeVoiceInput.invalidate();
        wifeVoiceInput = null;
        rootView = null;
        debtsList.invalidate();
        debtsList = null;
        mainMenuController = null;
        fabs = null;

        super.onDestroyView();
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is offered to the voice input helper; whether or not it claims the result,
        // nothing else is done here.
        if (wifeVoiceInput.isProcessedResult(requestCode, resultCode, data)) {
            // nothing to do here
        }
    }

    void initDebtsList() {
        if (reportsCurrency == null) {
            reportsCurrency = SettingsServiceFactory
                    .buildReadOnly(getContext())
                    .getMainCurrency();
        }
        debtsList = new DebtsList(
                this,
                new RecyclerViewActions.OnScrollListener() {
                    // The fab hides when the list reaches its bottom edge and reappears once
                    // scrolling stops; the isHidden checks skip animating into a state the fab is
                    // already in.
                    @Override public void onBottomEdgeReached() {
                        if (!fabs.isHidden()) {
                            fabs.animateHide();
                        }
                    }

                    @Override public void onScrollStop() {
                        if (fabs.isHidden()) {
                            fabs.animateShow();
                        }
                    }
                }
        );
        debtsList.init();
    }

    void initFabs() {
        fabs = new DebtsFabs(this);
        fabs.init();
    }

    /**
     * Show currency choose popup menu.
     *
     * @param anchorView some view to anchor popup menu
     * @param checkedCurSymbol current checked currency symbol
     */
    void showCurrenciesPopup(@NonNull View anchorView, @NonNull String checkedCurSymbol) {
        PopupMenu popupMenu = new PopupMenu(getContext(), anchorView);
        Menu menu = popupMenu.getMenu();
        MenuItem menuItem;
        // Item ids and orders are the index plus one, so the third symbol gets id 3 and the click
        // handler maps it back to index 2. CURRENCY_NAMES is read with the same index, so it must
        // be at least as long as CURRENCY_SYMBOLS.
        for (int i = 0; i < Currencies.CURRENCY_SYMBOLS.length; i++) {
            menuItem = menu.add(1, i + 1, i + 1, Currencies.CURRENCY_SYMBOLS[i] + " - " + Currencies.CURRENCY_NAMES[i]);
            if (checkedCurSymbol.equals(Currencies.CURRENCY_SYMBOLS[i])) {
                menuItem.setChecked(true);
            }
        }
        // Making group 1 exclusively checkable turns the items into single-choice entries, with at
        // most the current currency marked.
        menu.setGroupCheckable(1, true, true);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override public boolean onMenuItemClick(MenuItem item) {
                // Only the field changes here; the adapter receives the new currency when the
                // restarted loader delivers its data.
                reportsCurrency = Currencies.CURRENCY_SYMBOLS[item.getItemId() - 1];
                debtsList.startDebtsLoader();
                return true;
            }
        });
        popupMenu.show();
    }

    void initWifeVoice() {
        wifeVoiceInput = new WifeVoiceInput(this, new WifeVoiceInput.OnVoiceResultListener() {
            @Override public void onRecognized(@NonNull Transaction trn) {
                openNewTransactionDlg(trn);
            }
        });
    }

    /**
     * Prefills a new-transaction dialog from a voice-recognized transaction: today's date, the
     * amount and notes, plus the account and debtor looked up by id through the list's services.
     * Category id 2 is fixed, the same default set on mic clicks, and FIXED_CAT | FIXED_PRJ are
     * passed with it. Dismissing the dialog reloads the list so the balances include the new
     * entry.
     */
    void openNewTransactionDlg(@NonNull Transaction trn) {
        NewTranFragment dialog = new NewTranFragment();
        NewTransaction data = new NewTransaction();

        data.setTrnDate(Calendar.getInstance());
        data.setAmount(trn.getAmount());
        data.setAccount(debtsList.debAdapter.accountService.getAccount(trn.getAccountId()));
        data.setCategory(debtsList.debAdapter.categoryService.getCategory(2));
        data.setProject(debtsList.debtorService.getProject(trn.getProjectId()));
        data.setComment(trn.getNotes());
        Bundle params = NewTranFragment.prepareParams(
                data,
                NewTranFragment.HeaderType.DATE_SELECT,
                null,
                null,
                NewTranFragment.TransactionMode.DEBTOR,
                false,
                false,
                NewTranFragment.FIXED_CAT | NewTranFragment.FIXED_PRJ
        );

        dialog.setArguments(params);
        dialog.setDismissListener(new NewTranFragment.DismissListener() {
            @Override public void onDismissed() {
                debtsList.startDebtsLoader();
            }
        });

        dialog.show(getFragmentManager(), NewTranFragment.class.getName());
    }

}
