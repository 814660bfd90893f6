// Stands in for the managed host's project folder helper (the host side of
// util/file/BaseProjectFolderUtil): lists, creates, switches, renames and deletes the project
// folders (MCS, MCS_2, ...) under the host's base folder and finds each project's files.
package com.dalrerix.fieldview.host;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.model.ProjectFile;
import com.dalrerix.fieldview.model.SyncSettings;
import com.dalrerix.fieldview.model.SyncStatus;
import com.dalrerix.fieldview.util.Log;
import com.dalrerix.fieldview.util.OnDeleteFileListener;
import com.dalrerix.fieldview.util.RecursiveFileDeleteTask;
import com.dalrerix.fieldview.util.file.BaseFileStructure;
import com.dalrerix.fieldview.util.file.BaseProjectFolderUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The folder named MCS is the current project; the others wait as MCS_n (n from 2) and become MCS
 * when switched to. Deleted projects are first renamed to MCS_DELETED_n, then removed.
 */
public class HostProjectFolderUtil extends BaseProjectFolderUtil {

    private static final int FIRST_FOLDER_INDEX = 2;
    private static final int FIRST_DELETE_FOLDER_INDEX = 1;

    private final BaseFileStructure fileStructure;
    private final Set<RecursiveFileDeleteTask.OnDeleteFileListener> runningDeletes = new HashSet<>();

    public HostProjectFolderUtil(BaseFileStructure fileStructure) {
        this.fileStructure = fileStructure;
    }

    @Override
    public String getDatabasePath(File mcsFolderLocation) {
        return mcsFolderLocation.getPath() + PROJECT_DATABASE_RELATIVE_PATH;
    }

    @Override
    public String getSyncSettingsFilePath(File mcsFolderLocation) {
        return mcsFolderLocation.getPath() + PROJECT_SYNC_SETTINGS_FILE_RELATIVE_PATH;
    }

    @Override
    public File getProjectDatabaseFile(File mcsFolderLocation) {
        return new File(getDatabasePath(mcsFolderLocation));
    }

    @Override
    public String getBaseProjectFolderPath() {
        return fileStructure.getMcsFolder();
    }

    @Override
    public int getNextUnusedFolderIndex(String basePath, int startIndex) {
        int index = startIndex;
        while (new File(getIndexedProjectFolderPath(basePath, index)).exists()) {
            index++;
        }
        return index;
    }

    @Override
    public int getNextUnusedProjectFolderIndex() {
        return getNextUnusedFolderIndex(getBaseProjectFolderPath(), FIRST_FOLDER_INDEX);
    }

    @Override
    public int getNextUnusedProjectDeleteFolderIndex() {
        return getNextUnusedFolderIndex(getDeleteFolderBasePath(), FIRST_DELETE_FOLDER_INDEX);
    }

    @Override
    public String getNextUnusedProjectFolderPath() {
        return getIndexedProjectFolderPath(getBaseProjectFolderPath(), getNextUnusedProjectFolderIndex());
    }

    @Override
    public String getNextDeletableProjectFolderPath() {
        return getIndexedProjectFolderPath(getDeleteFolderBasePath(), getNextUnusedProjectDeleteFolderIndex());
    }

    /**
     * Index 0 is the base path itself, e.g. ("/x/MCS", 3) gives "/x/MCS_3".
     */
    @Override
    public String getIndexedProjectFolderPath(String basePath, int index) {
        return index <= 0 ? basePath : basePath + "_" + index;
    }

    @Override
    public boolean rename(File originalFolder, String directoryPath) {
        File target = new File(directoryPath);
        if (target.exists()) {
            return false;
        }
        return originalFolder.renameTo(target);
    }

    /**
     * Moves the current project aside to the next MCS_n, so a new project starts in an empty MCS.
     */
    @Override
    public boolean newProject() {
        File current = new File(getBaseProjectFolderPath());
        if (current.exists() && !isEmptyFolder(current)) {
            if (!rename(current, getNextUnusedProjectFolderPath())) {
                return false;
            }
        }
        return new File(getBaseProjectFolderPath()).mkdirs() || new File(getBaseProjectFolderPath()).isDirectory();
    }

    /**
     * The folders under the base folder whose names match PROJECT_FOLDER_PATTERN, by name.
     */
    @Override
    public File[] getProjectFolders() {
        File[] folders = fileStructure.getBaseDir().listFiles(
                file -> file.isDirectory() && file.getName().matches(PROJECT_FOLDER_PATTERN));
        if (folders == null) {
            return new File[0];
        }
        Arrays.sort(folders);
        return folders;
    }

    @Override
    public File getDatabaseFile(File projectFolder) {
        return getProjectDatabaseFile(projectFolder);
    }

    /**
     * Null when the project has no readable sync status file.
     */
    @Override
    public SyncStatus getLastSyncStatus(File projectFolder) {
        File statusFile = new File(projectFolder.getPath() + PROJECT_SYNC_STATUS_FILE_RELATIVE_PATH);
        if (!statusFile.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(statusFile)) {
            return new SyncStatus(in);
        } catch (Exception e) {
            Log.e("Could not read sync status of " + projectFolder, e);
            return null;
        }
    }

    /**
     * The chosen folder becomes MCS and the current MCS moves to the next MCS_n. error: nothing
     * was moved; renameError: the current project was moved but the chosen one could not take
     * its place (the current one is moved back where possible).
     */
    @Override
    public SwitchCode switchProject(ProjectFile projectFile) {
        File target = projectFile.getFile();
        File current = new File(getBaseProjectFolderPath());
        if (target == null || !target.isDirectory()) {
            return SwitchCode.error;
        }
        if (target.getAbsolutePath().equals(current.getAbsolutePath())) {
            return SwitchCode.success;
        }
        String parkedPath = getNextUnusedProjectFolderPath();
        if (current.exists() && !rename(current, parkedPath)) {
            return SwitchCode.error;
        }
        if (!rename(target, current.getPath())) {
            new File(parkedPath).renameTo(current);
            return SwitchCode.renameError;
        }
        return SwitchCode.success;
    }

    /**
     * The device name from the project's sync settings; null when it has none.
     */
    @Override
    public String getDeviceName(File projectFolder) {
        if (!getProjectSyncSettingsFile(projectFolder).isFile()) {
            return null;
        }
        try {
            SyncSettings settings = P2D2.parseSyncSettings(projectFolder.getPath());
            return settings == null ? null : settings.getDeviceName();
        } catch (Exception e) {
            Log.e("Could not read sync settings of " + projectFolder, e);
            return null;
        }
    }

    @Override
    public File getProjectSyncSettingsFile(File projectFolder) {
        return new File(getSyncSettingsFilePath(projectFolder));
    }

    /**
     * Removes project folders other than MCS that hold no file at all.
     */
    @Override
    public void deleteEmptyProjectFolders() {
        for (File folder : getProjectFolders()) {
            if (!PROJECT_FOLDER_BASE.equals(folder.getName()) && isEmptyFolder(folder)) {
                deleteRecursively(folder);
            }
        }
    }

    /**
     * Renames the project to the next MCS_DELETED_n at once, then deletes it with the app's
     * RecursiveFileDeleteTask: onStart is called here, onComplete(deleted) on the main thread. A
     * failed rename reports onComplete(false) and deletes nothing.
     */
    @Override
    public void deleteProject(final ProjectFile projectFile, final OnDeleteFileListener onDeleteFileListener) {
        final String deletePath = getNextDeletableProjectFolderPath();
        if (!rename(projectFile.getFile(), deletePath)) {
            if (onDeleteFileListener != null) {
                onDeleteFileListener.onComplete(false);
            }
            return;
        }
        projectFile.setFile(new File(deletePath));
        // The task holds its listener weakly, so the listener is kept here until the task is done.
        RecursiveFileDeleteTask.OnDeleteFileListener taskListener = new RecursiveFileDeleteTask.OnDeleteFileListener() {
            @Override
            public void onStart() {
                if (onDeleteFileListener != null) {
                    onDeleteFileListener.onStart();
                }
            }

            @Override
            public void onComplete(boolean result) {
                runningDeletes.remove(this);
                if (onDeleteFileListener != null) {
                    onDeleteFileListener.onComplete(result);
                }
            }

            @Override
            public void onCancelled() {
                runningDeletes.remove(this);
                if (onDeleteFileListener != null) {
                    onDeleteFileListener.onCancelled();
                }
            }
        };
        runningDeletes.add(taskListener);
        new RecursiveFileDeleteTask(taskListener).execute(projectFile.getFile());
    }

    private String getDeleteFolderBasePath() {
        return new File(fileStructure.getBaseDir(), PROJECT_FOLDER_DELETE_BASE).getPath();
    }

    private static boolean isEmptyFolder(File folder) {
        File[] children = folder.listFiles();
        if (children == null) {
            return true;
        }
        for (File child : children) {
            if (!child.isDirectory() || !isEmptyFolder(child)) {
                return false;
            }
        }
        return true;
    }

    static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }
}
