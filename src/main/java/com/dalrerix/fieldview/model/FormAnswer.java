/*
 * Mutable, serializable record of one answer to a form question: its identifiers, answer text and
 * value, an other-answer, link data and attachment counts. setAnswer copies the stored answer
 * fields from another instance and clearAnswer resets them. The saved listener and the table row
 * are transient, so they are not serialized; cacheRowData copies the row's link id, link date and
 * static column template id into plain fields that are serialized. The first setOtherAnswer call
 * also records an original other-answer that later calls leave unchanged.
 */
package com.dalrerix.fieldview.model;

import com.dalrerix.fieldview.interfaces.HasAttachmentCounts;
import com.dalrerix.fieldview.interfaces.form.OnFormAnswerSavedListener;

import java.io.Serializable;

public class FormAnswer implements HasAttachmentCounts, Serializable {
  /**
   * Kept apart from getTotalActionCount, which adds only taskCount and formCount and never reads
   * this field.
   */
  public int actionCount;
  private int actionType;
  private int answerMediaID;
  private String answerText;
  private String answerValue;
  public int commentCount;
  private String date;
  private int deleted;
  public int documentCount;
  private String formAnswerID;
  private String formAnswerLinkDate;
  private String formAnswerLinkID;
  public int formCount;
  private String formID;
  private long formTemplateID;
  private long formTemplateStaticColumnID;
  private int hasAction;
  /**
   * Transient, so it is null after deserialization until setOnFormAnswerSavedListener is called
   * again.
   */
  private transient OnFormAnswerSavedListener onFormAnswerSavedListener;
  private String originalOtherAnswer;
  /**
   * Becomes true on the first setOtherAnswer call and nothing here resets it, clearAnswer
   * included, so the first recorded original value is kept for the life of the object.
   */
  private boolean originalOtherAnswerSet;
  private String otherAnswer;
  private long parentFormTemplateId;
  public int photoCount;
  /**
   * Transient like the listener; cacheRowData copies its values into the three row fields below so
   * they are still there after serialization.
   */
  private transient FormTableGroupRowViewModel row;
  private String rowFormAnswerLinkDate;
  private String rowFormAnswerLinkId;
  private long rowStaticColumnFormTemplateId;
  private boolean shouldHandleTableRow;
  private boolean shouldUpdateRequiredQuestionRecord;
  public int taskCount;
  private long userID;

  public FormAnswer() {
    // A new answer starts with required-question record updates on and table-row handling off,
    // until the setters change them.
    this.shouldUpdateRequiredQuestionRecord = true;
    this.shouldHandleTableRow = false;
  }

  /**
   * Only the first call copies its argument into originalOtherAnswer, even when that argument is
   * null; for example, setOtherAnswer("a") then setOtherAnswer("b") leaves otherAnswer as "b" and
   * originalOtherAnswer as "a".
   */
  public void setOtherAnswer(final String newOtherAnswer) {
    otherAnswer = newOtherAnswer;

    if (!originalOtherAnswerSet) {
      // otherAnswer is assigned first, so the original receives the new value rather than the
      // previous one.
      setOriginalOtherAnswer(otherAnswer);
      originalOtherAnswerSet = true;
    }
  }

  /**
   * Copies identity, answer, user, media, template, link, action, date and deleted fields from
   * answer, which must be non-null. Counts, parentFormTemplateId, the row and its cached fields,
   * the listener and both flags keep their current values.
   */
  public void setAnswer(FormAnswer answer) {
    formAnswerID = answer.getFormAnswerID();
    formID = answer.getFormID();
    answerText = answer.getAnswerText();
    answerValue = answer.getAnswerValue();
    // A direct field write, so unlike setOtherAnswer this never records originalOtherAnswer.
    otherAnswer = answer.getOtherAnswer();
    userID = answer.getUserID();
    answerMediaID = answer.getAnswerMediaID();
    formTemplateID = answer.getFormTemplateID();
    formAnswerLinkID = answer.getFormAnswerLinkID();
    formAnswerLinkDate = answer.getFormAnswerLinkDate();
    formTemplateStaticColumnID = answer.getFormTemplateStaticColumnID();
    hasAction = answer.getHasAction();
    date = answer.getDate();
    deleted = answer.getDeleted();
    actionType = answer.getActionType();
  }

  /**
   * Does nothing when no row is set, so any row values cached earlier stay as they were.
   */
  public void cacheRowData() {
    if (getRow() != null) {
      setRowFormAnswerLinkId(getRow().getFormAnswerLinkId());
      setRowFormAnswerLinkDate(getRow().getFormAnswerLinkDate());
      setRowStaticColumnFormTemplateId(getRow().getStaticColumnFormTemplateId());
    }
  }

  /**
   * Resets everything setAnswer copies except formTemplateID, plus five of the counts.
   * formTemplateID, documentCount, parentFormTemplateId, originalOtherAnswer, the row data, the
   * listener and the flags are kept.
   */
  public void clearAnswer() {
    formAnswerID = null;
    formID = null;
    answerText = null;
    answerValue = null;
    otherAnswer = null;
    userID = 0L;
    answerMediaID = 0;
    formAnswerLinkID = null;
    formAnswerLinkDate = null;
    formTemplateStaticColumnID = 0;
    hasAction = 0;
    date = null;
    deleted = 0;
    actionType = 0;
    commentCount = 0;
    photoCount = 0;
    taskCount = 0;
    formCount = 0;
    actionCount = 0;
  }

  public int getActionCount() {
    return actionCount;
  }

  public int getActionType() {
    return actionType;
  }

  public int getAnswerMediaID() {
    return answerMediaID;
  }

  public String getAnswerText() {
    return answerText;
  }

  public String getAnswerValue() {
    return answerValue;
  }

  public int getCommentCount() {
    return commentCount;
  }

  public String getDate() {
    return date;
  }

  public int getDeleted() {
    return deleted;
  }

  public int getDocumentCount() {
    return documentCount;
  }

  public String getFormAnswerID() {
    return formAnswerID;
  }

  public String getFormAnswerLinkDate() {
    return formAnswerLinkDate;
  }

  public String getFormAnswerLinkID() {
    return formAnswerLinkID;
  }

  public int getFormCount() {
    return formCount;
  }

  public String getFormID() {
    return formID;
  }

  public long getFormTemplateID() {
    return formTemplateID;
  }

  public long getFormTemplateStaticColumnID() {
    return formTemplateStaticColumnID;
  }

  public int getHasAction() {
    return hasAction;
  }

  public OnFormAnswerSavedListener getOnFormAnswerSavedListener() {
    return onFormAnswerSavedListener;
  }

  public String getOriginalOtherAnswer() {
    return originalOtherAnswer;
  }

  public String getOtherAnswer() {
    return otherAnswer;
  }

  public long getParentFormTemplateId() {
    return parentFormTemplateId;
  }

  public int getPhotoCount() {
    return photoCount;
  }

  public FormTableGroupRowViewModel getRow() {
    return row;
  }

  public String getRowFormAnswerLinkDate() {
    return rowFormAnswerLinkDate;
  }

  public String getRowFormAnswerLinkId() {
    return rowFormAnswerLinkId;
  }

  public long getRowStaticColumnFormTemplateId() {
    return rowStaticColumnFormTemplateId;
  }

  public boolean getShouldHandleTableRow() {
    return shouldHandleTableRow;
  }

  public int getTaskCount() {
    return taskCount;
  }

  /**
   * For example, 2 tasks and 3 forms give 5, whatever actionCount holds.
   */
  public int getTotalActionCount() {
    return taskCount + formCount;
  }

  public long getUserID() {
    return userID;
  }

  public void setActionCount(int actionCount) {
    this.actionCount = actionCount;
  }

  public void setActionType(int actionType) {
    this.actionType = actionType;
  }

  public void setAnswerMediaID(int answerMediaID) {
    this.answerMediaID = answerMediaID;
  }

  public void setAnswerText(String answerText) {
    this.answerText = answerText;
  }

  public void setAnswerValue(String answerValue) {
    this.answerValue = answerValue;
  }

  public void setCommentCount(int commentCount) {
    this.commentCount = commentCount;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public void setDeleted(int deleted) {
    this.deleted = deleted;
  }

  public void setDocumentCount(int documentCount) {
    this.documentCount = documentCount;
  }

  public void setFormAnswerID(String formAnswerID) {
    this.formAnswerID = formAnswerID;
  }

  public void setFormAnswerLinkDate(String formAnswerLinkDate) {
    this.formAnswerLinkDate = formAnswerLinkDate;
  }

  public void setFormAnswerLinkID(String formAnswerLinkID) {
    this.formAnswerLinkID = formAnswerLinkID;
  }

  public void setFormCount(int formCount) {
    this.formCount = formCount;
  }

  public void setFormID(String formID) {
    this.formID = formID;
  }

  public void setFormTemplateID(long formTemplateID) {
    this.formTemplateID = formTemplateID;
  }

  public void setFormTemplateStaticColumnID(long formTemplateStaticColumnID) {
    this.formTemplateStaticColumnID = formTemplateStaticColumnID;
  }

  public void setHasAction(int hasAction) {
    this.hasAction = hasAction;
  }

  public void setOnFormAnswerSavedListener(OnFormAnswerSavedListener onFormAnswerSavedListener) {
    this.onFormAnswerSavedListener = onFormAnswerSavedListener;
  }

  public void setOriginalOtherAnswer(String originalOtherAnswer) {
    this.originalOtherAnswer = originalOtherAnswer;
  }

  public void setParentFormTemplateId(long parentFormTemplateId) {
    this.parentFormTemplateId = parentFormTemplateId;
  }

  public void setPhotoCount(int photoCount) {
    this.photoCount = photoCount;
  }

  public void setRow(FormTableGroupRowViewModel row) {
    this.row = row;
  }

  public void setRowFormAnswerLinkDate(String rowFormAnswerLinkDate) {
    this.rowFormAnswerLinkDate = rowFormAnswerLinkDate;
  }

  public void setRowFormAnswerLinkId(String rowFormAnswerLinkId) {
    this.rowFormAnswerLinkId = rowFormAnswerLinkId;
  }

  public void setRowStaticColumnFormTemplateId(long rowStaticColumnFormTemplateId) {
    this.rowStaticColumnFormTemplateId = rowStaticColumnFormTemplateId;
  }

  public void setShouldHandleTableRow(boolean shouldHandleTableRow) {
    this.shouldHandleTableRow = shouldHandleTableRow;
  }

  public void setShouldUpdateRequiredQuestionRecord(boolean shouldUpdateRequiredQuestionRecord) {
    this.shouldUpdateRequiredQuestionRecord = shouldUpdateRequiredQuestionRecord;
  }

  public void setTaskCount(int taskCount) {
    this.taskCount = taskCount;
  }

  public void setUserID(long userID) {
    this.userID = userID;
  }

  /**
   * Named without the get prefix; it returns true unless the setter has turned it off.
   */
  public boolean shouldUpdateRequiredQuestionRecord() {
    return shouldUpdateRequiredQuestionRecord;
  }
}
