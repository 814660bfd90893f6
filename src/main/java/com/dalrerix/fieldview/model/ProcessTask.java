/*
 * A PointOfInterest that is one node in a process hierarchy, carrying attachment counts, form link
 * details, a nesting level and a top-level process id. It implements HasAttachmentCounts and
 * HasWorkflow. Its workflow id comes from the inherited workflowId field, so setWorkflowId on the
 * parent class drives getCurrentWorkflowId.
 */
package com.dalrerix.fieldview.model;

import com.dalrerix.fieldview.interfaces.HasAttachmentCounts;
import com.dalrerix.fieldview.interfaces.HasWorkflow;
import com.dalrerix.fieldview.util.typewriter.annotation.Mapper;

public class ProcessTask extends PointOfInterest implements HasAttachmentCounts, HasWorkflow {
    /**
     * Named values for nodeType. setNodeType accepts any int, and isProcessGroup is a separate
     * flag that is not derived from nodeType.
     */
    public static final int NODE_TYPE_TASK = 1;
    public static final int NODE_TYPE_GROUP = 2;

    private int actionCount;
    private int commentCount;
    private String detail;
    private int documentCount;
    private String formID;
    /**
     * Stored as an int. isFormRequired treats any positive value as required, so 0 or a negative
     * number means not required.
     */
    private int formRequired;
    private long formtemplateLinkID;
    /**
     * A boolean field named isProcessGroup, read by isProcessGroup() and written by
     * setProcessGroup, which gives the bean property the name processGroup.
     */
    private boolean isProcessGroup;
    private int level;
    private int nodeType;
    private int photoCount;
    private String processName;
    /**
     * Separate from the inherited processId. Its setter is the only one here with a Mapper name,
     * TopLevelProcessID.
     */
    private long topLevelProcessId;

    /**
     * Returns the inherited workflowId, so it is null until setWorkflowId is called.
     */
    @Override
    public String getCurrentWorkflowId() {
        return getWorkflowId();
    }

    public int getActionCount() {
        return actionCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getDetail() {
        return detail;
    }

    public int getDocumentCount() {
        return documentCount;
    }

    public String getFormID() {
        return formID;
    }

    public int getFormRequired() {
        return formRequired;
    }

    public long getFormtemplateLinkID() {
        return formtemplateLinkID;
    }

    public int getLevel() {
        return level;
    }

    public int getNodeType() {
        return nodeType;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public String getProcessName() {
        return processName;
    }

    public long getTopLevelProcessId() {
        return topLevelProcessId;
    }

    public boolean isFormRequired() {
        return formRequired > 0;
    }

    public boolean isProcessGroup() {
        return isProcessGroup;
    }

    public void setActionCount(int actionCount) {
        this.actionCount = actionCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setDocumentCount(int documentCount) {
        this.documentCount = documentCount;
    }

    public void setFormID(String formID) {
        this.formID = formID;
    }

    public void setFormRequired(int formRequired) {
        this.formRequired = formRequired;
    }

    public void setFormtemplateLinkID(long formtemplateLinkID) {
        this.formtemplateLinkID = formtemplateLinkID;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setNodeType(int nodeType) {
        this.nodeType = nodeType;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public void setProcessGroup(boolean processGroup) {
        isProcessGroup = processGroup;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    @Mapper("TopLevelProcessID")
    public void setTopLevelProcessId(long topLevelProcessId) {
        this.topLevelProcessId = topLevelProcessId;
    }
}
