/*
 * Holds one clipboard row as plain fields with getters and setters, plus two boolean views of the
 * copy and cut flags. Setters tagged @Mapper name the column they take.
 */
package com.dalrerix.fieldview.model;

import com.dalrerix.fieldview.util.typewriter.annotation.Mapper;

/**
 * A task or form held on the device clipboard (tbl_DVC_Clipboard), flagged as copied or cut,
 * with the task's description, type and workflow colours that ClipboardSql joins in.
 */
public class ClipboardItem {

    private long id;
    private String taskId;
    /**
     * Both flags are ints as stored.
     */
    private int copy;
    private int cut;
    private String description;
    private String taskType;
    private long workFlowTemplateId;
    private String colour;
    private String firstWorkFlowTemplateColour;

    public String getColour() {
        return colour;
    }

    public int getCopy() {
        return copy;
    }

    public int getCut() {
        return cut;
    }

    public String getDescription() {
        return description;
    }

    public String getFirstWorkFlowTemplateColour() {
        return firstWorkFlowTemplateColour;
    }

    public long getId() {
        return id;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTaskType() {
        return taskType;
    }

    public long getWorkFlowTemplateId() {
        return workFlowTemplateId;
    }

    /**
     * Only exactly 1 counts: 0, 2 or -1 all give false.
     */
    public boolean isCopy() {
        return copy == 1;
    }

    /**
     * Like isCopy, true only for exactly 1.
     */
    public boolean isCut() {
        return cut == 1;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public void setCopy(int copy) {
        this.copy = copy;
    }

    public void setCut(int cut) {
        this.cut = cut;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFirstWorkFlowTemplateColour(String firstWorkFlowTemplateColour) {
        this.firstWorkFlowTemplateColour = firstWorkFlowTemplateColour;
    }

    /**
     * The column is ClipboardID, so the field is named id while the setter names the column
     * explicitly.
     */
    @Mapper("ClipboardID")
    public void setId(long id) {
        this.id = id;
    }

    /**
     * The id is a String, like the task id columns it is matched with.
     */
    @Mapper("TaskID")
    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    @Mapper("WorkFlowTemplateID")
    public void setWorkFlowTemplateId(long workFlowTemplateId) {
        this.workFlowTemplateId = workFlowTemplateId;
    }
}
