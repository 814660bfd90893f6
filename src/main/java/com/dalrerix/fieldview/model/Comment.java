/*
 * Holds one comment row as plain fields with getters and setters. No method checks or derives a
 * value, so each getter returns exactly what was last set. Setters tagged @Mapper name the column
 * they take, and userFullName, which has no column of its own, carries none.
 */
package com.dalrerix.fieldview.model;

import com.dalrerix.fieldview.util.typewriter.annotation.Mapper;

/**
 * A comment from tbl_CMT_Comment, attached to the item whose id is ownerId. userFullName is the
 * "Forename Surname" of the commenting user that the comment queries join in.
 */
public class Comment {

    private String commentId;
    private String ownerId;
    private String comments;
    /**
     * An int flag as stored, not a boolean, so any caller tests it against a number.
     */
    private int isPrivate;
    private int commentTypeId;
    private long projectId;
    private long userId;
    private long organisationId;
    /**
     * Kept as the stored text; nothing here parses or formats it.
     */
    private String date;
    /**
     * Kept as the raw int; nothing here reads or changes it.
     */
    private int dirtyFlag;
    /**
     * Stays null unless a query joins the name in, so a comment made on the device has no name
     * until it is read back.
     */
    private String userFullName;

    public String getCommentId() {
        return commentId;
    }

    public int getCommentTypeId() {
        return commentTypeId;
    }

    public String getComments() {
        return comments;
    }

    public String getDate() {
        return date;
    }

    public int getDirtyFlag() {
        return dirtyFlag;
    }

    public int getIsPrivate() {
        return isPrivate;
    }

    public long getOrganisationId() {
        return organisationId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public long getProjectId() {
        return projectId;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public long getUserId() {
        return userId;
    }

    @Mapper("CommentID")
    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    @Mapper("CommentTypeID")
    public void setCommentTypeId(int commentTypeId) {
        this.commentTypeId = commentTypeId;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDirtyFlag(int dirtyFlag) {
        this.dirtyFlag = dirtyFlag;
    }

    /**
     * The column is Private, which the Java name can't use on its own, so the setter names it
     * explicitly.
     */
    @Mapper("Private")
    public void setIsPrivate(int isPrivate) {
        this.isPrivate = isPrivate;
    }

    @Mapper("OrganisationID")
    public void setOrganisationId(long organisationId) {
        this.organisationId = organisationId;
    }

    @Mapper("OwnerID")
    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    @Mapper("ProjectID")
    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    @Mapper("UserID")
    public void setUserId(long userId) {
        this.userId = userId;
    }
}
