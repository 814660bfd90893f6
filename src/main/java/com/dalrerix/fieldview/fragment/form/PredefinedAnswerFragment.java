/*
 * Shows a form question whose answer is picked from a spinner of predefined answers in one group,
 * loaded through the activity's loader manager from a content URI ending in the group id. onCreate
 * reads the group id and default selection from the arguments. getAnswerWidget then inflates the
 * wrapper, attaches a colour-aware adapter, starts the loader and, when a default is set,
 * registers a one-shot observer that selects it once data arrives. The item listener is attached
 * only when loading finishes, and a pick can save the answer and recolour the wrapper. Both ids
 * are written back into the arguments on destroy.
 */
package com.dalrerix.fieldview.fragment.form;

import android.content.ContentUris;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.fragment.task.TaskDetailsFragment;
import com.dalrerix.fieldview.interfaces.HasNumericId;
import com.dalrerix.fieldview.loader.SpinnerLoader;
import com.dalrerix.fieldview.model.FormAnswer;
import com.dalrerix.fieldview.model.FormTemplate;
import com.dalrerix.fieldview.model.PredefinedAnswer;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.Colour;
import com.dalrerix.fieldview.util.Dimension;
import com.dalrerix.fieldview.view.FilterableSpinner;

import java.util.List;

/**
 * The answer type used to capture a predefined answer value
 */
public class PredefinedAnswerFragment extends AbsPredefinedActionAnswerFragment {

    /**
     * Argument key for the predefined-answer group whose items fill the spinner.
     */
    public static final String GROUP_ID_BUNDLE_KEY = "groupId";
    /**
     * Argument key for the answer id to preselect; 0 means none.
     */
    public static final String DEFAULT_SELECTION_ID_BUNDLE_KEY = "defaultSelectionId";

    /**
     * Listener obtained from FormActivity in onCreate and stored through setCallback.
     */
    protected SpinnerLoader.OnSpinnerItemSelectedListener<PredefinedAnswer> callback;
    /**
     * The ColouredP2D2SpinnerAdapter made in initializeSpinner; selectSpinnerItem searches its
     * unfiltered list.
     */
    protected SpinnerLoader.SimpleLoadableFilterableSpinnerAdapter<PredefinedAnswer> adapter;
    protected FilterableSpinner spinner;
    /**
     * Root view returned as the answer widget; its background, not the spinner's, carries the
     * selected answer's colour.
     */
    private View spinnerWrapper;

    /**
     * Only a positive value is used in the loader URI; 0 and negatives both become 0.
     */
    private long groupId = 0;
    /**
     * Set from the arguments and replaced by setAnswer whenever the new answer has a value.
     */
    private long defaultSelectionId = 0;

    /**
     * Stores the default selection and the template's predefined-answer group id, then lets the
     * superclass add the question texts, template id and answer id and return the bundle.
     */
    public static Bundle initBundle(Bundle args, FormTemplate newTemplate, FormAnswer newFormAnswer, long defaultSelection) {
        String shortQuestion = newTemplate.getShortQuestion();
        String longQuestion = newTemplate.getLongQuestion();

        String formAnswerID = newFormAnswer.getFormAnswerID();
        long groupId = newTemplate.getPredefinedAnswerGroupId();
        long formTemplateId = newTemplate.getFormTemplateId();

        args.putLong(DEFAULT_SELECTION_ID_BUNDLE_KEY, defaultSelection);
        args.putLong(GROUP_ID_BUNDLE_KEY, groupId);

        return AbsPredefinedActionAnswerFragment.initBundle(args, shortQuestion, longQuestion, formTemplateId, formAnswerID);
    }

    /**
     * The template and answer are set directly on the fragment as well as being described in the
     * arguments.
     */
    public static PredefinedAnswerFragment newInstance(FormTemplate newTemplate, FormAnswer newFormAnswer, long defaultSelection) {
        Bundle args = initBundle(new Bundle(), newTemplate, newFormAnswer, defaultSelection);
        PredefinedAnswerFragment fragment = new PredefinedAnswerFragment();
        fragment.setFormTemplate(newTemplate);
        fragment.setFormAnswer(newFormAnswer);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View getAnswerWidget(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initComponents(inflater, container);
        initializeSpinner();
        populateSpinner();
        selectDefaultItemIfRequired();

        setDefaultWidth(spinner, 250);
        getViewModel().getIsReadOnly().observe(this, isReadOnlyNow -> {
            if (isReadOnlyNow != null){
                spinner.setEnabled(!isReadOnlyNow);
            }
        });

        return spinnerWrapper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if(args != null) {
            // The current field is the fallback, so a missing key keeps 0.
            defaultSelectionId = args.getLong(DEFAULT_SELECTION_ID_BUNDLE_KEY, defaultSelectionId);
            groupId = args.getLong(GROUP_ID_BUNDLE_KEY, groupId);
        }

        FormActivity formActivity = getFormActivity();
        setCallback(FormActivity.getPredefinedAnswerCallback(getViewModel(), formActivity));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Bundle args = getArguments();
        if(args != null) {
            // Writes the current values back, so a fragment rebuilt from these arguments starts
            // with the default last set by setAnswer.
            args.putLong(DEFAULT_SELECTION_ID_BUNDLE_KEY, defaultSelectionId);
            args.putLong(GROUP_ID_BUNDLE_KEY, groupId);
        }
    }

    protected void initComponents(LayoutInflater inflater, ViewGroup container) {
        final int id = R.layout.view_form_answer_filter_predefined;
        // Not attached to the container; the caller places the returned wrapper.
        spinnerWrapper = inflater.inflate(id, container, false);
        spinner = spinnerWrapper.findViewById(R.id.form_answer_predefined_spinner);
    }

    private void initializeSpinner() {
        adapter = new ColouredP2D2SpinnerAdapter(getContext());
        spinner.setAdapter(adapter);
    }

    private void populateSpinner() {
        // The item listener is set only here, so no selection event reaches it before the data has
        // loaded.
        SpinnerLoader.OnDataLoadCallback onLoaded = new SpinnerLoader.OnDataLoadCallback<PredefinedAnswer>() {
            @Override
            public void onDataLoaded(List<PredefinedAnswer> data) {
                spinner.setOnItemSelectedListener(getSpinnerItemClick());
            }
        };

        // The loader fills the spinner's adapter with PredefinedAnswer rows from getUri and then
        // calls onLoaded.
        SpinnerLoader loader = new SpinnerLoader<>(
                getContext(), getUri(), null, PredefinedAnswer.class, spinner.getAdapter(), onLoaded);

        // The id is the hash code of the newly created loader object, and the manager used is the
        // activity's, as returned by the override below.
        getLoaderManager().initLoader(loader.hashCode(), null, loader);
    }

    private AdapterView.OnItemSelectedListener getSpinnerItemClick() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PredefinedAnswer selectedItem = adapter.getItem(position);

                // Saves only when the picked id differs from the stored value; for example,
                // picking id 7 while the value is "7" saves nothing. Answers that need an action
                // are not saved here.
                if (isNewAnswerSelected(selectedItem) && !predefinedAnswerRequiresAction(selectedItem)) {
                    saveAnswer();
                }

                // The colour follows every selection, whether or not it was saved.
                setSpinnerColorForAnswer(spinner, selectedItem);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
    }

    private boolean isNewAnswerSelected(PredefinedAnswer selectedItem) {
        // An empty or non-numeric stored value counts as 0, so any item with a non-zero id is
        // treated as new.
        return selectedItem.getId() != getCurrentAnswerId();
    }

    /**
     * Parses the stored answer value, for example "12" gives 12. An empty value gives 0, and a
     * non-numeric one prints the stack trace and also gives 0.
     */
    private long getCurrentAnswerId() {
        long currentId = 0;
        try {
            if(!TextUtils.isEmpty(getFormAnswer().getAnswerValue())) {
                currentId = Long.parseLong(getFormAnswer().getAnswerValue());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return currentId;
    }

    private void selectDefaultItemIfRequired() {
        if (defaultSelectionId != 0) {
            // Only select the default item after the data loader has loaded
            initializeDataObserver(spinner, defaultSelectionId, new TaskDetailsFragment.SpinnerLoadedListener(){
                @Override
                public void onFinishLoading() {
                }
            });
        }
    }

    /**
     * Self-removing observer: it unregisters on its first onChanged, so only the first data change
     * (normally the loader's delivery) selects the item and calls the listener. Its local adapter
     * hides the field of the same name.
     */
    private void initializeDataObserver(FilterableSpinner spinner, long id, TaskDetailsFragment.SpinnerLoadedListener spinnerLoadedListener) {
        SpinnerLoader.SimpleLoadableSpinnerAdapter adapter = (SpinnerLoader.SimpleLoadableSpinnerAdapter) spinner.getAdapter();
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if (id != 0) {
                    selectSpinnerItem(spinner, id);
                }

                spinnerLoadedListener.onFinishLoading();
                adapter.unregisterDataSetObserver(this);
            }
        });
    }


    /**
     * Linear search by numeric id over the unfiltered list; the first match is selected by index
     * and colours the wrapper. With no match, for example id 0, nothing changes.
     */
    private void selectSpinnerItem(FilterableSpinner spinner, long id) {
        List<PredefinedAnswer> list = adapter.getUnfilteredList();
        for (int i = 0; i < list.size(); i++) {
            if (((HasNumericId) list.get(i)).getNumericId() == id) {
                spinner.setListSelection(i);
                setSpinnerColorForAnswer(spinner, list.get(i));
                break;
            }
        }
    }

    @Override
    public LoaderManager getLoaderManager() {
        // Casts the context, so this fragment must be hosted by a FormActivity.
        return ((FormActivity) getContext()).getSupportLoaderManager();
    }


    protected Uri getUri() {
        // Without a positive groupId, 0 is passed
        long qualifiedGroupId = (groupId > 0) ? groupId : 0;
        // For example, groupId 15 appends "/15" to the list URI, while -3 appends "/0".
        return ContentUris.withAppendedId(Uris.PREDEFINED_ANSWER_LIST, qualifiedGroupId);
    }

    @Override
    public PredefinedAnswerFragment newInstance() {
        // Adds a fresh empty answer to the same template and builds a sibling fragment with no
        // default selection.
        FormAnswer newFormAnswer = getFormTemplate().addEmptyAnswer();

        return newInstance(getFormTemplate(), newFormAnswer, 0);
    }

    @Override
    public void clearView() {
        // Selects the first row only when the adapter holds any rows; the colour is cleared either
        // way.
        if (spinner.getAdapter().getCount() > 0) {
            spinner.setListSelection(0);
        }

        clearSpinnerColor(spinner);
    }

    @Override
    protected void undoSelection() {
        // Moves the spinner back to the item whose id matches the stored answer value.
        selectSpinnerItem(spinner, getCurrentAnswerId());
    }

    @Override
    public void setAnswer(FormAnswer newAnswer) {
        super.setAnswer(newAnswer);
        if (newAnswer.getAnswerValue() != null) {
            defaultSelectionId = 0;
            try {
                defaultSelectionId = Long.parseLong(newAnswer.getAnswerValue());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (spinner != null) {
                selectSpinnerItem(spinner, defaultSelectionId);
            }
        }
    }

    @Override
    protected FormAnswer generateAnswer() {
        // Builds the answer from the selected row's description and its id as a decimal string.
        PredefinedAnswer predefinedAnswer = (PredefinedAnswer) spinner.getSelectedItem();
        return getFormActivity().generateFormAnswer(
                getFormTemplate(), getFormAnswer(),
                predefinedAnswer.getDescription(),
                String.valueOf(predefinedAnswer.getId()));
    }

    /**
     * Parses the answer's colour, for example "#FF0000", paints the wrapper with it and sets
     * contrasting text, with a separate variant when the view is disabled. An unparseable colour
     * prints the stack trace and leaves the colours as they were, and an empty colour resets them.
     */
    private void setSpinnerColorForAnswer(TextView answerView, PredefinedAnswer selectedItem) {
        final String backgroundColour = selectedItem.getColour();
        if (!TextUtils.isEmpty(backgroundColour)) {
            try {
                int colour = Color.parseColor(backgroundColour);
                spinnerWrapper.setBackgroundColor(colour);

                if (answerView.isEnabled()) {
                    answerView.setTextColor(Colour.visibleContrast(colour));
                } else {
                    answerView.setTextColor(Colour.visibleContrastDisabled(colour));
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else {
            clearSpinnerColor(answerView);
        }
    }

    private void clearSpinnerColor(TextView answerView) {
        // Transparent background, looked up through the application-wide context.
        spinnerWrapper.setBackgroundColor(
                P2D2.getContext().getResources().getColor(R.color.transparent));

        // Without a background colour, the text falls back to the dark enabled or disabled colour.
        if (answerView.isEnabled()) {
            answerView.setTextColor(Colour.enabledTextDark);
        } else {
            answerView.setTextColor(Colour.disabledTextDark);
        }
    }

    public void setCallback(SpinnerLoader.OnSpinnerItemSelectedListener<PredefinedAnswer> callback) {
        this.callback = callback;
    }

    /**
     * Adapter that labels rows by description and gives each row with a colour that background and
     * contrasting text. Rows with a description get extra padding when any item is coloured.
     */
    public static class ColouredP2D2SpinnerAdapter extends SpinnerLoader.SimpleLoadableFilterableSpinnerAdapter<PredefinedAnswer> {

        /**
         * Recomputed on every setList, so it reflects only the current list.
         */
        private boolean hasColour;

        ColouredP2D2SpinnerAdapter(Context context) {
            // The row label is the answer's description.
            super(context, new SpinnerLoader.ValueBinder<PredefinedAnswer>() {
                @Override
                public String value(PredefinedAnswer object) {
                    return object.getDescription();
                }
            });
        }

        public ColouredP2D2SpinnerAdapter(Context context, List<PredefinedAnswer> list) {
            this(context);
            setList(list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView text = view.findViewById(android.R.id.text1);
            // The label is set from the filtered list at this position, replacing whatever the
            // superclass bound.
            text.setText(valueBinder.value(getFilteredList().get(position)));

            setColour(view, text, position);

            // For example, 6dp becomes 18px at a density factor of 3, applied to both top and
            // bottom.
            if(hasColour && !isEmpty(position)) {
                // Extra vertical padding when a background colour is set
                final int paddingToSet = Dimension.convertDPtoPX(6);
                view.setPadding(view.getPaddingLeft(), paddingToSet,
                                view.getPaddingRight(), paddingToSet);
            }

            return view;
        }

        private void setColour(View view, TextView text, int position) {
            final PredefinedAnswer item = getItem(position);
            final String colour = item.getColour();
            if (!TextUtils.isEmpty(colour)) {
                try {
                    int colourVal = Color.parseColor(colour);
                    view.setBackgroundColor(colourVal);

                    text.setTextColor(Colour.visibleContrast(colourVal));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void setList(List<PredefinedAnswer> list) {
            // The flag is updated before the list reaches the superclass, so getView calls from
            // any refresh that follows see it.
            hasColour = doesListContainColour(list);
            super.setList(list);
        }

        /**
         * A null or empty list gives false; the first item with a non-empty colour gives true.
         */
        private boolean doesListContainColour(List<PredefinedAnswer> list) {
            if(list != null && !list.isEmpty()) {
                for (PredefinedAnswer answer : list) {
                    if (!TextUtils.isEmpty(answer.getColour())) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Rows with a blank description count as empty and get no extra padding.
         */
        private boolean isEmpty(int position) {
            final PredefinedAnswer item = getItem(position);
            return TextUtils.isEmpty(item.getDescription());
        }

    }
}
