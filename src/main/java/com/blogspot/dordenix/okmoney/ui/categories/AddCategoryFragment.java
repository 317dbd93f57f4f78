/*
 * Shows a dialog that creates a new category or edits an existing one, chosen by the
 * StartIntention passed in the fragment arguments. onCreateView builds the category service and
 * reads the arguments, loading the edited category by ID. It then fills the header, icon grid,
 * name and limit fields and buttons. Add and Save both copy the field values into a fresh Category
 * and validate it against the optional parent ID. Only after validation passes does the dialog
 * close and write through the category service; validation errors are shown on the matching input
 * layout. Delete asks for confirmation first and is offered only for non-system categories in edit
 * mode.
 */
package com.blogspot.dordenix.okmoney.ui.categories;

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
import android.widget.TextView;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Category;
import com.blogspot.dordenix.okmoney.model.factory.CategoryServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.CategoryService;
import com.blogspot.dordenix.okmoney.model.util.Icons;
import com.blogspot.dordenix.okmoney.model.validator.CategoryDataValidator;
import com.blogspot.dordenix.okmoney.model.validator.ValidationException;
import com.blogspot.dordenix.okmoney.ui.generic.IconAdapter;
import com.blogspot.dordenix.utilslib.util.text.StringUtils;
import com.blogspot.dordenix.utilslib.util.ui.UIUtils;

import java.math.BigDecimal;

public class AddCategoryFragment extends DialogFragment {
    /**
     * Argument keys read by extractParams: the StartIntention is required, the category ID is
     * required unless adding, and the parent ID is optional.
     */
    static final public String PARAM_RUN_INTENTION = "RUN_INTENTION";
    static final public String PARAM_CATEGORY_ID = "CATEGORY_ID";
    static final public String PARAM_PARENT_ID = "PARENT_ID";

    /**
     * Column count of the icon grid in initIconsList.
     */
    static final public int COUNT_OF_ICON_COLS = 5;

    CategoryService categoryService = null;
    View rootView = null;
    TextInputLayout catNameLayout = null;
    EditText catName = null;
    EditText expLimit = null;
    TextInputLayout limitLayout = null;
    RecyclerView iconsListView = null;
    CategoryDataValidator catValidator = null;

    /**
     * State taken from the arguments: category is null in ADD mode and holds the loaded category
     * otherwise. parentCatId is null when no parent ID was passed, and it is used both for
     * validation and as the parent of a new category.
     */
    StartIntention startIntention = null;
    Category category = null;
    IconAdapter iconAdapter = null;
    Long parentCatId = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        // The service must exist before extractParams, which uses it to load the edited category.
        // The arguments must be read before initControls, which branches on startIntention and
        // category.
        categoryService = CategoryServiceFactory.build(getContext());
        rootView = inflater.inflate(R.layout.fragment_categories_add_edit, container, false);
        extractParams();
        catValidator = new CategoryDataValidator(getContext());

        initControls();

        return rootView;
    }

    /**
     * Any missing or unusable argument throws IllegalStateException, so the dialog never runs
     * without a defined mode. Any intention other than ADD is treated as editing and needs a
     * category ID that resolves to an existing category.
     */
    void extractParams() {
        Bundle params = getArguments();
        if (params == null) {
            throw new IllegalStateException("No params passed");
        }

        Object intentionObj = params.getSerializable(PARAM_RUN_INTENTION);
        if (intentionObj == null) {
            throw new IllegalStateException("Fragment argument AddCategoryFragment.PARAM_RUN_INTENTION is required");
        }

        // A serializable of another type under this key fails here with ClassCastException.
        startIntention = (StartIntention) intentionObj;
        if (startIntention == StartIntention.ADD) {
            category = null;
        } else {
            if (params.containsKey(PARAM_CATEGORY_ID)) {
                long categoryId = params.getLong(PARAM_CATEGORY_ID);
                category = categoryService.getCategory(categoryId);
                if (category == null) {
                    throw new IllegalStateException("Category not found, ID = " + categoryId);
                }
            } else {
                throw new IllegalStateException("Fragment argument AddCategoryFragment.PARAM_CATEGORY_ID is required");
            }
        }

        // Reset first, so a missing key leaves the dialog with no parent category.
        parentCatId = null;
        if (params.containsKey(PARAM_PARENT_ID)) {
            parentCatId = params.getLong(PARAM_PARENT_ID);
        }
    }

    /**
     * Each step reads startIntention or category, so extractParams must have run before this.
     */
    void initControls() {
        initMisc();
        initIconsList();
        initInput();
        initButtons();
    }


    void initMisc() {
        TextView header = (TextView) rootView.findViewById(R.id.header);
        header.setText(startIntention == StartIntention.ADD ? R.string.cat_add_header : R.string.cat_edit_header);
    }

    void initInput() {
        catNameLayout = (TextInputLayout) rootView.findViewById(R.id.cat_name_layout);
        limitLayout = (TextInputLayout) rootView.findViewById(R.id.cat_limit_layout);

        catName = (EditText) rootView.findViewById(R.id.cat_name);
        // Any edit clears the name error set by isValidInputForm, so a stale message does not
        // linger while the user corrects the value.
        catName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                catNameLayout.setError(null);
                catNameLayout.setErrorEnabled(false);
            }
        });
        if (category != null) {
            catName.setText(category.getName());
            catName.setSelection(catName.getText().length());
            // System categories keep their name: the field shows it but cannot be edited.
            catName.setEnabled(!category.getSystem());
        } else {
            catName.setEnabled(true);
        }

        expLimit = (EditText) rootView.findViewById(R.id.cat_limit);
        // Same for the limit field, which also clears the non-numeric error set by
        // populateFromControls.
        expLimit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                limitLayout.setError(null);
                limitLayout.setErrorEnabled(false);
            }
        });
        if (category != null) {
            if (category.getMonthlyExpenseLimit() == null) {
                // No stored limit shows an empty field, which populateFromControls turns back into
                // null on save.
                expLimit.setText("");
            } else {
                // The limit is shown in full without trailing zeros, e.g. 1500.75 as 1500.75 and
                // 1500.0 as 1500, so saving without editing the field keeps the stored value.
                expLimit.setText(BigDecimal.valueOf(category.getMonthlyExpenseLimit()).stripTrailingZeros().toPlainString());
            }
        }
    }

    /**
     * Only the ADD and EDIT modes set visibility. Add and Save never show together, and Delete is
     * hidden for system categories.
     */
    void initButtons() {
        Button add = (Button) rootView.findViewById(R.id.add_btn);
        Button save = (Button) rootView.findViewById(R.id.save_btn);
        Button cancel = (Button) rootView.findViewById(R.id.cancel_btn);
        Button del = (Button) rootView.findViewById(R.id.del_btn);

        if (startIntention == StartIntention.ADD) {
            add.setVisibility(View.VISIBLE);
            save.setVisibility(View.GONE);
            cancel.setVisibility(View.VISIBLE);
            del.setVisibility(View.GONE);
        } else if (startIntention == StartIntention.EDIT) {
            add.setVisibility(View.GONE);
            save.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.VISIBLE);
            del.setVisibility(category.getSystem() ? View.GONE : View.VISIBLE);
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh Category collects the input. If the limit text is not a number,
                // populateFromControls has already shown the error and the click does nothing
                // more.
                Category cat = new Category();
                if (!populateFromControls(cat)) {
                    return;
                }
                if (isValidInputForm(cat)) {
                    dismiss();
                    // New categories are always non-system and non-income with empty notes, placed
                    // under the parent passed in the arguments, or at top level when that is null.
                    cat.setSystem(false);
                    cat.setIncome(false);
                    cat.setNotes("");
                    cat.setParentId(parentCatId);
                    addNewCategory(cat);
                }
            }
        });

        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptToDeleteCategory();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCategory();
            }
        });
    }

    void promptToDeleteCategory() {
        // Removal happens only when the user confirms; the dialog closes, then the category loaded
        // in extractParams is removed.
        UIUtils.YesNoListener listener = new UIUtils.YesNoListener() {
            @Override
            public void yes() {
                dismiss();
                categoryService.removeCategory(category);
            }

            @Override
            public void no() {
            }
        };
        UIUtils.showYesNoDialog(getContext(), R.string.cat_del_dlg_header, R.string.cat_del_dlg_txt, android.R.drawable.ic_delete, listener);
    }

    /**
     * Only the name, limit and icon are copied onto the loaded category, so its parent, system and
     * income flags and notes keep their stored values. The ID is set on the scratch copy before
     * validation, so the copy passed to the validator carries the edited category's ID.
     */
    void saveCategory() {
        Category cat = new Category();
        if (!populateFromControls(cat)) {
            return;
        }
        cat.setId(category.getId());
        if (isValidInputForm(cat)) {
            dismiss();
            category.setName(cat.getName());
            category.setMonthlyExpenseLimit(cat.getMonthlyExpenseLimit());
            category.setIcon(cat.getIcon());
            categoryService.updateCategory(category);
        }
    }

    /**
     * Returns true when the validator accepts the category. Otherwise it shows the exception's
     * message on the name or limit layout and returns false. One exception means one field's error
     * is shown per call, and an exception naming any other field is rethrown as
     * IllegalStateException.
     */
    boolean isValidInputForm(Category cat) {
        boolean isValid = true;

        try {
            catValidator.validate(cat, parentCatId);
        } catch (ValidationException e) {
            isValid = false;

            // map the invalid field to its input layout; unknown fields are unexpected
            int errFieldNum = -1;
            String fieldName = e.getFieldName();
            switch (fieldName) {
                case CategoryDataValidator.FIELD_NAME:
                    errFieldNum = 0;
                    break;
                case CategoryDataValidator.FIELD_MONTHLY_EXPENSE_LIMIT:
                    errFieldNum = 1;
                    break;
            }

            switch (errFieldNum) {
                case 0:
                    catNameLayout.setError(e.getMessage());
                    break;
                case 1:
                    limitLayout.setError(e.getMessage());
                    break;
                default:
                    throw new IllegalStateException(e);
            }
        }

        return isValid;
    }

    void addNewCategory(Category cat) {
        categoryService.addCategory(cat);
    }

    /**
     * An empty limit field is stored as null, meaning no limit. Non-numeric text is shown as an
     * error on the limit field, and false is returned.
     */
    boolean populateFromControls(@NonNull Category cat) {
        cat.setName(catName.getText().toString());
        // The icon ID comes from the grid's selected position, mapped back to an ID through Icons.
        cat.setIcon(Icons.getIconId(iconAdapter.getSelectedItemIdx()));

        // Double.valueOf accepts text such as 1500.75; anything it rejects is reported on the
        // limit field instead of being saved.
        String expStr = expLimit.getText().toString();
        try {
            cat.setMonthlyExpenseLimit(StringUtils.isEmpty(expStr) ? null : Double.valueOf(expStr));
        } catch (NumberFormatException e) {
            limitLayout.setError(getString(R.string.validate_cat_wrong_limit));
            return false;
        }
        return true;
    }

    void initIconsList() {
        // In ADD mode the default category icon is preselected. The same position is used for the
        // selection and for the initial scroll, so the chosen icon is visible.
        int iconId = category == null ? Icons.DEFAULT_CAT_ICON_ID : category.getIcon();

        iconsListView = (RecyclerView) rootView.findViewById(R.id.icons_list);
        // Fixed size lets RecyclerView skip re-measuring itself when the adapter's items change.
        iconsListView.setHasFixedSize(true);

        // use a grid layout manager
        iconsListView.setLayoutManager(new GridLayoutManager(getContext(), COUNT_OF_ICON_COLS));

        iconAdapter = new IconAdapter(getContext(), R.layout.layout_icon_item);
        iconAdapter.setSelectedItemIdx(Icons.getIconPosition(iconId));
        iconsListView.setAdapter(iconAdapter);

        iconsListView.setItemAnimator(new DefaultItemAnimator());
        iconsListView.scrollToPosition(Icons.getIconPosition(iconId));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requestFeature must run before content is added to the window, which holds here because
        // the dialog has just been created.
        Dialog dlg = super.onCreateDialog(savedInstanceState);
        Window wnd = dlg.getWindow();

        // getWindow can return null, so the title bar is removed only when a window exists.
        if (wnd != null) {
            wnd.requestFeature(Window.FEATURE_NO_TITLE);
        }

        return dlg;
    }

    /**
     * Mode the caller passes under PARAM_RUN_INTENTION.
     */
    public enum StartIntention {
        ADD,
        EDIT
    }
}
