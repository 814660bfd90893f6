/*
 * Shows a date field and a time field for one date-time answer and reports both halves together
 * through a single OnDateTimeSetListener. onCreate picks that listener: the form expiry question
 * gets the activity's expiry callback, and every other question gets the ordinary date-time
 * callback. The stored value is parsed with the pattern yyyy-MM-dd HH:mm and split across the two
 * fields, both when the widget is built and when setAnswer supplies a new answer. Whichever field
 * is set first, its listener fills the other from the current clock if it is blank, so the
 * callback always receives all five values.
 */
package com.dalrerix.fieldview.fragment.form;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.lifecycle.Observer;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.interfaces.form.OnDateTimeSetListener;
import com.dalrerix.fieldview.model.FormAnswer;
import com.dalrerix.fieldview.model.FormQuestionType;
import com.dalrerix.fieldview.model.FormTemplate;
import com.dalrerix.fieldview.util.DateTimeUtil;
import com.dalrerix.fieldview.view.DatePickerEditText;
import com.dalrerix.fieldview.view.TimePickerEditText;

import java.util.Calendar;

public class DateTimeAnswerFragment extends AnswerFragment
{
    private DatePickerEditText datePickerEditText;
    private TimePickerEditText timePickerEditText;
    private OnDateTimeSetListener callback;

    public static Bundle initBundle(Bundle bundle, FormTemplate formTemplate,
                                    FormAnswer formAnswer)
    {
        String title = formTemplate.getShortQuestion();
        String description = formTemplate.getLongQuestion();
        String formAnswerId = formAnswer.getFormAnswerID();
        long formTemplateId = formTemplate.getFormTemplateId();
        return initBundle(bundle, title, description, formTemplateId, formAnswerId);
    }

    public static DateTimeAnswerFragment newInstance(FormTemplate formTemplate,
                                                     FormAnswer formAnswer)
    {
        Bundle bundle = initBundle(new Bundle(), formTemplate, formAnswer);

        DateTimeAnswerFragment fragment = new DateTimeAnswerFragment();
        fragment.setFormTemplate(formTemplate);
        fragment.setFormAnswer(formAnswer);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        FormActivity activity = getFormActivity();
        FormTemplate formTemplate = getFormTemplate();
        OnDateTimeSetListener callback;
        // question type 20 is the form expiry question
        if(formTemplate.getQuestionTypeId() == FormQuestionType.FORM_EXPIRY) {
            callback = FormActivity.getFormExpiryCallback(getViewModel(), activity);
        } else {
            callback = FormActivity.getDateTimeSetCallback(getViewModel(), activity);
        }
        setCallback(callback);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        datePickerEditText = null;
        timePickerEditText = null;
        callback = null;
    }

    @Override
    public View getAnswerWidget(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The date and time fields are children of one inflated layout, and that layout is the
        // view returned.
        View view = inflater.inflate(R.layout.view_form_answer_datetime, container, false);

        datePickerEditText = (DatePickerEditText)view.findViewById(R.id.form_answer_date);
        datePickerEditText.setOnDateSetListener(onDateSetListener);

        timePickerEditText = (TimePickerEditText)view.findViewById(R.id.form_answer_time);
        timePickerEditText.setOnTimeSetListener(onTimeSetListener);

        setDateTime(getFormAnswer().getAnswerValue());

        setDefaultWidth(datePickerEditText, 150);
        // The date field gets a default width of 150 and the time field a minimum width of 100,
        // each through its own base-class helper.
        setMinimumWidth(timePickerEditText, 100);

        // Read-only mode toggles both fields together; a null flag leaves them as they are.
        getViewModel().getIsReadOnly().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isReadOnly) {
                if (isReadOnly == null) {
                    return;
                }
                timePickerEditText.setEnabled(!isReadOnly);
                datePickerEditText.setEnabled(!isReadOnly);
            }
        });

        return view;
    }

    private void setDateTime(String dateTime)
    {
        // A blank value leaves both fields as they are.
        if(TextUtils.isEmpty(dateTime)) {
            return;
        }

        final String format = "yyyy-MM-dd HH:mm";
        // When DateTimeUtil.getCalendar returns null, the fields keep their content. Otherwise the
        // date is set first and then the time, both from the same calendar.
        final Calendar calendar =  DateTimeUtil.getCalendar(dateTime, format);
        if(calendar == null) {
            return;
        }

        setDate(calendar);
        setTime(calendar);
    }

    private void setDate(Calendar calendar)
    {
        datePickerEditText.setDate(calendar);
    }

    private void setTime(Calendar calendar)
    {
        timePickerEditText.setTime(calendar);
    }

    @Override
    public AnswerFragment newInstance()
    {
        FormAnswer formAnswer = getFormTemplate().addEmptyAnswer();
        return newInstance(getFormTemplate(), formAnswer);
    }

    @Override
    public void clearView()
    {
        datePickerEditText.clear();
        timePickerEditText.clear();
    }

    @Override
    public void setAnswer(FormAnswer formAnswer)
    {
        super.setAnswer(formAnswer);
        // Also shows the new answer in both fields, which needs the view to exist for a non-empty
        // value. A blank value leaves the old date and time visible.
        setDateTime(formAnswer.getAnswerValue());
    }

    public void setCallback(OnDateTimeSetListener callback)
    {
        this.callback = callback;
    }

    private DatePickerDialog.OnDateSetListener onDateSetListener
            = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            // If no time is set yet, the time field is filled with the current time so the report
            // is complete. For example, picking a date at 14:05 with a blank time reports hour 14
            // and minute 5 alongside the picked date.
            if(TextUtils.isEmpty(timePickerEditText.getTimeString(DateTimeUtil.getDatabaseTimeFormat()))) {

                Calendar calendar = Calendar.getInstance();
                timePickerEditText.setTime(calendar);
            }

            // Hour and minute are read back from the time field, so an earlier time choice is kept
            // when only the date changes.
            int hourOfDay = timePickerEditText.getHourOfDay();
            int minutes = timePickerEditText.getMinute();
            callback.onDateTimeSet(year, monthOfYear, dayOfMonth, hourOfDay, minutes);
        }
    };

    private TimePickerDialog.OnTimeSetListener onTimeSetListener
            = new TimePickerDialog.OnTimeSetListener()
    {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute)
        {
            // Mirrors the date listener: a blank date is filled with the current date before the
            // combined value is sent.
            if(TextUtils.isEmpty(datePickerEditText.getDateText(DateTimeUtil.getDatabaseDateFormat()))) {
                Calendar calendar = Calendar.getInstance();
                datePickerEditText.setDate(calendar);
            }

            // The date parts are read back from the date field, which keeps a date chosen earlier
            // when only the time changes.
            int year = datePickerEditText.getYear();
            int month = datePickerEditText.getMonth();
            int day = datePickerEditText.getDayOfMonth();
            callback.onDateTimeSet(year, month, day, hourOfDay, minute);
        }
    };
}
