/*
 * Shows one dialog both to create a debtor and to edit an existing one, chosen by the
 * run-intention argument. onCreateView first gets the service, then reads the arguments (loading
 * the debtor when editing), then fills the header, inputs and buttons to match. The add, save and
 * delete handlers read the form into a Project and check it with the validator. On success they
 * dismiss the dialog and then write through the project service. Validation errors show on the
 * name field's layout, and a bad amount shows on the amount field.
 */
package com.blogspot.dordenix.okmoney.ui.debts;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Project;
import com.blogspot.dordenix.okmoney.model.factory.ProjectServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.ProjectService;
import com.blogspot.dordenix.okmoney.model.util.Icons;
import com.blogspot.dordenix.okmoney.model.validator.DebtDataValidator;
import com.blogspot.dordenix.okmoney.model.validator.ValidationException;
import com.blogspot.dordenix.utilslib.util.ui.UIUtils;

import java.io.Serializable;

/**
 * The debtor is a Project row, edited through ProjectService.
 */
public class AddDebtorFragment extends DialogFragment {
    public static final String PARAM_DEBTOR_ID = "DEBTOR_ID";
    public static final String PARAM_RUN_INTENTION = "RUN_INTENTION";

    public enum StartIntention {ADD, EDIT}

    /**
     * All fields below are filled during onCreateView and read later by the click handlers.
     */
    ProjectService debtorService = null;
    View rootView = null;
    TextInputLayout debNameLayout = null;
    EditText debName = null;
    EditText initAmo = null;
    DebtDataValidator debValidator = null;
    StartIntention startIntention = null;
    /**
     * Stays null in ADD mode, and initInput and initButtons use that to choose the empty form.
     */
    Project debtor = null;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The service must exist before extractParams, which uses it to load the debtor in EDIT
        // mode.
        debtorService = ProjectServiceFactory.build(getContext());
        rootView = inflater.inflate(R.layout.fragment_debtor_add_edit, container, false);
        // This must run before initControls, because the header, inputs and buttons all depend on
        // startIntention and debtor.
        extractParams();
        debValidator = new DebtDataValidator(getContext());
        initControls();
        return rootView;
    }

    /**
     * Any missing required argument fails fast with IllegalStateException: no bundle at all, no
     * intention, EDIT without an id, or an id with no stored project.
     */
    void extractParams() {
        Bundle params = getArguments();
        if (params != null) {
            Serializable ser = params.getSerializable(PARAM_RUN_INTENTION);
            if (ser == null) {
                throw new IllegalStateException("Fragment argument AddDebtorFragment.PARAM_RUN_INTENTION is required");
            }
            startIntention = (StartIntention) ser;
            if (startIntention == StartIntention.ADD) {
                debtor = null;
            } else {
                if (!params.containsKey(PARAM_DEBTOR_ID)) {
                    throw new IllegalStateException("Fragment argument AddDebtorFragment.PARAM_DEBTOR_ID is required");
                }
                long debtorId = params.getLong(PARAM_DEBTOR_ID);
                debtor = debtorService.getProject(debtorId);
                if (debtor == null) {
                    throw new IllegalStateException("Debtor not found, Project ID = " + debtorId);
                }
            }
        } else {
            throw new IllegalStateException("No params passed");
        }
    }

    void initControls() {
        initMisc();
        initInput();
        initButtons();
    }

    void initMisc() {
        TextView header = (TextView) rootView.findViewById(R.id.header);
        header.setText(startIntention == StartIntention.ADD ? R.string.deb_add_header : R.string.deb_edit_header);
    }

    void initInput() {
        debNameLayout = (TextInputLayout) rootView.findViewById(R.id.deb_name_layout);
        debName = (EditText) rootView.findViewById(R.id.deb_name);
        debName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the name clears an earlier validation error, so the message only
                // stays until the user reacts to it.
                debNameLayout.setError(null);
                debNameLayout.setErrorEnabled(false);
            }
        });
        initAmo = (EditText) rootView.findViewById(R.id.init_amo);
        if (debtor != null) {
            debName.setText(debtor.getName());
            // Puts the cursor after the prefilled name instead of at its start.
            debName.setSelection(debName.getText().length());
            // A system debtor's name is shown but cannot be edited.
            debName.setEnabled(!debtor.getSystem());
            if (debtor.getAbsoluteExpenseLimit() == null) {
                initAmo.setText("0");
            } else {
                // The stored amount is cut to a whole number for display, for example 150.7 shows
                // as "150".
                initAmo.setText(String.valueOf(debtor.getAbsoluteExpenseLimit().longValue()));
            }
        } else {
            debName.setEnabled(true);
            initAmo.setText("0");
        }
    }

    void initButtons() {
        Button add = (Button) rootView.findViewById(R.id.add_btn);
        Button save = (Button) rootView.findViewById(R.id.save_btn);
        Button cancel = (Button) rootView.findViewById(R.id.cancel_btn);
        Button del = (Button) rootView.findViewById(R.id.del_btn);
        // ADD shows only add and cancel, while EDIT shows save and cancel, plus delete unless the
        // debtor is a system one.
        if (startIntention == StartIntention.ADD) {
            add.setVisibility(View.VISIBLE);
            save.setVisibility(View.GONE);
            cancel.setVisibility(View.VISIBLE);
            del.setVisibility(View.GONE);
        } else if (startIntention == StartIntention.EDIT) {
            add.setVisibility(View.GONE);
            save.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.VISIBLE);
            del.setVisibility(debtor.getSystem() ? View.GONE : View.VISIBLE);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Project deb = new Project();
                // A false result means the amount text was rejected and its error is already
                // shown, so the dialog stays open.
                if (!populateFromControls(deb)) {
                    return;
                }
                if (isValidInputForm(deb)) {
                    // Only the name and amount come from the form; the other attributes are fixed
                    // here for every new debtor, including parent id 2.
                    dismiss();
                    deb.setIcon(Icons.DEFAULT_DEB_ICON_ID);
                    deb.setSystem(false);
                    deb.setCredit(true);
                    deb.setNotes("");
                    deb.setParentId(2L);
                    addNewDebtor(deb);
                }
            }
        });
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promptToDeleteDebtor();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveDebtor();
            }
        });
    }

    /**
     * Deletion happens only after the yes/no confirmation; choosing no leaves the dialog open and
     * changes nothing.
     */
    void promptToDeleteDebtor() {
        UIUtils.showYesNoDialog(getContext(), R.string.deb_del_dlg_header, R.string.deb_del_dlg_txt,
                android.R.drawable.ic_delete, new UIUtils.YesNoListener() {
                    @Override
                    public void yes() {
                        dismiss();
                        debtorService.removeProject(debtor);
                    }

                    @Override
                    public void no() {
                    }
                });
    }

    void saveDebtor() {
        // A temporary Project carries the form values together with the existing id into
        // validation, so the loaded debtor stays unchanged if the check fails.
        Project deb = new Project();
        if (!populateFromControls(deb)) {
            return;
        }
        deb.setId(debtor.getId());
        if (isValidInputForm(deb)) {
            dismiss();
            // Only the name and amount are copied, so every other stored attribute of the debtor
            // is kept by the update.
            debtor.setName(deb.getName());
            debtor.setAbsoluteExpenseLimit(deb.getAbsoluteExpenseLimit());
            debtorService.updateProject(debtor);
        }
    }

    /**
     * Returns true when the validator throws nothing; a name error is shown under the name field
     * and gives false.
     */
    boolean isValidInputForm(Project deb) {
        boolean valid;
        try {
            debValidator.validate(deb);
            valid = true;
        } catch (ValidationException e) {
            valid = false;
            switch (e.getFieldName()) {
                case DebtDataValidator.FIELD_NAME:
                    debNameLayout.setError(e.getMessage());
                    break;
                default:
                    // The form only knows how to show name errors, so a failure on any other field
                    // is rethrown and ends the flow instead of being silently ignored.
                    throw new IllegalStateException(e);
            }
        }
        return valid;
    }

    void addNewDebtor(Project deb) {
        debtorService.addProject(deb);
    }

    /**
     * Whole numbers only, because Long.valueOf rejects decimals: "42" is stored as 42.0, "-5" as
     * -5.0, and "4.5" is rejected.
     */
    boolean populateFromControls(@NonNull Project deb) {
        deb.setName(debName.getText().toString());
        String initAmoStr = initAmo.getText().toString();
        // An empty amount field is stored as 0. Non-numeric or out-of-range text is shown as an
        // error on the amount field, and false is returned.
        if (initAmoStr.length() == 0) {
            deb.setAbsoluteExpenseLimit(0d);
        } else {
            try {
                deb.setAbsoluteExpenseLimit(Long.valueOf(initAmoStr).doubleValue());
            } catch (NumberFormatException e) {
                initAmo.setError(getString(R.string.validate_deb_wrong_amount));
                return false;
            }
        }
        return true;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window wnd = dialog.getWindow();
        if (wnd != null) {
            // Requests the no-title window feature on the freshly created dialog, so it shows
            // without a title bar.
            wnd.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }
}
