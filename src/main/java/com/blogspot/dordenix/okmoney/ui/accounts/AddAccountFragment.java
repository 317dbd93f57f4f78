/*
 * A dialog that creates a new account or edits an existing one, chosen by the required
 * PARAM_RUN_INTENTION argument. onCreateView builds the service and reads the arguments; for EDIT
 * it also loads the account named by PARAM_ACCOUNT_ID. It then sets up the header, icon grid,
 * inputs and buttons. Add and Save copy the controls into a fresh Account, check it with
 * AccountDataValidator and put any error on the matching TextInputLayout. Only when the check
 * passes is the dialog dismissed and the account added or the loaded one updated. For a new
 * account, a non-zero start balance is stored as a confirmed transaction.
 */
package com.blogspot.dordenix.okmoney.ui.accounts;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Account;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.factory.AccountServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.SettingsServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.TransactionServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.AccountService;
import com.blogspot.dordenix.okmoney.model.util.Currencies;
import com.blogspot.dordenix.okmoney.model.util.Icons;
import com.blogspot.dordenix.okmoney.model.validator.AccountDataValidator;
import com.blogspot.dordenix.okmoney.model.validator.ValidationException;
import com.blogspot.dordenix.okmoney.ui.generic.IconAdapter;
import com.blogspot.dordenix.utilslib.util.text.StringUtils;
import com.blogspot.dordenix.utilslib.util.ui.UIUtils;

import java.io.Serializable;
import java.math.BigDecimal;

public class AddAccountFragment extends DialogFragment {

  /**
   * ADD shows the start balance field and the Add button. EDIT shows the finished switch, Save
   * and, for non-system accounts, Delete.
   */
  public enum StartIntention { ADD, EDIT };

  public static final String PARAM_RUN_INTENTION = "RUN_INTENTION";
  public static final String PARAM_ACCOUNT_ID = "ACCOUNT_ID";
  /**
   * The number of columns in the icon selection grid.
   */
  public static final int COUNT_OF_ICON_COLS = 5;

  AccountService accountService = null;

  View rootView = null;
  TextInputLayout accNameLayout = null;
  EditText accName = null;
  Spinner accCurrency = null;
  EditText startBalance = null;
  EditText expLimit = null;
  Switch accFinished = null;
  TextInputLayout limitLayout = null;
  RecyclerView iconsListView = null;

  AccountDataValidator accValidator = null;
  StartIntention startIntention = null;
  /**
   * Null for ADD. For EDIT it holds the loaded record, which saveAccount changes and writes back.
   */
  Account account = null;
  IconAdapter iconAdapter = null;

  @Nullable @Override
  public View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // The service must exist before extractParams, because EDIT loads the account through it.
    accountService = AccountServiceFactory.build(getContext());
    rootView = inflater.inflate(R.layout.fragment_accounts_add_edit, container, false);
    extractParams();
    accValidator = new AccountDataValidator(getContext());
    // Runs after extractParams because every init step branches on startIntention and account.
    initControls();
    return rootView;
  } // onCreateView ()

  void extractParams () {
    Bundle params = getArguments();
    // Missing arguments are a hard failure, since the mode cannot be known.
    if (params == null) {
      throw new IllegalStateException("No params passed");
    } // if
    Serializable si = params.getSerializable(PARAM_RUN_INTENTION);
    if (si == null) {
      throw new IllegalStateException("Fragment argument AddAccountFragment.PARAM_RUN_INTENTION is required");
    } else {
      // A serializable that is not a StartIntention makes this cast throw ClassCastException.
      startIntention = (StartIntention)si;
    } // else
    if (startIntention == StartIntention.ADD) {
      account = null;
    } else {
      // The key is checked explicitly because getLong returns 0 for an absent key, and that would
      // look like a real id.
      if (! params.containsKey(PARAM_ACCOUNT_ID)) {
        throw new IllegalStateException("Fragment argument AddAccountFragment.PARAM_ACCOUNT_ID is required");
      } else {
        long accountId = params.getLong(AddAccountFragment.PARAM_ACCOUNT_ID);
        // EDIT requires an existing account; an unknown id throws instead of opening an empty
        // form.
        account = accountService.getAccount(accountId);
        if (account == null) {
          throw new IllegalStateException("Account not found, ID = " + accountId);
        } // if
      } // else
    } // else
  } // extractParams ()

  void initControls () {
    // All four steps finish before onCreateView returns, so iconAdapter and the inputs exist
    // before any button can be clicked.
    initMisc();
    initIconsList();
    initInput();
    initButtons();
  } // initControls ()

  void initMisc () {
    TextView header = (TextView)rootView.findViewById(R.id.header);
    header.setText(startIntention == StartIntention.ADD ? R.string.acc_add_header : R.string.acc_edit_header);
    TextInputLayout accStartBalanceLayout = (TextInputLayout)rootView.findViewById(R.id.acc_start_balance_layout);
    TextView accCurLabel = (TextView)rootView.findViewById(R.id.acc_cur_label);
    // The start balance only applies when creating an account; when editing, the currency label is
    // shown instead.
    if (startIntention == AddAccountFragment.StartIntention.ADD) {
      accStartBalanceLayout.setVisibility(View.VISIBLE);
      accCurLabel.setVisibility(View.GONE);
    } else if (startIntention == AddAccountFragment.StartIntention.EDIT) {
      accStartBalanceLayout.setVisibility(View.GONE);
      accCurLabel.setVisibility(View.VISIBLE);
    } // else
  } // initMisc ()

  void initInput () {
    accNameLayout = (TextInputLayout)rootView.findViewById(R.id.acc_name_layout);
    limitLayout = (TextInputLayout)rootView.findViewById(R.id.acc_limit_layout);
    accName = (EditText)rootView.findViewById(R.id.acc_name);
    // Typing in the name field clears the error left by the last failed validation.
    accName.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
      @Override
      public void afterTextChanged (Editable s) {
        accNameLayout.setError(null);
        accNameLayout.setErrorEnabled(false);
      } // afterTextChanged ()
    });
    if (account != null) {
      accName.setText(account.getName());
      // Puts the cursor at the end of the prefilled name.
      accName.setSelection(accName.getText().length());
    } else {
      accName.setEnabled(true);
    } // else
    accCurrency = (Spinner)rootView.findViewById(R.id.acc_currencies_spinner);
    ArrayAdapter<String> curAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, Currencies.CURRENCY_SYMBOLS);
    accCurrency.setAdapter(curAdapter);
    // Preselects the account's currency, or the main currency from settings for a new account.
    accCurrency.setSelection(getSelectedCurrencyIndex());
    startBalance = (EditText)rootView.findViewById(R.id.acc_start_balance);
    expLimit = (EditText)rootView.findViewById(R.id.acc_limit);
    // As with the name field, typing in the limit field clears its previous error.
    expLimit.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
      @Override
      public void afterTextChanged (Editable s) {
        limitLayout.setError(null);
        limitLayout.setErrorEnabled(false);
      } // afterTextChanged ()
    });
    accFinished = (Switch)rootView.findViewById(R.id.acc_finished);
    // A new account cannot start out finished. saveAccount reads this switch directly rather than
    // through populateFromControls.
    if (account == null) {
      accFinished.setChecked(false);
      accFinished.setVisibility(View.GONE);
    } else {
      accFinished.setChecked(account.getFinished());
      accFinished.setVisibility(View.VISIBLE);
    } // else
    if (account != null) {
      if (account.getMonthlyExpenseLimit() == null) {
        expLimit.setText("");
      } else {
        // The limit is shown in full without trailing zeros, e.g. 150.75 as 150.75 and 150.0 as
        // 150, so saving without touching the field keeps the stored value.
        expLimit.setText(BigDecimal.valueOf(account.getMonthlyExpenseLimit()).stripTrailingZeros().toPlainString());
      } // else
    } // if
    if (startIntention == AddAccountFragment.StartIntention.ADD) {
      startBalance.setVisibility(View.VISIBLE);
    } else if (startIntention == AddAccountFragment.StartIntention.EDIT) {
      startBalance.setVisibility(View.GONE);
    } // else
  } // initInput ()

  void initButtons () {
    Button add = (Button)rootView.findViewById(R.id.add_btn);
    Button save = (Button)rootView.findViewById(R.id.save_btn);
    Button cancel = (Button)rootView.findViewById(R.id.cancel_btn);
    Button del = (Button)rootView.findViewById(R.id.del_btn);
    if (startIntention == AddAccountFragment.StartIntention.ADD) {
      add.setVisibility(View.VISIBLE);
      save.setVisibility(View.GONE);
      cancel.setVisibility(View.VISIBLE);
      del.setVisibility(View.GONE);
    } else if (startIntention == AddAccountFragment.StartIntention.EDIT) {
      add.setVisibility(View.GONE);
      save.setVisibility(View.VISIBLE);
      cancel.setVisibility(View.VISIBLE);
      // The Delete button is hidden for system accounts, so they cannot be deleted from this
      // dialog.
      del.setVisibility(account.getSystem() ? View.GONE : View.VISIBLE);
    } // else
    cancel.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick (View v) {
        AddAccountFragment.this.dismiss();
      } // onClick ()
    });
    add.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick (View v) {
        Account acc = new Account();
        // populateFromControls returns false only when the limit text does not parse, and it has
        // already shown that error.
        if (! populateFromControls(acc)) {
          return;
        } // if
        String startBalanceStr = startBalance.getText().toString();
        if (! StringUtils.isBlank(startBalanceStr)) {
          try {
            // The value is parsed here only as a check; addNewAccount parses it again. For
            // example, "12,5" fails, puts the error on the start balance field and keeps the
            // dialog open.
            Double.valueOf(startBalanceStr);
          } catch (NumberFormatException e) {
            ((TextInputLayout)rootView.findViewById(R.id.acc_start_balance_layout)).setError(getString(R.string.validate_acc_wrong_start_balance));
            return;
          } // catch
        } // if
        // The account is written only after validation passes, and an account added here is never
        // a system account.
        if (isValidInputForm(acc)) {
          dismiss();
          acc.setSystem(false);
          addNewAccount(acc);
        }
      } // onClick ()
    });
    del.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick (View v) {
        promptToDeleteAccount();
      } // onClick ()
    });
    save.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick (View v) {
        saveAccount();
      } // onClick ()
    });
  } // initButtons ()

  void promptToDeleteAccount () {
    UIUtils.showYesNoDialog(getContext(), R.string.acc_del_dlg_header, R.string.acc_del_dlg_txt, android.R.drawable.ic_delete, new UIUtils.YesNoListener() {
      @Override public void yes () {
        // The dialog closes before the account is removed, and only after the user confirms.
        dismiss();
        accountService.removeAccount(account);
      } // yes ()

      @Override public void no () { }
    });
  } // promptToDeleteAccount ()

  void saveAccount () {
    // A temporary Account is filled from the controls, and then only the edited fields are copied
    // onto the loaded account. Fields the form does not show, such as the system flag, keep their
    // stored values.
    Account acc = new Account();
    if (! populateFromControls(acc)) {
      return;
    } // if
    // acc is only validated here and never saved, so its id is needed only by the validator.
    acc.setId(account.getId());
    if (isValidInputForm(acc)) {
      dismiss();
      account.setName(acc.getName());
      account.setMonthlyExpenseLimit(acc.getMonthlyExpenseLimit());
      account.setIcon(acc.getIcon());
      account.setCurrency(acc.getCurrency());
      account.setFinished(accFinished.isChecked());
      accountService.updateAccount(account);
    }
  } // saveAccount ()

  /**
   * Returns true if the validator accepts the account; otherwise it shows the message on the field
   * named in the exception. A failure on any field other than the name or the limit throws
   * IllegalStateException, so each field the validator checks must be mapped here.
   */
  boolean isValidInputForm (Account acc) {
    boolean result = true;
    try {
      accValidator.validate(acc);
    } catch (ValidationException e) {
      result = false;
      switch (e.getFieldName()) {
        case AccountDataValidator.FIELD_NAME:
          accNameLayout.setError(e.getMessage());
          break;
        case AccountDataValidator.FIELD_MONTHLY_EXPENSE_LIMIT:
          limitLayout.setError(e.getMessage());
          break;
        default:
          throw new IllegalStateException(e);
      } // switch
    } // catch
    return result;
  } // isValidInputForm ()

  void addNewAccount (Account acc) {
    // The id returned for the new account links the start-balance transaction to it.
    long accId = accountService.addAccount(acc);
    String startBalanceStr = AddAccountFragment.this.startBalance.getText().toString();
    if (! StringUtils.isBlank(startBalanceStr)) {
      // Double.valueOf throws NumberFormatException on text it cannot parse; the Add button checks
      // the text before this runs.
      Double startBalance = Double.valueOf(startBalanceStr);
      // Amounts within 0.01 of zero are not recorded: 0.005 and -0.01 are skipped, while 0.02
      // creates a transaction.
      if (Math.abs(startBalance) > 0.01) {
        // record the start balance as an initial confirmed transaction
        Transaction t = new Transaction();
        t.setAmount(startBalance);
        t.setTime(System.currentTimeMillis());
        t.setAccountId(accId);
        t.setNotes(getString(R.string.acc_start_balance_hint));
        t.setConfirmed(true);
        // The project and category ids are fixed at 1 for this transaction.
        t.setProjectId(1L);
        t.setCategoryId(1L);
        TransactionServiceFactory.build(getContext()).addTransaction(t);
      } // if
    } // if
  } // addNewAccount ()

  /**
   * Returns false, with the error on the limit field, when the limit is text that is not a number.
   */
  boolean populateFromControls (@NonNull Account acc) {
    // The name is copied exactly as typed; the validator decides whether it is acceptable.
    acc.setName(AddAccountFragment.this.accName.getText().toString());
    int curSelectedIdx = AddAccountFragment.this.accCurrency.getSelectedItemPosition();
    // The spinner position indexes CURRENCY_SYMBOLS, the same array its adapter was built from.
    acc.setCurrency(Currencies.CURRENCY_SYMBOLS[curSelectedIdx]);
    // The selected grid position is mapped back to an icon id.
    acc.setIcon(Icons.getIconId(iconAdapter.getSelectedItemIdx()));
    String expStr = AddAccountFragment.this.expLimit.getText().toString();
    // An empty field means no limit, stored as null.
    try {
      acc.setMonthlyExpenseLimit(StringUtils.isEmpty(expStr) ? null : Double.valueOf(expStr));
    } catch (NumberFormatException e) {
      limitLayout.setError(getString(R.string.validate_acc_wrong_limit));
      return false;
    } // catch
    return true;
  } // populateFromControls ()

  void initIconsList () {
    // the default account icon is preselected for a new account
    int iconValue = account == null ? Icons.DEFAULT_ACC_ICON_ID : account.getIcon();
    iconsListView = (RecyclerView)rootView.findViewById(R.id.icons_list);
    iconsListView.setHasFixedSize(true);
    iconsListView.setLayoutManager(new GridLayoutManager(getContext(), COUNT_OF_ICON_COLS));
    iconAdapter = new IconAdapter(getContext(), R.layout.layout_icon_item);
    // Selection and scrolling use the same position, so the preselected icon is visible when the
    // dialog opens.
    iconAdapter.setSelectedItemIdx(Icons.getIconPosition(iconValue));
    iconsListView.setAdapter(iconAdapter);
    iconsListView.setItemAnimator(new DefaultItemAnimator());
    iconsListView.scrollToPosition(Icons.getIconPosition(iconValue));
  } // initIconsList ()

  /**
   * Uses the account's currency if it has one, otherwise the main currency from settings, and
   * returns that currency's index in CURRENCY_SYMBOLS. A currency missing from the array throws
   * IllegalStateException rather than falling back to index 0.
   */
  int getSelectedCurrencyIndex () {
    String currency;
    if (account != null && account.getCurrency() != null) {
      currency = account.getCurrency();
    } else {
      currency = SettingsServiceFactory.buildReadOnly(getContext()).getMainCurrency();
    } // else
    for (int i = 0; i < Currencies.CURRENCY_SYMBOLS.length; i++) {
      if (currency.equals(Currencies.CURRENCY_SYMBOLS[i])) {
        return i;
      } // if
    } // for i
    throw new IllegalStateException("Unknown currency: " + currency);
  } // getSelectedCurrencyIndex ()

  @NonNull @Override
  public Dialog onCreateDialog (Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    Window wnd = dialog.getWindow();
    if (wnd != null) {
      // Removes the window title; the dialog's header is the TextView set in initMisc.
      wnd.requestFeature(Window.FEATURE_NO_TITLE);
    } // if
    return dialog;
  } // onCreateDialog ()
} // AddAccountFragment
