package com.dalrerix.fieldview.model;

/**
 * One field configured for a task type in tbl_PRJ_TaskTypeFields. The setters match the aliases
 * of TaskSql.getTaskTypeFields.
 */
public class TaskTypeField {

    private long taskTypeId;
    private long fieldNameId;
    private String fieldName;
    /**
     * Kept as the stored number rather than a boolean.
     */
    private int required;

    public String getFieldName() {
        return fieldName;
    }

    public long getFieldNameId() {
        return fieldNameId;
    }

    /**
     * This is the raw value. isRequired counts only positive values, so zero and negative values
     * both mean optional.
     */
    public int getRequired() {
        return required;
    }

    public long getTaskTypeId() {
        return taskTypeId;
    }

    /**
     * Any positive value counts as required.
     */
    public boolean isRequired() {
        return required > 0;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setFieldNameId(long fieldNameId) {
        this.fieldNameId = fieldNameId;
    }

    public void setRequired(int required) {
        this.required = required;
    }

    public void setTaskTypeId(long taskTypeId) {
        this.taskTypeId = taskTypeId;
    }
}
