/*
 * Storage contract for projects: it lists the children of an optional parent or only the root
 * level, each with an optional credit filter. It also fetches single projects by id and can add,
 * update, remove or clear them.
 */
package com.blogspot.dordenix.okmoney.model.dao.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.blogspot.dordenix.okmoney.model.dto.Project;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;

public interface ProjectDao {
    long addProject(@NonNull Project dto);
    boolean updateProject(@NonNull Project dto);

    @Nullable
    Project getProject(long projectId);

    @NonNull
    DtoCursorWrapper<Project> getProjects(@Nullable Long parentId, @Nullable Boolean credit);

    @NonNull
    DtoCursorWrapper<Project> getRootProjects(@Nullable Boolean credit);

    boolean removeProject(long projectId);

    void removeAll();
}
