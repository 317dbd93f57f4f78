// Stand-in for the Drive API client's Drive service, written from the project's callers
// (utilslib/api/google/disk/*, okmoney/model/service/impl/BackupServiceImpl); only the members they
// use. There is no Drive server here: files are kept in a folder of this machine, named by the
// system property "okmoney.drive.dir" (default: "okmoney-drive" in java.io.tmpdir). Each file is
// stored as <folder>/<space>/<id>/<name>, where space is "appDataFolder" for files whose parents
// name it and "drive" otherwise.
package com.google.api.services.drive;

import com.google.api.client.http.AbstractInputStreamContent;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public class Drive {

    public static final String DIR_PROPERTY = "okmoney.drive.dir";

    private static final String APP_DATA_SPACE = "appDataFolder";
    private static final String DRIVE_SPACE = "drive";

    private final java.io.File root;

    Drive(java.io.File root) {
        this.root = root;
    }

    public Files files() {
        return new Files();
    }

    public static class Builder {

        /**
         * All three arguments are ignored, unlike the real builder, which sends every request
         * through the given transport and lets the initializer (the credential) prepare it; here
         * no request is made at all.
         */
        public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer initializer) {
        }

        /**
         * The name is dropped here, while the real client puts it in the user agent of its
         * requests.
         */
        public Builder setApplicationName(String applicationName) {
            return this;
        }

        public Drive build() {
            return new Drive(new java.io.File(System.getProperty(DIR_PROPERTY,
                    new java.io.File(System.getProperty("java.io.tmpdir"), "okmoney-drive").getPath())));
        }
    }

    /**
     * The stored entry (the folder named by the id) of a file, or null.
     */
    java.io.File findEntry(String fileId) {
        if (fileId == null || fileId.contains("/") || fileId.contains("\\") || fileId.startsWith(".")) {
            return null;
        }
        for (String space : new String[]{APP_DATA_SPACE, DRIVE_SPACE}) {
            final java.io.File entry = new java.io.File(new java.io.File(root, space), fileId);
            if (entry.isDirectory()) {
                return entry;
            }
        }
        return null;
    }

    /**
     * The content file of an entry, or null.
     */
    static java.io.File content(java.io.File entry) {
        final java.io.File[] files = entry == null ? null : entry.listFiles();
        return files == null || files.length != 1 ? null : files[0];
    }

    public class Files {

        public Create create(com.google.api.services.drive.model.File metadata, AbstractInputStreamContent mediaContent) {
            return new Create(metadata, mediaContent);
        }

        public Get get(String fileId) {
            return new Get(fileId);
        }

        public List list() {
            return new List();
        }

        public Delete delete(String fileId) {
            return new Delete(fileId);
        }

        public class Create {
            private final com.google.api.services.drive.model.File metadata;
            private final AbstractInputStreamContent mediaContent;

            Create(com.google.api.services.drive.model.File metadata, AbstractInputStreamContent mediaContent) {
                this.metadata = metadata;
                this.mediaContent = mediaContent;
            }

            /**
             * The field mask is ignored: execute always returns id, name and parents, where the
             * real service returns only the requested fields.
             */
            public Create setFields(String fields) {
                return this;
            }

            /**
             * Stores a copy of the content under a new id.
             */
            public com.google.api.services.drive.model.File execute() throws IOException {
                final String name = metadata.getName();
                // A name containing a slash is refused here with an IOException, though Drive
                // itself accepts one, since a name there is only metadata.
                if (name == null || name.isEmpty() || name.contains("/") || name.contains("\\")
                        || name.equals(".") || name.equals("..")) {
                    throw new IOException("Bad file name: " + name);
                }
                final java.util.List<String> parents = metadata.getParents();
                final String space = parents != null && parents.contains(APP_DATA_SPACE) ? APP_DATA_SPACE : DRIVE_SPACE;
                final String id = UUID.randomUUID().toString().replace("-", "");
                final java.io.File entry = new java.io.File(new java.io.File(root, space), id);
                if (!entry.mkdirs()) {
                    throw new IOException("Cannot create " + entry);
                }
                try (InputStream in = mediaContent.getInputStream()) {
                    java.nio.file.Files.copy(in, new java.io.File(entry, name).toPath());
                }
                return new com.google.api.services.drive.model.File().setId(id).setName(name).setParents(parents);
            }
        }

        public class Get {
            private final String fileId;

            Get(String fileId) {
                this.fileId = fileId;
            }

            public void executeMediaAndDownloadTo(OutputStream out) throws IOException {
                final java.io.File content = content(findEntry(fileId));
                if (content == null) {
                    throw new IOException("File not found: " + fileId);
                }
                java.nio.file.Files.copy(content.toPath(), out);
            }
        }

        public class List {
            private String spaces = DRIVE_SPACE;

            List() {
            }

            /**
             * The field mask is ignored: each listed file carries its id and name only, whatever
             * fields are asked for.
             */
            public List setFields(String fields) {
                return this;
            }

            /**
             * Comma-separated spaces to list ("drive", "appDataFolder").
             */
            public List setSpaces(String spaces) {
                this.spaces = spaces;
                return this;
            }

            /**
             * All files of the given spaces on one page, ordered by id.
             */
            public com.google.api.services.drive.model.FileList execute() throws IOException {
                final java.util.List<com.google.api.services.drive.model.File> files = new ArrayList<>();
                for (String space : spaces.split(",")) {
                    final java.io.File[] entries = new java.io.File(root, space.trim()).listFiles();
                    if (entries == null) {
                        continue;
                    }
                    Arrays.sort(entries);
                    for (java.io.File entry : entries) {
                        final java.io.File content = content(entry);
                        if (content != null) {
                            files.add(new com.google.api.services.drive.model.File()
                                    .setId(entry.getName()).setName(content.getName()));
                        }
                    }
                }
                return new com.google.api.services.drive.model.FileList().setFiles(files);
            }
        }

        public class Delete {
            private final String fileId;

            Delete(String fileId) {
                this.fileId = fileId;
            }

            public Void execute() throws IOException {
                final java.io.File entry = findEntry(fileId);
                final java.io.File content = content(entry);
                if (content == null || !content.delete() || !entry.delete()) {
                    throw new IOException("Cannot delete: " + fileId);
                }
                return null;
            }
        }
    }
}
