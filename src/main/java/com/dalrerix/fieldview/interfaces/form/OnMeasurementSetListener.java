/*
 * Callback that receives a new measurement as text together with a PredefinedAnswer.
 */
package com.dalrerix.fieldview.interfaces.form;

import com.dalrerix.fieldview.model.PredefinedAnswer;

public interface OnMeasurementSetListener {
    void onMeasurementSet(String newMeasurement, PredefinedAnswer predefinedAnswer);
}
