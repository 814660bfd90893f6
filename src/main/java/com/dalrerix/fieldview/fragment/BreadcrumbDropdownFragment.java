/*
 * Shows the sibling locations of a breadcrumb entry as a dropdown with a given width and left
 * margin, and posts the tapped location on the bus. The arguments carry the selected location, its
 * parent, the width and the margin. onCreate copies them into fields before onCreateView and the
 * loader use them. onActivityCreated starts a loader for the locations under the parent id, and
 * onLoadFinished fills the list and scrolls to the selected location. A tap sends a
 * LocationWithDepth holding the location and its row position.
 */
package com.dalrerix.fieldview.fragment;

import android.app.Activity;
import android.content.ContentUris;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.adapter.BreadcrumbDropdownListAdapter;
import com.dalrerix.fieldview.model.Location;
import com.dalrerix.fieldview.model.LocationWithDepth;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.BusProvider;
import com.dalrerix.fieldview.util.Dimension;
import com.dalrerix.fieldview.util.typewriter.loader.TypedLoader;

import java.util.List;

/*
* Displays a dropdown list of locations
 */
public class BreadcrumbDropdownFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<Location>> {

    private final static String KEY_SELECTED_LOCATION_ID = "KEY_SELECTED_LOCATION_ID";
    private final static String KEY_SELECTED_LOCATION_PARENT_ID = "KEY_SELECTED_LOCATION_PARENT_ID";
    private final static String KEY_WIDTH = "KEY_WIDTH";
    private final static String KEY_MARGIN_LEFT = "KEY_MARGIN_LEFT";

    // Tag used if adding fragment to backstack
    public static final String FRAGMENT_BACKSTACK_TAG = "breadcrumb_dropdown_fragment";

    public static final int MINIMUM_LIST_WIDTH_DP = 200;
    /**
     * Pixel value worked out once, when the class loads, from MINIMUM_LIST_WIDTH_DP.
     */
    public static final int MINIMUM_LIST_WIDTH_PX = Dimension.convertDPtoPX(MINIMUM_LIST_WIDTH_DP);

    /**
     * elementId is the row to scroll to after loading; parentId decides which locations the loader
     * fetches.
     */
    private long elementId;
    private long parentId;

    /**
     * Passed straight into FrameLayout params, which take pixels.
     */
    private int width;
    private int marginLeft;

    public static BreadcrumbDropdownFragment getInstance(long locationId, long parentId, int width, int marginLeft) {
        Bundle args = new Bundle();
        args.putLong(KEY_SELECTED_LOCATION_ID, locationId);
        args.putLong(KEY_SELECTED_LOCATION_PARENT_ID, parentId);
        args.putInt(KEY_WIDTH, width);
        args.putInt(KEY_MARGIN_LEFT, marginLeft);

        BreadcrumbDropdownFragment f = new BreadcrumbDropdownFragment();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {
            elementId = getArguments().getLong(KEY_SELECTED_LOCATION_ID);
            parentId = getArguments().getLong(KEY_SELECTED_LOCATION_PARENT_ID);
            width = getArguments().getInt(KEY_WIDTH);
            marginLeft = getArguments().getInt(KEY_MARGIN_LEFT);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments the fields were never filled, so no view is created and the fragment
        // shows nothing.
        if(getArguments() == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_breadcrumb_dropdown, container, false);
        initLayout(view);
        initList(view);

        return view;
    }

    private void initLayout(View view) {
        // The width is fixed and the height wraps the rows; only the left margin is non-zero.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(marginLeft, 0, 0, 0);
        view.setLayoutParams(params);
    }

    private void initList(View view) {
        ListView list = (ListView) view.findViewById(android.R.id.list);
        // The empty footer view, with footer dividers enabled, draws a divider below the last
        // location row.
        list.setFooterDividersEnabled(true);
        list.addFooterView(new View(getActivity()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Id 0 is the only loader here; initLoader reuses an existing loader with that id instead
        // of building a new one.
        getLoaderManager().initLoader(0, null, this);
    }

    private void loadLocationSiblingsIntoList(List<Location> locations) {
        BreadcrumbDropdownListAdapter adapter = new BreadcrumbDropdownListAdapter(getActivity(), locations);
        // The adapter is set on the ListView itself, not through ListFragment.setListAdapter.
        getListView().setAdapter(adapter);
        setCurrentLocationAsSelected(locations);
    }

    private void setCurrentLocationAsSelected(List<Location> locations) {
        // Every row is compared, and the loop does not stop at a match, so when several rows share
        // elementId the last one ends up selected. With no match, setSelection is never called.
        int position = 0;
        for(Location l : locations) {
            if(l.getElementId() == elementId) {
                getListView().setSelection(position);
            }
            position++;
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The clicked row's list position becomes the second value of the posted
        // LocationWithDepth.
        Location location = (Location) getListView().getItemAtPosition(position);
        BusProvider.getInstance().post(new LocationWithDepth(location, position));
    }

    @Override
    public Loader<List<Location>> onCreateLoader(int id, Bundle args) {
        // Generate url
        Uri.Builder uriBuilder = ContentUris.withAppendedId(Uris.LOCATIONS, parentId).buildUpon();

        // Append whether or not to get record counts
        uriBuilder.appendQueryParameter("getCounts", String.valueOf(false));

        // Build url
        Uri uri = uriBuilder.build();

        // Create loader which will perform database operation in the background
        Loader<List<Location>> loader = new TypedLoader<Location>(getActivity().getApplicationContext(), Location.class,
                uri, null, null, null, null);

        // Ensure the first load occurs immediately
        loader.forceLoad();

        // Return the loader
        return loader;
    }

    // When the loader data is complete, set the data for the adapter to display
    @Override
    public void onLoadFinished(Loader<List<Location>> locationLoader, List<Location> locations) {
        loadLocationSiblingsIntoList(locations);
    }

    @Override
    public void onLoaderReset(Loader<List<Location>> locationLoader) {

    }
}
