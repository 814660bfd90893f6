/*
 * Holds one form record as a point of interest of type FORM, with plain getters and setters for
 * its fields. The title getter falls back to the description when the title is empty, and toString
 * uses that fallback. Read-only state is kept as ints and exposed as booleans that are true only
 * for values above zero. The attachment-count methods required by HasAttachmentCounts hold no
 * state: getters return 0 and setters discard their argument. Some setters carry a @Mapper name,
 * such as "FormID" on setFormId.
 */
package com.dalrerix.fieldview.model;

import android.text.TextUtils;

import com.dalrerix.fieldview.interfaces.HasAttachmentCounts;
import com.dalrerix.fieldview.util.typewriter.annotation.Mapper;

import java.io.Serializable;

/**
 * FormAction is Serializable and holds a Form, so serializing a FormAction also serializes this
 * object; any field added here has to be serializable too, or writing it throws
 * NotSerializableException.
 */
public class Form extends PointOfInterest implements HasAttachmentCounts, Serializable {

    private String currentWorkflowId;

    private String date;

    private int deleted;

    private String description;

    private long elementId;

    private String formExpiry;

    private String formId;

    private String formParentId;

    private long formTemplateId;

    private int hasComment;

    private int hasImage;

    private long issuedToOrganisationId;

    private String notes;

    private long organisationId;

    private long parentTypeId;

    private String personId;

    private long projectId;

    /**
     * Treated as a flag by isReadOnly: any value above 0 means read-only, and 0 or a negative
     * value means not read-only.
     */
    private int readOnly;

    /**
     * Read the same way by hasReadOnlyAttachments: only values above 0 count.
     */
    private int readOnlyAttachments;

    private int requiredQuestionCount;

    private int requiredQuestionsAnsweredCount;

    private int right;

    private int stampedOpenActionCount;

    private String syncUtc;

    /**
     * May be null or empty; getTitle() then returns description instead, while getTitle(false)
     * returns this field unchanged.
     */
    private String title;

    private int totalQuestionCount;

    private long userId;

    /**
     * Reports the FORM point-of-interest type as text, using POIType's toString.
     */
    @Override
    public String getType() {
        return POIType.FORM.toString();
    }

    /**
     * Same as getTitle(true), so callers get the description whenever the title is empty.
     */
    public String getTitle() {
        return getTitle(true);
    }

    /**
     * With title "" and description "Site check", getTitle(true) returns "Site check" and
     * getTitle(false) returns "". If both fields are null, the result is null either way.
     */
    public String getTitle(boolean alternative) {

        if (TextUtils.isEmpty(title) && alternative) {
            return description;
        }

        return title;

    }

    /**
     * Anything that relies on toString, such as string concatenation, shows the fallback title,
     * and it can show null when both title and description are null.
     */
    @Override
    public String toString() {
        return getTitle();
    }

    public String getCurrentWorkflowId() {
        return currentWorkflowId;
    }

    public String getDate() {
        return date;
    }

    public int getDeleted() {
        return deleted;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public long getElementId() {
        return elementId;
    }

    public String getFormExpiry() {
        return formExpiry;
    }

    public String getFormId() {
        return formId;
    }

    public String getFormParentId() {
        return formParentId;
    }

    public long getFormTemplateId() {
        return formTemplateId;
    }

    @Override
    public int getHasComment() {
        return hasComment;
    }

    @Override
    public int getHasImage() {
        return hasImage;
    }

    @Override
    public long getIssuedToOrganisationId() {
        return issuedToOrganisationId;
    }

    @Override
    public String getNotes() {
        return notes;
    }

    public long getOrganisationId() {
        return organisationId;
    }

    @Override
    public long getParentTypeId() {
        return parentTypeId;
    }

    @Override
    public String getPersonId() {
        return personId;
    }

    @Override
    public long getProjectId() {
        return projectId;
    }

    public int getReadOnly() {
        return readOnly;
    }

    public int getReadOnlyAttachments() {
        return readOnlyAttachments;
    }

    public int getRequiredQuestionCount() {
        return requiredQuestionCount;
    }

    public int getRequiredQuestionsAnsweredCount() {
        return requiredQuestionsAnsweredCount;
    }

    @Override
    public int getRight() {
        return right;
    }

    public int getStampedOpenActionCount() {
        return stampedOpenActionCount;
    }

    @Override
    public String getSyncUtc() {
        return syncUtc;
    }

    public int getTotalQuestionCount() {
        return totalQuestionCount;
    }

    @Override
    public long getUserId() {
        return userId;
    }

    /**
     * The four attachment counts are fixed at 0 and their setters store nothing, so calling
     * setPhotoCount(5) and then getPhotoCount() still gives 0.
     */
    @Override
    public int getCommentCount() {
        return 0;
    }

    @Override
    public void setCommentCount(int commentCount) {
        // Ignore
    }

    @Override
    public int getActionCount() {
        return 0;
    }

    @Override
    public void setActionCount(int actionCount) {
        // Ignore
    }

    @Override
    public int getDocumentCount() {
        return 0;
    }

    @Override
    public void setDocumentCount(int documentCount) {
        // Ignore
    }

    @Override
    public int getPhotoCount() {
        return 0;
    }

    @Override
    public void setPhotoCount(int photoCount) {
        // Ignore
    }

    public boolean hasReadOnlyAttachments() {
        return readOnlyAttachments > 0;
    }

    public boolean isReadOnly() {
        return readOnly > 0;
    }

    /**
     * The mapped name keeps its own spelling, "CurrentWorkFlowID", which differs in case from the
     * Java property name.
     */
    @Mapper("CurrentWorkFlowID")
    public void setCurrentWorkflowId(String currentWorkflowId) {
        this.currentWorkflowId = currentWorkflowId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    @Mapper("ElementID")
    public void setElementId(long elementId) {
        this.elementId = elementId;
    }

    public void setFormExpiry(String formExpiry) {
        this.formExpiry = formExpiry;
    }

    @Mapper("FormID")
    public void setFormId(String formId) {
        this.formId = formId;
    }

    @Mapper("FormParentID")
    public void setFormParentId(String formParentId) {
        this.formParentId = formParentId;
    }

    @Mapper("FormTemplateID")
    public void setFormTemplateId(long formTemplateId) {
        this.formTemplateId = formTemplateId;
    }

    @Override
    public void setHasComment(int hasComment) {
        this.hasComment = hasComment;
    }

    @Override
    public void setHasImage(int hasImage) {
        this.hasImage = hasImage;
    }

    @Override
    @Mapper("IssuedToOrganisationID")
    public void setIssuedToOrganisationId(long issuedToOrganisationId) {
        this.issuedToOrganisationId = issuedToOrganisationId;
    }

    @Override
    public void setNotes(String notes) {
        this.notes = notes;
    }

    @Mapper("OrganisationID")
    public void setOrganisationId(long organisationId) {
        this.organisationId = organisationId;
    }

    @Override
    @Mapper("ParentTypeID")
    public void setParentTypeId(long parentTypeId) {
        this.parentTypeId = parentTypeId;
    }

    @Override
    @Mapper("PersonID")
    public void setPersonId(String personId) {
        this.personId = personId;
    }

    @Override
    @Mapper("ProjectID")
    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public void setReadOnly(int readOnly) {
        this.readOnly = readOnly;
    }

    public void setReadOnlyAttachments(int readOnlyAttachments) {
        this.readOnlyAttachments = readOnlyAttachments;
    }

    public void setRequiredQuestionCount(int requiredQuestionCount) {
        this.requiredQuestionCount = requiredQuestionCount;
    }

    public void setRequiredQuestionsAnsweredCount(int requiredQuestionsAnsweredCount) {
        this.requiredQuestionsAnsweredCount = requiredQuestionsAnsweredCount;
    }

    @Override
    public void setRight(int right) {
        this.right = right;
    }

    public void setStampedOpenActionCount(int stampedOpenActionCount) {
        this.stampedOpenActionCount = stampedOpenActionCount;
    }

    @Override
    public void setSyncUtc(String syncUtc) {
        this.syncUtc = syncUtc;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalQuestionCount(int totalQuestionCount) {
        this.totalQuestionCount = totalQuestionCount;
    }

    @Override
    @Mapper("UserID")
    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Holds the named int values 1 and 2 and is never instantiated; nothing in Form compares them
     * with parentTypeId.
     */
    public static class ParentType {
        public static final int PROCESS_TASK = 1;
        public static final int FORM_ANSWER = 2;
    }

}
