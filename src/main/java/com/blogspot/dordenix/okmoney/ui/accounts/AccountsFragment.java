/*
 * Shows the accounts list with a floating button, menu actions for currency exchange and merging,
 * and voice input that turns a recognised transaction into a prefilled new-transaction dialog.
 * onCreateView builds the voice input, the list and the buttons in that order. The list's scroll
 * callbacks hide the button at the bottom edge and show it again when scrolling stops. Every
 * dialog that can change balances reloads the list through accountsList.startAccountsLoader when
 * it finishes, and onDestroyView invalidates the voice input and the list and clears the
 * view-bound fields.
 */
package com.blogspot.dordenix.okmoney.ui.accounts;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.ui.generic.MergeFragment;
import com.blogspot.dordenix.okmoney.ui.generic.list.RecyclerViewActions;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.add.NewTranFragment;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.add.NewTransaction;
import com.blogspot.dordenix.okmoney.ui.generic.voice.WifeVoiceInput;
import com.blogspot.dordenix.okmoney.ui.main.MainMenuController;

import java.util.Calendar;

public class AccountsFragment extends Fragment {

    CoordinatorLayout rootView = null;
    AccountsList accountsList = null;
    MainMenuController mainMenuController = null;
    AccountsFabs fabs = null;
    WifeVoiceInput wifeVoiceInput = null;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainMenuController = new MainMenuController(this);
        rootView = (CoordinatorLayout) inflater.inflate(R.layout.fragment_accounts, container, false);
        initWifeVoice();
        initAccountsList();
        initFABs();
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        mainMenuController.prepareAccountsMenu(menu);
    }
    /**
     * Returns true for the exchange and merge items it handles and passes every other item to the
     * base class.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        if (id == R.id.action_exchange) {
            openExchangeDlg();
        }else if (id == R.id.action_merge){
            showMergeDialog();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The merge dialog is set up for accounts, and the list is reloaded once a merge completes.
     */
    void showMergeDialog(){
        MergeFragment mergeFragment = new MergeFragment();
        Bundle args = new Bundle();
        args.putSerializable(MergeFragment.TYPE_ARG, MergeFragment.Type.ACCOUNTS);
        mergeFragment.setArguments(args);
        mergeFragment.setOnMergeListener(new MergeFragment.OnMergeListener() {
            @Override
            public void mergeCompleted() {
                accountsList.startAccountsLoader();
            }
        });
        mergeFragment.show(getFragmentManager(), MergeFragment.class.getName());
    }

    @Override
    public void onDestroyView() {
        wifeVoiceInput.invalidate();
        wifeVoiceInput = null;
        rootView = null;
        accountsList.invalidate();
        accountsList = null;
        mainMenuController = null;
        fabs = null;
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The activity result goes to wifeVoiceInput, which reports whether it used it; nothing
        // else happens here either way.
        if (wifeVoiceInput.isProcessedResult(requestCode, resultCode, data)){
            //OK
        }
    }

    void initAccountsList(){
        // The scroll listener refers to fabs, which initFABs creates only after this method, so
        // the callbacks rely on onCreateView finishing before any scroll happens.
        accountsList = new AccountsList(this, new RecyclerViewActions.OnScrollListener() {
            @Override
            public void onBottomEdgeReached() {
                // Hide and show are guarded by the current visibility, so each animation starts
                // only from the opposite state.
                if (!fabs.isHidden()){
                    fabs.animateHide();
                }
            }

            @Override
            public void onScrollStop() {
                if (fabs.isHidden()){
                    fabs.animateShow();
                }
            }
        });
        accountsList.init();
    }

    void initFABs(){
        fabs = new AccountsFabs(this);
        fabs.init();
    }

    void openExchangeDlg(){
        ExchangeFragment exchangeFragment = new ExchangeFragment();
        exchangeFragment.setOnExchangeListener(new ExchangeFragment.OnExchangeListener() {
            @Override
            public void exchangeCanceled() {
                //no-op
            }

            @Override
            public void exchangeCompleted() {
                accountsList.startAccountsLoader();
            }
        });
        exchangeFragment.show(getFragmentManager(), ExchangeFragment.class.getName());
    }

    /**
     * Recognised speech arrives as a Transaction and goes straight to openNewTransactionDlg.
     */
    void initWifeVoice(){
        wifeVoiceInput = new WifeVoiceInput(this, new WifeVoiceInput.OnVoiceResultListener() {
            @Override
            public void onRecognized(@NonNull Transaction trn) {
                openNewTransactionDlg(trn);
            }
        });
    }

    /**
     * Prefills the dialog from the recognised transaction: the amount and notes, plus the account,
     * category and project looked up through the services held by accountsList and its adapter.
     * The date is set to now, not to the transaction's time.
     */
    void openNewTransactionDlg(@NonNull Transaction trn){

        NewTranFragment newTranFragment = new NewTranFragment();
        NewTransaction data = new NewTransaction();
        data.setTrnDate(Calendar.getInstance());
        data.setAmount(trn.getAmount());

        data.setAccount(accountsList.accountService.getAccount(trn.getAccountId()));
        data.setCategory(accountsList.accAdapter.categoryService.getCategory(trn.getCategoryId()));
        data.setProject(accountsList.accAdapter.projectService.getProject(trn.getProjectId()));
        data.setComment(trn.getNotes());

        // Opened with a date-select header, NORMAL transaction mode and FIXED_ACC.
        Bundle params = NewTranFragment.prepareParams(
                data,
                NewTranFragment.HeaderType.DATE_SELECT,
                null,
                null,
                NewTranFragment.TransactionMode.NORMAL,
                false,
                false,
                NewTranFragment.FIXED_ACC);

        newTranFragment.setArguments(params);
        // Dismissal reloads the list whether or not a transaction was saved.
        newTranFragment.setDismissListener(new NewTranFragment.DismissListener() {
            @Override
            public void onDismissed() {
                accountsList.startAccountsLoader();
            }
        });

        newTranFragment.show(getFragmentManager(), NewTranFragment.class.getName());
    }
}
