/*
 * Shows a form answer as a filterable spinner whose items come from a loader that queries a URI
 * built from the template's question type id and the default selection id. getAnswerWidget starts
 * the loader, inflates the spinner and its adapter, and, when a default id is set, registers a
 * one-shot data-set observer that selects the matching item once the adapter reports a change.
 * onLoadFinished prepends a blank item and fills the adapter only on the first delivery. User
 * picks go to the callback set in onCreate from FormActivity, except the one selection change made
 * by clearView, which the isClearing flag swallows.
 */
package com.dalrerix.fieldview.fragment.form;

import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.database.PredefinedAnswerHandler;
import com.dalrerix.fieldview.fragment.task.TaskDetailsFragment;
import com.dalrerix.fieldview.loader.SpinnerLoader;
import com.dalrerix.fieldview.model.FormAnswer;
import com.dalrerix.fieldview.model.FormTemplate;
import com.dalrerix.fieldview.model.SimplePredefinedAnswer;
import com.dalrerix.fieldview.util.typewriter.loader.TypedLoader;
import com.dalrerix.fieldview.view.FilterableSpinner;

import java.util.List;

public class SqlAnswerFragment extends AnswerFragment implements LoaderManager.LoaderCallbacks<List<SimplePredefinedAnswer>> {

    /**
     * Inflated layout returned as the answer widget; the spinner is looked up inside it.
     */
    private View spinnerWrapper;

    private SpinnerLoader.SimpleLoadableFilterableSpinnerAdapter<SimplePredefinedAnswer> adapter;

    private static final String DEFAULT_SELECTION_ID_BUNDLE_KEY = "defaultSelectionId";

    /**
     * Id of the item to preselect, with 0 meaning none; read from the arguments in onCreate and
     * also sent in the loader URI.
     */
    private long defaultSelectionId = 0;

    /**
     * Set by clearView and reset by the next onItemSelected, so exactly one selection event is
     * skipped.
     */
    private boolean isClearing = false;
    /**
     * Once true, later loader deliveries leave the spinner's list as it is.
     */
    private boolean hasLoaded = false;

    private FilterableSpinner spinner;
    /**
     * Obtained from FormActivity in onCreate; selections are dropped while it is null.
     */
    private SpinnerLoader.OnSpinnerItemSelectedListener<SimplePredefinedAnswer> callback;

    /**
     * answer must be non-null, since its id is read unconditionally; the question texts, template
     * id and answer id go into args through the base class helper.
     */
    public static Bundle initBundle(Bundle args, FormTemplate formTemplate, FormAnswer answer) {
        String shortQuestion = formTemplate.getShortQuestion();
        String longQuestion = formTemplate.getLongQuestion();
        String answerID = answer.getFormAnswerID();
        long templateId = formTemplate.getFormTemplateId();

        return initBundle(args, shortQuestion, longQuestion, templateId, answerID);
    }

    public static SqlAnswerFragment newInstance(FormTemplate formTemplate, FormAnswer answer) {
        // Passes 0, so no item is preselected and no data-set observer is registered.
        return newInstance(formTemplate, answer, 0);
    }

    /**
     * The template and answer are set on the fragment directly as well as stored in the bundle,
     * with the default id added under its own key.
     */
    public static SqlAnswerFragment newInstance(FormTemplate formTemplate, FormAnswer answer, long defaultSelectionId) {
        Bundle args = initBundle(new Bundle(), formTemplate, answer);
        args.putLong(DEFAULT_SELECTION_ID_BUNDLE_KEY, defaultSelectionId);

        SqlAnswerFragment f = new SqlAnswerFragment();
        f.setFormTemplate(formTemplate);
        f.setFormAnswer(answer);

        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // The field's current value of 0 serves as the fallback when the key is absent.
            defaultSelectionId = args.getLong(DEFAULT_SELECTION_ID_BUNDLE_KEY, defaultSelectionId);
        }

        FormActivity formActivity = this.getFormActivity();
        SpinnerLoader.OnSpinnerItemSelectedListener<SimplePredefinedAnswer> callback =
                FormActivity.getSqlAnswerCallback(getViewModel(), formActivity);

        setCallback(callback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Bundle args = getArguments();
        if (args != null) {
            // Writing the id back keeps the arguments consistent for any later instance built from
            // the same bundle.
            args.putLong(DEFAULT_SELECTION_ID_BUNDLE_KEY, defaultSelectionId);
        }
    }

    @Override
    public View getAnswerWidget(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // initializeSpinner must come before selectDefaultItemIfRequired, which reads the adapter
        // from the spinner.
        startLoader();
        initializeSpinner();
        // have loader - select item
        selectDefaultItemIfRequired();

        setDefaultWidth(spinner, 250);

        getViewModel().getIsReadOnly().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                if (aBoolean != null) {
                    // The spinner accepts input only while the view model reports not read-only; a
                    // null value leaves it unchanged.
                    SqlAnswerFragment.this.spinner.setEnabled(aBoolean == false);
                }
            }
        });

        return spinnerWrapper;
    }

    private void initializeSpinner() {
        LayoutInflater inflater = LayoutInflater.from(getContext());


        // No parent is passed, so the inflated root receives no layout params from a container.
        spinnerWrapper = inflater.inflate(R.layout.view_form_answer_filter_predefined, null);
        spinner = spinnerWrapper.findViewById(R.id.form_answer_predefined_spinner);

        // Each item is displayed by its description text.
        adapter = new SpinnerLoader.SimpleLoadableFilterableSpinnerAdapter<>(
                getContext(),
                new SpinnerLoader.ValueBinder<SimplePredefinedAnswer>() {
                    public String value(SimplePredefinedAnswer o) {
                        return o.getDescription();
                    }
                }
        );
        spinner.setAdapter(adapter);
    }

    private void startLoader() {
        // The host context must be a FormActivity; any other host fails this cast.
        FormActivity activity = (FormActivity)getContext();
        final LoaderManager loaderManager = activity.getSupportLoaderManager();
        // Using hashCode() as the loader id gives each fragment instance its own entry in the
        // activity's LoaderManager, and initLoader reuses an existing loader with the same id
        // instead of making a new one.
        loaderManager.initLoader(hashCode(), null, this);
    }

    @NonNull
    @Override
    public Loader<List<SimplePredefinedAnswer>> onCreateLoader(int i, @Nullable Bundle bundle) {
        // Only the URI narrows the query; the remaining four arguments are passed as null.
        TypedLoader loader = new TypedLoader<SimplePredefinedAnswer>(
                getContext(),
                SimplePredefinedAnswer.class,
                getUri(),
                null,
                null,
                null,
                null
        );
        // forceLoad starts a load right away instead of waiting for the loader to be started.
        loader.forceLoad();
        return loader;
    }

    private Uri getUri() {
        return PredefinedAnswerHandler.buildSqlAnswerListUri(getFormTemplate().getQuestionTypeId(), defaultSelectionId);
    }


    @Override
    public void onLoadFinished(@NonNull Loader<List<SimplePredefinedAnswer>> loader, List<SimplePredefinedAnswer> list) {
        // only the first load populates the spinner; later reloads are ignored
        if (hasLoaded) {
            return;
        }
        // For a loaded list [A(id 7), B(id 9)] the spinner gets ["", A, B], so position 0 is the
        // blank entry that clearView selects.
        list = addEmptyItemToList(list);
        populateSpinner(list);

        hasLoaded = true;
    }

    // prepends an empty item at position 0
    private List<SimplePredefinedAnswer> addEmptyItemToList(List<SimplePredefinedAnswer> list) {
        // Modifies the list passed in rather than copying it; the blank item has id 0 and an empty
        // description.
        list.add(0, new SimplePredefinedAnswer(0, ""));
        return list;
    }

    private void populateSpinner(List<SimplePredefinedAnswer> list) {
        adapter.setList(list);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (isClearing) {
                    isClearing = false;
                    return;
                }

                if (callback != null) {
                    // The position maps straight to the adapter list, so picking the blank item at
                    // 0 sends the id-0 item to the callback like any other.
                    SimplePredefinedAnswer item = adapter.getItem(i);
                    callback.onItemSelected(item);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void selectDefaultItemIfRequired() {
        if (defaultSelectionId != 0) {
            // The listener passed here does nothing when loading finishes.
            initializeDataObserver(spinner, defaultSelectionId, new TaskDetailsFragment.SpinnerLoadedListener() {
                @Override
                public void onFinishLoading() {
                }
            });
        }
    }

    private void initializeDataObserver(final FilterableSpinner spinner, final long id,
                                        final TaskDetailsFragment.SpinnerLoadedListener spinnerLoadedListener) {

        final SpinnerLoader.SimpleLoadableSpinnerAdapter adapter = (SpinnerLoader.SimpleLoadableSpinnerAdapter) spinner.getAdapter();
        adapter.registerDataSetObserver(new DataSetObserver() {

            @Override
            public void onChanged() {
                if (id != 0) {
                    selectSpinnerItem(spinner, id);
                }

                // The observer unregisters itself after its first notification, so only the first
                // data change triggers preselection.
                spinnerLoadedListener.onFinishLoading();
                adapter.unregisterDataSetObserver(this);
            }
        });
    }

    private void selectSpinnerItem(FilterableSpinner spinner, long id) {
        List<SimplePredefinedAnswer> list =
                ((SpinnerLoader.SimpleLoadableSpinnerAdapter) spinner.getAdapter()).getList();

        // Linear search by id that stops at the first match; for ["" (0), A(7), B(9)] and id 9 it
        // selects position 2, and with no match the selection is left unchanged.
        for (int i = 0; i < list.size(); i++) {
            try {
                if (list.get(i).getId() == id) {
                    spinner.setListSelection(i);
                    return;
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public AnswerFragment newInstance() {
        FormTemplate formTemplate = getFormTemplate();
        FormAnswer answer = formTemplate.addEmptyAnswer();
        return newInstance(formTemplate, answer);
    }

    @Override
    public void clearView() {
        // Runs only when the adapter has items; position 0 is then the blank entry prepended after
        // loading.
        if (spinner.getAdapter().getCount() > 0) {

            // suppresses the item-selected callback for the selection change below
            isClearing = true;
            spinner.setListSelection(0);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<SimplePredefinedAnswer>> loader) {
    }

    public void setCallback(SpinnerLoader.OnSpinnerItemSelectedListener<SimplePredefinedAnswer> callback) {
        this.callback = callback;
    }
}
