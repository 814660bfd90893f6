/*
 * Shows per-location counts of tasks, forms, processes and assets, plus the location's workflow
 * state, driven by Location events on the app bus. While resumed, the fragment is registered on
 * the bus. Each received Location is stored and a SummaryLoader is started. Its callback fills one
 * row per category or shows an empty message, then refreshes the workflow widget and hides the
 * loading view. Tapping a row opens the matching list fragment in the host LocationActivity's
 * detail container, and choosing a workflow step hands off to LocationWorkFlowManager, whose
 * change callback announces a LocationWorkflowChangeEvent on the bus.
 */
package com.dalrerix.fieldview.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.otto.Subscribe;
import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.LocationActivity;
import com.dalrerix.fieldview.interfaces.OnWorkflowChangeListener;
import com.dalrerix.fieldview.interfaces.OnWorkflowTemplateDetailSelectedListener;
import com.dalrerix.fieldview.loader.OnLoadFinished;
import com.dalrerix.fieldview.loader.SummaryLoader;
import com.dalrerix.fieldview.model.Filter;
import com.dalrerix.fieldview.model.Location;
import com.dalrerix.fieldview.model.LocationSummary;
import com.dalrerix.fieldview.model.LocationWorkflowChangeEvent;
import com.dalrerix.fieldview.model.POIType;
import com.dalrerix.fieldview.model.Workflow;
import com.dalrerix.fieldview.model.WorkflowTemplateDetail;
import com.dalrerix.fieldview.plan.PreviewMarkerIconRenderer;
import com.dalrerix.fieldview.provider.sql.FilterSql;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.BusProvider;
import com.dalrerix.fieldview.util.telemetry.TelemetryHelper;
import com.dalrerix.fieldview.util.telemetry.TelemetryObservableLifecycle;
import com.dalrerix.fieldview.view.WorkflowTemplateWidget;
import com.dalrerix.fieldview.workflow.LocationWorkFlowManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SummaryFragment extends Fragment implements TelemetryObservableLifecycle {
    public static final String FRAGMENT_TAG = "summary_fragment";

    private View summaryContainer;

    private View loading;

    private View workflowContainer;

    private TextView summaryEmpty;

    /**
     * One holder per category row, filled by initSummaryItemView and reused by setupSummaryLayout
     * on every load.
     */
    private SummaryItemViewHolder taskSummary;

    private  SummaryItemViewHolder formSummary;

    private  SummaryItemViewHolder processSummary;

    private  SummaryItemViewHolder assetSummary;

    private WorkflowTemplateWidget workflowWidget;

    /**
     * Location from the latest bus event; refresh, the workflow checks and both listeners read it,
     * and onDestroyView clears it.
     */
    private Location location;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_summary, container, false);
        summaryContainer = view.findViewById(R.id.location_summary_container);
        workflowContainer = view.findViewById(R.id.location_summary_workflow_container);
        loading = view.findViewById(R.id.location_summary_loading);
        taskSummary = initSummaryItemView(view.findViewById(R.id.location_summary_task));
        formSummary = initSummaryItemView(view.findViewById(R.id.location_summary_form));
        processSummary = initSummaryItemView(view.findViewById(R.id.location_summary_process));
        assetSummary = initSummaryItemView(view.findViewById(R.id.location_summary_asset));
        summaryEmpty = (TextView) view.findViewById(R.id.location_summary_empty);
        workflowWidget = (WorkflowTemplateWidget) view.findViewById(R.id.location_summary_workflow_widget);
        // Step selections from the widget go to workflowListener, which needs location to be set.
        workflowWidget.removeBackground();
        workflowWidget.setOnWorkflowTemplateDetailSelectedListener(workflowListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        summaryContainer = null;
        workflowContainer = null;
        loading = null;
        taskSummary = null;
        formSummary = null;
        processSummary = null;
        assetSummary = null;
        workflowWidget = null;
        summaryEmpty = null;
        // Clearing location with the views means nothing is reloaded until a new Location event
        // arrives.
        location = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TelemetryHelper.observeFragment(this);
    }

    /**
     * Looks up the standard icon, text1 and text2 ids inside one included row layout.
     */
    private SummaryItemViewHolder initSummaryItemView(View view) {
        SummaryItemViewHolder summaryItemViewHolder = new SummaryItemViewHolder();
        summaryItemViewHolder.layout = view;
        summaryItemViewHolder.icon = (ImageView) view.findViewById(android.R.id.icon);
        summaryItemViewHolder.title = (TextView) view.findViewById(android.R.id.text1);
        summaryItemViewHolder.description = (TextView) view.findViewById(android.R.id.text2);
        return summaryItemViewHolder;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration lasts from onResume to onPause, so Location events posted while paused do
        // not reach this fragment.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Invoked by Otto for each posted Location while this fragment is registered.
     */
    @Subscribe public void locationChange(final Location location){
        loadAllLocationDetails(location);
    }

    private void loadAllLocationDetails(final Location location) {
        this.location = location;
        refresh();
    }

    private void refresh() {
        // The loader instance is not kept; results arrive only through onSummaryLoaded.
        new SummaryLoader(getLocationActivity(), getLoaderManager(), location.getElementId(), onSummaryLoaded);
    }

    private void refreshWorkflow(){
        // The widget is loaded only when locationHasWorkFlow holds; otherwise the container is
        // hidden if the view still exists.
        if(locationHasWorkFlow()) {
            workflowWidget.load(getLoaderManager(), location.getWorkFlowTemplateId(), location.getWorkFlowTemplateDetailId(), Uris.WORKFLOW_TEMPLATE_DETAIL_ELEMENT);
            workflowContainer.setVisibility(View.VISIBLE);
        } else {
            if (workflowContainer != null) {
                workflowContainer.setVisibility(View.GONE);
            }
        }
    }

    private boolean locationHasWorkFlow(){
        // All four conditions must hold. Example: template id 3 with detail id 0 counts as no
        // workflow, and so does an empty current workflow id.
        return location != null && location.getWorkFlowTemplateId() > 0 && location.getWorkFlowTemplateDetailId() > 0 && !TextUtils.isEmpty(location.getCurrentWorkFlowId());
    }

    private OnWorkflowTemplateDetailSelectedListener workflowListener = new OnWorkflowTemplateDetailSelectedListener() {
        @Override
        public void onWorkflowTemplateDetailSelected(final WorkflowTemplateDetail workflowTemplateDetail) {
            // A new manager is built for each selection, bound to the current location, the widget
            // and this fragment's change listener.
            LocationWorkFlowManager workFlowManager = new LocationWorkFlowManager(getLocationActivity(), getLocationActivity().getSupportFragmentManager(), workflowWidget, location);
            workFlowManager.setOnWorkflowChangeListener(onWorkflowChangeListener);
            workFlowManager.onWorkFlowTemplateDetailSelected(workflowTemplateDetail);
        }
    };

    private OnWorkflowChangeListener onWorkflowChangeListener = new OnWorkflowChangeListener() {
        @Override
        public void onWorkflowChange(Workflow newWorkflow) {
            // The event carries only the location's element id, so subscribers must reload by id.
            LocationWorkflowChangeEvent event = new LocationWorkflowChangeEvent(location.getElementId());
            BusProvider.getInstance().post(event);
        }
    };

    private OnLoadFinished<List<LocationSummary>> onSummaryLoaded = new OnLoadFinished<List<LocationSummary>>() {
        @Override
        public void loaded(final List<LocationSummary> data) {
            // Only the first row is read; an empty list and a row whose four totals are all zero
            // both produce the empty message.
            if (data.size() > 0) {
                LocationSummary summary = data.get(0);
                if (summary.getTotalTasks() == 0
                        && summary.getTotalForms() == 0
                        && summary.getTotalProcesses() == 0
                        && summary.getTotalAssets() == 0) {
                    emptySummary();
                } else {
                    displaySummary(data.get(0));
                }
            } else {
                // nothing to display
                emptySummary();
            }
            // Runs after either branch, so the workflow and loading state update even when the
            // summary is empty.
            refreshWorkflow();
            hideLoading();
        }
    };

    private void displaySummary(final LocationSummary summary) {
        // Each category passes its open count and its total; the total fills the parameter named
        // complete.
        setupSummaryLayout(POIType.TASK, taskSummary, getString(R.string.tasks), summary.getOpenTasks(), summary.getTotalTasks());
        setupSummaryLayout(POIType.FORM, formSummary, getString(R.string.forms), summary.getOpenForms(), summary.getTotalForms());
        setupSummaryLayout(POIType.PROCESS, processSummary, getString(R.string.processes), summary.getOpenProcesses(), summary.getTotalProcesses());
        setupSummaryLayout(POIType.ASSET, assetSummary, getString(R.string.assets), summary.getOpenAssets(), summary.getTotalAssets());
        if (summaryContainer.getVisibility() != View.VISIBLE) {
            summaryContainer.setVisibility(View.VISIBLE);
        }
        summaryEmpty.setVisibility(View.GONE);
    }

    private class SummaryItemViewHolder {
        View layout;
        ImageView icon;
        TextView title;
        TextView description;
    }

    /**
     * A row is shown only when the total (complete) is positive. Example: a total of 7 with the
     * filter's task group set to WORKFLOW_GROUP_OPEN reads "7 open"; with group 0 the text is
     * location_summary_count formatted with the open count and the total.
     */
    private void setupSummaryLayout(final POIType type, final SummaryItemViewHolder summaryItemViewHolder, final String title, final int open, final int complete) {
        if (complete > 0) {
            Filter filter = P2D2.getFilter();
            summaryItemViewHolder.icon.setImageBitmap( getMarker(type) );
            summaryItemViewHolder.title.setText(title);
            int workflowGroupId = 0;
            switch (type) {
                case TASK:
                    workflowGroupId = filter.getTaskWorkflowGroupId();
                    break;
                case FORM:
                    workflowGroupId = filter.getFormWorkflowGroupId();
                    break;
                case ASSET:
                    workflowGroupId = filter.getAssetWorkflowGroupId();
                    break;
                default:
                    workflowGroupId = 0;
                    break;
            }
            // PROCESS always takes the formatted path, since the switch already leaves its group
            // at 0.
            if (workflowGroupId != 0 && type != POIType.PROCESS) {
                summaryItemViewHolder.description.setText(Integer.toString(complete) + getWorkflowGroupDescription(workflowGroupId));
            } else {
                summaryItemViewHolder.description.setText(String.format(getString(R.string.location_summary_count), open, complete));
            }
            // The click listener is rebuilt on every display and routes by type to the matching
            // list fragment.
            summaryItemViewHolder.layout.setOnClickListener(getClickListener(type));
            summaryItemViewHolder.layout.setVisibility(View.VISIBLE);
        } else {
            summaryItemViewHolder.layout.setVisibility(View.GONE);
        }
    }

    private void emptySummary() {
        String emptyMessage = getString(R.string.no_task_form_process_asset_at_location);
        // The filter phrase is appended to the base message only while a filter is applied.
        if (P2D2.getFilter().isFilterApplied()) {
            emptyMessage += getString(R.string.for_selected_filter_options);
        }
        summaryEmpty.setText(emptyMessage);
        summaryEmpty.setVisibility(View.VISIBLE);
        summaryContainer.setVisibility(View.GONE);
    }

    private View.OnClickListener getClickListener(final POIType poiType) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                switch (poiType) {
                    case TASK:
                        loadTasksForLocation();
                        break;
                    case FORM:
                        loadFormsForLocation();
                        break;
                    case PROCESS:
                        loadProcessesForLocation();
                        break;
                    case ASSET:
                        loadAssetsForLocation();
                        break;
                }
            }
        };
    }

    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    private void loadTasksForLocation() {
        loadFragment(POIListFragment.getTaskListFragment());
    }

    private void loadFormsForLocation() {
        // Forms and assets are shown with a tag; tasks and processes use the untagged overload.
        loadFragment(POIListFragment.getFormListFragment(), "poi_list_fragment");
    }

    private void loadProcessesForLocation() {
        loadFragment(new ProcessListFragment());
    }

    private void loadAssetsForLocation() {
        loadFragment(new AssetListFragment(), "asset_list");
    }

    private void loadFragment(final Fragment fragment) {
        getLocationActivity().displayFragmentInDetailContainer(fragment);
    }

    private void loadFragment(final Fragment fragment, final String FRAGMENT_TAG) {
        getLocationActivity().displayFragmentInDetailContainer(fragment, FRAGMENT_TAG);
    }


    private Bitmap getMarker(final POIType poiType) {
        // Renders the map preview marker bitmap for the category, used as the row icon.
        return PreviewMarkerIconRenderer.makePreviewIcon(getLocationActivity(), poiType, "");
    }

    @Override
    public String getTelemetryName() {
        return "SummaryFragment";
    }

    @Override
    public Map<String, String> getTelemetryDimensions() {
        // Returns a new empty map on each call, so this fragment adds no extra telemetry
        // dimensions.
        return new HashMap<String, String>();
    }

    public LocationActivity getLocationActivity() {
        // Returns null when the host is another activity type or the fragment is detached.
        if (getActivity() instanceof LocationActivity) {
            return (LocationActivity) getActivity();
        }
        return null;
    }

    private String getWorkflowGroupDescription(final int WorkflowGroupId){
        // Each suffix starts with a space so it appends directly to the count; an unknown id gives
        // "", leaving only the number.
        switch(WorkflowGroupId){
            case FilterSql.WORKFLOW_GROUP_CLOSED:
                return " closed";
            case FilterSql.WORKFLOW_GROUP_NOT_COMPLETE:
                return " non-complete";
            case FilterSql.WORKFLOW_GROUP_COMPLETE:
                return " complete";
            case FilterSql.WORKFLOW_GROUP_OPEN:
                return " open";
            default:
                return "";
        }
    }

}
