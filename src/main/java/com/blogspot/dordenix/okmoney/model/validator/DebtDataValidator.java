package com.blogspot.dordenix.okmoney.model.validator;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Project;
import com.blogspot.dordenix.okmoney.model.factory.ProjectServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.ProjectService;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;
import com.blogspot.dordenix.utilslib.util.text.StringUtils;

/**
 * Debts data validator before insert or update DB.
 */
public class DebtDataValidator {
    /**
     * Field name: debt name.
     */
    public static final String FIELD_NAME = "name";

    /**
     * Android system context.
     */
    final Context ctx;

    /**
     * Create new instance of validator.
     *
     * @param ctx Android system context
     */
    public DebtDataValidator(@NonNull Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Validate data before insert or update debtor.
     *
     * @param debtor debt (loan) to validate
     * @throws ValidationException should be thrown is there are validation problems
     */
    public void validate(@NonNull Project debtor) throws ValidationException {
        // debtors live under the project with ID 2
        validateName(debtor, 2L);
    }

    /**
     * All debts may have only unique names (among same parent project), otherwise it will be
     * hard to distinguish between them. Also name cannot be empty.
     *
     * @param debtor debt (loan) to validate
     * @param parId  parent project ID, all projects are stored in tree structure
     * @throws ValidationException should be thrown is there are validation problems
     */
    void validateName(@NonNull Project debtor, @Nullable Long parId) throws ValidationException {
        // source data
        if (debtor.getName() == null || StringUtils.isBlank(debtor.getName())) {
            // Blank names, including whitespace only, are rejected before any database access.
            throw new ValidationException(ctx.getString(R.string.validate_deb_wrong_name),
                    FIELD_NAME);
        }
        // get projects tree level for current parId
        ProjectService prjSrv = ProjectServiceFactory.build(ctx);
        // Debts are stored as projects, so the sibling scan uses the project service; null project
        // filters are passed through unchanged.
        DtoCursorWrapper<Project> prjCursor;
        if (parId == null) {
            prjCursor = prjSrv.getRootProjects(null);
        } else {
            prjCursor = prjSrv.getProjects(parId, null);
        }
        if (prjCursor.moveToFirst()) {
            Project dbPrj = new Project();
            do {
                prjCursor.populateFromCurrentRow(dbPrj);
                // skip current debtor - it may keep same name
                if (debtor.getId() != dbPrj.getId()) {
                    // Names are compared ignoring case against every sibling under the same
                    // parent.
                    if (dbPrj.getName().equalsIgnoreCase((debtor.getName()))) {
                        // The cursor must be closed before throwing, since the final close is not
                        // reached on this path.
                        prjCursor.close();
                        throw new ValidationException(ctx.getString(R.string.validate_deb_unique_name),
                                FIELD_NAME);
                    }
                }
            } while (prjCursor.moveToNext());
        }
        prjCursor.close();
    }
}
