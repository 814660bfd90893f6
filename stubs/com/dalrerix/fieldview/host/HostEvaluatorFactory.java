// Stands in for the managed host's calculated-field evaluator factory (the host side of
// model/interfaces/FieldViewEvaluator.Factory): hands out HostEvaluator bound to a form's
// question reader.
package com.dalrerix.fieldview.host;

import com.dalrerix.fieldview.model.interfaces.FieldViewEvaluator;

public class HostEvaluatorFactory extends FieldViewEvaluator.Factory {

    @Override
    public FieldViewEvaluator get(FieldViewEvaluator.FormQuestionReader formQuestionReader) {
        return new HostEvaluator(formQuestionReader);
    }
}
