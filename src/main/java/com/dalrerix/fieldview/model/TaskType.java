package com.dalrerix.fieldview.model;

/**
 * A task type from tbl_TSK_TaskType, with the colour of the first active detail of its workflow
 * template. The setters match the aliases of TaskSql.getTaskType and getTaskTypeList.
 */
public class TaskType {

    private int taskTypeId;
    private String description;
    private long workFlowTemplateId;
    /**
     * All versions of a task type share one TaskTypeLinkID. The task filter matches on this link
     * id, not on taskTypeId.
     */
    private long taskTypeLinkId;
    private String firstWorkFlowTemplateColour;

    public String getDescription() {
        return description;
    }

    /**
     * The colour is held as the stored text and is not parsed here.
     */
    public String getFirstWorkFlowTemplateColour() {
        return firstWorkFlowTemplateColour;
    }

    public long getTaskTypeLinkId() {
        return taskTypeLinkId;
    }

    public int getTaskTypeId() {
        return taskTypeId;
    }

    public long getWorkFlowTemplateId() {
        return workFlowTemplateId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFirstWorkFlowTemplateColour(String firstWorkFlowTemplateColour) {
        this.firstWorkFlowTemplateColour = firstWorkFlowTemplateColour;
    }

    public void setTaskTypeId(int taskTypeId) {
        this.taskTypeId = taskTypeId;
    }

    public void setTaskTypeLinkId(long taskTypeLinkId) {
        this.taskTypeLinkId = taskTypeLinkId;
    }

    public void setWorkFlowTemplateId(long workFlowTemplateId) {
        this.workFlowTemplateId = workFlowTemplateId;
    }
}
