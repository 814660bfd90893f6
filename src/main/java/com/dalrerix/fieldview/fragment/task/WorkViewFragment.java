/*
 * Shows the user's work items in a RecyclerView and reloads them off the main thread. A reload
 * happens when the fragment is marked visible to the user, or when a Location or PointOfInterest
 * event arrives on the bus while the fragment is resumed. onCreateView builds the list, the
 * adapter and the TaskHandler. LoadDataAsync then hides the list behind a loading overlay, fetches
 * the items through TaskHandler.getWorkList and hands them to the adapter. Choosing a workflow
 * detail on a point of interest goes through PointOfInterestHandler. When that change completes,
 * the point of interest is posted on the bus, so this fragment, if it is registered, receives the
 * post itself and reloads.
 */
package com.dalrerix.fieldview.fragment.task;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.database.PointOfInterestHandler;
import com.dalrerix.fieldview.database.TaskHandler;
import com.dalrerix.fieldview.interfaces.OnPoiWorkflowTemplateDetailSelectedListener;
import com.dalrerix.fieldview.interfaces.OnWorkflowChangeListener;
import com.dalrerix.fieldview.model.Location;
import com.dalrerix.fieldview.model.PointOfInterest;
import com.dalrerix.fieldview.model.WorkItem;
import com.dalrerix.fieldview.model.Workflow;
import com.dalrerix.fieldview.model.WorkflowTemplateDetail;
import com.dalrerix.fieldview.util.BusProvider;
import com.dalrerix.fieldview.util.telemetry.TelemetryHelper;
import com.dalrerix.fieldview.util.telemetry.TelemetryObservableLifecycle;
import com.dalrerix.fieldview.view.WorkflowTemplateWidget;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkViewFragment extends Fragment implements TelemetryObservableLifecycle {

    private RecyclerView recyclerView;
    /**
     * Only a weak reference is kept here, because the RecyclerView holds the adapter strongly
     * until onDestroyView detaches it. onPostExecute checks both this field and its referent, so a
     * result that arrives after teardown is dropped.
     */
    private WeakReference<WorkViewAdapter> adapter;
    private FrameLayout loading;
    private TaskHandler handler;
    /**
     * Holds the last value given to setUserVisibleHint and starts out false, so loadData does
     * nothing until a true hint arrives.
     */
    private boolean isVisibleToUser;
    /**
     * This initializer runs while the fragment is being constructed, before onCreate. The listener
     * reaches the fragment only through a weak reference.
     */
    private OnPoiWorkflowTemplateDetailSelectedListener onPoiWorkflowTemplateDetailSelectedListener = getPoiWorkflowListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This fragment implements TelemetryObservableLifecycle, and getTelemetryName and
        // getTelemetryDimensions below supply what it reports.
        TelemetryHelper.observeFragment(this);
    }

    @Override
    public void onDestroyView() {
        loading = null;
        // Detaching the adapter and nulling the view fields lets the destroyed view hierarchy be
        // released. After this, recyclerView and loading stay null until onCreateView runs again.
        recyclerView.setAdapter(null);
        recyclerView = null;
        adapter.clear();
        // With this field null, a LoadDataAsync that finishes later returns early instead of
        // touching views that are gone.
        adapter = null;

        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_work_view, container, false);

        // This overlay is swapped with the list while a load runs: it is shown in onPreExecute and
        // hidden again in onPostExecute.
        loading = (FrameLayout)view.findViewById(R.id.loading);

        // Get a handle to the RecyclerView.
        recyclerView = view.findViewById(R.id.work_view_list);
        // Block the RecyclerView from resizing itself as items change.
        recyclerView.setHasFixedSize(true);
        // Set a linear layout manager.
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);

        // Create an adapter to bridge between the data and display.
        WorkViewAdapter workViewAdapter = new WorkViewAdapter(getLoaderManager(), onPoiWorkflowTemplateDetailSelectedListener);
        adapter = new WeakReference<>(workViewAdapter);
        recyclerView.setAdapter(workViewAdapter);

        // The divider follows the layout manager's orientation, which is vertical for a default
        // LinearLayoutManager.
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(
                getContext(),
                manager.getOrientation());
        recyclerView.addItemDecoration(mDividerItemDecoration);

        // doInBackground reads this handler on a worker thread, so a load needs onCreateView to
        // have run first.
        handler = new TaskHandler(getContext());

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        // Each true hint starts a new load. A false hint only records the state and leaves the
        // current list as it is.
        super.setUserVisibleHint(visible);

        isVisibleToUser = visible;

        if (isVisibleToUser) {
            loadData();
        }
    }

    /**
     * The method is static so the anonymous listener does not capture the fragment implicitly. It
     * looks the fragment up through the weak reference at the moment of each selection.
     */
    private static OnPoiWorkflowTemplateDetailSelectedListener getPoiWorkflowListener(WorkViewFragment fragment) {
        final WeakReference<WorkViewFragment> workViewFragmentReference = new WeakReference<>(fragment);

        return new OnPoiWorkflowTemplateDetailSelectedListener() {
            @Override
            public void onPoiWorkflowTemplateDetailSelected(PointOfInterest mPOI, WorkflowTemplateDetail selectedWFTD, WorkflowTemplateWidget button) {
                // The handler is built from the tapped widget's context. It gets this fragment's
                // manager, the selection, and a change listener bound to this same point of
                // interest.
                new PointOfInterestHandler(button.getContext()).handleWorkflowChange(workViewFragmentReference.get().getFragmentManager(), mPOI, selectedWFTD, button,
                        workViewFragmentReference.get().getOnWorkflowChangeListener(mPOI));
            }
        };
    }

    /**
     * The returned listener ignores the Workflow it receives and posts the captured point of
     * interest on the shared bus, and onPoiUpdate reloads the list when that post arrives.
     */
    private OnWorkflowChangeListener getOnWorkflowChangeListener(final PointOfInterest poi) {
        return new OnWorkflowChangeListener() {
            @Override
            public void onWorkflowChange(Workflow wf) {
                (BusProvider.getInstance()).post(poi);
            }
        };
    }

    private void loadData() {
        // Bus events also arrive through this method, so a location or point-of-interest event
        // while the fragment is hidden does not reload it. Each call that passes the check starts
        // a new task.
        if (!isVisibleToUser) { return; }

        LoadDataAsync.execute(this);
    }

    @Override
    public Map<String, String> getTelemetryDimensions() {
        // No extra dimensions are reported; each call returns a new empty map.
        return new HashMap<>();
    }

    @Override
    public String getTelemetryName() {
        return "WorkViewFragment";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means the @Subscribe methods below fire
        // only while the fragment is resumed.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onLocationChangeEvent(Location location) {
        scrollTopAndLoadData();
    }

    @Subscribe
    public void onPoiUpdate(PointOfInterest updatedPOIPlaceHolder) {
        loadData();
    }

    public void scrollTopAndLoadData() {
        // The scroll happens first so the refreshed list starts at its top. It needs the view to
        // exist, because recyclerView is null outside the onCreateView–onDestroyView span.
        recyclerView.scrollToPosition(0);
        loadData();
    }

    /**
     * Returns null before onCreateView and after onDestroyView.
     */
    public RecyclerView GetRecyclerView() {
        return recyclerView;
    }

    /**
     * This static task holds the fragment weakly, so a running load does not keep a destroyed
     * fragment alive. onPreExecute and onPostExecute run on the main thread, and doInBackground
     * runs on a worker thread.
     */
    private static class LoadDataAsync extends AsyncTask<Void, Void, List<WorkItem>> {

        final WeakReference<WorkViewFragment> fragmentRef;

        public static void execute(WorkViewFragment fragment) {
            // An AsyncTask instance can be executed only once, so every load builds a new task.
            new LoadDataAsync(fragment).execute();
        }

        private LoadDataAsync(WorkViewFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        public WorkViewFragment getFragment() {
            return fragmentRef.get();
        }

        @Override
        protected void onPreExecute() {
            // The weak reference can already be cleared by now; in that case the views are left
            // untouched.
            if (getFragment() == null) { return; }

            getFragment().recyclerView.setVisibility(View.GONE);
            getFragment().loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<WorkItem> doInBackground(Void... voids) {
            // A null result here only happens when the fragment is gone, and onPostExecute then
            // returns early as well.
            if (getFragment() == null) { return null; }
            return getFragment().handler.getWorkList();
        }

        @Override
        protected void onPostExecute(List<WorkItem> list) {
            WorkViewFragment fragment = getFragment();
            // The adapter field is null after onDestroyView, so a result from a load that outlived
            // its view is discarded.
            if (fragment == null || fragment.adapter == null) { return; }

            WorkViewAdapter adapter = fragment.adapter.get();
            if (adapter == null) { return; }

            adapter.setData(list);

            // This reverses onPreExecute, hiding the overlay and showing the list with its new
            // data.
            fragment.loading.setVisibility(View.GONE);
            fragment.recyclerView.setVisibility(View.VISIBLE);
            // The fragment reference is dropped once the task is done with it.
            fragmentRef.clear();
        }
    }
}
