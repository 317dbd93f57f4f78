// Stand-in for the Drive API client's model.File, written from the project's callers
// (utilslib/api/google/disk/AppFolderGDisk, okmoney/model/service/impl/BackupServiceImpl); only the
// members they use, plus setId and getParents for the local Drive stand-in.
package com.google.api.services.drive.model;

import java.util.List;

/**
 * Metadata of one Drive file.
 */
public class File {

    private String id;
    private String name;
    private List<String> parents;

    public String getId() {
        return id;
    }

    public File setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public File setName(String name) {
        this.name = name;
        return this;
    }

    public List<String> getParents() {
        return parents;
    }

    public File setParents(List<String> parents) {
        this.parents = parents;
        return this;
    }
}
