/*
 * Provides a time answer through a TimePickerEditText that is inflated in getAnswerWidget, filled
 * from the current answer value and disabled while the form is read-only. Picks pass through a
 * fixed forwarding listener to the callback that onCreate obtains from FormActivity. The forwarder
 * reads the callback at pick time, so a pick made while it is null is dropped. setAnswer updates
 * the shown time, while an empty value leaves the picker as it is.
 */
package com.dalrerix.fieldview.fragment.form;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.model.FormAnswer;
import com.dalrerix.fieldview.model.FormTemplate;
import com.dalrerix.fieldview.view.TimePickerEditText;

public class TimeAnswerFragment extends AnswerFragment {

    private TimePickerEditText timePickerEditText;

    /**
     * Installed on the picker once, it forwards each pick to whichever callback is set when the
     * time is chosen.
     */
    private TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
            if (callback != null) {
                callback.onTimeSet(timePicker, hour, minute);
            }
        }
    };
    private TimePickerDialog.OnTimeSetListener callback;

    /**
     * answer must be non-null, since its id is read unconditionally.
     */
    public static Bundle initBundle(Bundle args, FormTemplate formTemplate, FormAnswer answer) {
        String question = formTemplate.getShortQuestion();
        String longQuestion = formTemplate.getLongQuestion();
        String answerID = answer.getFormAnswerID();
        long templateId = formTemplate.getFormTemplateId();

        return initBundle(args, question, longQuestion, templateId, answerID);
    }

    public static TimeAnswerFragment newInstance(FormTemplate formTemplate, FormAnswer answer) {
        Bundle args = initBundle(new Bundle(), formTemplate, answer);

        TimeAnswerFragment f = new TimeAnswerFragment();
        f.setFormTemplate(formTemplate);
        f.setFormAnswer(answer);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FormActivity formActivity = this.getFormActivity();
        TimePickerDialog.OnTimeSetListener callback =
                FormActivity.getTimeSetCallback(getViewModel(), formActivity);
        setCallback(callback);
    }

    @Override
    public View getAnswerWidget(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated against the container without being attached to it.
        timePickerEditText = (TimePickerEditText)layoutInflater.inflate(R.layout.view_form_answer_time, viewGroup, false);
        timePickerEditText.setOnTimeSetListener(onTimeSetListener);

        // An empty stored value leaves the picker blank.
        setTime(getFormAnswer().getAnswerValue());

        setMinimumWidth(timePickerEditText, 100);

        getViewModel().getIsReadOnly().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                if (aBoolean != null) {
                    // The picker accepts input only while the view model reports not read-only.
                    TimeAnswerFragment.this.timePickerEditText.setEnabled(aBoolean == false);
                }
            }
        });

        return timePickerEditText;
    }

    @Override
    public AnswerFragment newInstance() {
        FormTemplate formTemplate = getFormTemplate();
        FormAnswer answer = formTemplate.addEmptyAnswer();
        return newInstance(formTemplate, answer);
    }

    @Override
    public void clearView() {
        // Requires getAnswerWidget to have run, since it uses the inflated picker.
        timePickerEditText.clear();
    }

    @Override
    public void setAnswer(FormAnswer answer) {
        // A non-empty value needs the picker to exist already, because setTime writes to it.
        super.setAnswer(answer);
        setTime(answer.getAnswerValue());
    }

    private void setTime(String time) {
        // Null or empty input returns early, so an empty answer does not clear a time already
        // shown.
        if (TextUtils.isEmpty(time)) {
            return;
        }

        timePickerEditText.setTime(time);
    }

    private void setCallback(TimePickerDialog.OnTimeSetListener callback) {
        this.callback = callback;
    }
}
