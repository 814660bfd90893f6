package com.dalrerix.fieldview.model.interfaces;

import android.content.ContentResolver;
import android.content.Context;

import com.dalrerix.fieldview.model.FormTemplate;

/**
 * Interface that defines an object that can parse and evaluate a string representation of
 * a FieldView calculated field expression.
 */
public interface FieldViewEvaluator {

    /**
     * Errors are reported through the returned Result rather than thrown.
     */
    public Result evaluate(String expression);

    /**
     * When hasError() is true, getErrorMessage() holds the reason and getResult() should not be
     * relied on.
     */
    public interface Result {
        boolean hasError();

        String getErrorMessage();

        String getResult();
    }

    /**
     * Supplies the evaluator with the Android context and access to form questions referenced by
     * an expression.
     */
    public interface FormQuestionReader {
        ContentResolver getContentResolver();
        Context getContext();

        /**
         *  @param qId the ID of the question we want to return
         *  @return the question, or null if it could not be found.
         */
        FormTemplate getQuestion(long qId);

    }

    /**
     * Lets callers build an evaluator bound to a particular FormQuestionReader without naming the
     * implementation.
     */
    public abstract class Factory {

        public abstract FieldViewEvaluator get(FormQuestionReader formQuestionReader);
    }
}
