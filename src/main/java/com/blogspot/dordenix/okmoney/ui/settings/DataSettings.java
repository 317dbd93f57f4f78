/*
 * Binds the currency spinner on the settings screen to the stored main currency, and writes a
 * newly picked currency back to the settings. The spinner's entries are
 * Currencies.CURRENCY_SYMBOLS, so a spinner position and an index into that array mean the same
 * thing. init must run after the parent fragment has inflated rootView. It sets up its own
 * services before the controls, because choosing the initial spinner position reads the settings
 * service. During the first few days after install, a currency change is also copied onto the
 * account with id 1.
 */
package com.blogspot.dordenix.okmoney.ui.settings;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Account;
import com.blogspot.dordenix.okmoney.model.factory.AccountServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.SettingsServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.AccountService;
import com.blogspot.dordenix.okmoney.model.service.api.WritableSettingsService;
import com.blogspot.dordenix.okmoney.model.util.Currencies;
import com.blogspot.dordenix.utilslib.util.locale.TimeUtils;

import java.util.Date;

public class DataSettings {

    SettingsFragment parent = null;
    Spinner accCurrency = null;

    WritableSettingsService settingsService = null;
    /**
     * Array index of the currency last shown or saved; the listener compares new positions against
     * it.
     */
    int lastSelectedCurrencyIdx = 0;
    AccountService accountService = null;

    public DataSettings(SettingsFragment parent) {
        this.parent = parent;
    }

    void init() {
        initServices();
        initCurrencyControls();
    }

    void initServices() {
        this.settingsService = SettingsServiceFactory.buildWritable(parent.getContext());
        this.accountService = AccountServiceFactory.build(parent.getContext());
    }

    void initCurrencyControls() {
        accCurrency = parent.rootView.findViewById(R.id.acc_currencies_spinner);

        ArrayAdapter<String> curAdapter = new ArrayAdapter<>(parent.getContext(),
                                                             android.R.layout.simple_spinner_dropdown_item,
                                                             Currencies.CURRENCY_SYMBOLS);
        accCurrency.setAdapter(curAdapter);
        // Selecting the stored currency before the listener is attached means the control starts
        // out matching the setting.
        lastSelectedCurrencyIdx = getSelectedCurrencyIndex();
        accCurrency.setSelection(lastSelectedCurrencyIdx);

        accCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinners can report the current position again without a user change; only a
                // position different from the last one leads to a save.
                if (position != lastSelectedCurrencyIdx) {
                    lastSelectedCurrencyIdx = position;
                    onCurrencySelected();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //ignore
            }
        });
    }

    /**
     * Linear search for the stored symbol in CURRENCY_SYMBOLS. A stored value that is not in the
     * array throws instead of falling back to index 0.
     */
    int getSelectedCurrencyIndex() {
        String currency = settingsService.getMainCurrency();
        for (int i = 0; i < Currencies.CURRENCY_SYMBOLS.length; i++) {
            if (currency.equals(Currencies.CURRENCY_SYMBOLS[i])) {
                return i;
            }
        }
        throw new IllegalStateException("Unknown currency: " + currency);
    }

    /**
     * The new symbol is always saved. It is copied onto account 1 only when an install date exists
     * and daysBetween(install, now) is below 3. For example, 1 day gives an updated account, while
     * 5 days or a null date changes only the setting. A missing account 1 is skipped.
     */
    void onCurrencySelected() {
        String selectedCurrency = Currencies.CURRENCY_SYMBOLS[lastSelectedCurrencyIdx];
        settingsService.setMainCurrency(selectedCurrency);

        Date installDate = settingsService.getInstallDate();
        if (installDate != null && TimeUtils.daysBetween(installDate, new Date()) < 3) {
            Account defaultAccount = accountService.getAccount(1L);
            if (defaultAccount != null) {
                defaultAccount.setCurrency(selectedCurrency);
                accountService.updateAccount(defaultAccount);
            }
        }
    }
}
