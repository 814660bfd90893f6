/*
 * Shows the result of a form calculation in a text field, together with a calculate button and an
 * error area. Pressing the button first moves focus to the activity's container, so fields that
 * commit on losing focus store their values. It then hides the keyboard and runs the
 * FormCalculator created in onCreate. The calculator is given this fragment as its result
 * displayer. updateErrorAndText shows or hides the error, saves the new text into the answer and
 * the view model, and updates the field.
 */
package com.dalrerix.fieldview.fragment.form;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.model.FormAnswer;
import com.dalrerix.fieldview.model.FormCalculator;
import com.dalrerix.fieldview.model.FormTemplate;
import com.dalrerix.fieldview.util.ScreenUtils;

public class CalculationAnswerFragment extends AnswerFragment implements ICalculationResultDisplayer {

    private FormCalculator formCalculator;
    private EditText text;
    private Button calculate;
    private View errorContainer;
    private TextView errorDetail;

    public static Bundle initBundle(Bundle bundle, FormTemplate formTemplate,
                                    FormAnswer formAnswer) {

        String title = formTemplate.getShortQuestion();
        String description = formTemplate.getLongQuestion();
        String formAnswerId = formAnswer.getFormAnswerID();
        long formTemplateId = formTemplate.getFormTemplateId();
        return initBundle(bundle, title, description, formTemplateId, formAnswerId);
    }

    public static CalculationAnswerFragment newInstance(FormTemplate formTemplate,
                                                        FormAnswer formAnswer) {

        Bundle bundle = initBundle(new Bundle(), formTemplate, formAnswer);

        CalculationAnswerFragment fragment = new CalculationAnswerFragment();
        fragment.setFormTemplate(formTemplate);
        fragment.setFormAnswer(formAnswer);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.formCalculator = new FormCalculator(getFormActivity(), getViewModel());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        errorContainer = null;
        errorDetail = null;
        formCalculator = null;
        text = null;
        calculate = null;
    }

    @Override
    public View getAnswerWidget(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.view_form_answer_calculation, container, false);
        text = view.findViewById(R.id.form_answer_calculation_text);
        calculate = view.findViewById(R.id.form_answer_calculation_button);
        calculate.setOnClickListener(calculateClickListener);
        errorContainer = view.findViewById(R.id.form_answer_calculation_error);
        errorDetail = view.findViewById(R.id.form_answer_calculation_detail);

        setDefaultWidth(view, 250);

        // Only a non-empty stored answer is shown; otherwise the field keeps its inflated content.
        displayCurrentAnswer();

        // In read-only mode only the button is disabled; the text field is left as laid out. A
        // null flag is ignored.
        getViewModel().getIsReadOnly().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isReadOnly) {
                if (isReadOnly == null) {
                    return;
                }
                calculate.setEnabled(!isReadOnly);
            }
        });

        return view;
    }

    private void displayCurrentAnswer() {
        String answer = getFormAnswer().getAnswerText();
        if (!TextUtils.isEmpty(answer)) {
            text.setText(answer);
        }
    }

    private View.OnClickListener calculateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Order matters: pending values are flushed through focus changes before calculate()
            // runs, so the calculation sees the latest answers.
            savePendingAnswers();

            hideKeyboard();

            calculate();
        }
    };

    private void savePendingAnswers() {
        FormActivity activity = getFormActivity();
        if (activity != null) {
            activity.requestContainerFocus();
        }
    }

    private void hideKeyboard() {
        ScreenUtils.hideKeyboard(getContext(), text);
    }

    /**
     * Returns whatever FormCalculator.calculate reports. This fragment is passed in as the
     * ICalculationResultDisplayer, whose updateErrorAndText puts the outcome on screen.
     */
    public boolean calculate() {
        return formCalculator.calculate(this);
    }

    @Override
    public void updateErrorAndText(String newText, String error) {

        // A null error hides the error area, and any other string, even an empty one, shows it. In
        // both cases the new text is saved to the answer and the view model before the field
        // changes, so a result that comes with an error still replaces the stored answer.
        if (error == null) {
            hideErrorContainer();
        } else {
            showError(error);
        }

        getFormAnswer().setAnswerText(newText);
        getViewModel().setFormAnswer(getFormAnswer());

        text.setText(newText);
    }

    private void showError(String errorText) {
        errorDetail.setText(errorText);
        showErrorContainer();
    }

    private void showErrorContainer() {
        errorContainer.setVisibility(View.VISIBLE);
    }

    private void hideErrorContainer() {
        errorContainer.setVisibility(View.GONE);
    }

    @Override
    public AnswerFragment newInstance() {
        return null;
    }

    @Override
    public void clearView() {
        text.setText("");
    }
}
