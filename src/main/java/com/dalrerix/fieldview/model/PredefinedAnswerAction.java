/*
 * Serializable bean for one action tied to a predefined answer: the form template or task type it
 * triggers and, through logicFormTemplateId, whether it is a question-logic action. Every setter
 * carries a Mapper name, so each field is paired with an external name. The getters only read the
 * values back.
 */
package com.dalrerix.fieldview.model;

import com.dalrerix.fieldview.util.typewriter.annotation.Mapper;

import java.io.Serializable;

/**
 * All fields are primitives or Strings, so the whole object can be serialised without further
 * types.
 */
public class PredefinedAnswerAction implements Serializable {
    private long actionFormTemplateId;
    private String actionFormTemplateTitle;
    private long actionTaskTypeId;
    private String answer;
    private long formTemplateId;
    private long logicFormTemplateId;
    private long predefinedAnswerActionId;
    private long predefinedAnswerId;

    public long getActionFormTemplateId() {
        return actionFormTemplateId;
    }

    public String getActionFormTemplateTitle() {
        return actionFormTemplateTitle;
    }

    public long getActionTaskTypeId() {
        return actionTaskTypeId;
    }

    public String getAnswer() {
        return answer;
    }

    public long getFormTemplateId() {
        return formTemplateId;
    }

    public long getLogicFormTemplateId() {
        return logicFormTemplateId;
    }

    public long getPredefinedAnswerActionId() {
        return predefinedAnswerActionId;
    }

    public long getPredefinedAnswerId() {
        return predefinedAnswerId;
    }

    /**
     * True only when logicFormTemplateId is positive. The default 0, or any negative value, counts
     * as no logic template: for example 12 gives true and 0 gives false.
     */
    public boolean isQuestionLogicAction() {
        return logicFormTemplateId > 0;
    }

    /**
     * The Mapper names here spell ID in capitals, as in ActionFormTemplateID, unlike the Id in the
     * Java property names.
     */
    @Mapper("ActionFormTemplateID")
    public void setActionFormTemplateId(long actionFormTemplateId) {
        this.actionFormTemplateId = actionFormTemplateId;
    }

    @Mapper("ActionFormTemplateTitle")
    public void setActionFormTemplateTitle(String actionFormTemplateTitle) {
        this.actionFormTemplateTitle = actionFormTemplateTitle;
    }

    @Mapper("ActionTaskTypeID")
    public void setActionTaskTypeId(long actionTaskTypeId) {
        this.actionTaskTypeId = actionTaskTypeId;
    }

    @Mapper("Answer")
    public void setAnswer(String answer) {
        this.answer = answer;
    }

    @Mapper("FormTemplateID")
    public void setFormTemplateId(long formTemplateId) {
        this.formTemplateId = formTemplateId;
    }

    @Mapper("LogicFormTemplateID")
    public void setLogicFormTemplateId(long logicFormTemplateId) {
        this.logicFormTemplateId = logicFormTemplateId;
    }

    @Mapper("PredefinedAnswerActionID")
    public void setPredefinedAnswerActionId(long predefinedAnswerActionId) {
        this.predefinedAnswerActionId = predefinedAnswerActionId;
    }

    @Mapper("PredefinedAnswerID")
    public void setPredefinedAnswerId(long predefinedAnswerId) {
        this.predefinedAnswerId = predefinedAnswerId;
    }
}
