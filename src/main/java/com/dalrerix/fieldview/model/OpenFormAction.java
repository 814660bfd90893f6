/*
 * Holds a form question title together with the description and id of its task, all filled through
 * setters with @Mapper names.
 */
package com.dalrerix.fieldview.model;

import com.dalrerix.fieldview.util.typewriter.annotation.Mapper;

public class OpenFormAction {

    /**
     * All three fields stay null until their setters run, since there is no constructor that takes
     * them.
     */
    private String questionTitle;
    private String taskDescription;
    private String taskId;

    public String getQuestionTitle() {
        return questionTitle;
    }

    public String getTaskDescription() {
        return taskDescription;
    }

    public String getTaskId() {
        return taskId;
    }

    @Mapper("QuestionTitle")
    public void setQuestionTitle(String questionTitle) {
        this.questionTitle = questionTitle;
    }

    @Mapper("TaskDescription")
    public void setTaskDescription(String taskDescription) {
        this.taskDescription = taskDescription;
    }

    @Mapper("TaskID")
    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
