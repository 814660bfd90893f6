/*
 * Shows the assets of a location in a single-choice list and passes the tapped asset to the parent
 * fragment. A LocationWithDepth event from the bus starts LoadAssetListTask. This is the same
 * event type that BreadcrumbDropdownFragment posts. The task reads the assets off the main thread,
 * and its onPostExecute fills the adapter and checks the row whose id came in through the
 * arguments. The fragment listens on the bus only between onResume and onPause, and onPause also
 * cancels the most recently started load.
 */
package com.dalrerix.fieldview.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.squareup.otto.Subscribe;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.adapter.AssetListBasicAdapter;
import com.dalrerix.fieldview.database.AssetHandler;
import com.dalrerix.fieldview.interfaces.form.OnElementSetListener;
import com.dalrerix.fieldview.model.Asset;
import com.dalrerix.fieldview.model.Location;
import com.dalrerix.fieldview.model.LocationWithDepth;
import com.dalrerix.fieldview.util.BusProvider;

import java.lang.ref.WeakReference;
import java.util.List;

// Lists the assets of a location and reports the selected asset to the parent fragment
public class AssetListBasicFragment extends BaseListFragment {

    /**
     * Argument key for the preselected asset; a missing key reads back as 0, which
     * highlightSelectedAsset treats as no selection.
     */
    private final static String KEY_SELECTED_ASSET_ID = "selected_asset_id";

    private LoadAssetListTask loadAssetListTask;
    /**
     * Id to check once the list has loaded; 0 or less means no row is highlighted.
     */
    private long selectedAssetId;
	private long locationId;

    /**
     * The selected id travels in the arguments rather than a field, so it is still there when the
     * framework recreates the fragment.
     */
    public static AssetListBasicFragment getInstance(long selectedAssetId) {
        AssetListBasicFragment fragment = new AssetListBasicFragment();

        Bundle args = new Bundle();
        args.putLong(KEY_SELECTED_ASSET_ID, selectedAssetId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initFromArgs();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clean up reference to async task
        loadAssetListTask = null;
    }

    private void initFromArgs() {
        if(getArguments() != null) {
            this.selectedAssetId = getArguments().getLong(KEY_SELECTED_ASSET_ID);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initListView();
    }

    private void initListView() {
        // Single choice mode is what lets setItemChecked in highlightSelectedAsset, and a tap,
        // mark exactly one row.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        setEmptyText(getActivity().getString(R.string.asset_list_empty));
        setListShown(true);
    }

    /**
     * Called only while registered, between onResume and onPause. Each event starts a new task,
     * and the field keeps only the latest one for cancelTaskIfRunning.
     */
    @Subscribe
    public void onLocationChange(LocationWithDepth locationWithDepth) {
	    locationId = locationWithDepth.getLocation().getElementId();
	    loadAssetListTask = new LoadAssetListTask(getContext(), this, locationId);
	    loadAssetListTask.execute();
    }

	// Loads the asset list for a location in the background and hands it to the fragment
	private static class LoadAssetListTask extends AsyncTask<Void, Void, List<Asset>> {

        /**
         * Weak references let the fragment and its context be collected while a slow query runs;
         * onPostExecute checks both before use.
         */
        private WeakReference<AssetListBasicFragment> fragment;
		private WeakReference<Context> context;
		private long locationId;

        public LoadAssetListTask(Context ctx, AssetListBasicFragment fragment, long locationId) {
            this.context = new WeakReference<Context>(ctx);
            this.fragment = new WeakReference<AssetListBasicFragment>(fragment);
            this.locationId = locationId;
        }

	    @Override
	    protected List<Asset> doInBackground(Void... voids) {

        	AssetHandler assetHandler = new AssetHandler(context.get());

            // An element of type 2 lists the assets of its parent instead
			Asset clickedLocation = assetHandler.get(locationId);
			// When the looked-up element is itself an asset, the list is built for its parent's id
			// instead of its own.
			if(clickedLocation.getElementTypeId() == Location.ElementType.ASSET) {
		        // Get list of assets for the parent element
		        return assetHandler.getAssetList(clickedLocation.getParentId(), 0,false);
			}
	        // Get list of assets for this location
	        return assetHandler.getAssetList(locationId, 0,false);
        }

        @Override
        protected void onPostExecute(List<Asset> assetList) {
            // The context and the fragment must both still exist, and the fragment must be
            // attached, before the list is populated.
            AssetListBasicFragment listFragment = fragment.get();
            // isAdded keeps a detached fragment's list from being touched; a task cancelled in
            // onPause does not reach this method, because AsyncTask calls onCancelled instead of
            // onPostExecute.
            if(context.get() != null && listFragment != null && listFragment.isAdded()) {
                listFragment.populateAdapter(assetList);
                listFragment.highlightSelectedAsset();
            }
        }
    }

    public void populateAdapter(List<Asset> assets) {
        // Goes through BaseListFragment.setListAdapter, which restores a saved scroll position
        // only when no adapter was set before.
        setListAdapter(new AssetListBasicAdapter(getActivity(), assets, getLoaderManager()));
    }

    public void highlightSelectedAsset() {
        // Linear scan: the first row whose element id matches is checked and scrolled to, then the
        // method returns. For example, selectedAssetId 7 at row 3 checks row 3; no match leaves
        // the list as it is.
        if(selectedAssetId > 0) {
            AssetListBasicAdapter adapter = (AssetListBasicAdapter) getListAdapter();
            for(int i=0; i<adapter.getCount(); i++) {
                if(adapter.getItem(i).getElementId() == selectedAssetId) {
                    getListView().setItemChecked(i, true);
                    getListView().setSelection(i);
                    return;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering here and unregistering in onPause means location events reach this fragment
        // only while it is in the foreground.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        cancelTaskIfRunning();
        BusProvider.getInstance().unregister(this);
    }

    private void cancelTaskIfRunning() {
        // cancel(true) also interrupts the worker thread if the query is still running.
        if(loadAssetListTask != null && !loadAssetListTask.isCancelled()) {
            loadAssetListTask.cancel(true);
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        Asset asset = ((AssetListBasicAdapter) getListAdapter()).getItem(position);
        onAssetSelected(asset);
    }

    private void onAssetSelected(Asset asset) {
        // Ensure proper parent interface is available to receive the event
        Fragment parentFragment = getParentFragment();
        // Without a parent implementing OnElementSetListener the tap only checks the row; the
        // instanceof test is already false for null.
        if(parentFragment != null && parentFragment instanceof OnElementSetListener) {
            ((OnElementSetListener) parentFragment).onElementSet(asset);
        }
    }
}
