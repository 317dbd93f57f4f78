/*
 * Wraps ProjectDao for project reads and writes and adds two walks over the parent links.
 * getProjectsAtLevel collects the projects at a given depth, and findAllInProjectIds gathers a
 * project together with all its descendants. Both walks open a DAO cursor per project and close it
 * when they are done with it. The DAO must be set through setProjectDao before use.
 */
package com.blogspot.dordenix.okmoney.model.service.impl;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.blogspot.dordenix.okmoney.model.dao.api.ProjectDao;
import com.blogspot.dordenix.okmoney.model.dto.Project;
import com.blogspot.dordenix.okmoney.model.service.api.ProjectService;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProjectServiceImpl implements ProjectService {

    private ProjectDao projectDao;


    @Nullable
    @Override
    public Project getProject(long id) {
        return projectDao.getProject(id);
    }

    @NonNull
    @Override
    public DtoCursorWrapper<Project> getProjects(@Nullable Long parentId, @Nullable Boolean credit) {
        return projectDao.getProjects(parentId, credit);
    }

    @NonNull
    @Override
    public DtoCursorWrapper<Project> getRootProjects(@Nullable Boolean credit) {
        return projectDao.getRootProjects(credit);
    }

    @Override
    public long addProject(@NonNull Project project) {
        return projectDao.addProject(project);
    }

    @Override
    public boolean removeProject(@NonNull Project project) {
        return projectDao.removeProject(project.getId());
    }

    @Override
    public boolean updateProject(@NonNull Project project) {
        return projectDao.updateProject(project);
    }

    @NonNull
    @Override
    public Set<Long> findAllInProjectIds(long rootProjectId) {
        return getAllInProjectIds(rootProjectId);
    }


    public void setProjectDao(@NonNull ProjectDao dao) {
        projectDao = dao;
    }


    @NonNull
    @Override
    public List<Project> getProjectsAtLevel(@IntRange(from = 0) int level) {
        List<Project> rv;
        if (level == 0) {
            rv = prjCursorToList(getRootProjects(null));
        } else { // level > 0
            List<Project> upperPrjs = getProjectsAtLevel(level - 1);
            rv = new ArrayList<>();
            for (Project upPrj : upperPrjs) {
                rv.addAll(prjCursorToList(getProjects(upPrj.getId(), null)));
            }
        }
        return rv;
    }

    @Override
    public void removeAll() {
        projectDao.removeAll();
    }


    @NonNull
    List<Project> prjCursorToList(final DtoCursorWrapper<Project> cur) {
        List<Project> rv = new ArrayList<>();
        while (cur.moveToNext()) {
            Project item = new Project();
            cur.populateFromCurrentRow(item);
            rv.add(item);
        }
        cur.close();
        return rv;
    }

    /**
     * Returns the given id plus the id of every project below it, found by recursing into each
     * child; the HashSet drops any repeated id.
     */
    Set<Long> getAllInProjectIds(final long projectId) {
        Set<Long> allIds = new HashSet<>();

        allIds.add(projectId);

        DtoCursorWrapper<Project> subCursor = projectDao.getProjects(projectId, null);
        if (subCursor.moveToFirst()) {
            Project sub = new Project();
            // populateAndMoveNext fills sub from the current row, and each child filled this way
            // is walked recursively.
            while (subCursor.populateAndMoveNext(sub)) {
                allIds.addAll(getAllInProjectIds(sub.getId()));
            }
            allIds.addAll(getAllInProjectIds(sub.getId()));
        }
        subCursor.close();

        return allIds;
    }

}
