package com.dalrerix.fieldview.model;

import com.dalrerix.fieldview.util.typewriter.annotation.Mapper;

/**
 * Defines the form group for the form template. A form group represents the sequence of questions that are a section of
 * the form
 */
public class FormGroup {
  private int actionCount;
  private int answerCount;
  private String formGroupId;
  private String formId;
  private long formTemplateId;

  public int getActionCount() {
    return actionCount;
  }

  public int getAnswerCount() {
    return answerCount;
  }

  public String getFormGroupId() {
    return formGroupId;
  }

  public String getFormId() {
    return formId;
  }

  public long getFormTemplateId() {
    return formTemplateId;
  }

  public void setActionCount(final int actionCount) {
    this.actionCount = actionCount;
  }

  public void setAnswerCount(final int answerCount) {
    this.answerCount = answerCount;
  }

  /**
   * The group id comes from the FormGroupCountID column, not a column named FormGroupID.
   */
  @Mapper("FormGroupCountID")
  public void setFormGroupId(final String formGroupId) {
    this.formGroupId = formGroupId;
  }

  @Mapper("FormID")
  public void setFormId(final String formId) {
    this.formId = formId;
  }

  @Mapper("FormTemplateID")
  public void setFormTemplateId(final long formTemplateId) {
    this.formTemplateId = formTemplateId;
  }
}
