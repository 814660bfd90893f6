/*
 * Abstract file helpers that read streams and files into bytes and, given a Context, an int id
 * into text. They also give the database, sync status and sync settings files, build a timestamped
 * copy destination, and empty a directory. Only getSyncSettingsFile declares
 * FileNotFoundException.
 */
package com.dalrerix.fieldview.util.file;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public abstract class BaseFileUtils {

    public abstract byte[] inputStreamToByteArray(InputStream inputStream);

    public abstract byte[] fileToByteArray(File file);

    public abstract String getFileContents(Context context, int fileId);

    public abstract File getDatabaseFile();

    public abstract File getSyncStatusFile();

    public abstract File getSyncSettingsFile() throws FileNotFoundException;

    public abstract File getTimeStampCopyDestination(String backupDirPath, String sourceFilePath);

    public abstract void removeAllFilesFromDirectory(File file);
}
