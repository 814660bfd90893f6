package com.dalrerix.fieldview.model;

import com.dalrerix.fieldview.util.typewriter.annotation.Mapper;

public class FormDefaultAnswer {
  /** Represents whether or not an answer is required */
  private int answerRequired;
  private String answerText;
  private String defaultAnswer;
  private long formTemplateID;
  private long parentFormTemplateId;
  /**
   * Presumably compared against the values in Type below.
   */
  private int parentFormTemplateNodeTypeID;
  private int questionTypeID;
  /**
   * An int here, while the other template ids in this class are longs.
   */
  private int staticColumnFormTemplateID;

  public int getAnswerRequired() {
    return answerRequired;
  }

  public String getAnswerText() {
    return answerText;
  }

  public String getDefaultAnswer() {
    return defaultAnswer;
  }

  public long getFormTemplateID() {
    return formTemplateID;
  }

  public long getParentFormTemplateId() {
    return parentFormTemplateId;
  }

  public int getParentFormTemplateNodeTypeID() {
    return parentFormTemplateNodeTypeID;
  }

  public int getQuestionTypeID() {
    return questionTypeID;
  }

  public int getStaticColumnFormTemplateID() {
    return staticColumnFormTemplateID;
  }

  @Mapper("AnswerRequired")
  public void setAnswerRequired(final int answerRequired) {
    this.answerRequired = answerRequired;
  }

  @Mapper("AnswerText")
  public void setAnswerText(final String answerText) {
    this.answerText = answerText;
  }

  @Mapper("DefaultAnswer")
  public void setDefaultAnswer(final String defaultAnswer) {
    this.defaultAnswer = defaultAnswer;
  }

  @Mapper("FormTemplateID")
  public void setFormTemplateID(final long formTemplateID) {
    this.formTemplateID = formTemplateID;
  }

  @Mapper("ParentFormTemplateID")
  public void setParentFormTemplateId(final long parentFormTemplateId) {
    this.parentFormTemplateId = parentFormTemplateId;
  }

  @Mapper("ParentFormTemplateNodeTypeID")
  public void setParentFormTemplateNodeTypeID(final int parentFormTemplateNodeTypeID) {
    this.parentFormTemplateNodeTypeID = parentFormTemplateNodeTypeID;
  }

  @Mapper("QuestionTypeID")
  public void setQuestionTypeID(final int questionTypeID) {
    this.questionTypeID = questionTypeID;
  }

  @Mapper("StaticColumnFormTemplateID")
  public void setStaticColumnFormTemplateID(final int staticColumnFormTemplateID) {
    this.staticColumnFormTemplateID = staticColumnFormTemplateID;
  }

  /**
   * Defines form answer types that default answers are used on.
   */
  public class Type {
    /**
     * Indicates a basic answer that is not part of a table group
     */
    public static final int BASIC = 1;
    /**
     * Indicates that a form answer is for a dynamic table group
     */
    public static final int DYNAMIC_TABLE_GROUP = 2;
    /**
     * Indicates that a form answer is for a static table group
     */
    public static final int STATIC_TABLE_GROUP = 3;
  }
}
