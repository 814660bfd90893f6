/*
 * Combines a free-text field with a spinner of predefined answers and reports both to the
 * activity's measurement callback. The spinner is filled by a loader from a content URI built from
 * the template's answer group id. When the stored answer names a selection id, a data-set observer
 * selects that item as data arrives. The text is reported on the keyboard's Done action and on
 * focus loss, and the spinner reports each change after its first event, except the one caused by
 * clearView. Group id and default selection id travel in the fragment arguments and are read back
 * in onCreate.
 */
package com.dalrerix.fieldview.fragment.form;

import android.content.ContentUris;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.fragment.task.TaskDetailsFragment;
import com.dalrerix.fieldview.interfaces.HasNumericId;
import com.dalrerix.fieldview.interfaces.form.OnMeasurementSetListener;
import com.dalrerix.fieldview.loader.SpinnerLoader;
import com.dalrerix.fieldview.model.FormAnswer;
import com.dalrerix.fieldview.model.FormTemplate;
import com.dalrerix.fieldview.model.PredefinedAnswer;
import com.dalrerix.fieldview.provider.uri.Uris;

import java.util.List;

/**
 * Answer fragment to be used in the FormActivity.
 */
public class MeasurementAnswerFragment extends AbsPredefinedActionAnswerFragment implements TextView.OnEditorActionListener, View.OnFocusChangeListener {

    private static final String GROUP_ID_BUNDLE_KEY = "groupId";
    private static final String DEFAULT_SELECTION_ID_BUNDLE_KEY = "defaultSelectionId";


    /**
     * Root view inflated in initComponents and returned as the answer widget.
     */
    private ViewGroup container;
    /**
     * Text part of the stored answer, set each time the view is built.
     */
    private String defaultValue;
    /**
     * Predefined answer group; values of 0 or below load group 0.
     */
    private int groupId = 0;
    /**
     * Item id to select once the spinner data loads; 0 means none.
     */
    private int defaultSelectionId = 0;

    private OnMeasurementSetListener measurementCallback;

    protected Spinner spinner;
    private EditText editText;

    /**
     * Set by clearView so the selection event it triggers is not reported.
     */
    private boolean isClearing = false;

    /**
     * Kept so selectSpinnerItem can search the loaded list.
     */
    private PredefinedAnswerFragment.ColouredP2D2SpinnerAdapter adapter;

    public static Bundle initBundle(Bundle bundle, FormTemplate formTemplate, FormAnswer formAnswer) {
        String shortQuestion = formTemplate.getShortQuestion();
        String longQuestion = formTemplate.getLongQuestion();
        String answerId = formAnswer.getFormAnswerID();
        long formTemplateId = formTemplate.getFormTemplateId();
        // Parsed from the stored answer's "text;id" form, as handled by getSplitAnswer.
        int defaultSelectionId = getDefaultSelectionId(formAnswer);
        int groupId = formTemplate.getPredefinedAnswerGroupId();


        bundle.putInt(DEFAULT_SELECTION_ID_BUNDLE_KEY, defaultSelectionId);
        bundle.putInt(GROUP_ID_BUNDLE_KEY, groupId);
        return AbsPredefinedActionAnswerFragment.initBundle(bundle, shortQuestion, longQuestion, formTemplateId, answerId);
    }

    public static MeasurementAnswerFragment newInstance(FormTemplate formTemplate, FormAnswer formAnswer) {
        Bundle bundle = initBundle(new Bundle(), formTemplate, formAnswer);
        MeasurementAnswerFragment fragment = new MeasurementAnswerFragment();

        fragment.setFormTemplate(formTemplate);
        fragment.setFormAnswer(formAnswer);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View getAnswerWidget(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: the adapter must be on the spinner before populateSpinner and the
        // default-selection observer read it through getAdapter.
        initComponents(inflater, container);
        initializeSpinner();

        populateSpinner();
        selectDefaultItemIfRequired();

        defaultValue = getDefaultValue(getFormAnswer());
        editText.setText(defaultValue);

        setMinimumWidth(this.container, 250);

        // Ignoring null leaves the enabled state unchanged.
        getViewModel().getIsReadOnly().observe(this, isReadOnly -> {
            if (isReadOnly == null) { return; }
            spinner.setEnabled(!isReadOnly);
            editText.setEnabled(!isReadOnly);
        });

        return this.container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            defaultSelectionId = bundle.getInt(DEFAULT_SELECTION_ID_BUNDLE_KEY, defaultSelectionId);
            groupId = bundle.getInt(GROUP_ID_BUNDLE_KEY, groupId);
        }

        FormActivity activity = getFormActivity();
        this.measurementCallback = FormActivity.getMeasurementSetCallback(getViewModel(), activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.putInt(DEFAULT_SELECTION_ID_BUNDLE_KEY, defaultSelectionId);
            bundle.putInt(GROUP_ID_BUNDLE_KEY, groupId);
        }
    }

    private void initializeSpinner() {
        adapter = new PredefinedAnswerFragment.ColouredP2D2SpinnerAdapter(getContext());
        spinner.setAdapter(adapter);
    }

    private void populateSpinner() {
        SpinnerLoader loader = new SpinnerLoader(getContext(), getUri(), null, PredefinedAnswer.class, spinner.getAdapter());
        // The loader's hash code serves as its loader id, and the loader itself receives the
        // loader callbacks.
        getLoaderManager().initLoader(loader.hashCode(), null, loader);
        this.spinner.setOnItemSelectedListener(getSpinnerItemClick());
    }

    private void initializeDataObserver(final Spinner spinner, final long id, TaskDetailsFragment.SpinnerLoadedListener spinnerLoadedListener) {
        ((SpinnerLoader.SimpleLoadableSpinnerAdapter)spinner.getAdapter()).registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // The observer stays registered, so every data change, not only the first load,
                // selects the item with this id again and then notifies the listener.
                if (id != 0) {
                    selectSpinnerItem(spinner, id);
                }
                spinnerLoadedListener.onFinishLoading();
            }
        });
    }

    private void selectSpinnerItem(Spinner spinner, long id) {
        List<PredefinedAnswer> list = adapter.getList();
        // Linear search for the first item with a matching numeric id; with no match the selection
        // is left unchanged.
        for (int i = 0; i < list.size(); ++i) {
            HasNumericId item = list.get(i);
            if (item.getNumericId() == id) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    private void selectDefaultItemIfRequired() {
        if (defaultSelectionId != 0) {
            // No-op listener, since only the selection is needed here.
            initializeDataObserver(spinner, defaultSelectionId, () -> {});
        }
    }

    protected Uri getUri() {
        // Example: groupId 4 appends 4 to the predefined answer list URI, while 0 or a negative id
        // appends 0.
        long id = groupId > 0 ? groupId : 0;
        return ContentUris.withAppendedId(Uris.PREDEFINED_ANSWER_LIST, id);
    }

    protected void initComponents(LayoutInflater inflater, ViewGroup container) {
        this.container = (ViewGroup)inflater.inflate(R.layout.view_form_answer_measurement, container, false);
        spinner = (Spinner)this.container.findViewById(R.id.form_answer_measurement_spinner);
        editText = (EditText)this.container.findViewById(R.id.form_answer_measurement_text);
        this.editText.setOnEditorActionListener(this);
        this.editText.setOnFocusChangeListener(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action commits; returning false leaves the event to the default handling
        // as well.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            doCallback();
            loseFocus(container);
        }
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Leaving the field commits its text, so an edit is reported without pressing Done.
        if (!hasFocus) {
            doCallback();
        }
    }

    private void doCallback() {
        String text = (this.editText).getText().toString().trim();
        // The text is trimmed; the selected item is null when the spinner has no items, and is
        // passed on as is.
        PredefinedAnswer answer = (PredefinedAnswer)(this.spinner).getSelectedItem();
        measurementCallback.onMeasurementSet(text, answer);
    }

    private AdapterView.OnItemSelectedListener getSpinnerItemClick() {
        return new AdapterView.OnItemSelectedListener() {
            boolean firstLoad = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first event after the listener is attached is swallowed without a callback.
                if (firstLoad) {
                    firstLoad = false;
                } else {
                    // Swallows the selection event caused by clearView's reset to position 0. The
                    // flag is only set when that reset actually changes the position.
                    if (isClearing) {
                        isClearing = false;
                    } else {
                        doCallback();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        };
    }

    /**
     * Example: a stored value "12.5;7" gives text "12.5" and selection id 7, while a value that
     * does not split into exactly two parts gives "" and 0.
     */
    private static String getDefaultValue(FormAnswer formAnswer) {
        String[] splitAnswer = getSplitAnswer(formAnswer);
        return splitAnswer == null ? "" : splitAnswer[0];
    }

    private static int getDefaultSelectionId(FormAnswer formAnswer) {
        String[] splitAnswer = getSplitAnswer(formAnswer);
        try {
            // An empty second part gives 0; a non-numeric one is logged and also gives 0.
            return splitAnswer == null ? 0 : !TextUtils.isEmpty(splitAnswer[1]) ? Integer.parseInt(splitAnswer[1]) : 0;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private static String[] getSplitAnswer(FormAnswer formAnswer) {
        // The emptiness check reads the answer text, but the split reads the answer value.
        String strAnswer = formAnswer.getAnswerText();
        if (TextUtils.isEmpty(strAnswer)) {
            return null;
        }

        String[] split = TextUtils.split(formAnswer.getAnswerValue(), ";");
        return split.length != 2 ? null : split;
    }

    @Override
    public AnswerFragment newInstance() {
        FormAnswer answer = getFormTemplate().addEmptyAnswer();
        return MeasurementAnswerFragment.newInstance(getFormTemplate(), answer);
    }

    @Override
    public void clearView() {
        // Setting the flag when the spinner is already at 0 would leave it true, since
        // setSelection(0) then fires no event, and the user's next real pick would be swallowed.
        isClearing = spinner.getCount() > 0 && spinner.getSelectedItemPosition() != 0;
        if (spinner.getCount() > 0) {
            spinner.setSelection(0);
        }
        // Clearing the text reports nothing by itself.
        editText.setText("");
    }

    @Override
    protected FormAnswer generateAnswer() {
        // The description becomes the answer text and the item id, as a string, the answer value;
        // getCurrentAnswerId parses that id back.
        PredefinedAnswer selectedAnswer = (PredefinedAnswer)spinner.getSelectedItem();
        return getFormActivity().generateFormAnswer(
                getFormTemplate(),
                getFormAnswer(),
                selectedAnswer.getDescription(),
                String.valueOf(selectedAnswer.getId())
        );
    }

    @Override
    protected void undoSelection() {
        // Restores the spinner to the stored id; when the value is empty or not a number, id 0 is
        // searched, which matches only an item whose id is 0.
        selectSpinnerItem(spinner, getCurrentAnswerId());
    }

    private long getCurrentAnswerId() {
        try {
            return TextUtils.isEmpty(getFormAnswer().getAnswerValue()) ? 0 : Long.parseLong(getFormAnswer().getAnswerValue());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
