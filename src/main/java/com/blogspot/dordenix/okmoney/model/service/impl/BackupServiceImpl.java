/*
 * Saves and restores the app's data and settings as files in a backup folder on external storage,
 * exports transactions to CSV, and syncs that folder with a Google Drive app folder. Data backup
 * serializes accounts, categories, projects, transactions and photo records into one file through
 * the shared metaFile, and records where each object starts in a DataMeta stored as the file's
 * meta info. Restore uses those offsets to split the bytes, wipes the database and re-adds the
 * objects in the same order. Photo image files travel separately through a pictures subfolder.
 */
package com.blogspot.dordenix.okmoney.model.service.impl;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.blogspot.dordenix.okmoney.App;
import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dao.api.MoneyProviderContract;
import com.blogspot.dordenix.okmoney.model.dto.Account;
import com.blogspot.dordenix.okmoney.model.dto.AllSettings;
import com.blogspot.dordenix.okmoney.model.dto.Category;
import com.blogspot.dordenix.okmoney.model.dto.Photo;
import com.blogspot.dordenix.okmoney.model.dto.Project;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.factory.AccountServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.CategoryServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.PhotoServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.ProjectServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.SettingsServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.TransactionServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.AccountService;
import com.blogspot.dordenix.okmoney.model.service.api.BackupService;
import com.blogspot.dordenix.okmoney.model.service.api.CategoryService;
import com.blogspot.dordenix.okmoney.model.service.api.PhotoService;
import com.blogspot.dordenix.okmoney.model.service.api.ProjectService;
import com.blogspot.dordenix.okmoney.model.service.api.TransactionService;
import com.blogspot.dordenix.okmoney.model.service.api.WritableSettingsService;
import com.blogspot.dordenix.utilslib.api.google.disk.AppFolderGDisk;
import com.blogspot.dordenix.utilslib.api.google.disk.GDiskApi;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;
import com.blogspot.dordenix.utilslib.dao.file.api.MetaFileWriter;
import com.blogspot.dordenix.utilslib.dao.file.factory.MetaFileFactory;
import com.blogspot.dordenix.utilslib.util.file.FileUtils;
import com.blogspot.dordenix.utilslib.util.locale.TimeUtils;
import com.blogspot.dordenix.utilslib.util.numbers.NumberUtils;
import com.blogspot.dordenix.utilslib.util.serialization.ClassSerializer;
import com.google.api.services.drive.Drive;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackupServiceImpl implements BackupService {

    private static final String BACKUP_FOLDER = "backup";
    private static final String BACKUP_PICS_SUB_FOLDER = "pictures";
    private static final String BACKUP_SETTINGS_FILE = "settings.backup";
    private static final String BACKUP_DATA_FILE = "data.backup";
    private static final String CSV_FILE = "okMoney.csv";

    /**
     * One writer shared by the settings and data backup and restore methods; each call opens it
     * for one file and closes it before returning or rethrowing.
     */
    private final MetaFileWriter metaFile;
    private final ClassSerializer<DataMeta> metaSerializer;

    private WritableSettingsService settingsService;
    private final ClassSerializer<AllSettings> settingsSerializer;

    private AccountService accountService;
    private final ClassSerializer<Account> accountSerializer;

    private CategoryService categoryService;
    private final ClassSerializer<Category> categorySerializer;

    private ProjectService projectService;
    private final ClassSerializer<Project> projectSerializer;

    private TransactionService transactionService;
    private final ClassSerializer<Transaction> transactionSerializer;

    private PhotoService photoService;
    private final ClassSerializer<Photo> photoSerializer;

    /**
     * App-specific pictures directory holding the live photo files; clearAllData empties it and a
     * data restore copies pictures back into it.
     */
    final File internalPicsDir;

    /**
     * CSV header line from resources, with the line break the writer does not add.
     */
    private final String csvHeader;

    /**
     * Builds every service and serializer once from the application context, so later calls reuse
     * them and the instance holds no reference to the passed context.
     */
    public BackupServiceImpl(@NonNull Context ctx) {
        internalPicsDir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        Context applicationContext = ctx.getApplicationContext();

        metaFile = MetaFileFactory.buildWritable(applicationContext);
        metaSerializer = new ClassSerializer<>();

        settingsService = SettingsServiceFactory.buildWritable(applicationContext);
        settingsSerializer = new ClassSerializer<>();

        accountService = AccountServiceFactory.build(applicationContext);
        accountSerializer = new ClassSerializer<>();

        categoryService = CategoryServiceFactory.build(applicationContext);
        categorySerializer = new ClassSerializer<>();

        projectService = ProjectServiceFactory.build(applicationContext);
        projectSerializer = new ClassSerializer<>();

        transactionService = TransactionServiceFactory.build(applicationContext);
        transactionSerializer = new ClassSerializer<>();

        photoService = PhotoServiceFactory.build(applicationContext);
        photoSerializer = new ClassSerializer<>();

        csvHeader = applicationContext.getString(R.string.cvs_exp_header) + "\n";
    }

    @Override
    public void backupAppSettings() throws IOException {
        // The folder must exist before the writer can create the settings file inside it.
        createBackupFolderIfAbsent();

        try {
            metaFile.openForWrite(getBackupSettingsFile().getAbsolutePath());

            AllSettings settings = settingsService.getAll();
            byte[] settingsBytes = settingsSerializer.toBytes(settings);

            metaFile.writeData(settingsBytes);

            metaFile.close();
        } catch (Exception ex) {
            try {
                metaFile.close();
            } catch (Exception ignored) {}
            //noinspection ResultOfMethodCallIgnored
            getBackupSettingsFile().delete();
            throw ex;
        }
    }

    @Override
    public void restoreAppSettings() throws IOException {
        try {
            metaFile.openForRead(getBackupSettingsFile().getAbsolutePath());

            // The settings backup holds a single record, so one read with no practical size limit
            // takes all of it.
            byte[] settingsBytes = metaFile.readData(Integer.MAX_VALUE);
            // Without data nothing is written, and the current settings stay as they are.
            if (settingsBytes != null) {
                AllSettings settings = settingsSerializer.fromBytes(settingsBytes);
                settingsService.setAll(settings);
            }

            metaFile.close();
        } catch (Exception ex) {
            try {
                metaFile.close();
            } catch (Exception ignored) {}
            throw ex;
        }
    }

    @Override
    public void backupAppData() throws IOException {
        createBackupFolderIfAbsent();

        try {
            metaFile.openForWrite(getBackupDataFile().getAbsolutePath());

            // Collects the start offset of every object, grouped by type; restoreAppData relies on
            // these lists and on the fixed type order below.
            DataMeta metaInfo = new DataMeta();
            // Running byte offset into the data section, e.g. accounts of 120 and 130 bytes get
            // offsets 0 and 120, and the first category then starts at 250.
            long dataPointer = 0;

            DtoCursorWrapper<Account> allAccounts = accountService.getAccounts(null);
            Account acc = new Account();
            while (allAccounts.moveToNext()) {
                allAccounts.populateFromCurrentRow(acc);
                byte[] objBytes = accountSerializer.toBytes(acc);
                metaFile.writeData(objBytes);
                metaInfo.accountPointers.add(dataPointer);
                dataPointer += objBytes.length;
            }
            allAccounts.close();

            // Categories are written level by level, roots first, so on restore every parent is
            // added before its children; the loop stops at the first level with no categories.
            int catLevel = 0;
            while (true) {
                List<Category> levelCats = categoryService.getCategoriesAtLevel(catLevel);
                if (levelCats.isEmpty()) {
                    break;
                }
                for (Category cat : levelCats) {
                    byte[] objBytes = categorySerializer.toBytes(cat);
                    metaFile.writeData(objBytes);
                    metaInfo.categoryPointers.add(dataPointer);
                    dataPointer += objBytes.length;
                }
                catLevel++;
            }

            // Projects follow the same root-first, level-by-level order as categories.
            int prjLevel = 0;
            while (true) {
                List<Project> levelPrjs = projectService.getProjectsAtLevel(prjLevel);
                if (levelPrjs.isEmpty()) {
                    break;
                }
                for (Project prj : levelPrjs) {
                    byte[] objBytes = projectSerializer.toBytes(prj);
                    metaFile.writeData(objBytes);
                    metaInfo.projectPointers.add(dataPointer);
                    dataPointer += objBytes.length;
                }
                prjLevel++;
            }

            DtoCursorWrapper<Transaction> allTransactions =
                    transactionService.getTransactions(
                            null, null, null, null,
                            null, null, null, null, null);
            Transaction trn = new Transaction();
            while (allTransactions.moveToNext()) {
                allTransactions.populateFromCurrentRow(trn);
                byte[] objBytes = transactionSerializer.toBytes(trn);
                metaFile.writeData(objBytes);
                metaInfo.transactionPointers.add(dataPointer);
                dataPointer += objBytes.length;
            }
            allTransactions.close();

            // The pictures subfolder is emptied first so it holds only images of photos present
            // now.
            File backupPicsDir = getBackupPicsFolder();
            FileUtils.deleteRecursive(backupPicsDir);
            createBackupPicsFolderIfAbsent();

            DtoCursorWrapper<Photo> allPhotos = photoService.getPhotos();
            Photo photo = new Photo();
            while (allPhotos.moveToNext()) {
                allPhotos.populateFromCurrentRow(photo);

                // The photo record is stored even when copying its image fails below; a failed
                // copy is silently skipped.
                byte[] objBytes = photoSerializer.toBytes(photo);
                metaFile.writeData(objBytes);
                metaInfo.photoPointers.add(dataPointer);
                dataPointer += objBytes.length;

                File src = new File(photo.getPath());
                File dest = new File(backupPicsDir, src.getName());
                try {
                    FileUtils.copy(src, dest);
                } catch (IOException ignored) {}
            }
            allPhotos.close();

            // The offset table goes into the file's meta info only after all data is written,
            // since the offsets are known only then.
            metaFile.writeMetaInfo(metaSerializer.toBytes(metaInfo));

            metaFile.close();
        } catch (Exception ex) {
            try {
                metaFile.close();
            } catch (Exception ignored) {}
            //noinspection ResultOfMethodCallIgnored
            getBackupDataFile().delete();
            throw ex;
        }
    }

    @Override
    public void clearAllData() {
        // Tables are cleared in the reverse of the order restore adds them: transactions, then
        // projects, categories and accounts, with photos and their files in the pictures directory
        // last.
        transactionService.removeAll();
        projectService.removeAll();
        categoryService.removeAll();
        accountService.removeAll();
        photoService.removeAll(internalPicsDir);
    }

    @Override
    public void performInitialLoad(@NonNull Context ctx) {
        // Triggers the initial load by inserting to a special content provider URI with no values;
        // what gets loaded is decided by the provider.
        ctx.getApplicationContext().getContentResolver().insert(
                MoneyProviderContract.SQL.URI_INITIAL_LOAD,
                null);
    }

    @Override
    public void restoreAppData() throws IOException {
        try {
            metaFile.openForRead(getBackupDataFile().getAbsolutePath());

            byte[] metaBytes = metaFile.readMetaInfo();
            DataMeta metaInfo = metaSerializer.fromBytes(metaBytes);

            // Concatenates the offsets in the same order the backup wrote the types, so a flat
            // index maps to a type by cumulative counts in addObjectToDatabase.
            List<Long> allPointers = new ArrayList<>(
                    metaInfo.accountPointers.size() +
                            metaInfo.categoryPointers.size() +
                            metaInfo.projectPointers.size() +
                            metaInfo.transactionPointers.size() +
                            metaInfo.photoPointers.size());

            allPointers.addAll(metaInfo.accountPointers);
            allPointers.addAll(metaInfo.categoryPointers);
            allPointers.addAll(metaInfo.projectPointers);
            allPointers.addAll(metaInfo.transactionPointers);
            allPointers.addAll(metaInfo.photoPointers);

            List<byte[]> allObjBytes = new ArrayList<>(allPointers.size());
            long prevObjStartIdx = 0;
            int i;
            // Each object's size is the gap between its start and the next one; the first offset
            // is 0, so entry 0 is skipped and each step reads the object before it. With offsets
            // 0, 120 and 250, steps 1 and 2 read 120 and 130 bytes.
            for (i = 0; i < allPointers.size(); i++) {
                if (i == 0) {
                    continue;
                }

                long objStartIdx = allPointers.get(i);
                // Assumes no single object reaches 2 GB, since the long gap is narrowed to an int.
                int objSize = Long.valueOf(objStartIdx - prevObjStartIdx).intValue();
                byte[] objBytes = metaFile.readData(objSize);
                allObjBytes.add(objBytes);
                prevObjStartIdx = objStartIdx;
            }

            // The last object has no following offset, so the remaining bytes are read in one
            // call; with no objects at all, the null check keeps the list empty.
            byte[] objBytes = metaFile.readData(Integer.MAX_VALUE);
            if (objBytes != null) {
                allObjBytes.add(objBytes);
            }

            // Existing data is wiped only after the whole file has been read and split, so a
            // failure while reading leaves the database untouched.
            clearAllData();

            // Position j decides the object type, so the list must stay in file order.
            for (int j = 0; j < allObjBytes.size(); j++) {
                addObjectToDatabase(allObjBytes.get(j), metaInfo, j);
            }

            metaFile.close();
        } catch (Exception ex) {
            try {
                metaFile.close();
            } catch (Exception ignored) {}
            throw ex;
        }
    }

    @Override
    public void exportTransactionsToCSV() throws IOException {
        createBackupFolderIfAbsent();

        BufferedWriter fileWriter = null;
        try {
            fileWriter = new BufferedWriter(new FileWriter(getCsvFile()));

            fileWriter.write(csvHeader);
            DtoCursorWrapper<Transaction> allTransactions =
                    transactionService.getTransactions(
                            null, null, null, null,
                            true, null, null, null, null);
            Transaction trn = new Transaction();
            // Per-export caches keyed by id, so each account, category and project is fetched at
            // most once, including parents met while building paths.
            Map<Long, Account> accCache = new HashMap<>();
            Map<Long, Category> catCache = new HashMap<>();
            Map<Long, Project> prjCache = new HashMap<>();
            while (allTransactions.moveToNext()) {
                allTransactions.populateFromCurrentRow(trn);

                Account acc = accCache.get(trn.getAccountId());
                if (acc == null) {
                    acc = accountService.getAccount(trn.getAccountId());
                    accCache.put(trn.getAccountId(), acc);
                }

                Category cat = catCache.get(trn.getCategoryId());
                if (cat == null) {
                    cat = categoryService.getCategory(trn.getCategoryId());
                    catCache.put(trn.getCategoryId(), cat);
                }

                Project prj = prjCache.get(trn.getProjectId());
                if (prj == null) {
                    prj = projectService.getProject(trn.getProjectId());
                    prjCache.put(trn.getProjectId(), prj);
                }

                // Builds the full path by walking parents up to a root and prepending each name,
                // e.g. Cafe under Food becomes "Food > Cafe".
                StringBuilder catName = new StringBuilder(cat.getName());
                while (cat.getParentId() != null) {
                    Long parentId = cat.getParentId();
                    cat = catCache.get(parentId);
                    if (cat == null) {
                        cat = categoryService.getCategory(parentId);
                        catCache.put(parentId, cat);
                    }
                    catName.insert(0, " > ");
                    catName.insert(0, cat.getName());
                }

                StringBuilder prjName = new StringBuilder(prj.getName());
                while (prj.getParentId() != null) {
                    Long parentId = prj.getParentId();
                    prj = prjCache.get(parentId);
                    if (prj == null) {
                        prj = projectService.getProject(parentId);
                        prjCache.put(parentId, prj);
                    }
                    prjName.insert(0, " > ");
                    prjName.insert(0, prj.getName());
                }

                // One CSV row: time, amount with two decimals, currency, then notes, account,
                // category path and project path in double quotes.
                String line =
                        TimeUtils.formatAsYyyyMmDdHh24Mm(new Date(trn.getTime())) + "," +
                                NumberUtils.formatAsTwoDigitsAfterDot(trn.getAmount()) + "," +
                                acc.getCurrency() + "," +
                                "\"" + trn.getNotes() + "\"," +
                                "\"" + acc.getName() + "\"," +
                                "\"" + catName.toString() + "\"," +
                                "\"" + prjName.toString() + "\"\n";

                fileWriter.write(line);
            }
            allTransactions.close();

            fileWriter.close();
        } catch (Exception ex) {
            // The writer may be null if opening the file failed; it is closed best-effort and the
            // original error rethrown.
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (Exception ignored) {}
            }
            throw ex;
        }
    }

    @Override
    public File getCsvFile() {
        return new File(getHomeFolder(), CSV_FILE);
    }

    @Override
    public void backupAllToGoogleDrive(@NonNull Drive driveService) throws IOException {
        // Rebuilds the local backup files first, so the upload sends the current state.
        backupAppData();
        backupAppSettings();

        GDiskApi api = new AppFolderGDisk(driveService);
        List<com.google.api.services.drive.model.File> driveAllFiles = api.getAllFiles();
        List<String> localPicFiles = getPicturesFiles();
        // Compared by name against local picture names only, so any Drive file not matching a
        // local picture name is removed, including the data and settings backups, which are
        // uploaded again right after.
        List<com.google.api.services.drive.model.File> driveFilesToRemove = getDriveFilesAbsentLocally(driveAllFiles, localPicFiles);

        api.removeAll(driveFilesToRemove);

        api.upload(getBackupDataFile());
        api.upload(getBackupSettingsFile());

        File backupPicsDir = getBackupPicsFolder();
        if (backupPicsDir.exists() && backupPicsDir.isDirectory()) {
            String[] pictures = backupPicsDir.list();
            if (pictures != null) {
                for (String picture : pictures) {
                    // Pictures already on Drive with a matching name are not uploaded again.
                    if (!containsFile(driveAllFiles, picture)) {
                        api.upload(new File(backupPicsDir, picture));
                    }
                }
            }
        }
    }

    @Override
    public void restoreAllFromGoogleDrive(@NonNull Drive driveService) throws IOException {
        GDiskApi api = new AppFolderGDisk(driveService);
        List<com.google.api.services.drive.model.File> allFiles = api.getAllFiles();

        // The local backup folder is recreated empty so only files from Drive are restored.
        removeBackupFolder();
        createBackupFolderIfAbsent();
        createBackupPicsFolderIfAbsent();

        File backupFolder = getBackupFolder();
        File backupPicsDir = getBackupPicsFolder();
        for (com.google.api.services.drive.model.File file : allFiles) {
            String fileLowerCase = file.getName().toLowerCase();
            File targetDir;
            // Files ending in .jpg or .jpeg, in any case, go to the pictures subfolder, and all
            // others to the backup folder.
            if (fileLowerCase.endsWith(".jpg") || fileLowerCase.endsWith(".jpeg")) {
                targetDir = backupPicsDir;
            } else {
                targetDir = backupFolder;
            }
            // Names that resolve outside the target folder give null and that file is not
            // downloaded.
            File target = resolveInsideFolder(targetDir, file.getName());
            if (target != null) {
                api.download(file.getId(), target);
            }
        }

        // Data is restored before settings, both from the files just downloaded.
        restoreAppData();
        restoreAppSettings();
    }

    /**
     * Canonical paths resolve names like "../x", and the separator appended to the folder path
     * keeps a sibling such as "backup2" from matching "backup".
     */
    private static File resolveInsideFolder(File folder, String name) throws IOException {
        File target = new File(folder, name);
        String folderPath = folder.getCanonicalPath() + File.separator;
        if (!target.getCanonicalPath().startsWith(folderPath)) {
            return null;
        }
        return target;
    }

    /**
     * Keeps the Drive files whose exact name is not in the local list; order follows the Drive
     * list.
     */
    List<com.google.api.services.drive.model.File> getDriveFilesAbsentLocally(
            List<com.google.api.services.drive.model.File> driveFiles,
            List<String> localFiles) {
        List<com.google.api.services.drive.model.File> rv = new ArrayList<>();

        for (com.google.api.services.drive.model.File driveFile : driveFiles) {
            if (!localFiles.contains(driveFile.getName())) {
                rv.add(driveFile);
            }
        }

        return rv;
    }

    /**
     * True when any Drive file name ends with the given name, so "a.jpg" also matches a Drive file
     * named "ba.jpg".
     */
    boolean containsFile(List<com.google.api.services.drive.model.File> driveFiles, String file) {
        for (com.google.api.services.drive.model.File driveFile : driveFiles) {
            if (driveFile.getName().endsWith(file)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns an empty list when the pictures folder is missing, is not a directory, or cannot be
     * listed.
     */
    List<String> getPicturesFiles() {
        File backupPicsDir = getBackupPicsFolder();
        if (backupPicsDir.exists() && backupPicsDir.isDirectory()) {
            String[] pictures = backupPicsDir.list();
            if (pictures != null) {
                return Arrays.asList(pictures);
            }
        }
        return new ArrayList<>();
    }

    /**
     * Maps a flat index to a type by cumulative counts: with 2 accounts and 3 categories, indexes
     * 0 and 1 are accounts, 2 to 4 are categories, and so on; anything past the transactions is a
     * photo.
     */
    void addObjectToDatabase(byte[] objBytes, DataMeta metaInfo, int objectIdx) throws IOException {
        if (objectIdx < metaInfo.accountPointers.size()) {
            Account acc = accountSerializer.fromBytes(objBytes);
            accountService.addAccount(acc);
            return;
        }

        if (objectIdx < metaInfo.accountPointers.size() + metaInfo.categoryPointers.size()) {
            Category cat = categorySerializer.fromBytes(objBytes);
            categoryService.addCategory(cat);
            return;
        }

        if (objectIdx < metaInfo.accountPointers.size() +
                metaInfo.categoryPointers.size() +
                metaInfo.projectPointers.size()) {
            Project prj = projectSerializer.fromBytes(objBytes);
            projectService.addProject(prj);
            return;
        }

        if (objectIdx < metaInfo.accountPointers.size() +
                metaInfo.categoryPointers.size() +
                metaInfo.projectPointers.size() +
                metaInfo.transactionPointers.size()) {
            Transaction trn = transactionSerializer.fromBytes(objBytes);
            transactionService.addTransaction(trn);
            return;
        }

        Photo photo = photoSerializer.fromBytes(objBytes);

        // The stored path points to the old location; only its file name is kept and the record is
        // pointed at the app pictures directory.
        File storedFile = new File(photo.getPath());
        File dest = new File(internalPicsDir, storedFile.getName());
        photo.setPath(dest.getAbsolutePath());

        File src = new File(getBackupPicsFolder(), dest.getName());
        // A photo is added to the database only after its image copies from the backup pictures
        // folder; if the copy fails, that photo is dropped without error.
        try {
            FileUtils.copy(src, dest);
            photoService.addPhoto(photo);
        } catch (IOException ignored) {}
    }

    File getHomeFolder() {
        // The home and backup folders sit at fixed paths under the external storage root, separate
        // from the app-specific pictures directory.
        return new File(Environment.getExternalStorageDirectory(), App.APP_HOME_FOLDER_ON_EXT_STORAGE);
    }

    File getBackupFolder() {
        return new File(Environment.getExternalStorageDirectory(),
                App.APP_HOME_FOLDER_ON_EXT_STORAGE + File.separator + BACKUP_FOLDER);
    }

    File getBackupPicsFolder() {
        return new File(getBackupFolder(), BACKUP_PICS_SUB_FOLDER);
    }

    void createBackupFolderIfAbsent() throws IOException {
        File backupFolder = getBackupFolder();

        // Also runs when a plain file holds the folder's name; then mkdirs fails and an
        // IOException reports the path.
        if (!backupFolder.exists() || backupFolder.isFile()) {
            if (!backupFolder.mkdirs()) {
                throw new IOException("Failed to create backup folder: " + backupFolder.getAbsolutePath());
            }
        }
    }

    void removeBackupFolder() throws IOException {
        FileUtils.deleteRecursive(getBackupFolder());
    }

    void createBackupPicsFolderIfAbsent() throws IOException {
        File backupPicsFolder = getBackupPicsFolder();

        if (!backupPicsFolder.exists() || backupPicsFolder.isFile()) {
            if (!backupPicsFolder.mkdirs()) {
                throw new IOException("Failed to create backup pictures folder: " + backupPicsFolder.getAbsolutePath());
            }
        }
    }

    File getBackupSettingsFile() {
        return new File(getBackupFolder(), BACKUP_SETTINGS_FILE);
    }

    File getBackupDataFile() {
        return new File(getBackupFolder(), BACKUP_DATA_FILE);
    }

    /**
     * Offset table stored as the data file's meta info, one list per type in the order they were
     * written; Java serialization relies on the fixed serialVersionUID to read older backups.
     */
    static class DataMeta implements Serializable {
        private static final long serialVersionUID = 5415228847348403410L;

        public List<Long> accountPointers = new ArrayList<>();
        public List<Long> categoryPointers = new ArrayList<>();
        public List<Long> projectPointers = new ArrayList<>();
        public List<Long> transactionPointers = new ArrayList<>();
        public List<Long> photoPointers = new ArrayList<>();
    }
}
