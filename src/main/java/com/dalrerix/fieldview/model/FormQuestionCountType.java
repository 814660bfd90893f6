/*
 * Names the two per-question count kinds: comments and photos.
 */
package com.dalrerix.fieldview.model;

public enum FormQuestionCountType {
  COMMENT,
  PHOTO
}
