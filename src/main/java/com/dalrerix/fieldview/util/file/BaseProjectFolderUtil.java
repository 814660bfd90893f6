/*
 * Declares how project folders are named, listed, created, switched, renamed and deleted, and
 * fixes the naming constants that subclasses share. Live folders use the base name with optional
 * numeric suffixes, and deleted ones use the same base plus _DELETED. Each project keeps its
 * settings, status and database files under a Database subfolder at the relative paths given here.
 * Switching returns a SwitchCode, so a rename failure can be told apart from other errors.
 */
package com.dalrerix.fieldview.util.file;

import com.dalrerix.fieldview.model.ProjectFile;
import com.dalrerix.fieldview.model.SyncStatus;
import com.dalrerix.fieldview.util.OnDeleteFileListener;

import java.io.File;

public abstract class BaseProjectFolderUtil {
    public static final String PROJECT_FOLDER_BASE = "MCS";

    /**
     * Matches the base alone or followed by any number of underscore-and-digits groups, e.g. MCS,
     * MCS_2 and MCS_2_3, but not MCS_ or MCS_DELETED. Group 2 holds the last index matched.
     */
    public static final String PROJECT_FOLDER_PATTERN = "^" + PROJECT_FOLDER_BASE + "(_(\\d+))*$";

    public static final String PROJECT_FOLDER_DELETE_BASE = PROJECT_FOLDER_BASE + "_DELETED";

    /**
     * Same shape for deleted folders, e.g. MCS_DELETED or MCS_DELETED_4.
     */
    public static final String PROJECT_FOLDER_DELETE_PATTERN = "^" + PROJECT_FOLDER_DELETE_BASE + "(_(\\d+))*$";

    /**
     * These relative paths begin with a slash, so they can be appended straight to a folder path
     * that has no trailing separator.
     */
    public static final String PROJECT_SYNC_SETTINGS_FILE_RELATIVE_PATH = "/Database/SyncSettings.xml";

    public static final String PROJECT_SYNC_STATUS_FILE_RELATIVE_PATH = "/Database/SyncStatus.txt";

    public static final String PROJECT_DATABASE_RELATIVE_PATH = "/Database/Priority1.sdf";

    public abstract String getDatabasePath(File mcsFolderLocation);

    public abstract String getSyncSettingsFilePath(File mcsFolderLocation);

    public abstract File getProjectDatabaseFile(File mcsFolderLocation);

    public abstract String getBaseProjectFolderPath();

    public abstract int getNextUnusedFolderIndex(String basePath, int startIndex);

    public abstract int getNextUnusedProjectFolderIndex();

    public abstract int getNextUnusedProjectDeleteFolderIndex();

    public abstract String getNextUnusedProjectFolderPath();

    public abstract String getNextDeletableProjectFolderPath();

    public abstract String getIndexedProjectFolderPath(String basePath, int index);

    public abstract boolean rename(File originalFolder, String directoryPath);

    public abstract boolean newProject();

    public abstract File[] getProjectFolders();

    public abstract File getDatabaseFile(File projectFolder);

    public abstract SyncStatus getLastSyncStatus(File projectFolder);

    public abstract SwitchCode switchProject(ProjectFile projectFile);

    public abstract String getDeviceName(File projectFolder);

    public abstract File getProjectSyncSettingsFile(File projectFolder);

    public abstract void deleteEmptyProjectFolders();

    public abstract void deleteProject(ProjectFile projectFile, OnDeleteFileListener onDeleteFileListener);

    public enum SwitchCode {
        renameError(-1),
        success(0),
        error(1);

        private int value;

        SwitchCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}
