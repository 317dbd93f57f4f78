/*
 * Reads and writes project rows through the app's content provider, using the Project URI from
 * MoneyProviderContract and addressing a single row by appending its id to that URI. A single
 * lookup copies the first row into a new Project and closes the cursor. List queries build a bound
 * selection and return the wrapped cursor still open, sorted favorites first, then unfinished,
 * then by name. Inserts stamp a fresh sync UUID and timestamps before DbUtils converts the object,
 * and updates refresh only the modify time.
 */
package com.blogspot.dordenix.okmoney.model.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.blogspot.dordenix.okmoney.model.dao.api.MoneyProviderContract;
import com.blogspot.dordenix.okmoney.model.dao.api.ProjectDao;
import com.blogspot.dordenix.okmoney.model.dto.Project;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;
import com.blogspot.dordenix.utilslib.util.database.DbUtils;
import com.blogspot.dordenix.utilslib.util.net.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ProjectDaoImpl implements ProjectDao {

    private final Context appCtx;

    public ProjectDaoImpl(@NonNull Context appCtx) {
        // Keeps the application context instead of the one passed in, so the DAO does not hold a
        // short-lived context such as an Activity.
        this.appCtx = appCtx.getApplicationContext();
    }

    @Override
    @Nullable
    public Project getProject(long projectId) {
        DtoCursorWrapper<Project> cursorWrapper = new DtoCursorWrapper<Project>(
                appCtx.getContentResolver().query(withIdUri(projectId), null, null, null, null));
        if (!cursorWrapper.isValid()) {
            throw new IllegalStateException("Cursor is null");
        }
        Project rv = new Project();
        // found is taken before close so the row can be copied first and the cursor released on
        // both paths; an unknown id gives null.
        boolean found = cursorWrapper.moveToFirst();
        if (found) {
            cursorWrapper.populateFromCurrentRow(rv);
        }
        cursorWrapper.close();
        if (!found) {
            rv = null;
        }
        return rv;
    }

    @NonNull
    @Override
    public DtoCursorWrapper<Project> getProjects(@Nullable Long parentProjectId,
                                                 @Nullable Boolean credit) {
        // Each non-null filter adds one clause and one bound argument, and a null filter leaves
        // that column unfiltered. Example: parentProjectId 4 and credit true give "parent_id = ?
        // AND credit = ?" with args ["4", "1"], while two nulls pass a null selection that matches
        // every row.
        StringBuilder selection = new StringBuilder();
        List<String> selectionArgs = new ArrayList<>();
        boolean hasParams = false;
        if (parentProjectId != null) {
            selection.append("parent_id = ?");
            selectionArgs.add(String.valueOf(parentProjectId));
            hasParams = true;
        }
        if (credit != null) {
            appendAndIfHasText(selection);
            selection.append("credit = ?");
            selectionArgs.add(credit ? "1" : "0");
            hasParams = true;
        }
        DtoCursorWrapper<Project> cursorWrapper = new DtoCursorWrapper<Project>(
                appCtx.getContentResolver().query(
                        MoneyProviderContract.Project.URI, null,
                        hasParams ? selection.toString() : null,
                        selectionArgs.size() > 0
                                ? selectionArgs.toArray(new String[selectionArgs.size()]) : null,
                        "favorite DESC, finished ASC, name ASC"));
        if (!cursorWrapper.isValid()) {
            throw new IllegalStateException("Cursor is null");
        }
        // The wrapper is returned open; closing it is left to the caller.
        return cursorWrapper;
    }

    @NonNull
    @Override
    public DtoCursorWrapper<Project> getRootProjects(@Nullable Boolean credit) {
        // Root projects are rows with no parent, and the credit clause carries its own AND: credit
        // false gives "credit = ? AND parent_id is null" with ["0"], and null gives just
        // "parent_id is null".
        String selection = credit == null ? "" : "credit = ? AND ";
        String[] args = credit == null
                ? null
                : new String[] {credit ? "1" : "0"};
        DtoCursorWrapper<Project> cursorWrapper = new DtoCursorWrapper<Project>(
                appCtx.getContentResolver().query(
                MoneyProviderContract.Project.URI, null,
                selection + "parent_id is null",
                args,
                "favorite DESC, finished ASC, name ASC"));
        if (!cursorWrapper.isValid()) {
            throw new IllegalStateException("Cursor is null");
        }
        return cursorWrapper;
    }

    @Override
    public long addProject(@NonNull Project project) {
        // Every insert gets a new sync UUID and creation time, with the modify time set to the
        // same instant, overwriting any values the caller set.
        project.setSyncUuid(UUID.randomUUID().toString());
        project.setCreateTime(System.currentTimeMillis());
        project.setLastModifyTime(project.getCreateTime());
        ContentValues cv = DbUtils.dtoToContentValues(
                project, project.getId() == 0 ? new String[] {"id"} : null);
        Uri result = appCtx.getContentResolver().insert(MoneyProviderContract.Project.URI, cv);
        if (result == null) {
            throw new IllegalStateException("Insert failed. Result Uri is null.");
        }
        // The new row id is read from the last path segment of the URI the provider returns.
        return NetworkUtils.getLastPathSegmentAsId(result);
    }

    @Override
    public boolean removeProject(long projectId) {
        Uri uri = withIdUri(projectId);
        // The system = 0 condition keeps system projects from being deleted, so both a missing id
        // and a system project give false.
        return appCtx.getContentResolver().delete(uri,
                "system = ?", new String[] {"0"}) > 0;
    }

    @Override
    public boolean updateProject(@NonNull Project project) {
        // The modify time is set before conversion so the new value is among the values written.
        project.setLastModifyTime(System.currentTimeMillis());
        Uri uri = withIdUri(project.getId());
        ContentValues cv = DbUtils.dtoToContentValues(
                project, new String[] {"id", "system"});
        return appCtx.getContentResolver().update(uri, cv, null, null) > 0;
    }

    @Override
    public void removeAll() {
        // With no selection every project row is deleted, system ones included.
        appCtx.getContentResolver().delete(MoneyProviderContract.Project.URI, null, null);
    }

    private Uri withIdUri(long id) {
        return Uri.withAppendedPath(MoneyProviderContract.Project.URI, String.valueOf(id));
    }

    private void appendAndIfHasText(StringBuilder sb) {
        // " AND " goes in only after an existing clause, so the first clause never starts with it.
        if (sb.length() > 0) {
            sb.append(" AND ");
        }
    }
}
