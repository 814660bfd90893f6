package com.dalrerix.fieldview.model;

/**
 * One audit entry for tbl_LOG_AuditLog: what action a user took on which owner, and when. The
 * provider fills the device id and assigns the id on insert.
 */
public class AuditLog {

    /**
     * Callers leave this unset; the provider assigns it on insert.
     */
    private String auditLogId;
    private String ownerId;
    private long ownerTypeId;
    private long userId;
    /**
     * Held as a string, in whatever format the caller writes.
     */
    private String dateChanged;
    private String actionDesc;
    /**
     * There is no setter. The provider fills the device id on insert, so callers cannot set it
     * through this class.
     */
    private long deviceId;

    public String getActionDesc() {
        return actionDesc;
    }

    public String getAuditLogId() {
        return auditLogId;
    }

    public String getDateChanged() {
        return dateChanged;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public long getOwnerTypeId() {
        return ownerTypeId;
    }

    public long getUserId() {
        return userId;
    }

    public void setActionDesc(String actionDesc) {
        this.actionDesc = actionDesc;
    }

    public void setAuditLogId(String auditLogId) {
        this.auditLogId = auditLogId;
    }

    public void setDateChanged(String dateChanged) {
        this.dateChanged = dateChanged;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerTypeId(long ownerTypeId) {
        this.ownerTypeId = ownerTypeId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
