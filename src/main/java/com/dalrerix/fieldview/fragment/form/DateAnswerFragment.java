/*
 * Shows a single date picker field for a date answer and forwards picked dates to the activity's
 * date-set callback, which onCreate obtains. The stored answer value is parsed in the database
 * date format and shown when the widget is built or when setAnswer supplies a new answer. The
 * picker's listener is a fixed field that calls whichever callback is current, so setCallback can
 * swap or clear it without touching the view. newInstance() appends an empty answer to the
 * template and builds another fragment for it.
 */
package com.dalrerix.fieldview.fragment.form;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.lifecycle.Observer;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.model.FormAnswer;
import com.dalrerix.fieldview.model.FormTemplate;
import com.dalrerix.fieldview.util.DateTimeUtil;
import com.dalrerix.fieldview.view.DatePickerEditText;

public class DateAnswerFragment extends AnswerFragment
{
    private DatePickerEditText datePickerEditText;
    private DatePickerDialog.OnDateSetListener callback;

    public static Bundle initBundle(Bundle bundle, FormTemplate formTemplate,
                                    FormAnswer formAnswer)
    {
        String title = formTemplate.getShortQuestion();
        String description = formTemplate.getLongQuestion();
        String formAnswerId = formAnswer.getFormAnswerID();
        long formTemplateId = formTemplate.getFormTemplateId();
        return initBundle(bundle, title, description, formTemplateId, formAnswerId);
    }

    public static DateAnswerFragment newInstance(FormTemplate formTemplate, FormAnswer formAnswer)
    {
        Bundle bundle = initBundle(new Bundle(), formTemplate, formAnswer);

        DateAnswerFragment fragment = new DateAnswerFragment();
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
        // This local variable shadows the field of the same name; the value only reaches the field
        // through setCallback.
        DatePickerDialog.OnDateSetListener callback =
                FormActivity.getDateSetCallback(getViewModel(), activity);
        setCallback(callback);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        datePickerEditText = null;
        // The callback is cleared along with the view. After that, picked dates are ignored until
        // setCallback is called again.
        callback = null;
    }

    @Override
    public View getAnswerWidget(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout's root is the DatePickerEditText itself, so the cast applies to the inflated
        // root, and that same view is returned.
        datePickerEditText =
                (DatePickerEditText)inflater
                        .inflate(R.layout.view_form_answer_date, container, false);
        datePickerEditText.setOnDateSetListener(onDateSetListener);

        setDate(getFormAnswer().getAnswerValue());

        setDefaultWidth(datePickerEditText, 150);

        getViewModel().getIsReadOnly().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isReadOnly)
            {
                if(isReadOnly == null) {
                    return;
                }
                datePickerEditText.setEnabled(!isReadOnly);
            }
        });

        return datePickerEditText;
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
    }

    @Override
    public void setAnswer(FormAnswer formAnswer)
    {
        super.setAnswer(formAnswer);
        // Updates the shown date as well as the answer. An empty value leaves the previous date on
        // screen, and a non-empty one needs the view to have been built.
        setDate(formAnswer.getAnswerValue());
    }

    private void setDate(String date)
    {
        // Empty or null values are skipped, so a blank answer never reaches the date parser.
        if(TextUtils.isEmpty(date)) {
            return;
        }
        datePickerEditText.setDate(date, DateTimeUtil.getDatabaseDateFormat());
    }

    public void setCallback(DatePickerDialog.OnDateSetListener callback)
    {
        this.callback = callback;
    }

    private DatePickerDialog.OnDateSetListener onDateSetListener =
            new DatePickerDialog.OnDateSetListener()
            {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                {
                    // monthOfYear follows DatePicker's zero-based months and is passed on
                    // unchanged. With no callback the pick is ignored.
                    if(callback != null) {
                        callback.onDateSet(view, year, monthOfYear, dayOfMonth);
                    }
                }
            };
}
