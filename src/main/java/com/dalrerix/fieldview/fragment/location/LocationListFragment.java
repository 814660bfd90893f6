/*
 * Shows the child locations of one element in a fixed-width list column, loading them through a
 * loader from a URI built from the element id, the count settings and the app's current filter.
 * The first load creates the adapter and applies any highlight requested before data arrived;
 * later loads swap the list inside that adapter. Every finished load notifies the refresh callback
 * the manager set, if any. Taps are posted on the event bus as the location with its row position.
 * While resumed, the fragment listens on the bus for workflow changes and reloads when the changed
 * location is its checked row.
 */
package com.dalrerix.fieldview.fragment.location;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.squareup.otto.Subscribe;
import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.adapter.LocationListAdapter;
import com.dalrerix.fieldview.database.LocationHandler;
import com.dalrerix.fieldview.model.Location;
import com.dalrerix.fieldview.model.LocationWithDepth;
import com.dalrerix.fieldview.model.LocationWorkflowChangeEvent;
import com.dalrerix.fieldview.util.BusProvider;
import com.dalrerix.fieldview.util.Dimension;
import com.dalrerix.fieldview.util.ScreenUtils;
import com.dalrerix.fieldview.util.typewriter.loader.TypedLoader;

import java.util.List;

/**
 * A list fragment representing a list of Locations.
 */
public class LocationListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<Location>> {

    private static final String KEY_SHOW_COUNTS = "show_counts";
    private static final String KEY_ELEMENT_ID = "element_id";
    /**
     * Remembered so a highlight requested before the adapter exists is applied after the first
     * load; 0 or less means no highlight.
     */
    private long highLightElementId;
    private long elementId;
    private boolean showCounts;
    /**
     * Shared by all instances and computed once, on the first view created.
     */
    private static int listWidth;

    /**
     * Set by LocationFragmentManager and dropped in onDestroyView, so a load that finishes later
     * notifies no one.
     */
    private LocationFragmentManager.RefreshComplete refreshCompleteCallback;
    /**
     * Becomes true at the first pause and is never reset; onResume uses it to decide whether to
     * reload.
     */
    private boolean isPaused = false;

    public static LocationListFragment newInstance(long elementId, boolean showCounts) {
        LocationListFragment fragment = new LocationListFragment();

        Bundle args = new Bundle();
        args.putLong(KEY_ELEMENT_ID, elementId);
        args.putBoolean(KEY_SHOW_COUNTS, showCounts);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Taken from this instance's hash code so columns sharing a loader manager use different ids
     * as long as their hash codes differ; refresh passes the same value.
     */
    private final int LOADER_ID = this.hashCode();

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public LocationListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initArgs();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        refreshCompleteCallback = null;
    }

    private void initArgs() {
        if (getArguments() != null) {
            elementId = getArguments().getLong(KEY_ELEMENT_ID);
            // Counts default to shown when that argument is missing.
            showCounts = getArguments().getBoolean(KEY_SHOW_COUNTS, true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //Do not attempt to re-init the loader if there is saved state,
        //otherwise, we will have a duplicate list of locations - one from
        //the existing adapter set via the loader, and another from the newly initialized loader
        if (savedInstanceState == null) {
            getLoaderManager().initLoader(LOADER_ID, getArguments(), this);
        }
    }

    @Override
    public Loader<List<Location>> onCreateLoader(int id, Bundle args) {
        Loader<List<Location>> loader = new TypedLoader<>(getActivity().getApplicationContext(), Location.class, getUri(), null, null, null, null);
        // Starts loading at once instead of waiting for the loader to be started.
        loader.forceLoad();
        return loader;
    }

    private Uri getUri() {
        // The filter is read each time a loader is created, so restarting the loader picks up a
        // changed filter.
        return LocationHandler.buildChildrenUri(elementId, shouldShowCounts(), P2D2.getFilter());
    }

    private boolean shouldShowCounts() {
        // Counts are requested only when both this list's argument and the app-wide setting allow
        // them.
        return showCounts && P2D2.shouldShowCounts();
    }

    protected void restartLoader() {
        getLoaderManager().restartLoader(LOADER_ID, getArguments(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments no view is created.
        if (getArguments() == null) {
            return null;
        }
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initLayoutParams(view);
        initList(view);
        return view;
    }

    private void initLayoutParams(View view) {
        view.setLayoutParams(new ViewGroup.LayoutParams(getListWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Starts at 256 dp and shrinks to a quarter of the screen when fewer than four such columns
     * fit; for example if 256 dp is 512 px on a 1080 px wide screen, 1080 / 512 = 2, which is
     * under 4, so the width becomes 270 px.
     */
    private int getListWidth() {
        if (listWidth == 0) {
            listWidth = Dimension.convertDPtoPX(256);
            ScreenUtils.DisplayDimensions size = ScreenUtils.getDisplayDimensions(getActivity());
            if (size.getWidthPixels() / listWidth < 4) {
                listWidth = size.getWidthPixels() / 4;
            }
        }
        return listWidth;
    }

    private void initList(View view) {

        ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setDivider(getDivider());
        listView.setDividerHeight(1);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setVerticalScrollBarEnabled(false);
        listView.setPadding(0, 0, Dimension.convertDPtoPX(7), 0);
        listView.setSelector(android.R.color.transparent);
    }

    private Drawable getDivider() {
        // The divider is this plain colour, drawn one pixel high as set in initList.
        int resId = getResources().getColor(R.color.gray00);
        return new ColorDrawable(resId);
    }

    @Override
    public void onLoadFinished(Loader<List<Location>> loader, List<Location> data) {

        // A load that arrives after the fragment has left its activity is dropped, and no callback
        // is notified.
        if (getActivity() == null) {
            return;
        }

        // Later loads replace the data in the existing adapter; only the first load creates one
        // and applies the stored highlight.
        if (listHasAnAdapter()) {
            setCurrentAdapterToShow(data);
        } else {
            createAdapterToShow(data);
            highlightCurrentLocation();
        }
        notifyRefreshListeners();
    }

    private boolean listHasAnAdapter() {
        return getListAdapter() != null;
    }

    private void setCurrentAdapterToShow(List<Location> data) {
        LocationListAdapter adapter = (LocationListAdapter) getListAdapter();
        adapter.setList(data);
        adapter.notifyDataSetChanged();
    }

    private void notifyRefreshListeners() {
        if (refreshCompleteCallback != null) {
            refreshCompleteCallback.onRefreshComplete();
        }

    }

    private void createAdapterToShow(List<Location> data) {
        setListAdapter(new LocationListAdapter(getActivity().getApplicationContext(), data));
    }

    private void highlightCurrentLocation() {
        if (highLightElementId > 0) {
            selectElementId(highLightElementId);
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        // The event carries the tapped location and its row position.
        BusProvider.getInstance().post(locationWithDepth(position));
    }

    private LocationWithDepth locationWithDepth(int position) {
        return new LocationWithDepth((Location) getListAdapter().getItem(position), position);
    }

    public void highlightSelectedLocation(int position) {
        // Positions past the end of the adapter are ignored; otherwise the row is checked and
        // scrolled into view.
        if (position < getListAdapter().getCount()) {
            getListView().setItemChecked(position, true);
            getListView().setSelection(position);
        }
    }

    public void highlightSelectedLocation(Location locationToSelect) {
        // The id is stored first so that, if no adapter exists yet, the first load applies it.
        highLightElementId = locationToSelect.getElementId();
        selectElementId(highLightElementId);
    }

    private void selectElementId(long elementId) {
        LocationListAdapter adapter = (LocationListAdapter) getListAdapter();
        if (adapter != null) {
            // Every row whose id matches is highlighted; with single choice the last match stays
            // checked.
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItemId(i) == elementId) {
                    highlightSelectedLocation(i);
                }
            }
        }
    }

    public void refresh() {
        // Restarting drops the previous load and builds a new loader with a freshly built URI.
        getLoaderManager().restartLoader(this.hashCode(), getArguments(), this);
    }

    @Override
    public void onLoaderReset(Loader<List<Location>> loader) {
    }

    @Override
    public void onResume() {
        super.onResume();

        BusProvider.getInstance().register(this);
        // Reloads on return only after an earlier pause and only if no data was ever shown.
        if (isPaused && !listHasAnAdapter()) {
            refresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the register in onResume, so bus events reach this list only while it is
        // resumed.
        BusProvider.getInstance().unregister(this);
        isPaused = true;
    }

    @Subscribe
    public void onLocationWorkflowChangeEvent(LocationWorkflowChangeEvent event) {
        Location selectedLocation = getSelectedLocation();
        // Only the list whose checked row is the changed location reloads.
        if (selectedLocation != null && selectedLocation.getElementId() == event.getLocationId()) {
            restartLoader();
        }

    }

    private Location getSelectedLocation() {
        //check if fragment is actually visible before messing with the UI implementation
        if (isVisible() && getListView() != null) {
            int selected = getListView().getCheckedItemPosition();
            // A position of -1 means no row is checked.
            if (selected > -1) {
                return (Location) getListView().getItemAtPosition(selected);
            }
        }
        return null;
    }

    public void setRefreshCompleteCallback(LocationFragmentManager.RefreshComplete refreshCompleteCallback) {
        this.refreshCompleteCallback = refreshCompleteCallback;
    }
}
