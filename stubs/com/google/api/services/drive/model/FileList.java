// Stand-in for the Drive API client's model.FileList, written from the project's callers
// (utilslib/api/google/disk/AppFolderGDisk); only the members they use, plus setFiles for the
// local Drive stand-in.
package com.google.api.services.drive.model;

import java.util.List;

/**
 * One page of a file listing.
 */
public class FileList {

    private List<File> files;

    public List<File> getFiles() {
        return files;
    }

    public FileList setFiles(List<File> files) {
        this.files = files;
        return this;
    }
}
