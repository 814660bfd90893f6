// Stands in for the managed host's file structure (the host side of util/file/BaseFileStructure):
// where the current project (the "MCS" folder), its database, sync files, logs and caches live
// under the host's base folder.
package com.dalrerix.fieldview.host;

import com.dalrerix.fieldview.util.file.BaseFileStructure;
import com.dalrerix.fieldview.util.file.BaseProjectFolderUtil;

import java.io.File;

/**
 * Layout under the base folder:
 * <pre>
 * base/MCS                        current project folder (other projects: MCS_2, MCS_3 ...)
 * base/MCS/Database/Priority1.sdf project database
 * base/MCS/Database/SyncStatus.txt, SyncSettings.xml, SyncLog.Current.txt
 * base/MCS/Projects/{id}/DeepZoom plan images
 * base/MCS/Sync, base/MCS/Sync/Upload
 * base/Logs, base/KillSwitch.json
 * </pre>
 */
public class HostFileStructure extends BaseFileStructure {

    public static final String SYNC_SETTINGS_FILE_NAME = "SyncSettings.xml";

    private final File baseDir;

    public HostFileStructure(File baseDir) {
        this.baseDir = baseDir;
    }

    @Override
    public File getBaseDir() {
        return baseDir;
    }

    @Override
    public String getMcsFolder() {
        return new File(baseDir, BaseProjectFolderUtil.PROJECT_FOLDER_BASE).getPath();
    }

    @Override
    public String getLogsFolderPath() {
        return new File(baseDir, "Logs").getPath();
    }

    @Override
    public String getDatabaseFolderPath() {
        return new File(getMcsFolder(), "Database").getPath();
    }

    @Override
    public String getSyncSettingsFileName() {
        return SYNC_SETTINGS_FILE_NAME;
    }

    @Override
    public String getDatabaseFilePath() {
        return getMcsFolder() + BaseProjectFolderUtil.PROJECT_DATABASE_RELATIVE_PATH;
    }

    @Override
    public String getFormTemplateBlobDatabaseFilePath() {
        return new File(getDatabaseFolderPath(), "FormTemplateBlobs.sdf").getPath();
    }

    @Override
    public String getSyncStatusFilePath() {
        return getMcsFolder() + BaseProjectFolderUtil.PROJECT_SYNC_STATUS_FILE_RELATIVE_PATH;
    }

    @Override
    public File getSyncStatusFile() {
        return new File(getSyncStatusFilePath());
    }

    @Override
    public File getDatabaseFile() {
        return new File(getDatabaseFilePath());
    }

    @Override
    public String getSyncFolderPath() {
        return new File(getMcsFolder(), "Sync").getPath();
    }

    @Override
    public String getSyncSettingsParentFolderPath() {
        return getDatabaseFolderPath();
    }

    @Override
    public String getSyncUploadFolderPath() {
        return new File(getSyncFolderPath(), "Upload").getPath();
    }

    @Override
    public String getKillSwitchCachePath() {
        return new File(baseDir, "KillSwitch.json").getPath();
    }
}
