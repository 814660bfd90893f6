/*
 * Answers a form question by picking a location: a non-focusable EditText opens a
 * LocationPickerDialogFragment, and the chosen location's element id and description are stored,
 * shown in the field and passed on to a callback obtained from FormActivity. The selection starts
 * from the saved answer through the arguments bundle, is read in onCreate and written back into
 * the same bundle in onDestroy, so a recreated fragment shows the last pick.
 */
package com.dalrerix.fieldview.fragment.form;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.fragment.dialog.LocationPickerDialogFragment;
import com.dalrerix.fieldview.interfaces.form.OnElementSetListener;
import com.dalrerix.fieldview.model.FormAnswer;
import com.dalrerix.fieldview.model.FormTemplate;
import com.dalrerix.fieldview.model.Location;
import com.dalrerix.fieldview.util.FragmentUtil;

public class LocationAnswerFragment extends AnswerFragment {

    private static final String DEFAULT_ELEMENT_ID_BUNDLE_KEY = "defaultElementId";
    private static final String DEFAULT_ELEMENT_DESCRIPTION_KEY = "defaultElementDescription";

    /**
     * Zero means no location selected; see hasDefaultAnswer and clearView.
     */
    protected long defaultElementId;
    protected String defaultElementDescription;
    protected OnElementSetListener callback;
    protected EditText editText;

    /**
     * A numeric answer value becomes the default element id and the answer text its description;
     * for value "17" the id is 17. A non-numeric value prints the stack trace and stores no
     * defaults.
     */
    public static Bundle initBundle(Bundle bundle, FormTemplate formTemplate, FormAnswer answer) {

        String shortQuestion = formTemplate.getShortQuestion();
        String longQuestion = formTemplate.getLongQuestion();

        String formAnswerID = answer.getFormAnswerID();
        long formTemplateId = formTemplate.getFormTemplateId();

        if(!TextUtils.isEmpty(answer.getAnswerValue())){
            try {
                long elementId = Long.parseLong(answer.getAnswerValue());
                bundle.putLong(DEFAULT_ELEMENT_ID_BUNDLE_KEY, elementId);
                bundle.putString(DEFAULT_ELEMENT_DESCRIPTION_KEY, answer.getAnswerText());
            } catch(NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return AnswerFragment.initBundle(bundle, shortQuestion, longQuestion, formTemplateId, formAnswerID);
    }

    /**
     * Template and answer are set directly on the instance; the bundle carries the ids and the
     * default selection.
     */
    public static LocationAnswerFragment newInstance(FormTemplate formTemplate, FormAnswer answer) {

        Bundle bundle = initBundle(new Bundle(), formTemplate, answer);
        LocationAnswerFragment result = new LocationAnswerFragment();

        result.setFormTemplate(formTemplate);
        result.setFormAnswer(answer);
        result.setArguments(bundle);

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            // The current field values serve as fallbacks when a key is absent.
            defaultElementId = bundle.getLong(DEFAULT_ELEMENT_ID_BUNDLE_KEY, defaultElementId);
            defaultElementDescription = bundle.getString(DEFAULT_ELEMENT_DESCRIPTION_KEY, defaultElementDescription);
        }

        FormActivity activity = getFormActivity();
        // The callback comes from FormActivity for this fragment's view model, and must be set
        // before a location is picked since onElementSetListener calls it.
        setCallback(FormActivity.getElementSetListener(getViewModel(), activity));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Bundle bundle = getArguments();

        if (bundle != null) {
            // Writes the latest selection back into the arguments so a later instance built from
            // them starts with it.
            bundle.putLong(DEFAULT_ELEMENT_ID_BUNDLE_KEY, defaultElementId);
            bundle.putString(DEFAULT_ELEMENT_DESCRIPTION_KEY, defaultElementDescription);
        }

    }

    @Override
    public View getAnswerWidget(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        editText = (EditText) inflater.inflate(R.layout.view_form_answer_edit_text, container, false);
        editText.setClickable(true);
        editText.setFocusableInTouchMode(false); // Will prevent the keyboard from popping up on user interaction with the EditText.
        // Any tap opens the location picker instead of editing text.
        editText.setOnClickListener(clickListener);

        if (hasDefaultAnswer()) {
            editText.setText(defaultElementDescription);
        }

        setDefaultWidth(editText, 250);

        // Observed with the fragment as owner; a read-only state disables the field, and null
        // values are ignored.
        getViewModel().getIsReadOnly().observe(LocationAnswerFragment.this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isReadOnly) {
                if(isReadOnly == null) {
                    return;
                }

                editText.setEnabled(!isReadOnly);
            }
        });

        return editText;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showLocationSelectionDialog();
        }
    };

    /**
     * Updates the stored id and description and the visible text before forwarding the location to
     * callback.
     */
    protected OnElementSetListener onElementSetListener = new OnElementSetListener() {

        @Override
        public void onElementSet(Location location) {
            defaultElementId = location.getElementId();
            defaultElementDescription = location.getDescription();

            editText.setText(location.getDescription());

            callback.onElementSet(location);
        }
    };

    private void showLocationSelectionDialog() {
        DialogFragment dialog = getLocationSelectionDialog();

        // Opens a dialog for selecting a location from a number of options.
        FragmentUtil.showDialog(getFormActivity().getSupportFragmentManager(), dialog,
                "location_selection_dialog");
    }

    protected boolean hasDefaultAnswer() {
        // A default needs both a non-zero id and a non-empty description.
        return (defaultElementId != 0 && !TextUtils.isEmpty(defaultElementDescription));
    }

    protected DialogFragment getLocationSelectionDialog() {

        // The picker opens with the current element id.
        LocationPickerDialogFragment dialog = LocationPickerDialogFragment.newInstance(defaultElementId);
        dialog.setOnElementSetListener(onElementSetListener);

        return dialog;
    }

    @Override
    public AnswerFragment newInstance() {
        // Appends an empty answer to the template and builds a fragment for that new answer.
        FormAnswer answer = getFormTemplate().addEmptyAnswer();
        return newInstance(getFormTemplate(), answer);
    }

    @Override
    public void clearView() {

        // Returns to the no-selection state: id 0, no description, empty text.
        defaultElementId = 0;
        defaultElementDescription = null;
        editText.setText("");
    }

    public void setCallback(OnElementSetListener callback) {
        this.callback = callback;
    }
}
