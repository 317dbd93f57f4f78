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
 * Project data validator before insert or update DB.
 */
public class ProjectDataValidator {
    /**
     * Field name: project name.
     */
    public static final String FIELD_NAME = "name";
    /**
     * Field name: expense limit.
     */
    public static final String FIELD_ABSOLUTE_EXPENSE_LIMIT = "absoluteExpenseLimit";

    /**
     * Android system context.
     */
    final Context ctx;

    /**
     * Create new instance of validator.
     *
     * @param ctx Android system context
     */
    public ProjectDataValidator(@NonNull Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Validate data before insert or update project.
     *
     * @param project project to validate
     * @param parId    parent project ID, it may be {@code null} for roots
     * @throws ValidationException should be thrown is there are validation problems
     */
    public void validate(@NonNull Project project,
                         @Nullable Long parId) throws ValidationException {
        // The name is validated before the limit, so a bad name hides a bad limit.
        validateName(project, parId);
        validateMonthlyLimit(project);
    }

    /**
     * Any project may have only positive amounts of money, otherwise it does not make any sense.
     *
     * @param project project to validate
     * @throws ValidationException should be thrown is there are validation problems
     */
    void validateMonthlyLimit(@NonNull Project project) throws ValidationException {
        // Null means no absolute limit; values below 1 are rejected.
        if ((project.getAbsoluteExpenseLimit() != null) && (project.getAbsoluteExpenseLimit() < 1)) {
            throw new ValidationException(ctx.getString(R.string.validate_prj_wrong_limit),
                    FIELD_ABSOLUTE_EXPENSE_LIMIT);
        }
    }

    /**
     * All project may have only unique names (among same parent project), otherwise it will be
     * hard to distinguish between them. Also name cannot be empty.
     *
     * @param project project to validate
     * @param parId   parent project ID, all projects are stored in tree structure
     * @throws ValidationException should be thrown is there are validation problems
     */
    void validateName(@NonNull Project project, @Nullable Long parId) throws ValidationException {
        // source data
        if (project.getName() == null || StringUtils.isBlank(project.getName())) {
            throw new ValidationException(ctx.getString(R.string.validate_prj_wrong_name),
                    FIELD_NAME);
        }
        // get projects tree level for current parId
        ProjectService prjSrv = ProjectServiceFactory.build(ctx);
        DtoCursorWrapper<Project> prjCursor;
        // Names are unique only within one tree level: roots among roots, otherwise among children
        // of parId.
        if (parId == null) {
            prjCursor = prjSrv.getRootProjects(null);
        } else {
            prjCursor = prjSrv.getProjects(parId, null);
        }
        if (prjCursor.moveToFirst()) {
            Project dbPrj = new Project();
            do {
                prjCursor.populateFromCurrentRow(dbPrj);
                // skip current project - it may keep same name
                if (project.getId() != dbPrj.getId()) {
                    // The match ignores case, so differently cased duplicates are refused.
                    if (dbPrj.getName().equalsIgnoreCase((project.getName()))) {
                        // Closed before throwing because the exception skips the final close.
                        prjCursor.close();
                        throw new ValidationException(
                                ctx.getString(R.string.validate_prj_unique_name),
                                FIELD_NAME);
                    }
                }
            } while (prjCursor.moveToNext());
        }
        prjCursor.close();
    }
}
