/*
 * Lets the user pick several predefined answers from a spinner and add an optional free-text
 * "other" answer. When the spinner reports a selection, the listener joins the picked descriptions
 * and IDs into two comma-separated strings, adds the other text with the value -1, and saves them
 * through the form activity. The save is skipped when a newly picked predefined answer requires an
 * action. The joined strings stay in fields, so generateAnswer can build the answer later from the
 * last selection. The view model's read-only flag enables or disables the spinner.
 */
package com.dalrerix.fieldview.fragment.form;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.interfaces.form.OnPredefinedAnswersSetListener;
import com.dalrerix.fieldview.model.FormAnswer;
import com.dalrerix.fieldview.model.FormTemplate;
import com.dalrerix.fieldview.model.PredefinedAnswer;
import com.dalrerix.fieldview.model.SimplePredefinedAnswer;
import com.dalrerix.fieldview.util.Log;
import com.dalrerix.fieldview.view.form.MultiOtherSpinner;
import com.dalrerix.fieldview.viewmodel.form.AnswerFragmentViewModel;

import java.util.List;

public class MultiOtherPredefinedAnswerFragment extends AbsPredefinedActionAnswerFragment {

    private OnPredefinedAnswersSetListener onMultiOtherSetListener;
    private MultiOtherSpinner spinner;
    /**
     * Last joined description and ID strings written by the selection listener; they are null
     * until the first selection arrives.
     */
    private String answerText;
    private String answerValue;

    public static Bundle initBundle(Bundle args, FormTemplate formTemplate, FormAnswer formAnswer) {
        String shortQuestion = formTemplate.getShortQuestion();
        String longQuestion = formTemplate.getLongQuestion();
        String formAnswerId = formAnswer.getFormAnswerID();

        // Reads the question texts and IDs from the template and answer, then hands them to the
        // parent's bundle builder.
        return AbsPredefinedActionAnswerFragment.initBundle(args, shortQuestion, longQuestion, formTemplate.getFormTemplateId(), formAnswerId);
    }

    public static MultiOtherPredefinedAnswerFragment newInstance(FormTemplate formTemplate, FormAnswer formAnswer) {

        Bundle args = initBundle(new Bundle(), formTemplate, formAnswer);

        MultiOtherPredefinedAnswerFragment fragment = new MultiOtherPredefinedAnswerFragment();

        // Template and answer are set directly on the fragment as well as being written into the
        // arguments bundle.
        fragment.setFormTemplate(formTemplate);
        fragment.setFormAnswer(formAnswer);
        fragment.setArguments(args);

        return fragment;
    }

    public MultiOtherPredefinedAnswerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view and listener references so the fragment does not hold them after its view
        // is gone.
        spinner = null;
        onMultiOtherSetListener = null;
    }

    @Override
    public AnswerFragment newInstance() {
        FormTemplate formTemplate = getFormTemplate();
        // Adds a fresh empty answer to the same template and builds a second fragment for it, so
        // the question can be answered again.
        FormAnswer formAnswer = formTemplate.addEmptyAnswer();

        return MultiOtherPredefinedAnswerFragment.newInstance(formTemplate, formAnswer);
    }

    @Override
    public View getAnswerWidget(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The listener is built before the spinner is inflated so it can be attached right away.
        onMultiOtherSetListener = getMultiOtherSetListener(getViewModel());
        spinner = (MultiOtherSpinner) inflater.inflate(R.layout.view_form_answer_multi_other_predefined, container, false);

        spinner.setFormTemplateAndAnswer(getFormTemplate(), getFormAnswer());
        spinner.setOnMultiItemsSelectedListener(onMultiOtherSetListener);

        setDefaultWidth(spinner, 250);
        // The observer is tied to this fragment's lifecycle; a null value is ignored, and true
        // disables the spinner.
        getViewModel().getIsReadOnly().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean value) {
                if (value == null) {
                    return;
                }
                spinner.setEnabled(!value);

            }
        });

        return spinner;
    }

    private OnPredefinedAnswersSetListener getMultiOtherSetListener(final AnswerFragmentViewModel viewModel) {
        return new OnPredefinedAnswersSetListener() {
            @Override
            public void onMultiOtherSet(List<SimplePredefinedAnswer> answers, String otherAnswer) {

                // Template and answer are read from the view model when the callback fires, not
                // from the fragment's getters.
                FormTemplate template = viewModel.getFormTemplate().getValue();
                FormAnswer formAnswer = viewModel.getFormAnswer().getValue();

                answerText = "";
                answerValue = "";
                boolean save = true;
                for (int i = 0; i < answers.size(); i++) {
                    SimplePredefinedAnswer answer = answers.get(i);

                    if (answer instanceof PredefinedAnswer) {
                        // A predefined answer whose ID differs from the stored value and that
                        // requires an action clears the save flag, but the strings are still
                        // built.
                        if (isNewAnswerSelected((PredefinedAnswer) answer) && predefinedAnswerRequiresAction((PredefinedAnswer) answer)) {
                            save = false;
                        }

                    }

                    // The separator is added before every entry after the first, even a null one,
                    // so entries A, null, B give "A,,B".
                    if (i != 0) {
                        answerText = answerText + ",";
                        answerValue = answerValue + ",";
                    }

                    if (answer != null) {
                        answerText = answerText + answer.getDescription();
                        answerValue = answerValue + String.valueOf(answer.getId());
                    }
                }

                // With picks Red (ID 4) and Blue (ID 7) and other text Green, the text becomes
                // "Red,Blue,Green" and the value becomes "4,7,-1"; with no picks no leading comma
                // is added.
                if (otherAnswer != null) {
                    if (!answerText.isEmpty()) {
                        answerText = answerText + ",";
                        answerValue = answerValue + ",";
                    }

                    answerText = answerText + otherAnswer;
                    answerValue = answerValue + "-1";
                    // The other text is also stored on the answer taken from the view model.
                    formAnswer.setOtherAnswer(otherAnswer);
                }

                if (save) {
                    getFormActivity().saveFormAnswer(template, formAnswer, answerText, answerValue);
                    Log.d("MultiSelect Predefined Set: Text: " + answerText + " ; Value: " + answerValue);
                }
            }
        };
    }

    private boolean isNewAnswerSelected(PredefinedAnswer answer) {
        // Compares against a single stored ID; a stored value such as "4,7" cannot be parsed, so
        // it counts as 0.
        return answer.getId() != getCurrentAnswerId();
    }

    private long getCurrentAnswerId() {
        // Gives 0 when the stored value is null, empty or not a number.
        long answerId = 0L;

        try {
            if (!TextUtils.isEmpty(getFormAnswer().getAnswerValue()))
                answerId = Long.parseLong(getFormAnswer().getAnswerValue());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return answerId;
    }

    @Override
    public void clearView() {
        // Needs the view to exist, because the spinner is only set in getAnswerWidget.
        spinner.clear();
    }

    @Override
    protected FormAnswer generateAnswer() {
        // Uses the strings from the most recent selection callback.
        return getFormActivity().generateFormAnswer(getFormTemplate(), getFormAnswer(), answerText, answerValue);
    }

    @Override
    protected void undoSelection() {
        // When a value is stored, reloading the spinner from the stored answer restores the
        // earlier selection; otherwise the spinner is cleared.
        if (getFormAnswer().getAnswerValue() != null) {
            spinner.setFormTemplateAndAnswer(getFormTemplate(), getFormAnswer());
        } else {
            clearView();
        }
    }
}
