/*
 * Callback pair for a logical answer with a PredefinedAnswerAction: one method reports whether it
 * is switched on, the other whether it has been unset.
 */
package com.dalrerix.fieldview.interfaces.form;

import com.dalrerix.fieldview.model.PredefinedAnswerAction;

public interface OnLogicalSetListener {

    public void onLogicalSet(boolean isOn, PredefinedAnswerAction action);

    public void onLogicalUnset(boolean isUnset, PredefinedAnswerAction action);
}
