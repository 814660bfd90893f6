/*
 * Drives the panel where a user picks a location for a form marker on a plan and then starts a new
 * form from a template, starts a copy of an existing form, or moves an existing form. onCreate
 * reads the template id, form id and clipboard id from the arguments, and a clipboard entry
 * decides between copy and cut. The marker drop point comes from the activity's plan fragment.
 * When a drop point exists, RelevantLocationLoader fills the location spinner through
 * relevantLocationsLoaded, and only then does the create button act. The fragment is on the bus
 * from onCreate to onDestroy, and the current element image id lives in static P2D2 state that is
 * saved and restored with the instance state.
 */
package com.dalrerix.fieldview.fragment.form;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.otto.Subscribe;
import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.LocationActivity;
import com.dalrerix.fieldview.database.ClipboardHandler;
import com.dalrerix.fieldview.database.FormAnswerHandler;
import com.dalrerix.fieldview.database.FormHandler;
import com.dalrerix.fieldview.database.FormTemplateHandler;
import com.dalrerix.fieldview.database.TaskHandler;
import com.dalrerix.fieldview.fragment.AddPoiFragment;
import com.dalrerix.fieldview.loader.OnLoadFinished;
import com.dalrerix.fieldview.loader.RelevantLocationLoader;
import com.dalrerix.fieldview.loader.SpinnerLoader;
import com.dalrerix.fieldview.model.ClipboardItem;
import com.dalrerix.fieldview.model.Form;
import com.dalrerix.fieldview.model.FormAnswer;
import com.dalrerix.fieldview.model.FormTemplate;
import com.dalrerix.fieldview.model.Location;
import com.dalrerix.fieldview.model.Task;
import com.dalrerix.fieldview.util.BusProvider;
import com.dalrerix.fieldview.view.zellige.deepzoom.ImagePoint;

import java.util.List;

public class FormAddActionPanelFragment extends Fragment {

    private Spinner locationSpinner;
    private TextView formAddInstructions;
    private LocationActivity activity;

    private static final String KEY_STATE_MARKER_DROP_POINT = "marker_drop_point";
    private static final String KEY_CURRENT_IMAGE_ELEMENT_ID = "current_element_image_id";

    private ImagePoint markerDropPointState;
    private long formTemplateId;
    private String formId;
    /**
     * -1 means no clipboard entry was passed, and the click handler treats any value of 0 or less
     * as creating a form from a template.
     */
    private long clipboardId = -1;
    private boolean isFormCopy;
    private boolean isFormCut;
    private Button createFormButton;
    /**
     * Set to true only once a non-empty location list reaches the spinner, and the click handler
     * does nothing until then.
     */
    private boolean locationLoaded = false;

    private final OnLoadFinished<List<Location>> relevantLocationsLoaded = new OnLoadFinished<List<Location>>() {
        @Override
        public void loaded(List<Location> locations) {
            // An empty result leaves the spinner with only its dummy item and locationLoaded
            // false, so the create button stays inert.
            if(locations.size()>0) {
                populateLocationSpinner(locations);
            }
        }
    };

    public static FormAddActionPanelFragment newInstance(Bundle args) {
        FormAddActionPanelFragment fragment = new FormAddActionPanelFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        saveMarkerDropPointState(bundle);
        saveCurrentElementImageId(bundle);
    }

    private void saveMarkerDropPointState(Bundle bundle) {
        ImagePoint point = activity.getPlanFragment().getMarkerDropPoint();

        // With no marker placed nothing is written, so restoreMarkerDropPoint later reads null and
        // leaves markerDropPointState unset.
        if (point != null) {
            bundle.putParcelable(FormAddActionPanelFragment.KEY_STATE_MARKER_DROP_POINT, point.toPointF());
        }
    }

    private void saveCurrentElementImageId(Bundle bundle) {
        int currentElementImageId = P2D2.getCurrentElementImageID();
        // Zero is treated as no current image and is not saved. On restore, Bundle.getInt returns
        // 0 for a missing key, so P2D2 is reset to 0 in that case.
        if (currentElementImageId != 0)
            bundle.putInt(FormAddActionPanelFragment.KEY_CURRENT_IMAGE_ELEMENT_ID, currentElementImageId);
    }

    private void initComponents(View view) {
        locationSpinner = (Spinner) view.findViewById(R.id.form_add_location_spinner);
        formAddInstructions = (TextView) view.findViewById(R.id.form_marker_instructions);
        createFormButton = (Button) view.findViewById(R.id.create_form_btn);
        // Cut mode swaps the instructions and button label to the move wording, while copy and
        // template modes keep the layout's defaults.
        if (isFormCut) {
            formAddInstructions.setText(R.string.form_position_marker_move_instructions);
            createFormButton.setText(R.string.move_form);
        }

        createFormButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImagePoint dropPoint = activity.getPlanFragment().getMarkerDropPoint();
                // The spinner starts with a dummy item, so nothing is created until a marker is
                // placed and the relevant locations have loaded.
                Location currentLocation = (Location) locationSpinner.getSelectedItem();
                if (dropPoint == null || !locationLoaded) return;

                // create new form from form template
                if (clipboardId <= 0) { // undefined clipboard id means this is not a form copy
                    getLocationActivity().startFormTemplateActivity(formTemplateId, P2D2.getCurrentElementImageID(), currentLocation, dropPoint.getX(), dropPoint.getY());
                } else if (isFormCopy) {
                    getLocationActivity().startFormTemplateActivity(formId, P2D2.getCurrentElementImageID(), currentLocation, dropPoint.getX(), dropPoint.getY());
                } else if (isFormCut) {
                    //move location
                    //current Task is updated and the form is updated
                    //get the form from the form id
                    Form form = FormHandler.getFormFromId(formId, activity);
                    // The form's element id, then the task's plan position, image and element,
                    // then the form's location answer are all rewritten for the new location
                    // before the clipboard entry is removed.
                    FormHandler formHandler = new FormHandler(activity);
                    formHandler.updateElementId(form, currentLocation.getElementId());

                    //retrieve the current task
                    TaskHandler taskHandler = new TaskHandler(activity);
                    Task task = taskHandler.get(formId);

                    //update the task
                    task.setPlanLocationX((int) dropPoint.getX());
                    task.setPlanLocationY((int) dropPoint.getY());
                    task.setElementImageId(P2D2.getCurrentElementImageID());
                    task.setElementId(currentLocation.getElementId());
                    new TaskHandler(activity).update(task);

                    // Update the Element ID entity in the FormLocation question also
                    FormAnswer formLocationAnswer = new FormHandler(activity).getFormLocationAnswer(formId);
                    // Only rewritten when the form has a location answer with an id. The new value
                    // is the element id as text, and the display text is the location's
                    // description.
                    if(formLocationAnswer != null && !TextUtils.isEmpty(formLocationAnswer.getFormAnswerID())) {
                        String answerValue = String.valueOf(currentLocation.getElementId());
                        String answerText = currentLocation.getDescription();
                        FormAnswer answer = new FormAnswer();
                        answer.setAnswer(formLocationAnswer);
                        answer.setAnswerValue(answerValue);
                        answer.setAnswerText(answerText);
                        FormTemplate formTemplate = new FormTemplateHandler(activity).get(formLocationAnswer.getFormTemplateID());
                        FormAnswerHandler.saveFormAnswerCore(activity, form, formTemplate,answer, formLocationAnswer );
                    }

                    //delete the task from the clipboard
                    ClipboardHandler clipboardHandler = new ClipboardHandler(getActivity());
                    // Removes the cut entry once the form, task and answer have been saved at the
                    // new place.
                    clipboardHandler.delete(clipboardId);

                    // return to location activity (close add form pane)
                    activity.getPlanFragment().clearPoiOverlay();
                    // Popping twice removes the top two back-stack entries, this panel and the one
                    // beneath it, before the detail container is hidden and the form is opened.
                    getParentFragmentManager().popBackStack();
                    getParentFragmentManager().popBackStack();

                    // hide the detail container
                    getLocationActivity().hideDetailContainer();

                    // open form
                    getLocationActivity().startFormActivity(formId, true);
                }
            }
        });

        initLocationSpinner();
    }

    private LocationActivity getLocationActivity() {
        return (LocationActivity) getActivity();
    }

    private boolean isAssetAction() {
        return P2D2.getAssetFormAction() != null;
    }

    private void initLocationSpinner() {
        SpinnerLoader.SimpleLoadableSpinnerAdapter<Location> locationAdapter = new SpinnerLoader.SimpleLoadableSpinnerAdapter<>(getActivity(),
                new SpinnerLoader.ValueBinder<Location>() {
                    @Override
                    public String value(Location object) {
                        return object.getDescription();
                    }
                });
        // The dummy item fills the spinner before any location arrives, and setList in
        // populateLocationSpinner supplies the loaded locations later.
        locationAdapter.addDummyItem(Location.class);

        locationSpinner.setAdapter(locationAdapter);
        locationSpinner.setVisibility(View.VISIBLE);
    }

    private void retrieveRelevantLocations() {
        ImagePoint dropPoint = activity.getPlanFragment().getMarkerDropPoint();
        if (dropPoint != null) {
            // The loader is not kept, and its result arrives through relevantLocationsLoaded.
            new RelevantLocationLoader(activity, P2D2.getCurrentElementImageID(), dropPoint.toPointF(),
                    getLoaderManager(), relevantLocationsLoaded);
        }
    }

    /**
     * Bus counterpart of the private overload, which runs only from onCreateView. While the
     * fragment is registered, each posted non-null ImagePoint reloads the locations for that
     * point.
     */
    @Subscribe public void retrieveRelevantLocations(ImagePoint imagePoint) {
        // Reloads relevant locations when a new marker point is posted on the bus
        if (imagePoint != null)
        new RelevantLocationLoader(activity, P2D2.getCurrentElementImageID(), imagePoint.toPointF(),
                getLoaderManager(), relevantLocationsLoaded);
    }

    private void populateLocationSpinner(List<Location> locations) {
        // The cast relies on the adapter set in initLocationSpinner, so initComponents must have
        // run before any load completes.
        SpinnerLoader.SimpleLoadableSpinnerAdapter<Location> adapter = (SpinnerLoader.SimpleLoadableSpinnerAdapter<Location>) locationSpinner.getAdapter();
        adapter.setList(locations);
        locationLoaded = true;
    }

    private void restoreState(Bundle bundle) {
        if (bundle != null) {
            restoreMarkerDropPoint(bundle);
            restoreCurrentElementImageId(bundle);
        }
    }

    private void restoreCurrentElementImageId(Bundle bundle) {
        if(bundle != null)
            P2D2.setCurrentElementImageID(bundle.getInt(KEY_CURRENT_IMAGE_ELEMENT_ID));
    }

    private void restoreMarkerDropPoint(Bundle bundle) {
        // Only fills markerDropPointState, rebuilding the ImagePoint from the saved PointF
        // coordinates.
        PointF pointF = (PointF) bundle.getParcelable(KEY_STATE_MARKER_DROP_POINT);
        if (pointF != null) {
            markerDropPointState = new ImagePoint(pointF.x, pointF.y);
        }
    }

    //region Lifecycle methods
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casting fails with ClassCastException if the host is not a LocationActivity, and the
        // click handler and state saving depend on this reference.
        this.activity = (LocationActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing argument keys yield 0 for the template id and null for the form id.
        formTemplateId = getArguments().getLong(AddPoiFragment.KEY_FORM_TEMPLATE_ID);
        formId = getArguments().getString(AddPoiFragment.KEY_TASK_ID);
        // Only the presence of a clipboard key enables copy or cut, and the ClipboardItem is read
        // once here to set both flags.
        if (getArguments().containsKey(AddPoiFragment.KEY_CLIPBOARD_ID)) {
            clipboardId = getArguments().getLong(AddPoiFragment.KEY_CLIPBOARD_ID);
            // check if it is a copy or cut
            ClipboardHandler ch = new ClipboardHandler(getActivity());
            ClipboardItem clipboardItem = ch.get(clipboardId);
            isFormCopy = clipboardItem.isCopy();
            isFormCut = clipboardItem.isCut();
        }

        // Restoring here, after the arguments are read and before onCreateView, puts the saved
        // image id back into P2D2 before the location loader uses it.
        restoreState(savedInstanceState);

        // Paired with the unregister in onDestroy, so the subscriber receives marker points for
        // the whole life of the fragment.
        BusProvider.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View widget = inflater.inflate(R.layout.add_form_action_panel_fragment, container, false);
        initComponents(widget);
        // Starts a load only if the plan already has a marker; otherwise the bus subscriber starts
        // one when a point is posted.
        retrieveRelevantLocations();
        return widget;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the marker overlay when the panel goes away, guarded because the plan fragment
        // may already be gone.
        if (activity.getPlanFragment() != null)
            activity.getPlanFragment().clearPoiOverlay();

        if (createFormButton != null) {
            // Detaches the anonymous click listener, which holds this fragment, before dropping
            // the button reference.
            createFormButton.setOnClickListener(null);
            createFormButton = null;
        }
        BusProvider.getInstance().unregister(this);
    }
    //endregion
}
