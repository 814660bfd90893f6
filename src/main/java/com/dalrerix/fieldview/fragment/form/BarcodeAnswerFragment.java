/*
 * Shows a text field and a scan button for a barcode answer, and sends the field's text to the
 * form through a text-set callback that onCreate takes from the activity. initBundle carries the
 * starting text in the arguments under the default-value key, and onCreate reads it back before
 * getAnswerWidget builds the view. The value is sent only when the field loses focus, and pressing
 * Enter triggers that by dropping focus. Scanning is handed to the activity. setBarcode writes a
 * value into the field, or into the arguments when no view exists yet.
 */
package com.dalrerix.fieldview.fragment.form;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.interfaces.form.OnTextSetListener;
import com.dalrerix.fieldview.model.FormAnswer;
import com.dalrerix.fieldview.model.FormTemplate;

public class BarcodeAnswerFragment extends AnswerFragment {

    /**
     * Arguments key for the initial text. initBundle, setBarcode and onDestroy write it, and
     * onCreate reads it.
     */
    private static final String DEFAULT_VALUE_ID_BUNDLE_KEY = "defaultValue";

    private String defaultValue = "";
    private LinearLayout container;
    private EditText editText;
    private ImageButton scanButton;
    protected OnTextSetListener callback;
    /**
     * rowId and rowIndex stay at -1 unless they are set. Any rowId above -1 makes the scan request
     * use the row form instead of the answer id.
     */
    private long rowId = -1;
    private int rowIndex = -1;

    public static Bundle initBundle(Bundle bundle, FormTemplate formTemplate,
                                    FormAnswer formAnswer) {

        String title = formTemplate.getShortQuestion();
        String description = formTemplate.getLongQuestion();
        String defaultValue = formAnswer.getAnswerText();
        String formAnswerId = formAnswer.getFormAnswerID();
        long formTemplateId = formTemplate.getFormTemplateId();
        bundle.putString(DEFAULT_VALUE_ID_BUNDLE_KEY, defaultValue);
        return initBundle(bundle, title, description, formTemplateId, formAnswerId);
    }

    public static BarcodeAnswerFragment newInstance(FormTemplate formTemplate, FormAnswer formAnswer) {

        Bundle bundle = initBundle(new Bundle(), formTemplate, formAnswer);

        BarcodeAnswerFragment fragment = new BarcodeAnswerFragment();
        fragment.setFormTemplate(formTemplate);
        fragment.setFormAnswer(formAnswer);
        fragment.setArguments(bundle);
        return fragment;
    }

    /*---------------------------------------------------------------------------------------------
     * Lifecycle methods
     *--------------------------------------------------------------------------------------------*/

    @Override
    public void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);

        final Bundle arguments = getArguments();
        if (arguments != null) {
            // If the key is absent, defaultValue keeps its current value, the empty string.
            defaultValue = arguments.getString(DEFAULT_VALUE_ID_BUNDLE_KEY, defaultValue);
        }

        FormActivity activity = getFormActivity();
        callback = FormActivity.getBasicTextSetCallback(getViewModel(), activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        final Bundle arguments = getArguments();
        if (arguments != null) {
            // Writes defaultValue back into the arguments so they keep holding the text this
            // fragment started from.
            arguments.putString(DEFAULT_VALUE_ID_BUNDLE_KEY, defaultValue);
        }
    }

    @Override
    public View getAnswerWidget(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        this.container = (LinearLayout) inflater
                .inflate(R.layout.view_form_answer_barcode, container, false);
        editText = this.container.findViewById(R.id.form_answer_barcode_text);
        scanButton = this.container.findViewById(R.id.form_answer_barcode_button);
        scanButton.setOnClickListener(scanButtonListener);
        editText.setOnEditorActionListener(onEditorActionListener);
        editText.setOnFocusChangeListener(onFocusChangeListener);

        // An empty default leaves the field untouched.
        if (!TextUtils.isEmpty(defaultValue)) {
            editText.setText(defaultValue);
        }

        setDefaultWidth(container, 250);

        // The read-only flag drives both the button and the field. A null value is ignored, so the
        // controls keep their last state until a real true or false arrives.
        getViewModel().getIsReadOnly().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isReadOnly) {
                if (isReadOnly == null) {
                    return;
                }
                scanButton.setEnabled(!isReadOnly);
                editText.setEnabled(!isReadOnly);
            }
        });

        return this.container;
    }

    View.OnClickListener scanButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Assumes the hosting context is a FormActivity. With rowId set, say 7 at index 2, the
            // request carries the template id, 7 and 2. With the default -1 it carries the
            // template id and this answer's id instead. Both forms also pass the view lifecycle
            // owner.
            FormActivity activity = (FormActivity)getContext();
            LifecycleOwner lifecycleOwner = BarcodeAnswerFragment.this.getViewLifecycleOwner();
            if (rowId > -1) {
                activity.startBarcodeActivity(getFormTemplate().getFormTemplateId(), rowId,
                        rowIndex, lifecycleOwner);
            } else {
                activity.startBarcodeActivity(getFormTemplate().getFormTemplateId(),
                        getFormAnswer().getFormAnswerID(), lifecycleOwner);
            }
        }
    };

    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            // Only a real Enter key event is handled. Editor actions that arrive without a
            // KeyEvent return false and keep their default handling. Dropping focus here fires the
            // focus listener, and that is what sends the value.
            if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                loseFocus(editText);
                return true;
            }
            return false;
        }
    };

    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Gaining focus does nothing; only losing it sends the text.
            if (!hasFocus) {

                doCallback();
            }
        }
    };

    protected void doCallback() {
        // With no callback the text stays in the field and is not reported. The value sent is the
        // field's full text, which may be empty.
        if (callback != null) {
            String value = editText.getText().toString();
            callback.onTextSet(value);
        }
    }

    public void setBarcode(String barcode) {
        // Setting the text does not call the callback itself; the new value is reported once the
        // field next loses focus.
        if (editText != null) {
            editText.setText(barcode);
        } else {
            // Before the view exists, the value is kept in the arguments under the default-value
            // key. If there are no arguments, it is dropped.
            Bundle arguments = getArguments();
            if (arguments != null) {
                arguments.putString(DEFAULT_VALUE_ID_BUNDLE_KEY, barcode);
            }
        }
    }

    @Override
    public AnswerFragment newInstance() {
        return null;
    }

    @Override
    public void clearView() {
        // editText is only assigned in getAnswerWidget, so this requires the view to have been
        // built.
        editText.setText("");
    }

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public int getRowIndex()
    {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex)
    {
        this.rowIndex = rowIndex;
    }
}
