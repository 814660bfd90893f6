// Stands in for the managed host's file helper (the host side of util/file/BaseFileUtils):
// reads streams, files and raw resources, and finds the current project's database, sync status,
// sync settings and upload-copy files.
package com.dalrerix.fieldview.host;

import android.content.Context;

import com.dalrerix.fieldview.util.Log;
import com.dalrerix.fieldview.util.file.BaseFileStructure;
import com.dalrerix.fieldview.util.file.BaseFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class HostFileUtils extends BaseFileUtils {

    private final BaseFileStructure fileStructure;

    public HostFileUtils(BaseFileStructure fileStructure) {
        this.fileStructure = fileStructure;
    }

    /**
     * Reads the stream to its end and closes it; null when reading fails.
     */
    @Override
    public byte[] inputStreamToByteArray(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return out.toByteArray();
        } catch (IOException e) {
            Log.e("Could not read stream", e);
            return null;
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * Null when the file is missing or cannot be read.
     */
    @Override
    public byte[] fileToByteArray(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            return inputStreamToByteArray(new FileInputStream(file));
        } catch (IOException e) {
            Log.e("Could not read file " + file, e);
            return null;
        }
    }

    /**
     * The text of a raw resource, read as UTF-8.
     */
    @Override
    public String getFileContents(Context context, int fileId) {
        byte[] data = inputStreamToByteArray(context.getResources().openRawResource(fileId));
        return data == null ? "" : new String(data, StandardCharsets.UTF_8);
    }

    @Override
    public File getDatabaseFile() {
        return fileStructure.getDatabaseFile();
    }

    @Override
    public File getSyncStatusFile() {
        return fileStructure.getSyncStatusFile();
    }

    /**
     * The current project's settings file; its folder is created so the file can be written.
     */
    @Override
    public File getSyncSettingsFile() {
        File folder = new File(fileStructure.getSyncSettingsParentFolderPath());
        folder.mkdirs();
        return new File(folder, fileStructure.getSyncSettingsFileName());
    }

    /**
     * Called as (file name, time stamp), e.g. ("Priority1.sdf", "20240131-120000"): gives
     * Sync/Upload/Priority1_20240131-120000.sdf in the current project, creating the folder.
     */
    @Override
    public File getTimeStampCopyDestination(String fileName, String timeStamp) {
        File folder = new File(fileStructure.getSyncUploadFolderPath());
        folder.mkdirs();
        int dot = fileName.lastIndexOf('.');
        String name = dot > 0 ? fileName.substring(0, dot) + "_" + timeStamp + fileName.substring(dot)
                              : fileName + "_" + timeStamp;
        return new File(folder, name);
    }

    /**
     * Deletes everything inside the folder, sub-folders included; the folder itself stays.
     */
    @Override
    public void removeAllFilesFromDirectory(File file) {
        File[] children = file == null ? null : file.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                removeAllFilesFromDirectory(child);
            }
            child.delete();
        }
    }
}
