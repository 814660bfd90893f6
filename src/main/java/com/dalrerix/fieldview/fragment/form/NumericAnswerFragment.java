/*
 * Shows a text field that accepts only numbers, including a decimal point and a minus sign, for a
 * numeric form answer. The text field itself comes from EditTextAnswerFragment; this class narrows
 * its input type, sets the keyboard action to Done and listens for that action. Pressing Done
 * removes focus from the field. Text changes go to a basic text callback from FormActivity, which
 * is set in onCreate.
 */
package com.dalrerix.fieldview.fragment.form;

import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.model.FormAnswer;
import com.dalrerix.fieldview.model.FormTemplate;

public class NumericAnswerFragment extends EditTextAnswerFragment implements TextView.OnEditorActionListener {

    public static Bundle initBundle(Bundle args, FormTemplate formTemplate, FormAnswer formAnswer) {
        return EditTextAnswerFragment.initBundle(args, formTemplate, formAnswer);
    }


    public static NumericAnswerFragment newInstance(FormTemplate formTemplate, FormAnswer formAnswer) {

        Bundle args = initBundle(new Bundle(), formTemplate, formAnswer);

        NumericAnswerFragment  fragment = new NumericAnswerFragment();
        fragment.setFormTemplate(formTemplate);
        fragment.setFormAnswer(formAnswer);
        fragment.setArguments(args);

        return fragment;
    }


    /**
     *   Required empty constructor.
     */
    public NumericAnswerFragment() {
        super();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FormActivity activity = getFormActivity();
        // The callback needs the attached activity and the view model, so it is set in onCreate,
        // before any view is built.
        setCallback(FormActivity.getBasicTextSetCallback(getViewModel(), activity));
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public View getAnswerWidget(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in the inherited field so onEditorAction can reach the same field later.
        editText = (EditText) super.getAnswerWidget(inflater, container, savedInstanceState);

        // These flags let the keyboard accept digits, a decimal point and a leading minus sign.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setOnEditorActionListener(this);

        setDefaultWidth(editText, 150);
        return editText;
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // On Done the field loses focus; false is returned in every case, so the platform's
        // default handling of the action still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            loseFocus(editText);
            handled = false;
        }
        return handled;
    }


    @Override
    public AnswerFragment newInstance() {
        FormTemplate formTemplate = getFormTemplate();
        // Builds a new fragment for a fresh empty answer on the same template.
        FormAnswer formAnswer = formTemplate.addEmptyAnswer();

        return NumericAnswerFragment.newInstance(formTemplate, formAnswer);
    }
}
