package com.dalrerix.fieldview.model;

/**
 * One changed field of an audit entry, for tbl_LOG_AuditLogDetail. Old and new values of any
 * type are kept as their string form; null stays null.
 */
public class AuditLogDetail {

    /**
     * Only set, never read back through this class.
     */
    private String auditLogDetailId;
    private String auditLogId;
    private String fieldName;
    private String oldData;
    private String newData;

    public String getAuditLogId() {
        return auditLogId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getNewData() {
        return newData;
    }

    public String getOldData() {
        return oldData;
    }

    public void setAuditLogDetailId(String auditLogDetailId) {
        this.auditLogDetailId = auditLogDetailId;
    }

    public void setAuditLogId(String auditLogId) {
        this.auditLogId = auditLogId;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /**
     * String.valueOf(null) would give the text "null", so the check keeps a missing value null. An
     * int 5 is stored as "5", and true as "true".
     */
    public void setNewData(Object newData) {
        this.newData = newData == null ? null : String.valueOf(newData);
    }

    public void setOldData(Object oldData) {
        this.oldData = oldData == null ? null : String.valueOf(oldData);
    }
}
