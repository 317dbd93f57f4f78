/*
 * Dialog for creating a project or editing an existing one, chosen by the StartIntention passed in
 * the arguments. onCreateView gets the project service, reads the arguments, loading the project
 * for EDIT, and then builds the header, icon grid, inputs and buttons. On add or save, the control
 * values are copied into a fresh Project, parsed, and validated with the parent id. A field error
 * is shown on its input layout and keeps the dialog open; otherwise the dialog closes and the
 * service adds or updates the project. For system projects the name field is disabled and the
 * delete button hidden.
 */
package com.blogspot.dordenix.okmoney.ui.projects;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Project;
import com.blogspot.dordenix.okmoney.model.factory.ProjectServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.ProjectService;
import com.blogspot.dordenix.okmoney.model.util.Icons;
import com.blogspot.dordenix.okmoney.model.validator.ProjectDataValidator;
import com.blogspot.dordenix.okmoney.model.validator.ValidationException;
import com.blogspot.dordenix.okmoney.ui.generic.IconAdapter;
import com.blogspot.dordenix.utilslib.util.text.StringUtils;
import com.blogspot.dordenix.utilslib.util.ui.UIUtils;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Dialog to add, edit or remove project. Request parameters are transferred
 * within fragments arguments.
 */
public class AddProjectFragment extends DialogFragment {

    /**
     * Argument key for a StartIntention; it is required.
     */
    public static final String        PARAM_RUN_INTENTION = "RUN_INTENTION";
    /**
     * Argument key for the long id of the project to edit; it is required unless the intention is
     * ADD.
     */
    public static final String        PARAM_PROJECT_ID    = "PROJECT_ID";
    /**
     * Optional argument key for the parent project's id, which goes to validation and becomes a
     * new project's parent.
     */
    public static final String        PARAM_PARENT_ID     = "PARENT_ID";
    public static final int           COUNT_OF_ICON_COLS  = 5;

    /**
     * ADD starts with empty fields and an Add button. EDIT loads the project and shows Save, plus
     * Delete for projects that are not system projects.
     */
    public enum StartIntention {
        ADD,
        EDIT
    }

    ProjectService      projectService    = null;
    View                rootView          = null;
    TextInputLayout     prjNameLayout     = null;
    EditText            prjName           = null;
    EditText            expLimit          = null;
    Switch              prjFinished       = null;
    TextInputLayout     limitLayout       = null;
    RecyclerView        iconsListView     = null;
    ProjectDataValidator prjValidator     = null;
    StartIntention      startIntention    = null;
    /**
     * The project being edited, or null for ADD; the input setup and button handlers branch on it.
     */
    Project             project           = null;
    IconAdapter         iconAdapter       = null;
    /**
     * Null when the argument is absent, so a new project then gets no parent.
     */
    Long                parentPrjId       = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The service must exist before extractParams, which loads the edited project through it.
        projectService = ProjectServiceFactory.build(getContext());
        rootView = inflater.inflate(R.layout.fragment_projects_add_edit, container, false);
        // Runs before the controls are built, since they read startIntention and project.
        extractParams();
        prjValidator = new ProjectDataValidator(getContext());
        initControls();
        return rootView;
    }

    void extractParams() {
        final Bundle params = getArguments();
        if (params == null) {
            throw new IllegalStateException("No params passed");
        }
        final Serializable p1 = params.getSerializable(PARAM_RUN_INTENTION);
        if (p1 == null) {
            throw new IllegalStateException("Fragment argument AddProjectFragment.PARAM_RUN_INTENTION is required");
        }
        // Any value other than ADD, which can only be EDIT, takes the edit path below.
        startIntention = (StartIntention) p1;
        if (startIntention == StartIntention.ADD) {
            project = null;
        } else {
            // getLong returns 0 for a missing key, so the key is checked explicitly instead of
            // loading a project for id 0.
            if (!params.containsKey(PARAM_PROJECT_ID)) {
                throw new IllegalStateException("Fragment argument AddProjectFragment.PARAM_PROJECT_ID is required");
            }
            long projectId = params.getLong(PARAM_PROJECT_ID);
            project = projectService.getProject(projectId);
            if (project == null) {
                throw new IllegalStateException("Project not found, ID = " + projectId);
            }
        }
        // Keeps an absent parent as null rather than letting getLong turn it into 0.
        parentPrjId = params.containsKey(PARAM_PARENT_ID) ? params.getLong(PARAM_PARENT_ID) : null;
    }

    /**
     * Header, icon grid, inputs, then buttons. The button handlers read the controls that the
     * earlier steps created.
     */
    void initControls() {
        initMisc();
        initIconsList();
        initInput();
        initButtons();
    }

    void initMisc() {
        TextView header = (TextView) rootView.findViewById(R.id.header);
        header.setText(startIntention == StartIntention.ADD ?
                R.string.prj_add_header : R.string.prj_edit_header);
    }

    void initInput() {
        prjNameLayout = (TextInputLayout) rootView.findViewById(R.id.prj_name_layout);
        limitLayout = (TextInputLayout) rootView.findViewById(R.id.prj_limit_layout);
        prjName = (EditText) rootView.findViewById(R.id.prj_name);
        // Typing in the name clears any error that validation left on its layout.
        prjName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // unused
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // unused
            }

            @Override
            public void afterTextChanged(Editable editable) {
                prjNameLayout.setError(null);
                prjNameLayout.setErrorEnabled(false);
            }
        });
        if (project != null) {
            prjName.setText(project.getName());
            // Puts the cursor after the prefilled name.
            prjName.setSelection(prjName.getText().length());
            // A system project keeps its name.
            prjName.setEnabled(!project.getSystem());
        } else {
            prjName.setEnabled(true);
        }

        expLimit = (EditText) rootView.findViewById(R.id.prj_limit);
        // As with the name, editing the limit clears its validation error.
        expLimit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // unused
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // unused
            }

            @Override
            public void afterTextChanged(Editable editable) {
                limitLayout.setError(null);
                limitLayout.setErrorEnabled(false);
            }
        });

        prjFinished = (Switch) rootView.findViewById(R.id.prj_finished);
        // The finished switch applies only to an existing project, so for ADD it is unchecked and
        // hidden.
        if (project == null) {
            prjFinished.setChecked(false);
            prjFinished.setVisibility(View.GONE);
        } else {
            prjFinished.setChecked(project.getFinished());
            prjFinished.setVisibility(View.VISIBLE);
        }

        if (project != null) {
            // A null limit means no limit and shows as an empty field.
            if (project.getAbsoluteExpenseLimit() == null) {
                expLimit.setText("");
            } else {
                // The limit is shown in full without trailing zeros, e.g. 1500.75 as 1500.75 and
                // 1500.0 as 1500, so saving unchanged keeps the stored value.
                expLimit.setText(BigDecimal.valueOf(
                        project.getAbsoluteExpenseLimit()).stripTrailingZeros().toPlainString());
            }
        }
    }

    void initButtons() {
        Button addBtn = (Button) rootView.findViewById(R.id.add_btn);
        Button saveBtn = (Button) rootView.findViewById(R.id.save_btn);
        Button cancelBtn = (Button) rootView.findViewById(R.id.cancel_btn);
        Button delBtn = (Button) rootView.findViewById(R.id.del_btn);

        // ADD shows Add and Cancel; EDIT shows Save and Cancel, plus Delete unless the project is
        // a system project.
        if (startIntention == StartIntention.ADD) {
            addBtn.setVisibility(View.VISIBLE);
            saveBtn.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.VISIBLE);
            delBtn.setVisibility(View.GONE);
        } else if (startIntention == StartIntention.EDIT) {
            addBtn.setVisibility(View.GONE);
            saveBtn.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.VISIBLE);
            delBtn.setVisibility(project.getSystem() ? View.GONE : View.VISIBLE);
        }

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Project prj = new Project();
                // A false result means the limit was not a number and its error is already shown,
                // so nothing is added.
                if (!populateFromControls(prj)) {
                    return;
                }

                if (isValidInputForm(prj)) {
                    // The dialog closes before the add. A new project is never a system or credit
                    // project, starts with empty notes, and takes the parent id from the
                    // arguments.
                    dismiss();
                    prj.setSystem(false);
                    prj.setCredit(false);
                    prj.setNotes("");
                    prj.setParentId(parentPrjId);
                    addNewProject(prj);
                }
            }
        });

        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promptToDeleteProject();
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveProject();
            }
        });
    }

    void promptToDeleteProject() {
        // The project is removed only after the user confirms; the dialog closes first.
        UIUtils.showYesNoDialog(
                getContext(),
                R.string.prj_del_dlg_header,
                R.string.prj_del_dlg_txt,
                android.R.drawable.ic_delete,
                new UIUtils.YesNoListener() {
                    @Override
                    public void yes() {
                        dismiss();
                        projectService.removeProject(project);
                    }

                    @Override
                    public void no() {
                        // do nothing
                    }
                }
        );
    }

    void saveProject() {
        Project prj = new Project();
        if (!populateFromControls(prj)) {
            return;
        }
        // The temporary project carries the edited project's id into validation.
        prj.setId(project.getId());

        if (isValidInputForm(prj)) {
            dismiss();
            // Only the name, limit, icon and finished flag are copied onto the loaded project. Its
            // other fields, such as system, credit, notes and parent, keep their values.
            project.setName(prj.getName());
            project.setAbsoluteExpenseLimit(prj.getAbsoluteExpenseLimit());
            project.setIcon(prj.getIcon());
            project.setFinished(prjFinished.isChecked());
            projectService.updateProject(project);
        }
    }

    /**
     * The validator signals a failed field by throwing, so at most one error is shown per call.
     * Name and limit errors go to their layouts; any other field name is rethrown as
     * IllegalStateException.
     */
    boolean isValidInputForm(Project prj) {
        boolean valid = true;

        try {
            prjValidator.validate(prj, parentPrjId);
        } catch (ValidationException ex) {
            switch (ex.getFieldName()) {
                case ProjectDataValidator.FIELD_NAME:
                    prjNameLayout.setError(ex.getMessage());
                    valid = false;
                    break;
                case ProjectDataValidator.FIELD_ABSOLUTE_EXPENSE_LIMIT:
                    limitLayout.setError(ex.getMessage());
                    valid = false;
                    break;
                default:
                    throw new IllegalStateException(ex);
            }
        }

        return valid;
    }

    void addNewProject(Project prj) {
        projectService.addProject(prj);
    }

    /**
     * Returns false only when the limit text is not a number. The name is taken as typed, and the
     * icon from the adapter's selected index.
     */
    boolean populateFromControls(@NonNull Project prj) {
        prj.setName(prjName.getText().toString());
        prj.setIcon(Icons.getIconId(iconAdapter.getSelectedItemIdx()));
        String expStr = expLimit.getText().toString();
        // An empty limit means no limit (null). Non-numeric text is shown as an error on the limit
        // field before validation runs, and false is returned.
        try {
            // For example, "" gives null, "1500.5" gives 1500.5, and "abc" throws and shows the
            // limit error.
            prj.setAbsoluteExpenseLimit(StringUtils.isEmpty(expStr) ? null : Double.valueOf(expStr));
        } catch (NumberFormatException ex) {
            limitLayout.setError(getString(R.string.validate_prj_wrong_limit));
            return false;
        }
        return true;
    }

    void initIconsList() {
        // the default project icon is preselected for a new project
        int icon = project == null ? Icons.DEFAULT_PRJ_ICON_ID : project.getIcon();
        iconsListView = (RecyclerView) rootView.findViewById(R.id.icons_list);
        iconsListView.setHasFixedSize(true);
        iconsListView.setLayoutManager(
                new GridLayoutManager(getContext(), COUNT_OF_ICON_COLS));
        iconAdapter = new IconAdapter(getContext(), R.layout.layout_icon_item);
        // Selecting the icon and scrolling to it both use its grid position, so the current icon
        // is marked and in view.
        iconAdapter.setSelectedItemIdx(Icons.getIconPosition(icon));
        iconsListView.setAdapter(iconAdapter);
        iconsListView.setItemAnimator(new DefaultItemAnimator());
        iconsListView.scrollToPosition(Icons.getIconPosition(icon));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requestFeature must come before the dialog's content is set, so the title bar is removed
        // here as the dialog is created.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window wnd = dialog.getWindow();
        if (wnd != null) {
            wnd.requestFeature(STYLE_NO_TITLE);
        }
        return dialog;
    }
}
