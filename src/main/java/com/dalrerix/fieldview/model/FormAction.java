/*
 * Records one predefined-answer action taken on a form: the form, its template, the answer before
 * and after, and where the view was (page index and scroll offset). The constructor caches the old
 * answer's row data when the object is built. Page index and old answer are fixed at construction,
 * and taskAdded starts false until setTaskAdded is called.
 */
package com.dalrerix.fieldview.model;

import java.io.Serializable;

public class FormAction implements Serializable {

    private PredefinedAnswerAction action;

    private int currentPageIndex;

    private int currentScroll;

    private boolean isTableGroupAnswer;

    /**
     * Defaults to false; no constructor sets it, so only setTaskAdded changes it.
     */
    private boolean taskAdded;

    private Form form;

    private FormAnswer formAnswer;

    private FormTemplate formTemplate;

    private FormAnswer oldAnswer;

    /**
     * Delegates to the full constructor with isTableGroupAnswer set to false.
     */
    public FormAction(Form form, FormTemplate formTemplate, FormAnswer oldAnswer, FormAnswer formAnswer, PredefinedAnswerAction action, int currentScroll, int currentPageIndex) {
        this(form, formTemplate, oldAnswer, formAnswer, action, currentScroll, currentPageIndex, false);
    }

    public FormAction(Form form, FormTemplate formTemplate, FormAnswer oldAnswer, FormAnswer formAnswer, PredefinedAnswerAction action, int currentScroll, int currentPageIndex, boolean isTableGroupAnswer) {
        this.form = form;
        this.formTemplate = formTemplate;
        this.oldAnswer = oldAnswer;
        // cacheRowData is called on oldAnswer, so oldAnswer must not be null or the constructor
        // throws a NullPointerException; the cache is taken at construction time, before the
        // caller can change that answer further.
        oldAnswer.cacheRowData();
        this.formAnswer = formAnswer;
        this.action = action;
        this.currentScroll = currentScroll;
        this.isTableGroupAnswer = isTableGroupAnswer;
        this.currentPageIndex = currentPageIndex;
    }

    public PredefinedAnswerAction getAction() {
        return action;
    }

    /**
     * Has no setter, so the page index stays at the value given at construction, while the scroll
     * offset can be updated through setCurrentScroll.
     */
    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    public int getCurrentScroll() {
        return currentScroll;
    }

    public Form getForm() {
        return form;
    }

    public FormAnswer getFormAnswer() {
        return formAnswer;
    }

    public FormTemplate getFormTemplate() {
        return formTemplate;
    }

    public FormAnswer getOldAnswer() {
        return oldAnswer;
    }

    public boolean isTableGroupAnswer() {
        return isTableGroupAnswer;
    }

    public boolean isTaskAdded() {
        return taskAdded;
    }

    public void setAction(PredefinedAnswerAction action) {
        this.action = action;
    }

    public void setCurrentScroll(int currentScroll) {
        this.currentScroll = currentScroll;
    }

    public void setForm(Form form) {
        this.form = form;
    }

    public void setFormAnswer(FormAnswer formAnswer) {
        this.formAnswer = formAnswer;
    }

    public void setFormTemplate(FormTemplate formTemplate) {
        this.formTemplate = formTemplate;
    }

    public void setTableGroupAnswer(boolean tableGroupAnswer) {
        isTableGroupAnswer = tableGroupAnswer;
    }

    public void setTaskAdded(boolean taskAdded) {
        this.taskAdded = taskAdded;
    }

}
