/*
 * Declares, without implementing, where the app's stored data lives. It covers a base directory
 * plus getters, some as String paths and some as Files, for logs, the database, sync settings,
 * sync status, sync uploads, getMcsFolder and a kill switch cache. Subclasses decide the actual
 * layout.
 */
package com.dalrerix.fieldview.util.file;

import java.io.File;

public abstract class BaseFileStructure {

    public abstract File getBaseDir();

    public abstract String getLogsFolderPath();

    public abstract String getDatabaseFolderPath();

    public abstract String getSyncSettingsFileName();

    public abstract String getDatabaseFilePath();

    public abstract String getFormTemplateBlobDatabaseFilePath();

    public abstract String getSyncStatusFilePath();

    public abstract File getSyncStatusFile();

    public abstract File getDatabaseFile();

    public abstract String getSyncFolderPath();

    public abstract String getSyncSettingsParentFolderPath();

    public abstract String getSyncUploadFolderPath();

    public abstract String getMcsFolder();

    public abstract String getKillSwitchCachePath();
}
