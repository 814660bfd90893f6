/*
 * Holds the expected answer for a question, as a value and its text, along with its template id,
 * question type and an integer required flag. Each setter is tagged with a @Mapper key.
 */
package com.dalrerix.fieldview.model;

import com.dalrerix.fieldview.util.typewriter.annotation.Mapper;

public class FormGoodAnswer {
  private int answerRequired;
  private long formTemplateId;
  private String goodAnswer;
  private String goodAnswerText;
  private int questionTypeId;

  public int getAnswerRequired() {
    return answerRequired;
  }

  public long getFormTemplateId() {
    return formTemplateId;
  }

  public String getGoodAnswer() {
    return goodAnswer;
  }

  public String getGoodAnswerText() {
    return goodAnswerText;
  }

  public int getQuestionTypeId() {
    return questionTypeId;
  }

  /**
   * Any positive value counts as required, so 1 gives true while 0 or a negative value gives
   * false.
   */
  public boolean isAnswerRequired() {
    return answerRequired > 0;
  }

  @Mapper("AnswerRequired")
  public void setAnswerRequired(final int answerRequired) {
    this.answerRequired = answerRequired;
  }

  @Mapper("FormTemplateID")
  public void setFormTemplateId(final long formTemplateId) {
    this.formTemplateId = formTemplateId;
  }

  @Mapper("GoodAnswer")
  public void setGoodAnswer(final String goodAnswer) {
    this.goodAnswer = goodAnswer;
  }

  @Mapper("GoodAnswerText")
  public void setGoodAnswerText(final String goodAnswerText) {
    this.goodAnswerText = goodAnswerText;
  }

  @Mapper("QuestionTypeID")
  public void setQuestionTypeId(final int questionTypeId) {
    this.questionTypeId = questionTypeId;
  }
}
