/*
 * Holds one form template entry as a Serializable bean: question texts, ids, counts, dates kept as
 * strings and many flag-like settings kept as ints. Each has a getter and setter that only read or
 * write the field, and most setters carry a @Mapper annotation naming a key, while
 * setChooseLocation and setFirstWorkFlowTemplateColour have none. The template also owns a list of
 * FormAnswer objects: addEmptyAnswer appends one stamped with the template's current id,
 * getFirstAnswer reads the head of the list and replaceAnswer swaps entries by identity. Its
 * action, comment, photo and document counts satisfy HasAttachmentCounts.
 */
package com.dalrerix.fieldview.model;

import com.dalrerix.fieldview.interfaces.HasAttachmentCounts;
import com.dalrerix.fieldview.util.typewriter.annotation.Mapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Silences the inspection that suggests narrower access for members such as the public fields
 * below.
 */
@SuppressWarnings("WeakerAccess")
public class FormTemplate implements HasAttachmentCounts, Serializable {

    /**
     * Most fields are public, so code can write them directly and skip the setters; both routes
     * change the same value, and nothing checks the range of the int fields.
     */
    public String calculationExpression;
    public int formTitle;
    public String shortQuestion;
    public String longQuestion;
    public int searchable;
    public String barcodePrefix;
    public int questionTypeId;
    public int questionCount;
    public int requiredQuestionCount;
    /**
     * Flag-like settings such as answerRequired, answerReadOnly, multiselect and hierarchical are
     * plain ints, stored and returned without any conversion to boolean.
     */
    public int answerReadOnly;
    public String defaultAnswer;
    public int commentCount;
    public int photoCount;
    public int documentCount;
    public int answerRequired;
    public long defaultElementId;
    public int formTemplateLinkId;
    public int formCount;
    /**
     * Start and finish dates are held as raw strings, and the class does no parsing or format
     * checking on them.
     */
    public String finishDate;
    public int chooseLocation;
    public int tasksClosedBeforeFormClosed;
    public int formTemplateNodeTypeId;
    public int actionCount;
    public int predefinedAnswer;
    public int predefinedAnswerCount;
    public int predefinedAnswerGroupId;
    /**
     * Ids differ in width: template, parent, organisation, workflow, default element and question
     * logic ids are long, while link, node type, form type, group and action task type ids are
     * int, and the setters take the same types.
     */
    public long organisationId;
    public int formTypeId;
    public int taskCount;
    public long parentId;
    public String startDate;
    public int multiselect;
    public int hierarchical;
    public int sortOrder;
    public long formTemplateId;
    /**
     * Unlike the fields around it this one is private, so it can only be read and written through
     * its getter and setter.
     */
    private int editSecuredQuestionRightId;
    public long questionLogicFormTemplateId;
    public String goodAnswer;
    public String questionLogicAnswer;
    public int allowOther;
    public long workflowTemplateId;
    /**
     * Kept apart from internalVersion, which is an int with its own setter; neither is derived
     * from the other.
     */
    public String version;
    public int internalVersion;
    public int multiAnswer;
    public int actionTaskTypeId;

    /**
     * Starts empty, never null. Serializing the template also serializes each answer in this list,
     * so every FormAnswer added must itself be serializable or writing fails.
     */
    private List<FormAnswer> formAnswers = new ArrayList<>();
    private String firstWorkFlowTemplateColour;

    /**
     * <p>Creates and attaches an empty {@link FormAnswer} to the template.</p>
     *
     * @return The newly created {@link FormAnswer}.
     */
    public FormAnswer addEmptyAnswer() {

        // The answer is created blank; only its template id is filled in here.
        FormAnswer answer = new FormAnswer();
        // Copies the id at call time, so call this after setFormTemplateId; an answer added while
        // the id is still 0 keeps 0 even if the id is set later.
        answer.setFormTemplateID(getFormTemplateId());

        // Appends to the end, so when answers already exist getFirstAnswer still returns the older
        // first one.
        formAnswers.add(answer);

        return answer;
    }

    public FormAnswer getFirstAnswer() {
        // Gives null for a template with no answers rather than throwing.
        return formAnswers.size() > 0 ? formAnswers.get(0) : null;
    }

    public void replaceAnswer(FormAnswer oldAnswer, FormAnswer newAnswer) {
        // Scans the whole list and does not stop at the first match, so every slot holding
        // oldAnswer is replaced; e.g. [a, b, a] with old a and new c becomes [c, b, c].
        for (int i = 0; i < formAnswers.size(); i++) {
            // Compares by identity with ==, so an equal but distinct answer object is not
            // replaced, and if oldAnswer is absent the list is left unchanged.
            if (oldAnswer == formAnswers.get(i)) {
                formAnswers.set(i, newAnswer);
            }
        }
    }

    @Override
    public int getActionCount() {
        return actionCount;
    }

    public int getActionTaskTypeId() {
        return actionTaskTypeId;
    }

    public int getAllowOther() {
        return allowOther;
    }

    public int getAnswerReadOnly() {
        return answerReadOnly;
    }

    public int getAnswerRequired() {
        return answerRequired;
    }

    public String getBarcodePrefix() {
        return barcodePrefix;
    }

    public String getCalculationExpression() {
        return calculationExpression;
    }

    public int getChooseLocation() {
        return chooseLocation;
    }

    @Override
    public int getCommentCount() {
        return commentCount;
    }

    public String getDefaultAnswer() {
        return defaultAnswer;
    }

    public long getDefaultElementId() {
        return defaultElementId;
    }

    @Override
    public int getDocumentCount() {
        return documentCount;
    }

    public int getEditSecuredQuestionRightId() {
        return editSecuredQuestionRightId;
    }

    public String getFinishDate() {
        return finishDate;
    }

    public String getFirstWorkFlowTemplateColour() {
        return firstWorkFlowTemplateColour;
    }

    public List<FormAnswer> getFormAnswers() {
        // Returns the internal list itself, so adding or removing through it changes this
        // template's answers.
        return formAnswers;
    }

    public int getFormCount() {
        return formCount;
    }

    public long getFormTemplateId() {
        return formTemplateId;
    }

    public int getFormTemplateLinkId() {
        return formTemplateLinkId;
    }

    /**
     * Returns the raw node type number; FormTemplateNodeType names the values, e.g. 4 for QUESTION
     * and 6 for TABLE_GROUP.
     */
    public int getFormTemplateNodeTypeId() {
        return formTemplateNodeTypeId;
    }

    public int getFormTitle() {
        return formTitle;
    }

    public int getFormTypeId() {
        return formTypeId;
    }

    public String getGoodAnswer() {
        return goodAnswer;
    }

    public int getHierarchical() {
        return hierarchical;
    }

    public int getInternalVersion() {
        return internalVersion;
    }

    public String getLongQuestion() {
        return longQuestion;
    }

    public int getMultiAnswer() {
        return multiAnswer;
    }

    public int getMultiselect() {
        return multiselect;
    }

    public long getOrganisationId() {
        return organisationId;
    }

    public long getParentId() {
        return parentId;
    }

    @Override
    public int getPhotoCount() {
        return photoCount;
    }

    public int getPredefinedAnswer() {
        return predefinedAnswer;
    }

    public int getPredefinedAnswerCount() {
        return predefinedAnswerCount;
    }

    public int getPredefinedAnswerGroupId() {
        return predefinedAnswerGroupId;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public String getQuestionLogicAnswer() {
        return questionLogicAnswer;
    }

    public long getQuestionLogicFormTemplateId() {
        return questionLogicFormTemplateId;
    }

    public int getQuestionTypeId() {
        return questionTypeId;
    }

    public int getRequiredQuestionCount() {
        return requiredQuestionCount;
    }

    public int getSearchable() {
        return searchable;
    }

    public String getShortQuestion() {
        return shortQuestion;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getStartDate() {
        return startDate;
    }

    public int getTaskCount() {
        return taskCount;
    }

    public int getTasksClosedBeforeFormClosed() {
        return tasksClosedBeforeFormClosed;
    }

    // Sum of the task and form counts.
    public int getTotalActionCount() {
        // Reads taskCount and formCount only, not the separate actionCount field; e.g. 2 tasks and
        // 3 forms give 5 whatever actionCount holds.
        return taskCount + formCount;
    }

    public String getVersion() {
        return version;
    }

    public long getWorkflowTemplateId() {
        return workflowTemplateId;
    }

    /**
     * Writes the same actionCount field that HasAttachmentCounts readers get back from
     * getActionCount, and has no effect on getTotalActionCount.
     */
    @Override
    @Mapper("ActionCount")
    public void setActionCount(int actionCount) {
        this.actionCount = actionCount;
    }

    @Mapper("ActionTaskTypeID")
    public void setActionTaskTypeId(int actionTaskTypeId) {
        this.actionTaskTypeId = actionTaskTypeId;
    }

    @Mapper("AllowOther")
    public void setAllowOther(int allowOther) {
        this.allowOther = allowOther;
    }

    @Mapper("AnswerReadOnly")
    public void setAnswerReadOnly(int answerReadOnly) {
        this.answerReadOnly = answerReadOnly;
    }

    @Mapper("AnswerRequired")
    public void setAnswerRequired(int answerRequired) {
        this.answerRequired = answerRequired;
    }

    @Mapper("BarcodePrefix")
    public void setBarcodePrefix(String barcodePrefix) {
        this.barcodePrefix = barcodePrefix;
    }

    @Mapper("CalculationExpression")
    public void setCalculationExpression(String calculationExpression) {
        this.calculationExpression = calculationExpression;
    }

    public void setChooseLocation(int chooseLocation) {
        this.chooseLocation = chooseLocation;
    }

    /**
     * Like setPhotoCount and setDocumentCount, this stores a plain int; nothing here notifies
     * observers, unlike the LiveData counts in FormTableGroupRowViewModel.
     */
    @Override
    @Mapper("CommentCount")
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    @Mapper("DefaultAnswer")
    public void setDefaultAnswer(String defaultAnswer) {
        this.defaultAnswer = defaultAnswer;
    }

    @Mapper("DefaultElementID")
    public void setDefaultElementId(long defaultElementId) {
        this.defaultElementId = defaultElementId;
    }

    @Override
    @Mapper("DocumentCount")
    public void setDocumentCount(int documentCount) {
        this.documentCount = documentCount;
    }

    @Mapper("EditSecuredQuestionRightID")
    public void setEditSecuredQuestionRightId(int editSecuredQuestionRightId) {
        this.editSecuredQuestionRightId = editSecuredQuestionRightId;
    }

    @Mapper("FinishDate")
    public void setFinishDate(String finishDate) {
        this.finishDate = finishDate;
    }

    public void setFirstWorkFlowTemplateColour(String firstWorkFlowTemplateColour) {
        this.firstWorkFlowTemplateColour = firstWorkFlowTemplateColour;
    }

    @Mapper("FormCount")
    public void setFormCount(int formCount) {
        this.formCount = formCount;
    }

    /**
     * The id set here is the one addEmptyAnswer stamps onto each answer it creates from then on.
     */
    @Mapper("FormTemplateID")
    public void setFormTemplateId(long formTemplateId) {
        this.formTemplateId = formTemplateId;
    }

    @Mapper("FormTemplateLinkID")
    public void setFormTemplateLinkId(int formTemplateLinkId) {
        this.formTemplateLinkId = formTemplateLinkId;
    }

    @Mapper("FormTemplateNodeTypeID")
    public void setFormTemplateNodeTypeId(int formTemplateNodeTypeId) {
        this.formTemplateNodeTypeId = formTemplateNodeTypeId;
    }

    @Mapper("FormTitle")
    public void setFormTitle(int formTitle) {
        this.formTitle = formTitle;
    }

    @Mapper("FormTypeID")
    public void setFormTypeId(int formTypeId) {
        this.formTypeId = formTypeId;
    }

    @Mapper("GoodAnswer")
    public void setGoodAnswer(String goodAnswer) {
        this.goodAnswer = goodAnswer;
    }

    @Mapper("Hierarchical")
    public void setHierarchical(int hierarchical) {
        this.hierarchical = hierarchical;
    }

    @Mapper("InternalVersion")
    public void setInternalVersion(int internalVersion) {
        this.internalVersion = internalVersion;
    }

    @Mapper("LongQuestion")
    public void setLongQuestion(String longQuestion) {
        this.longQuestion = longQuestion;
    }

    @Mapper("MultiAnswer")
    public void setMultiAnswer(int multiAnswer) {
        this.multiAnswer = multiAnswer;
    }

    @Mapper("Multiselect")
    public void setMultiselect(int multiselect) {
        this.multiselect = multiselect;
    }

    @Mapper("OrganisationID")
    public void setOrganisationId(long organisationId) {
        this.organisationId = organisationId;
    }

    @Mapper("ParentID")
    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    @Override
    @Mapper("PhotoCount")
    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    @Mapper("PredefinedAnswer")
    public void setPredefinedAnswer(int predefinedAnswer) {
        this.predefinedAnswer = predefinedAnswer;
    }

    @Mapper("PredefinedAnswerCount")
    public void setPredefinedAnswerCount(int predefinedAnswerCount) {
        this.predefinedAnswerCount = predefinedAnswerCount;
    }

    @Mapper("PredefinedAnswerGroupID")
    public void setPredefinedAnswerGroupId(int predefinedAnswerGroupId) {
        this.predefinedAnswerGroupId = predefinedAnswerGroupId;
    }

    @Mapper("QuestionCount")
    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    @Mapper("QuestionLogicAnswer")
    public void setQuestionLogicAnswer(String questionLogicAnswer) {
        this.questionLogicAnswer = questionLogicAnswer;
    }

    @Mapper("QuestionLogicFormTemplateID")
    public void setQuestionLogicFormTemplateId(long questionLogicFormTemplateId) {
        this.questionLogicFormTemplateId = questionLogicFormTemplateId;
    }

    @Mapper("QuestionTypeID")
    public void setQuestionTypeId(int questionTypeId) {
        this.questionTypeId = questionTypeId;
    }

    @Mapper("RequiredQuestionCount")
    public void setRequiredQuestionCount(int requiredQuestionCount) {
        this.requiredQuestionCount = requiredQuestionCount;
    }

    @Mapper("Searchable")
    public void setSearchable(int searchable) {
        this.searchable = searchable;
    }

    @Mapper("ShortQuestion")
    public void setShortQuestion(String shortQuestion) {
        this.shortQuestion = shortQuestion;
    }

    @Mapper("SortOrder")
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Mapper("StartDate")
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    /**
     * Feeds getTotalActionCount together with setFormCount.
     */
    @Mapper("TaskCount")
    public void setTaskCount(int taskCount) {
        this.taskCount = taskCount;
    }

    @Mapper("TasksClosedBeforeFormClosed")
    public void setTasksClosedBeforeFormClosed(int tasksClosedBeforeFormClosed) {
        this.tasksClosedBeforeFormClosed = tasksClosedBeforeFormClosed;
    }

    @Mapper("Version")
    public void setVersion(String version) {
        this.version = version;
    }

    @Mapper("WorkFlowTemplateID")
    public void setWorkflowTemplateId(long workflowTemplateId) {
        this.workflowTemplateId = workflowTemplateId;
    }

    @Override
    public String toString() {
        // Returns shortQuestion as is, so the text is null when no short question was set.
        return shortQuestion;
    }

}
