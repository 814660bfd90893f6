/*
 * Callback that receives a list of SimplePredefinedAnswer values plus a separate free-text other
 * string.
 */
package com.dalrerix.fieldview.interfaces.form;

import com.dalrerix.fieldview.model.SimplePredefinedAnswer;

import java.util.List;

public interface OnPredefinedAnswersSetListener {
    void onMultiOtherSet(List<SimplePredefinedAnswer> predefinedAnswers, String other);
}
