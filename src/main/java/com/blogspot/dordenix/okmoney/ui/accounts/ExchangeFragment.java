/*
 * Shows a dialog that moves money between two accounts. It records a negative transaction on the
 * source account and a positive one on the target. onCreateView builds the services, inflates the
 * layout, wires the amount, rate and fee fields, loads the accounts into lists indexed by spinner
 * position, and sets up the buttons. Text watchers on the inputs go through amountFieldChanged and
 * syncAmountFields, which recompute the opposite amount from the rate and the fee percentage. The
 * exchange button validates the form, dismisses the dialog, writes both transactions and then
 * notifies the optional listener.
 */
package com.blogspot.dordenix.okmoney.ui.accounts;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Account;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.factory.AccountServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.TransactionServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.AccountService;
import com.blogspot.dordenix.okmoney.model.service.api.TransactionService;
import com.blogspot.dordenix.okmoney.model.util.Icons;
import com.blogspot.dordenix.okmoney.model.validator.MoneyExchangeValidator;
import com.blogspot.dordenix.okmoney.model.validator.ValidationException;
import com.blogspot.dordenix.utilslib.adapter.IconTextArrayAdapter;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;
import com.blogspot.dordenix.utilslib.util.numbers.NumberUtils;
import com.blogspot.dordenix.utilslib.util.text.StringUtils;
import com.blogspot.dordenix.utilslib.util.ui.UIUtils;
import com.blogspot.dordenix.utilslib.view.CustomToast;

import java.util.ArrayList;
import java.util.List;

public class ExchangeFragment extends DialogFragment {
    /**
     * Identifies which input was edited; these values feed the switch in syncAmountFields and are
     * remembered in latestChangedField.
     */
    static final int FIELD_ID_FROM_AMOUNT = 0;
    static final int FIELD_ID_TO_AMOUNT = 1;
    static final int FIELD_ID_RATE = 2;

    /**
     * exchangeCompleted runs after both transactions are added, and exchangeCanceled runs after
     * the cancel button dismisses the dialog; neither is called if no listener is set.
     */
    public interface OnExchangeListener {
        void exchangeCompleted();
        void exchangeCanceled();
    }

    AccountService accountService;
    TransactionService transactionService;
    MoneyExchangeValidator validator;
    OnExchangeListener exchangeListener;

    View rootView;
    /**
     * Parallel lists filled by initData: index i in each of them describes the account shown at
     * spinner position i, and both spinners share the same list so their positions line up.
     */
    List<Pair<Integer, String>> iconsAndNames;
    List<String> currencies;
    List<Long> ids;
    Spinner accFrom;
    Spinner accTo;
    CardView debtCard;
    EditText fromAmount;
    EditText toAmount;
    EditText rates;
    EditText fee;
    TextInputLayout fromAmountLayout;
    TextInputLayout toAmountLayout;
    TextInputLayout ratesLayout;
    TextInputLayout feeLayout;
    CardView creditCard;
    CardView rateCard;
    /**
     * Re-entrancy guard: the sync code calls setText on other fields, which fires their watchers
     * synchronously, and this flag stops those nested calls from syncing again.
     */
    boolean fieldsSyncInProgress = false;
    /**
     * True when both selected accounts use the same currency; the rate card is then hidden and the
     * rate is treated as 1. Only updateHints changes it.
     */
    boolean sameCurrencies = true;
    /**
     * Tells a rate edit which amount to keep: if the target amount was edited last, the source
     * amount is recomputed, otherwise the target is.
     */
    int latestChangedField = FIELD_ID_FROM_AMOUNT;

    @Override
    public @Nullable View onCreateView(
        LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){

        // Services must exist before the views, because initAccountsLists queries accountService
        // while the views are being built.
        initServices();
        initViews(inflater, container);

        return rootView;
    }

    public void setOnExchangeListener(@Nullable OnExchangeListener listener) {
        exchangeListener = listener;
    }

    void initServices() {
        accountService = AccountServiceFactory.build(getContext());
        transactionService = TransactionServiceFactory.build(getContext());
        validator = new MoneyExchangeValidator(getContext());
    }

    void initViews(LayoutInflater inflater, @Nullable ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_accounts_exchange, container, false);
        // initControls must run first, since updateHints, called from initAccountsLists, writes to
        // the TextInputLayouts it looks up.
        initControls();
        initAccountsLists();
        initButtons();
    }

    void initControls() {
        fieldsSyncInProgress = false;

        fromAmount = (EditText) rootView.findViewById(R.id.credit_amount);
        toAmount = (EditText) rootView.findViewById(R.id.debt_amount);
        rates = (EditText) rootView.findViewById(R.id.rate_amount);
        fee = (EditText) rootView.findViewById(R.id.fee_amount);

        // A fee change is handled as if the source amount was edited, so the source stays fixed
        // and the target amount is recomputed net of the new fee.
        fee.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                amountFieldChanged(fromAmountLayout, FIELD_ID_FROM_AMOUNT);
            }
        });

        fromAmount.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                amountFieldChanged(fromAmountLayout, FIELD_ID_FROM_AMOUNT);
            }
        });

        toAmount.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                amountFieldChanged(toAmountLayout, FIELD_ID_TO_AMOUNT);
            }
        });

        rates.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                amountFieldChanged(ratesLayout, FIELD_ID_RATE);
            }
        });

        debtCard = (CardView) rootView.findViewById(R.id.debt_card);
        creditCard = (CardView) rootView.findViewById(R.id.credit_card);
        rateCard = (CardView) rootView.findViewById(R.id.rate_card);

        fromAmountLayout = (TextInputLayout) rootView.findViewById(R.id.credit_amount_layout);
        toAmountLayout = (TextInputLayout) rootView.findViewById(R.id.debt_amount_layout);
        ratesLayout = (TextInputLayout) rootView.findViewById(R.id.rate_amount_layout);
        feeLayout = (TextInputLayout) rootView.findViewById(R.id.fee_layout);
    }

    void amountFieldChanged(@NonNull TextInputLayout fieldLayout, int fieldId) {
        // Clears the error on the edited field every time; nested watcher calls during a sync
        // still clear their own field's error even though they skip the sync.
        setFieldError(fieldLayout, null);

        if (!fieldsSyncInProgress) {
            // Without setting the flag first, writing the target amount would fire its watcher and
            // recompute the source, looping back and forth.
            fieldsSyncInProgress = true;
            syncAmountFields(fieldId);
            fieldsSyncInProgress = false;
        }
    }

    void initAccountsLists() {
        // Loads every account with a null filter; initData closes the cursor when it is done.
        initData(accountService.getAccounts(null));
        int textColor = UIUtils.getAttrColor(R.attr.textColor, getContext());

        // FROM spinner
        accFrom = (Spinner) rootView.findViewById(R.id.acc_from);
        IconTextArrayAdapter fromAdapter =
            new IconTextArrayAdapter(getContext(), R.layout.layout_icon_text_item, iconsAndNames, textColor);
        accFrom.setAdapter(fromAdapter);
        accFrom.setSelection(0);
        accFrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The target currency comes from accTo and the source currency from this position, so
            // the rate hint reads "target / source", for example "EUR / USD".
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateHints(
                    currencies.get(accTo.getSelectedItemPosition()),
                    currencies.get(position),
                    currencies.get(accTo.getSelectedItemPosition()) + " / " + currencies.get(position)
                );
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {/* nothing to do */}
        });

        // TO spinner
        accTo = (Spinner) rootView.findViewById(R.id.acc_to);
        IconTextArrayAdapter toAdapter =
            new IconTextArrayAdapter(getContext(), R.layout.layout_icon_text_item, iconsAndNames, textColor);
        accTo.setAdapter(toAdapter);
        accTo.setSelection(0);
        accTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Mirror of the source listener: here the position belongs to the target account and
            // the source currency is read from accFrom.
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateHints(
                    currencies.get(position),
                    currencies.get(accFrom.getSelectedItemPosition()),
                    currencies.get(position) + " / " + currencies.get(accFrom.getSelectedItemPosition())
                );
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {/* nothing to do */}
        });

        // Both spinners start at index 0, so the first hints use one currency for all three and
        // the rate card starts hidden; with no accounts, currencies.get(0) throws.
        updateHints(currencies.get(0), currencies.get(0), currencies.get(0));
    }

    /**
     * debtSumCur is the target account's currency and creditSumCur is the source's, matching the
     * debt and credit card ids in the layout.
     */
    void updateHints(String debtSumCur, String creditSumCur, String rateSumCurs) {
        fromAmountLayout.setHint(getString(R.string.acc_amount_hint, creditSumCur));
        toAmountLayout.setHint(getString(R.string.acc_amount_hint, debtSumCur));
        ratesLayout.setHint(getString(R.string.acc_exc_rate_hint, rateSumCurs));
        feeLayout.setHint(getString(R.string.acc_exc_fee_hint));

        // Recomputed on every spinner selection, so it always reflects the current pair of
        // accounts.
        sameCurrencies = debtSumCur.equals(creditSumCur);
        rateCard.setVisibility(sameCurrencies ? View.GONE : View.VISIBLE);
    }

    void initData(DtoCursorWrapper<Account> cursorWrapper) {
        int itemsCount = cursorWrapper.getCursor().getCount();
        iconsAndNames = new ArrayList<>(itemsCount);
        currencies = new ArrayList<>(itemsCount);
        ids = new ArrayList<>(itemsCount);
        // An empty cursor makes moveToFirst return false, leaving all three lists empty.
        if (cursorWrapper.moveToFirst()) {
            do {
                Account acc = new Account();
                cursorWrapper.populateFromCurrentRow(acc);
                // One balance query is made per account row, with both extra arguments null.
                double balance = accountService.getAccountBalance(acc.getId(), null, null);
                String strBalance = StringUtils.formatMoneyCents(balance, acc.getCurrency());
                // The display text is "name (balance)"; truncateAdapterNotes later strips this
                // suffix to put the bare name into transaction notes.
                iconsAndNames.add(new Pair<>(Icons.getIconResId(getContext(), acc.getIcon()),
                    acc.getName() + " (" + strBalance + ")")
                );
                currencies.add(acc.getCurrency());
                ids.add(acc.getId());
            } while(cursorWrapper.moveToNext());
        }
        cursorWrapper.close();
    }

    void initButtons() {
        final Button exchange = (Button) rootView.findViewById(R.id.exchange_btn);
        final Button cancel = (Button) rootView.findViewById(R.id.cancel_btn);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Dismisses before notifying, so the listener sees the dialog already closed.
                dismiss();
                if (exchangeListener != null) {
                    exchangeListener.exchangeCanceled();
                }
            }
        });

        exchange.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // On invalid input the dialog stays open and the messages set by isValidInputForm
                // remain visible.
                if (isValidInputForm()) {
                    dismiss();
                    doExchange();
                    if (exchangeListener != null) {
                        exchangeListener.exchangeCompleted();
                    }
                }
            }
        });
    }

    /**
     * Parses both amounts with Double.valueOf, which throws on blank text; in the shown code it is
     * called only after isValidInputForm has accepted the form.
     */
    void doExchange() {
        long fromAccId = ids.get(accFrom.getSelectedItemPosition());
        long toAccId = ids.get(accTo.getSelectedItemPosition());
        double fromSum = Double.valueOf(fromAmount.getText().toString());
        double toSum = Double.valueOf(toAmount.getText().toString());
        long curTs = System.currentTimeMillis();

        Transaction fromTran = new Transaction();
        fromTran.setAccountId(fromAccId);
        // Both transactions share the same fixed category and project ids, the same timestamp and
        // the confirmed flag, so they form a matched pair.
        fromTran.setCategoryId(1L);
        fromTran.setProjectId(1L);
        fromTran.setTime(curTs);
        fromTran.setConfirmed(true);
        // The source-side note names the target account, and the target-side note below names the
        // source account, each without its balance suffix.
        fromTran.setNotes(getString(
                R.string.exchange_from_note, truncateAdapterNotes(iconsAndNames.get(accTo.getSelectedItemPosition()).second)));
        // The source amount is stored negated as an outflow, while the target amount stays
        // positive; with different currencies the two values differ by the rate and the fee.
        fromTran.setAmount(-fromSum);

        Transaction toTran = new Transaction();
        toTran.setAccountId(toAccId);
        toTran.setCategoryId(1L);
        toTran.setProjectId(1L);
        toTran.setTime(curTs);
        toTran.setConfirmed(true);
        toTran.setNotes(getString(
                R.string.exchange_to_note, truncateAdapterNotes(iconsAndNames.get(accFrom.getSelectedItemPosition()).second)));
        toTran.setAmount(toSum);

        transactionService.addTransaction(fromTran);
        transactionService.addTransaction(toTran);
    }

    // strips the " (balance)" suffix appended to account names in initData()
    String truncateAdapterNotes(String notes) {
        final String sep = " (";
        // Uses the last " (" so that names containing the separator survive: "Card (old) (5.00)"
        // becomes "Card (old)". Null and text without the separator come back unchanged.
        return (notes == null || notes.lastIndexOf(sep) == -1) ? notes : notes.substring(0, notes.lastIndexOf(sep));
    }

    void syncAmountFields(int changedFieldIdx) {
        try {
            // Blankness is read before the switch and decides only whether a recompute is tried;
            // the parsing inside the helpers can still throw on text such as "." or "-".
            boolean hasFrom = !StringUtils.isBlank(fromAmount.getText().toString());
            boolean hasTo = !StringUtils.isBlank(toAmount.getText().toString());
            boolean hasRate = !StringUtils.isBlank(rates.getText().toString());
            boolean hasFee = !StringUtils.isBlank(fee.getText().toString());

            switch (changedFieldIdx) {
                case FIELD_ID_FROM_AMOUNT:
                    // With different currencies and no rate entered, nothing is recomputed and the
                    // other amount keeps its value.
                    if (sameCurrencies || hasRate) {
                        onFromFieldChanged(hasFrom);
                    }
                    break;
                case FIELD_ID_TO_AMOUNT:
                    if (sameCurrencies || hasRate) {
                        onToFieldChanged(hasTo, hasRate, hasFee);
                    }
                    break;
                case FIELD_ID_RATE:
                    if (sameCurrencies || hasRate) {
                        // For example, if the user typed a target amount and then changes the
                        // rate, the source amount is recomputed so the typed target stays fixed.
                        if (latestChangedField == FIELD_ID_TO_AMOUNT) {
                            onToFieldChanged(hasTo, hasRate, hasFee);
                        } else {
                            onFromFieldChanged(hasFrom);
                        }
                    }
                    break;
                default:
                    // Unreachable from the watchers, which pass only the three field constants.
                    throw new IllegalArgumentException("Unknown changedFieldIdx = " + changedFieldIdx);
            }

            // Updated only after a successful pass; a NumberFormatException skips it, so the
            // previous field stays remembered.
            latestChangedField = changedFieldIdx;
        } catch (NumberFormatException e) {
            // incomplete numeric input: leave the fields as they are
        }
    }

    private void onFromFieldChanged(boolean hasFrom) {
        if (hasFrom && !sameCurrencies) {
            // The fee is a percentage taken off the source amount before conversion: from 100, fee
            // 2 and rate 0.9 give (100 - 2) * 0.9 = 88.2.
            double from = Double.valueOf(fromAmount.getText().toString());
            String rateStr = rates.getText().toString();
            // A blank rate falls back to 1, although syncAmountFields reaches this branch with
            // different currencies only when a rate is present.
            rateStr = rateStr.length() > 0 ? rateStr : "1";
            double rate = Double.valueOf(rateStr);
            String feeStr = fee.getText().toString();
            feeStr = feeStr.length() > 0 ? feeStr : "0";
            double feePercent = Double.valueOf(feeStr);
            Double to = (from - feePercent/100 * from) * rate;
            toAmount.setText(NumberUtils.formatAsTwoDigitsAfterDot(to));
        } else if (sameCurrencies) {
            // With the same currency only the fee applies: from 100 and fee 2 give 98. A blank
            // source makes Double.valueOf throw, and the catch in syncAmountFields leaves the
            // target as it was.
            double from = Double.valueOf(fromAmount.getText().toString());
            String feeStr = fee.getText().toString();
            feeStr = feeStr.length() > 0 ? feeStr : "0";
            double feePercent = Double.valueOf(feeStr);
            Double to = from - (feePercent/100 * from);
            toAmount.setText(NumberUtils.formatAsTwoDigitsAfterDot(to));
            // Clears the hidden rate field; its watcher fires but only clears the error, because
            // the sync flag is set.
            rates.setText("");
        }
    }

    private void onToFieldChanged(boolean hasTo, boolean hasRate, boolean hasFee) {
        // Recomputes only when a target amount exists and there is either a rate to undo across
        // currencies or a fee; with the same currency and no fee, the source is left alone.
        if (hasTo && ((hasRate && !sameCurrencies) || hasFee)) {
            double to = Double.valueOf(toAmount.getText().toString());
            String rateStr = rates.getText().toString();
            // With the same currency any leftover rate text is ignored and 1 is used.
            rateStr = (rateStr.length() > 0 && !sameCurrencies) ? rateStr : "1";
            double rate = Double.valueOf(rateStr);
            String feeStr = fee.getText().toString();
            feeStr = feeStr.length() > 0 ? feeStr : "0";
            double feePercent = Double.valueOf(feeStr);
            // Inverts the forward formula: to 88.2, rate 0.9 and fee 2 give 88.2 / 0.9 / 0.98 =
            // 100.
            Double from = to/rate / (1 - feePercent/100);
            fromAmount.setText(NumberUtils.formatAsTwoDigitsAfterDot(from));
        }
    }

    boolean isValidInputForm() {
        boolean ok = true;
        long fromAccId = ids.get(accFrom.getSelectedItemPosition());
        long toAccId = ids.get(accTo.getSelectedItemPosition());
        String fromAmt = fromAmount.getText().toString();
        String toAmt = toAmount.getText().toString();
        String rate = rates.getText().toString();
        try {
            // The rate is passed only when the currencies differ, so a hidden rate field is never
            // validated. validate throws a single exception, so only one problem is reported per
            // click.
            validator.validate(fromAccId, toAccId, fromAmt, toAmt, sameCurrencies ? null : rate);
        } catch (ValidationException e) {
            switch(e.getFieldName()) {
                // An account-pair problem has no input field, so it is shown as a toast, while the
                // amount and rate errors go onto their text layouts.
                case MoneyExchangeValidator.FIELD_TO_ACC:
                    CustomToast toast = new CustomToast(getContext(), R.drawable.shape_colored_toast, R.attr.textColorInverse);
                    toast.show(e.getMessage());
                    break;
                case MoneyExchangeValidator.FIELD_FROM_AMOUNT:
                    setFieldError(fromAmountLayout, e.getMessage());
                    break;
                case MoneyExchangeValidator.FIELD_TO_AMOUNT:
                    setFieldError(toAmountLayout, e.getMessage());
                    break;
                case MoneyExchangeValidator.FIELD_RATE:
                    setFieldError(ratesLayout, e.getMessage());
                    break;
                default:
                    // Any field name not handled above is rethrown as IllegalStateException, with
                    // the validation error as its cause.
                    throw new IllegalStateException(e);
            }
            ok = false;
        }
        return ok;
    }

    void setFieldError(@NonNull TextInputLayout fieldLayout, @Nullable String error) {
        // A null error both clears the message and turns error display off; a non-null message is
        // set directly.
        if (error == null) {
            fieldLayout.setError(null);
            fieldLayout.setErrorEnabled(false);
        } else {
            fieldLayout.setError(error);
        }
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reuses the default dialog and only removes its title bar; the window is null-checked
        // before the feature is requested.
        Dialog d = super.onCreateDialog(savedInstanceState);
        Window wnd = d.getWindow();
        if (wnd != null) {
            wnd.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return d;
    }
}
