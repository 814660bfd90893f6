/*
 * Plain holder for the data of a task record: its cause id, the organisation that caused it, the
 * organisation, user id and person id it is issued to, its description and package description,
 * and its priority and score ids. It has no logic; every member is a getter or setter for one
 * private field, and no setter validates or transforms its input.
 */
package com.dalrerix.fieldview.model;

public class LibraryTask {

    /**
     * The class has no constructor that fills the fields, so unset ids stay 0 and unset strings
     * stay null.
     */
    private long causeId;
    private long causedByOrgId;
    private String description;
    private long issuedToOrgId;
    private long issuedToUserId;
    /**
     * This person id is a String, kept separately from the long issuedToUserId; neither is derived
     * from the other.
     */
    private String issuedToUserPersonId;
    private String packageDescription;
    private long priorityId;
    private long scoreId;

    public long getCauseId() {
        return causeId;
    }

    public long getCausedByOrgId() {
        return causedByOrgId;
    }

    public String getDescription() {
        return description;
    }

    public long getIssuedToOrgId() {
        return issuedToOrgId;
    }

    public long getIssuedToUserId() {
        return issuedToUserId;
    }

    public String getIssuedToUserPersonId() {
        return issuedToUserPersonId;
    }

    public String getPackageDescription() {
        return packageDescription;
    }

    public long getPriorityId() {
        return priorityId;
    }

    public long getScoreId() {
        return scoreId;
    }

    public void setCauseId(long causeId) {
        this.causeId = causeId;
    }

    public void setCausedByOrgId(long causedByOrgId) {
        this.causedByOrgId = causedByOrgId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIssuedToOrgId(long issuedToOrgId) {
        this.issuedToOrgId = issuedToOrgId;
    }

    public void setIssuedToUserId(long issuedToUserId) {
        this.issuedToUserId = issuedToUserId;
    }

    public void setIssuedToUserPersonId(String issuedToUserPersonId) {
        this.issuedToUserPersonId = issuedToUserPersonId;
    }

    public void setPackageDescription(String packageDescription) {
        this.packageDescription = packageDescription;
    }

    public void setPriorityId(long priorityId) {
        this.priorityId = priorityId;
    }

    public void setScoreId(long scoreId) {
        this.scoreId = scoreId;
    }
}
