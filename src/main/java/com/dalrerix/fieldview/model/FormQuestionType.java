package com.dalrerix.fieldview.model;

/**
 * Represents a form question type.
 */
public class FormQuestionType {
  /** Indicates a barcode question type */
  public static final int BARCODE = 1;
  /** Indicates a date question type */
  public static final int DATE = 2;
  /** Indicates a numeric question type */
  public static final int NUMERIC = 3;
  /** Indicates a photo question type */
  public static final int PHOTO = 4;
  /** Indicates a signature question type */
  public static final int SIGNATURE = 5;
  /** Indicates a sketch question type */
  public static final int SKETCH = 6;
  /** Indicates a summary signature question type */
  public static final int SUMMARY_SIGNATURE = 8;
  /** Indicates a text question type */
  public static final int TEXT = 9;
  /** Indicates a time question type */
  public static final int TIME = 10;
  /** Indicates a predefined answer */
  public static final int PREDEFINED_ANSWER = 11;
  /** Indicates a location question */
  public static final int LOCATION = 12;
  /** Indicates an asset question */
  public static final int ASSET = 13;
  /** Indicates a logical question */
  public static final int LOGICAL = 14;
  /** Indicates a measurement question type */
  public static final int MEASUREMENT = 15;
  /** Indicates a project packages question type */
  public static final int PROJECT_PACKAGES = 16;
  /** Indicates a project organisations question type */
  public static final int PROJECT_ORGANISATIONS = 17;
  /** Indicates a project trades question type */
  public static final int PROJECT_TRADES = 18;
  /** Indicates a project people question type */
  public static final int PROJECT_PEOPLE = 19;
  /**
   * No type uses the value 7 or 23. The values are stored ids, so existing numbers must stay as
   * they are.
   */
  public static final int FORM_EXPIRY = 20;
  public static final int DATE_AND_TIME = 21;
  public static final int PROJECT_CAUSES = 22;
  public static final int FORM_LOCATION = 24;
  public static final int ISSUED_TO = 25;
  public static final int MEMO = 26;
  /** Indicates a calculation question type */
  public static final int CALCULATION = 27;
  /** Indicates a form GPS question type */
  public static final int FORM_GPS = 28;

  /**
   * Private, so the class only holds constants.
   */
  private FormQuestionType() {
  }
}
