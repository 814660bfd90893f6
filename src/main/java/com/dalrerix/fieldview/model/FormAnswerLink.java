/*
 * Plain holder for one answer link: its id, date and template id, plus comment, photo, document,
 * task, form and action tallies. Only the three identity setters carry @Mapper keys; the count
 * setters carry none.
 */
package com.dalrerix.fieldview.model;

import com.dalrerix.fieldview.util.typewriter.annotation.Mapper;

public class FormAnswerLink {
  private int actionCount;
  private int commentCount;
  private int documentCount;
  private String formAnswerLinkDate;
  private String formAnswerLinkId;
  private long formAnswerTemplateId;
  private int formCount;
  private int photoCount;
  private int taskCount;

  public int getActionCount() {
    return actionCount;
  }

  public int getCommentCount() {
    return commentCount;
  }

  public int getDocumentCount() {
    return documentCount;
  }

  public String getFormAnswerLinkDate() {
    return formAnswerLinkDate;
  }

  public String getFormAnswerLinkId() {
    return formAnswerLinkId;
  }

  public long getFormAnswerTemplateId() {
    return formAnswerTemplateId;
  }

  public int getFormCount() {
    return formCount;
  }

  public int getPhotoCount() {
    return photoCount;
  }

  public int getTaskCount() {
    return taskCount;
  }

  public void setActionCount(final int actionCount) {
    this.actionCount = actionCount;
  }

  public void setCommentCount(final int commentCount) {
    this.commentCount = commentCount;
  }

  public void setDocumentCount(final int documentCount) {
    this.documentCount = documentCount;
  }

  @Mapper("FormAnswerLinkDate")
  public void setFormAnswerLinkDate(final String formAnswerLinkDate) {
    this.formAnswerLinkDate = formAnswerLinkDate;
  }

  /**
   * The key spells ID in capitals while the Java names use Id, so key and method name must be
   * changed separately.
   */
  @Mapper("FormAnswerLinkID")
  public void setFormAnswerLinkId(final String formAnswerLinkId) {
    this.formAnswerLinkId = formAnswerLinkId;
  }

  /**
   * The key FormTemplateID differs from the field name formAnswerTemplateId; renaming the field
   * does not change the key.
   */
  @Mapper("FormTemplateID")
  public void setFormAnswerTemplateId(final long formAnswerTemplateId) {
    this.formAnswerTemplateId = formAnswerTemplateId;
  }

  public void setFormCount(final int formCount) {
    this.formCount = formCount;
  }

  public void setPhotoCount(final int photoCount) {
    this.photoCount = photoCount;
  }

  public void setTaskCount(final int taskCount) {
    this.taskCount = taskCount;
  }
}
