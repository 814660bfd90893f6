/*
 * Shows a yes/no question as a pair of radio buttons and stores the answer as the string "Yes" or
 * "No". The starting value comes from the answer passed at creation and is kept in the fragment
 * arguments. It is applied to the buttons once the view exists, and setAnswer can change it later.
 * A click reports a change only when it differs from the stored answer: the old value is unset
 * first, which may be held back for a confirmation, and then the new value goes either to
 * predefined-action handling or to the activity's logical callback. Each value's action is looked
 * up by template id and the "Yes"/"No" text.
 */
package com.dalrerix.fieldview.fragment.form;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.lifecycle.Observer;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.database.PredefinedAnswerActionHandler;
import com.dalrerix.fieldview.interfaces.form.OnLogicalSetListener;
import com.dalrerix.fieldview.model.FormAnswer;
import com.dalrerix.fieldview.model.FormTemplate;
import com.dalrerix.fieldview.model.PredefinedAnswerAction;

public class LogicalAnswerFragment extends AbsPredefinedActionAnswerFragment {

    /**
     * Stored answer values; getCurrentValue compares against them case-sensitively, while setFrom
     * ignores case.
     */
    public static final String ANSWER_POSITIVE = "Yes";
    public static final String ANSWER_NEGATIVE = "No";

    private static final String DEFAULT_VALUE_BUNDLE_KEY = "defaultValue";


    /**
     * Activity-side listener, set in onCreate, told of every set and unset together with the
     * matching action.
     */
    protected OnLogicalSetListener callback;
    protected RadioGroup radioGroup;
    protected RadioButton positiveButton;
    protected RadioButton negativeButton;
    /**
     * Answer value to show on the buttons; an empty string leaves both unchecked.
     */
    protected String defaultValue = "";

    /**
     * Puts the stored answer value under the default-value key, then adds the question texts and
     * ids through the base class initBundle, returning the same bundle.
     */
    public static Bundle initBundle(Bundle bundle, FormTemplate formTemplate, FormAnswer formAnswer) {
        String shortQuestion = formTemplate.getShortQuestion();
        String longQuestion = formTemplate.getLongQuestion();
        String answerValue = formAnswer.getAnswerValue();
        String answerId = formAnswer.getFormAnswerID();
        long templateId = formTemplate.getFormTemplateId();

        bundle.putString(DEFAULT_VALUE_BUNDLE_KEY, answerValue);
        return initBundle(bundle, shortQuestion, longQuestion, templateId, answerId);
    }

    public static LogicalAnswerFragment newInstance(FormTemplate formTemplate, FormAnswer formAnswer) {
        Bundle bundle = LogicalAnswerFragment.initBundle(new Bundle(), formTemplate, formAnswer);

        LogicalAnswerFragment fragment = new LogicalAnswerFragment();
        fragment.setFormTemplate(formTemplate);
        fragment.setFormAnswer(formAnswer);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View getAnswerWidget(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout v = (LinearLayout)inflater.inflate(R.layout.view_form_answer_logical, container, false);

        radioGroup = (RadioGroup)v.findViewById(R.id.form_answer_logical_radio_group);
        positiveButton = (RadioButton)v.findViewById(R.id.form_answer_logical_positive);
        negativeButton = (RadioButton)v.findViewById(R.id.form_answer_logical_negative);

        // Applies the starting value before the click listeners are attached; setChecked does not
        // go through an OnClickListener, so this reports nothing.
        setFrom(defaultValue);
        positiveButton.setOnClickListener(getClickListener(true));
        negativeButton.setOnClickListener(getClickListener(false));
        wrapForTableGroup(v);
        // Observed with the fragment as lifecycle owner; a null value is ignored so the buttons
        // keep their current enabled state.
        getViewModel().getIsReadOnly().observe(this, isReadOnly -> {
            if (isReadOnly == null) { return; }
            positiveButton.setEnabled(!isReadOnly);
            negativeButton.setEnabled(!isReadOnly);
        });

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle savedBundle = getArguments();
        if (savedBundle != null) {
            // Keeps the field's current value if the key is absent.
            defaultValue = savedBundle.getString(DEFAULT_VALUE_BUNDLE_KEY, defaultValue);
        }

        FormActivity activity = getFormActivity();
        callback = FormActivity.getLogicalSetCallback(getViewModel(), activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Writes back the latest value, which setAnswer may have changed, so a fragment
            // recreated from these arguments starts from it.
            bundle.putString(DEFAULT_VALUE_BUNDLE_KEY, defaultValue);
        }
    }

    /**
     * Empty or null leaves the buttons as they are, and so does any value other than yes or no in
     * any letter case.
     */
    private void setFrom(String answerValue) {
        if (TextUtils.isEmpty(answerValue)) {
            return;
        }

        if (answerValue.equalsIgnoreCase(ANSWER_POSITIVE)) {
            positiveButton.setChecked(true);
        } else if (answerValue.equalsIgnoreCase(ANSWER_NEGATIVE)) {
            negativeButton.setChecked(true);
        }
    }

    private View.OnClickListener getClickListener(final boolean value) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean currentValue = getCurrentValue();
                // Acts only when the clicked value differs from the stored answer, so clicking the
                // side already stored does nothing. Example: stored "Yes" and No clicked, Yes is
                // deselected first and, if that is not held back, No is selected; with nothing
                // stored, the value is selected directly.
                if (currentValue == null || currentValue != value) {
                    // A false return means the unset is waiting on a confirmation, and the
                    // listener from getLogicalGroupConfirmListener is left to do the unset and the
                    // selection.
                    if (currentValue != null && !onLogicalDeselected(currentValue)) {
                        return;
                    }
                    onLogicalSelected(value);
                }
            }
        };
    }

    private void onLogicalSelected(boolean value) {
        PredefinedAnswerAction action = getAction(value);

        // The label passed is the localized yes/no string, not the stored value; when the handler
        // does not take over, the callback gets the value and action directly.
        if (!handleActionIfRequired(getString(value ? R.string.yes : R.string.no), action)) {
            callback.onLogicalSet(value, action);
        }
    }

    private boolean onLogicalDeselected(boolean deselectedValue) {
        PredefinedAnswerAction currentAction = getAction(deselectedValue);
        // Returns true once the unset has been reported, and false when
        // handleLogicalQuestionConfirmation takes over with the confirm listener.
        if (!handleLogicalQuestionConfirmation(currentAction, getLogicalGroupConfirmListener(deselectedValue, currentAction))) {
            callback.onLogicalUnset(deselectedValue, currentAction);
            return true;
        } else {
            return false;
        }
    }

    private LogicalGroupConfirmListener getLogicalGroupConfirmListener(final boolean deselectedValue, final PredefinedAnswerAction deselectedAction) {
        // Runs the deferred steps in the same order as a direct change: unset the old value, then
        // select its opposite.
        return () -> {
            callback.onLogicalUnset(deselectedValue, deselectedAction);
            onLogicalSelected(!deselectedValue);
        };
    }

    private PredefinedAnswerAction getAction(boolean positive) {
        String logicalPosition = getAnswerText(positive);

        PredefinedAnswerAction predefinedAnswerAction = new PredefinedAnswerActionHandler(getContext())
                .get(getFormTemplate().getFormTemplateId(), logicalPosition);
        // Falls back to an empty action so callers never receive null.
        if (predefinedAnswerAction == null) {
            predefinedAnswerAction = new PredefinedAnswerAction();
        }
        return predefinedAnswerAction;
    }

    @Override
    public AnswerFragment newInstance() {
        // Adds a fresh empty answer to the template and builds a new fragment for it.
        FormAnswer answer = getFormTemplate().addEmptyAnswer();
        return LogicalAnswerFragment.newInstance(getFormTemplate(), answer);
    }

    /**
     * Reads the stored answer rather than the buttons, so during a click it gives the value before
     * that click; null means unanswered or an unrecognized value.
     */
    private Boolean getCurrentValue() {
        if (TextUtils.isEmpty(getFormAnswer().getAnswerValue())) {
            return null;
        }

        if (getFormAnswer().getAnswerValue().equals(ANSWER_POSITIVE)) {
            return true;
        } else if (getFormAnswer().getAnswerValue().equals(ANSWER_NEGATIVE)) {
            return false;
        } else {
            return null;
        }
    }

    @Override
    public void clearView() {
        radioGroup.clearCheck();
    }

    @Override
    protected FormAnswer generateAnswer() {
        // getSelectedValue looks only at the positive button, so when neither button is checked
        // the generated answer is "No"; the same string serves as both answer text and value.
        String logicalPosition = getStringFromAnswerValue(getSelectedValue());
        return getFormActivity().generateFormAnswer(
                getFormTemplate(),
                getFormAnswer(),
                logicalPosition,
                logicalPosition);
    }

    private boolean getSelectedValue() {
        return positiveButton.isChecked();
    }

    @Override
    protected void undoSelection() {
        // Puts the buttons back to the stored answer; an unanswered or unrecognized value clears
        // both.
        Boolean currentValue = getCurrentValue();
        if (currentValue == null) {
            positiveButton.setChecked(false);
            negativeButton.setChecked(false);
        } else {
            if (currentValue) {
                positiveButton.setChecked(true);
            } else {
                negativeButton.setChecked(true);
            }
        }
    }

    public String getSelectedAnswerText() {
        return getFormAnswer().getAnswerText();
    }

    @Override
    public void setAnswer(FormAnswer answer) {
        super.setAnswer(answer);

        defaultValue = answer.getAnswerValue();
        // Before the view is created the buttons are null, so the value is only stored here and
        // getAnswerWidget applies it later.
        if (positiveButton != null && negativeButton != null) {
            setFrom(defaultValue);
        }
    }

    /**
     * Gives the key for the action lookup; it matches the stored values, so an action and an
     * answer use the same "Yes"/"No" text.
     */
    private String getAnswerText(boolean value) {
        return value ? ANSWER_POSITIVE : ANSWER_NEGATIVE;
    }

    private String getStringFromAnswerValue(boolean value) {
        return value ? ANSWER_POSITIVE : ANSWER_NEGATIVE;
    }
}
