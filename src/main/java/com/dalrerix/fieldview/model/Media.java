/*
 * Holds one stored media item: its raw bytes, a type id, owner and project ids, a recorded-date
 * string, comments and a dirty flag. The nested Type lists the media type codes.
 */
package com.dalrerix.fieldview.model;

public class Media {
    private String comments;
    /**
     * Kept as a String; nothing here parses or validates the date format.
     */
    private String dateRecorded;
    private int dirtyFlag;
    private byte[] media;
    private String mediaId;
    private int mediaTypeId;
    private String ownerId;
    private int projectId;

    /**
     * Stores a copy, so later changes to the caller's array don't reach this object. A null
     * argument throws NullPointerException from clone().
     */
    public void setMedia(byte[] media) {
        this.media = media.clone();
    }

    public String getComments() {
        return comments;
    }

    public String getDateRecorded() {
        return dateRecorded;
    }

    public int getDirtyFlag() {
        return dirtyFlag;
    }

    /**
     * Returns the stored array itself, not a copy, so callers can change its bytes in place.
     */
    public byte[] getMedia() {
        return media;
    }

    public String getMediaId() {
        return mediaId;
    }

    public int getMediaTypeId() {
        return mediaTypeId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public int getProjectId() {
        return projectId;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setDateRecorded(String dateRecorded) {
        this.dateRecorded = dateRecorded;
    }

    public void setDirtyFlag(int dirtyFlag) {
        this.dirtyFlag = dirtyFlag;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public void setMediaTypeId(int mediaTypeId) {
        this.mediaTypeId = mediaTypeId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    /**
     * Declared as an inner class, but its members are compile-time constants, so
     * Media.Type.TASK_PHOTO can be read without a Media instance. The codes skip some numbers.
     */
    public class Type {
        public static final int TASK_PHOTO = 1;
        public static final int FORM_ANSWER_PHOTO = 3;
        public static final int FORM_ANSWER_SIGNATURE = 4;
        public static final int WORKFLOW_SIGNATURE = 5;
        public static final int FORM_ANSWER_SUPPORT_PHOTO = 7;
        public static final int ELEMENT = 9;
        public static final int DEVICE_PROJECT_LOGO = 11;
    }
}
