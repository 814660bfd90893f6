package com.dalrerix.fieldview.model;

/**
 * A file attached to a form template, stored as a blob under its file hash. An info made with the
 * no-argument constructor holds no file, and its null hash finds no data.
 */
public class BlobFileInfo {

    private String fileHash;
    private String fileName;
    private String mimeType;

    /**
     * Leaves all three fields null. This gives an info that holds no file rather than a null
     * reference.
     */
    public BlobFileInfo() {
    }

    public BlobFileInfo(String fileHash, String fileName, String mimeType) {
        this.fileHash = fileHash;
        this.fileName = fileName;
        this.mimeType = mimeType;
    }

    public String getFileHash() {
        return fileHash;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMimeType() {
        return mimeType;
    }
}
