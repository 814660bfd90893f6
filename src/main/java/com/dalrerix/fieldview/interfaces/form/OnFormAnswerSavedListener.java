/*
 * Callback that receives a FormHandler, a column name and a linked table name, so the implementer
 * can set a row link.
 */
package com.dalrerix.fieldview.interfaces.form;

import com.dalrerix.fieldview.database.FormHandler;

public interface OnFormAnswerSavedListener {
    void setRowLink(FormHandler handler, String columnName, String linkedTable);
}
