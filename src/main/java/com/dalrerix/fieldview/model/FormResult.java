/*
 * Serializable outcome of a form, holding a form id fixed at construction plus an optional
 * follow-up action, given as an ActionType and that action's id.
 */
package com.dalrerix.fieldview.model;

import java.io.Serializable;

public class FormResult implements Serializable {

  /**
   * A fixed serialVersionUID keeps the stream version stable instead of deriving it from the class
   * shape.
   */
  private static final long serialVersionUID = -2437641033215888305L;

  public static enum ActionType {
    NEW_TASK,
    VIEW_TASK,
    NEW_FORM,
    VIEW_FORM
  }

  /**
   * actionType and actionId stay null until their setters run.
   */
  private final String formId;
  private ActionType actionType;
  private String actionId;

  public FormResult(String formId) {
    this.formId = formId;
  }

  public String getActionId() {
    return actionId;
  }

  public ActionType getActionType() {
    return actionType;
  }

  public String getFormId() {
    return formId;
  }

  public void setActionId(String actionId) {
    this.actionId = actionId;
  }

  public void setActionType(ActionType actionType) {
    this.actionType = actionType;
  }
}
