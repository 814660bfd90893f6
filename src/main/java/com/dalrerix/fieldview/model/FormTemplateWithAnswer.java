/*
 * Holds one row of a join between a form template and one of its answers, and turns lists of such
 * rows back into templates that each carry their answers. The annotated setters fill the answer
 * fields and counts here, while the template fields are inherited. getAnswer packs the answer part
 * of a row into a FormAnswer. getFormTemplate copies the template part into a plain FormTemplate
 * seeded with that answer. transformData walks the rows in order and calls those two methods to
 * build one template for each run of rows that share a template id.
 */
package com.dalrerix.fieldview.model;

import com.dalrerix.fieldview.util.typewriter.annotation.Mapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance is one joined row, so rows that share a template repeat the same template fields
 * and differ only in their answer fields and counts.
 */
public class FormTemplateWithAnswer extends FormTemplate {

    /**
     * answerMediaId, deleted, dirtyFlag, syncUtc, actionType and hasAction are read only through
     * their own getters; neither getAnswer nor getFormTemplate copies them into the objects it
     * builds.
     */
    private long answerMediaId;
    private String answerText;
    private String answerValue;
    private String date;
    private int deleted;
    private int dirtyFlag;
    private String formAnswerId;
    private String formAnswerLinkDate;
    private String formAnswerLinkId;
    private String formId;
    private long formTemplateStaticColumnId;
    private String otherAnswer;
    private long userId;
    private String syncUtc;
    private int actionType;
    private int hasAction;
    /**
     * The six count fields are public and back the overridden count getters and setters below;
     * getAnswer copies all six into the FormAnswer it returns.
     */
    public int actionCount;
    public int taskCount;
    public int commentCount;
    public int formCount;
    public int documentCount;
    public int photoCount;

    @Override
    public FormTemplate clone() throws CloneNotSupportedException {
        // The cast only narrows the declared return type to FormTemplate; the object returned is
        // whatever the parent's clone produces.
        return (FormTemplate) super.clone();
    }

    /**
     * Creates a new FormTemplate object and copies the template properties from this.  The answer
     * of this row is added as the first entry of the template's answer list.
     * @return FormTemplate
     */
    public FormTemplate getFormTemplate() {
        // A plain FormTemplate is built rather than a copy of this row, so the answer fields and
        // counts stay out of the template and reach it only through the FormAnswer added below.
        FormTemplate formTemplate = new FormTemplate();
        formTemplate.formTemplateId = this.formTemplateId;
        formTemplate.shortQuestion = this.shortQuestion;
        formTemplate.longQuestion = this.longQuestion;
        formTemplate.parentId = this.parentId;
        formTemplate.sortOrder = this.sortOrder;
        formTemplate.answerRequired = this.answerRequired;
        formTemplate.multiAnswer = this.multiAnswer;
        formTemplate.organisationId = this.organisationId;
        formTemplate.multiselect = this.multiselect;
        formTemplate.questionTypeId = this.questionTypeId;
        formTemplate.formTemplateNodeTypeId = this.formTemplateNodeTypeId;
        formTemplate.version = this.version;
        formTemplate.internalVersion = this.internalVersion;
        formTemplate.actionTaskTypeId = this.actionTaskTypeId;
        formTemplate.startDate = this.startDate;
        formTemplate.finishDate = this.finishDate;
        formTemplate.formTypeId = this.formTypeId;
        formTemplate.predefinedAnswer = this.predefinedAnswer;
        formTemplate.predefinedAnswerGroupId = this.predefinedAnswerGroupId;
        formTemplate.defaultAnswer = this.defaultAnswer;
        formTemplate.goodAnswer = this.goodAnswer;
        formTemplate.searchable = this.searchable;
        formTemplate.formTemplateLinkId = this.formTemplateLinkId;
        formTemplate.questionCount = this.questionCount;
        formTemplate.chooseLocation = this.chooseLocation;
        formTemplate.defaultElementId = this.defaultElementId;
        formTemplate.workflowTemplateId = this.workflowTemplateId;
        formTemplate.allowOther = this.allowOther;
        formTemplate.tasksClosedBeforeFormClosed = this.tasksClosedBeforeFormClosed;
        formTemplate.requiredQuestionCount = this.requiredQuestionCount;
        formTemplate.formTitle = this.formTitle;
        formTemplate.predefinedAnswerCount = this.predefinedAnswerCount;
        formTemplate.barcodePrefix = this.barcodePrefix;
        formTemplate.hierarchical = this.hierarchical;
        formTemplate.answerReadOnly = this.answerReadOnly;
        formTemplate.setEditSecuredQuestionRightId(getEditSecuredQuestionRightId());
        formTemplate.calculationExpression = this.calculationExpression;
        formTemplate.questionLogicFormTemplateId = this.questionLogicFormTemplateId;
        formTemplate.questionLogicAnswer = this.questionLogicAnswer;

        // Add the first answer; transformData() appends further answers to this list.
        FormAnswer formAnswer = this.getAnswer();
        // A freshly built FormTemplate must already expose a list from getFormAnswers, because the
        // answer is added to it with no null check.
        formTemplate.getFormAnswers().add(formAnswer);

        return formTemplate;
    }

    /**
     * Creates a FormAnswer and copies all answer properties and action counts into it.
     * @return FormAnswer
     */
    public FormAnswer getAnswer() {
        FormAnswer formAnswer = new FormAnswer();
        formAnswer.setFormAnswerID(this.formAnswerId);
        formAnswer.setFormID(this.formId);
        formAnswer.setAnswerText(this.answerText);
        formAnswer.setAnswerValue(this.answerValue);
        formAnswer.setOtherAnswer(this.otherAnswer);
        formAnswer.setUserID(this.userId);
        formAnswer.setFormAnswerLinkID(this.formAnswerLinkId);
        formAnswer.setFormAnswerLinkDate(this.formAnswerLinkDate);
        formAnswer.setFormTemplateStaticColumnID(this.formTemplateStaticColumnId);
        formAnswer.setDate(this.date);
        // The template id comes from the inherited template part of the row, which ties the answer
        // to the template it is grouped under in transformData.
        formAnswer.setFormTemplateID(getFormTemplateId());

        // Add counts
        formAnswer.setPhotoCount(this.photoCount);
        formAnswer.setCommentCount(this.commentCount);
        formAnswer.setActionCount(this.actionCount);
        formAnswer.setTaskCount(this.taskCount);
        formAnswer.setFormCount(this.formCount);
        formAnswer.setDocumentCount(this.documentCount);

        return formAnswer;
    }

    /**
     * The mapper will get a list of joins between FormTemplate and FormAnswer.  We will need
     * to iterate over them and transform the data into a list of form templates and form answers.
     * @param results the joined template and answer rows
     * @return a list of FormTemplate
     */
    public static List<FormTemplate> transformData(List<FormTemplateWithAnswer> results) {
        // Rows are grouped only while consecutive rows share a template id, so the input must
        // already be ordered with each template's rows together. For ids 5, 5, 7, 5 the loop
        // yields three templates: 5 with two answers, 7 with one, and a second 5 with one answer.
        // An empty input list gives an empty result.
        List<FormTemplate> templates = new ArrayList<>();
        FormTemplate currentTemplate = null;
        for (FormTemplateWithAnswer current : results) {
            // If this row is for the same template, then just tack on a FormAnswer
            if (currentTemplate != null && currentTemplate.getFormTemplateId() == current.getFormTemplateId()) {
                currentTemplate.getFormAnswers().add(current.getAnswer());
            } else {
                // Otherwise, we have a new template, so get it and add it to the list
                currentTemplate = current.getFormTemplate();
                templates.add(currentTemplate);
            }
        }
        return templates;
    }

    // Getters and setters

    @Override
    public int getActionCount() {
        return actionCount;
    }

    public int getActionType() {
        return actionType;
    }

    public long getAnswerMediaId() {
        return answerMediaId;
    }

    public String getAnswerText() {
        return answerText;
    }

    public String getAnswerValue() {
        return answerValue;
    }

    @Override
    public int getCommentCount() {
        return commentCount;
    }

    public String getDate() {
        return date;
    }

    public int getDeleted() {
        return deleted;
    }

    public int getDirtyFlag() {
        return dirtyFlag;
    }

    @Override
    public int getDocumentCount() {
        return documentCount;
    }

    public String getFormAnswerId() {
        return formAnswerId;
    }

    public String getFormAnswerLinkDate() {
        return formAnswerLinkDate;
    }

    public String getFormAnswerLinkId() {
        return formAnswerLinkId;
    }

    @Override
    public int getFormCount() {
        return formCount;
    }

    public String getFormId() {
        return formId;
    }

    public long getFormTemplateStaticColumnId() {
        return formTemplateStaticColumnId;
    }

    public int getHasAction() {
        return hasAction;
    }

    public String getOtherAnswer() {
        return otherAnswer;
    }

    @Override
    public int getPhotoCount() {
        return photoCount;
    }

    public String getSyncUtc() {
        return syncUtc;
    }

    @Override
    public int getTaskCount() {
        return taskCount;
    }

    @Override
    public int getTotalActionCount() {
        // The total counts only tasks and forms and leaves out actionCount, commentCount,
        // photoCount and documentCount; with taskCount 2 and formCount 3 it returns 5.
        return taskCount + formCount;
    }

    public long getUserId() {
        return userId;
    }

    @Override
    @Mapper("ActionCount")
    public void setActionCount(int actionCount) {
        this.actionCount = actionCount;
    }

    @Mapper("ActionType")
    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    @Mapper("AnswerMediaID")
    public void setAnswerMediaId(long answerMediaId) {
        this.answerMediaId = answerMediaId;
    }

    @Mapper("AnswerText")
    public void setAnswerText(String answerText) {
        this.answerText = answerText;
    }

    @Mapper("AnswerValue")
    public void setAnswerValue(String answerValue) {
        this.answerValue = answerValue;
    }

    @Override
    @Mapper("CommentCount")
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    @Mapper("Date")
    public void setDate(String date) {
        this.date = date;
    }

    @Mapper("Deleted")
    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    @Mapper("DirtyFlag")
    public void setDirtyFlag(int dirtyFlag) {
        this.dirtyFlag = dirtyFlag;
    }

    @Override
    @Mapper("DocumentCount")
    public void setDocumentCount(int documentCount) {
        this.documentCount = documentCount;
    }

    @Mapper("FormAnswerID")
    public void setFormAnswerId(String formAnswerId) {
        this.formAnswerId = formAnswerId;
    }

    @Mapper("FormAnswerLinkDate")
    public void setFormAnswerLinkDate(String formAnswerLinkDate) {
        this.formAnswerLinkDate = formAnswerLinkDate;
    }

    @Mapper("FormAnswerLinkID")
    public void setFormAnswerLinkId(String formAnswerLinkId) {
        this.formAnswerLinkId = formAnswerLinkId;
    }

    @Override
    @Mapper("FormCount")
    public void setFormCount(int formCount) {
        this.formCount = formCount;
    }

    @Mapper("FormID")
    public void setFormId(String formId) {
        this.formId = formId;
    }

    @Mapper("FormTemplateStaticColumnID")
    public void setFormTemplateStaticColumnId(long formTemplateStaticColumnId) {
        this.formTemplateStaticColumnId = formTemplateStaticColumnId;
    }

    @Mapper("HasAction")
    public void setHasAction(int hasAction) {
        this.hasAction = hasAction;
    }

    @Mapper("OtherAnswer")
    public void setOtherAnswer(String otherAnswer) {
        this.otherAnswer = otherAnswer;
    }

    @Override
    @Mapper("PhotoCount")
    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    @Mapper("SyncUtc")
    public void setSyncUtc(String syncUtc) {
        this.syncUtc = syncUtc;
    }

    @Override
    @Mapper("TaskCount")
    public void setTaskCount(int taskCount) {
        this.taskCount = taskCount;
    }

    @Mapper("UserID")
    public void setUserId(long userId) {
        this.userId = userId;
    }

}
