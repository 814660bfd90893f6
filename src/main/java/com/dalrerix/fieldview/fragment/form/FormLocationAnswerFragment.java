/*
 * A form answer for a location question, shown as one of two widgets. In text mode a disabled text
 * field displays the stored answer text. In plan-view mode, set up from an image id and a point, a
 * spinner is filled with locations a loader finds relevant to that point. The factory methods
 * write the mode flag and its inputs into the arguments bundle; onCreate reads them back,
 * onDestroy writes them again, and getAnswerWidget chooses the widget from the flag. Spinner picks
 * are passed to an OnElementSetListener obtained from FormActivity, and the view model's read-only
 * flag enables or disables the spinner.
 */
package com.dalrerix.fieldview.fragment.form;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.interfaces.form.OnElementSetListener;
import com.dalrerix.fieldview.loader.OnLoadFinished;
import com.dalrerix.fieldview.loader.RelevantLocationLoader;
import com.dalrerix.fieldview.loader.SpinnerLoader;
import com.dalrerix.fieldview.model.FormAnswer;
import com.dalrerix.fieldview.model.FormTemplate;
import com.dalrerix.fieldview.model.Location;

import java.util.List;

public class FormLocationAnswerFragment extends AnswerFragment  {
    private Spinner spinner;
    /**
     * Answer text shown in text mode; it stays empty when the arguments carry no text.
     */
    private String defaultValue = "";
    /**
     * Plan-view inputs: the image id and the point (xPos, yPos) are handed to
     * RelevantLocationLoader, and the fields keep their zero defaults in text mode.
     */
    private long elementImageId = 0;
    private float xPos = 0;
    private float yPos = 0;
    /**
     * Mode switch read from the arguments: false builds the text field, true builds the spinner.
     */
    private boolean fromPlanView = false;
    /**
     * Filled from FormActivity in onAttach, which runs before onCreate; the loaded location whose
     * element id equals this value is preselected.
     */
    private long planViewElementId;
    private SpinnerLoader.SimpleLoadableSpinnerAdapter<Location> adapter;

    private OnElementSetListener callback;

    /**
     * Bundle keys written by initBundle, read in onCreate and rewritten in onDestroy.
     */
    private static String DEFAULT_VALUE_BUNDLE_KEY = "defaultValue";
    private static String FROM_PLAN_VIEW_BUNDLE_KEY = "fromPlanView";
    private static String ELEMENT_IMAGE_ID_BUNDLE_KEY = "elementImageId";
    private static String X_POS_BUNDLE_KEY = "xPos";
    private static String Y_POS_BUNDLE_KEY = "yPos";

    public FormLocationAnswerFragment() {
        super();
    }

    /**
     * Text mode: stores the answer's text as the default and sets the plan-view flag to false,
     * then adds the shared question and id entries through the base initBundle.
     */
    public static Bundle initBundle(Bundle args, FormTemplate template, FormAnswer answer) {
        String shortQuestion = template.getShortQuestion();
        String longQuestion = template.getLongQuestion();
        String defaultValue = answer.getAnswerText();
        String answerId = answer.getFormAnswerID();

        args.putString(DEFAULT_VALUE_BUNDLE_KEY, defaultValue);
        args.putBoolean(FROM_PLAN_VIEW_BUNDLE_KEY, false);

        return AnswerFragment.initBundle(args, shortQuestion, longQuestion, template.getFormTemplateId(), answerId);
    }

    /**
     * Plan-view mode: stores the point and image id with the flag true and puts no default text,
     * so defaultValue keeps its empty value.
     */
    public static Bundle initBundle(Bundle args, FormTemplate template, FormAnswer answer, long elementImageId, float xPos, float yPos) {
        String shortQuestion = template.getShortQuestion();
        String longQuestion = template.getLongQuestion();
        String answerId = answer.getFormAnswerID();

        args.putFloat(X_POS_BUNDLE_KEY, xPos);
        args.putFloat(Y_POS_BUNDLE_KEY, yPos);
        args.putLong(ELEMENT_IMAGE_ID_BUNDLE_KEY, elementImageId);
        args.putBoolean(FROM_PLAN_VIEW_BUNDLE_KEY, true);

        return AnswerFragment.initBundle(args, shortQuestion, longQuestion, template.getFormTemplateId(), answerId);
    }

    public static FormLocationAnswerFragment newInstance(FormTemplate template, FormAnswer answer) {
        Bundle args = initBundle(new Bundle(), template, answer);

        FormLocationAnswerFragment answerFragment = new FormLocationAnswerFragment();
        // The template and answer are set on the instance directly, in addition to the bundle
        // built above.
        answerFragment.setFormTemplate(template);
        answerFragment.setFormAnswer(answer);
        answerFragment.setArguments(args);

        return answerFragment;
    }

    public static FormLocationAnswerFragment newInstance(FormTemplate template, FormAnswer answer, long elementImageId, float xPos, float yPos) {
        Bundle args = initBundle(new Bundle(), template, answer, elementImageId, xPos, yPos);

        FormLocationAnswerFragment answerFragment = new FormLocationAnswerFragment();
        answerFragment.setFormTemplate(template);
        answerFragment.setFormAnswer(answer);
        answerFragment.setArguments(args);

        return answerFragment;
    }

    @Override
    public void clearView() {

    }

    @Override
    public AnswerFragment newInstance() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if(args != null) {
            // If the key is missing, the current field value (false) is kept.
            fromPlanView = args.getBoolean(FROM_PLAN_VIEW_BUNDLE_KEY, fromPlanView);

            // Only the chosen mode's entries are read; the other fields keep their defaults.
            if(fromPlanView) {
                xPos = args.getFloat(X_POS_BUNDLE_KEY, xPos);
                yPos = args.getFloat(Y_POS_BUNDLE_KEY, yPos);
                elementImageId = args.getLong(ELEMENT_IMAGE_ID_BUNDLE_KEY, elementImageId);
            } else {
                defaultValue = args.getString(DEFAULT_VALUE_BUNDLE_KEY, defaultValue);
            }
        }

        FormActivity activity = getFormActivity();
        // populateSpinner's selection listener calls the listener stored here.
        setCallback(FormActivity.getFormLocationSetListener(getViewModel(), activity));
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        FormActivity activity = getFormActivity();

        this.planViewElementId = activity.getPlanViewElementId();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Writes the current mode state back into the arguments, so a recreated instance reads the
        // same values in onCreate.
        Bundle args = getArguments();
        if(args != null) {
            args.putBoolean(FROM_PLAN_VIEW_BUNDLE_KEY, fromPlanView);
            if(fromPlanView) {
                args.putFloat(X_POS_BUNDLE_KEY, xPos);
                args.putFloat(Y_POS_BUNDLE_KEY, yPos);
                args.putLong(ELEMENT_IMAGE_ID_BUNDLE_KEY, elementImageId);
            } else {
                args.putString(DEFAULT_VALUE_BUNDLE_KEY, defaultValue);
            }
        }
    }

    @Override
    public View getAnswerWidget(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LiveData<Boolean> liveData = getViewModel().getIsReadOnly();

        liveData.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isReadOnly) {
                // The spinner stays null in text mode, so read-only changes only affect the
                // spinner.
                if (isReadOnly != null && spinner != null) {
                    spinner.setEnabled(!isReadOnly);
                }
            }
        });

        // The spinner and adapter must exist before the load starts, because the load callback
        // uses both.
        if(fromPlanView) {
            initSpinner(inflater, container);
            loadRelevantLocations();

            return spinner;
        } else {
            return getEditText(inflater, container);
        }
    }

    private void initSpinner(LayoutInflater inflater, ViewGroup container) {
        spinner = (Spinner)inflater.inflate(R.layout.view_form_answer_predefined, container, false);
        adapter = new SpinnerLoader.SimpleLoadableSpinnerAdapter<>(getContext(), new SpinnerLoader.ValueBinder<Location>() {
            @Override
            public String value(Location o) {
                // Each row shows the location's description.
                return o.getDescription();
            }
        });

        spinner.setAdapter(adapter);
    }

    private void loadRelevantLocations() {
        // The context is cast to FragmentActivity to get its support loader manager.
        FragmentActivity activity = (FragmentActivity)getContext();
        PointF point = new PointF(xPos, yPos);

        // Results are delivered to relevantLocationsLoaded.
        new RelevantLocationLoader(activity, elementImageId, point, activity.getSupportLoaderManager(), relevantLocationsLoaded);
    }

    private OnLoadFinished<List<Location>> relevantLocationsLoaded = new OnLoadFinished<List<Location>>() {
        @Override
        public void loaded(List<Location> locations) {
            populateSpinner(locations);

            /* Select the location belonging to the plan view element */
            int count = spinner.getAdapter().getCount();
            // The loop does not stop at a match, so the last match wins: with three rows where
            // rows 0 and 2 match, the selection ends on row 2.
            for(int i = 0; i < count; i++) {
                Location loc = (Location) spinner.getItemAtPosition(i);

                if(loc.getElementId() == planViewElementId) {
                    spinner.setSelection(i);
                }
            }
        }
    };

    /**
     * The adapter holds this same list, so a spinner position indexes directly into locations.
     */
    private void populateSpinner(final List<Location> locations) {
        adapter.setList(locations);
        adapter.notifyDataSetChanged();

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Each load installs a new listener, so this flag is reset for every load.
            boolean firstLoad = true;

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                Location selected = locations.get(pos);

                /* Handle the first time the event is fired as a load event rather than a selected event */
                if(firstLoad) {
                    FormAnswer answer = getFormAnswer();
                    if(TextUtils.isEmpty(answer.getAnswerValue())) {
                        callback.onElementSet(selected);
                    }

                    firstLoad = false;
                } else if(callback != null) {
                    callback.onElementSet(selected);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private View getEditText(LayoutInflater inflater, ViewGroup container) {
        EditText editText;

        editText = (EditText)inflater.inflate(R.layout.view_form_answer_edit_text, container, false);

        // A null or empty default leaves the layout's own text in place.
        if(!TextUtils.isEmpty(defaultValue)) {
            editText.setText(defaultValue);
        }

        /* Disable free-text editing */
        editText.setEnabled(false);

        return editText;
    }

    /**
     * onCreate sets this from FormActivity; a later call replaces the listener that spinner picks
     * are reported to.
     */
    public void setCallback(OnElementSetListener callback) {
        this.callback = callback;
    }
}
