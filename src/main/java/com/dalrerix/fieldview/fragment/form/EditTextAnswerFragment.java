/*
 * Shows a text answer in an EditText and reports the entered text to an OnTextSetListener when the
 * field loses focus. newInstance and initBundle put the answer's text into the arguments; onCreate
 * reads it back as defaultValue and gets the listener from FormActivity; getAnswerWidget then
 * inflates the field, caps its length and fills it. Pressing Enter or moving focus away calls
 * doCallback, which hands the text on. onDestroy writes the current answer text back into the
 * arguments, so a recreated fragment starts from that text.
 */
package com.dalrerix.fieldview.fragment.form;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.interfaces.form.OnTextSetListener;
import com.dalrerix.fieldview.model.FormAnswer;
import com.dalrerix.fieldview.model.FormQuestionType;
import com.dalrerix.fieldview.model.FormTemplate;

/**
 * An answer fragment where the user enters the answer as text in an edit text view.
 */
public class EditTextAnswerFragment extends AnswerFragment {

    protected EditText editText;
    protected OnTextSetListener callback;
    /**
     * Text put into the field when the widget is built or when an answer is set.
     */
    protected String defaultValue;

    private static final String DEFAULT_VALUE_BUNDLE_KEY = "defaultValue";

    /**
     * Read only inside getAnswerWidget, so it must be set before the widget is built.
     */
    private boolean loseFocusOnEditorAction = true;

    public EditTextAnswerFragment() {}

    /**
     * Stores the answer text under its own key, then lets the base class add the question texts,
     * template ID and answer ID.
     */
    public static Bundle initBundle(Bundle bundle, FormTemplate formTemplate, FormAnswer answer) {
        String longQuestion = formTemplate.getLongQuestion();
        String shortQuestion = formTemplate.getShortQuestion();
        String defaultValue = answer.getAnswerText();
        String answerId = answer.getFormAnswerID();
        long formTemplateId = formTemplate.getFormTemplateId();

        bundle.putString(DEFAULT_VALUE_BUNDLE_KEY, defaultValue);

        return AnswerFragment.initBundle(bundle, shortQuestion, longQuestion, formTemplateId, answerId);
    }

    public static EditTextAnswerFragment newInstance(FormTemplate formTemplate, FormAnswer answer) {
        Bundle args = new Bundle();
        EditTextAnswerFragment fragment = new EditTextAnswerFragment();
        args = initBundle(args, formTemplate, answer);

        // The template and answer are also set directly, because onCreate and getAnswerWidget read
        // them from the fragment.
        fragment.setFormTemplate(formTemplate);
        fragment.setFormAnswer(answer);
        fragment.setArguments(args);

        return fragment;
    }

    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        // Handle the "enter" key. Otherwise, a newline will be added instead of finishing the entry.
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // A null event, as sent for an IME action button, returns false so the default action
            // still runs.
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
                loseFocus(editText);
                return true;
            }

            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // The argument value takes precedence; the answer's current text is used only when the
            // key is missing or holds null.
            if (getFormAnswer() != null)
                defaultValue = args.getString(DEFAULT_VALUE_BUNDLE_KEY, getFormAnswer().getAnswerText());
        }

        FormActivity formActivity = getFormActivity();
        OnTextSetListener textSetListener = FormActivity.getTextSetCallback(getViewModel(), formActivity);
        setCallback(textSetListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Saving the latest text into the arguments lets a recreated fragment show it instead of
        // the text it was created with.
        if (getFormAnswer() != null) {
            Bundle args = getArguments();
            if (args != null)
                args.putString(DEFAULT_VALUE_BUNDLE_KEY, getFormAnswer().getAnswerText());
        }
    }

    @Override
    public View getAnswerWidget(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        editText = (EditText) inflater.inflate(R.layout.view_form_answer_edit_text, container, false);

        editText.setOnFocusChangeListener(onFocusChangeListener);

        // Memo questions use the memo length resource, and the LengthFilter then blocks input
        // beyond that count.
        int maxLength = this.getResources().getInteger(R.integer.length_form_answer_text);
        // Memo questions allow a longer answer
        if (this.getFormTemplate().getQuestionTypeId() == FormQuestionType.MEMO)
            maxLength = this.getResources().getInteger(R.integer.length_form_memo_answer_text);

        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});

        // Checked only here, so later calls to setLoseFocusOnEditorAction do not affect an
        // existing widget.
        if (loseFocusOnEditorAction)
            editText.setOnEditorActionListener(onEditorActionListener);

        // A null or empty default leaves the field as inflated.
        if (!TextUtils.isEmpty(defaultValue))
            editText.setText(defaultValue);

        final int editTextWidth = 250;
        this.setDefaultWidth(editText,editTextWidth);

        // The fragment itself is the lifecycle owner here, so the observer lasts until the
        // fragment is destroyed rather than its view; a null value leaves the enabled state
        // unchanged.
        getViewModel().getIsReadOnly().observe(EditTextAnswerFragment.this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isReadOnly) {
                if(isReadOnly != null) // null leaves the enabled state unchanged
                    editText.setEnabled(!isReadOnly);
            }
        });

        return editText;
    }


    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Losing focus is the only place this listener reports text.
            if (!hasFocus)
                doCallback();
        }
    };

    private void doCallback() {
        // Without a callback, the text is not reported anywhere.
        if (callback != null) {
            String text = editText.getText().toString();
            callback.onTextSet(text);
        }
    }

    @Override
    public AnswerFragment newInstance() {
        // Adds a new empty answer to the template and builds a fresh fragment for it.
        FormAnswer formAnswer = getFormTemplate().addEmptyAnswer();
        return newInstance(getFormTemplate(), formAnswer);
    }

    @Override
    public void clearView() {
        // Clearing the text does not report it; the callback fires only on focus loss.
        editText.setText("");
    }

    @Override
    public void setAnswer(FormAnswer answer) {
        super.setAnswer(answer);

        defaultValue = answer.getAnswerText();

        // If the view does not exist yet, the stored defaultValue is applied later when
        // getAnswerWidget runs.
        if (defaultValue != null && editText != null)
            editText.setText(defaultValue);
    }

    public void setCallback(OnTextSetListener callback) {
        this.callback = callback;
    }

    /**
     * Sets whether the keyCode KEYCODE_ENTER causes the edit text to lose
     * focus, which passes the entered text to the callback.
     */
    public void setLoseFocusOnEditorAction(boolean loseFocusOnEditorAction) {
        this.loseFocusOnEditorAction = loseFocusOnEditorAction;
    }
}
