/*
 * Lists the assets of the current location in an expandable list and opens asset details, either
 * for a tapped row or for an id passed in the arguments. Loading, adapter setup and location
 * handling come from ExpandableListFragment, and this class supplies the query, the adapter and
 * the empty text. Adding a sub-asset first reserves a new asset id and opens the details screen
 * only when one is returned. The fragment reports itself to telemetry under a fixed name with no
 * dimensions.
 */
package com.dalrerix.fieldview.fragment;

import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannedString;
import android.view.View;

import com.squareup.otto.Subscribe;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.adapter.AssetListAdapter;
import com.dalrerix.fieldview.adapter.HorizontallyExpandableListAdapter;
import com.dalrerix.fieldview.database.AssetHandler;
import com.dalrerix.fieldview.model.Asset;
import com.dalrerix.fieldview.model.Location;
import com.dalrerix.fieldview.util.ToastUtil;
import com.dalrerix.fieldview.util.telemetry.TelemetryHelper;
import com.dalrerix.fieldview.util.telemetry.TelemetryObservableLifecycle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssetListFragment extends ExpandableListFragment<Asset> implements TelemetryObservableLifecycle {

    public static final String FRAGMENT_TAG = "asset_list";

    private final static String KEY_SELECTED_ASSET_ID = "selected_asset_id";

    public static AssetListFragment getInstance(long selectedAssetId) {
        AssetListFragment fragment = new AssetListFragment();

        // Set arguments
        Bundle args = new Bundle();
        args.putLong(KEY_SELECTED_ASSET_ID, selectedAssetId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            long selectedAssetId = getArguments().getLong(KEY_SELECTED_ASSET_ID);
            // A positive id opens that asset's details at once in onCreate, before any view
            // exists. A missing key reads as 0 and leaves the list showing.
            if(selectedAssetId > 0) {
                viewSelectedAssetDetails(selectedAssetId);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TelemetryHelper.observeFragment(this);
    }

    @Override
    protected Spanned getEmptyText() {
        return new SpannedString(getActivity().getString(R.string.asset_list_empty));
    }

    @Subscribe
    @Override
    public void onLocationChange(Location location) {
        super.onLocationChange(location);
    }

    @Override
    protected List<Asset> getList() {
        AssetHandler assetHandler = new AssetHandler(getActivity());
        return assetHandler.getAssetList(elementId);
    }

    @Override
    protected HorizontallyExpandableListAdapter<Asset> getAdapter(List<Asset> itemList) {
        return new AssetListAdapter(getActivity(), this, itemList);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onItemClicked(Asset listItem) {
        viewSelectedAssetDetails(listItem.getElementId());
    }

    private void viewSelectedAssetDetails(long selectedId) {
        AssetDetailsFragment fragment = AssetDetailsFragment.getInstance(selectedId);
        loadFragment(fragment);
    }

    public void addSubAsset(Asset asset) {
        loadAddAssetFragment(asset);
    }

    private void loadAddAssetFragment(Asset asset) {
        // A result of 0 or below means no id was reserved, so the user gets a toast and no screen
        // opens. Otherwise the details fragment gets the new id and the parent asset's id, and
        // goes to the activity's detail container rather than through loadFragment.
        long newAssetId = new AssetHandler(getActivity()).generateNewAssetId();
        if(newAssetId > 0) {
            AssetDetailsFragment fragment = AssetDetailsFragment.getInstance(newAssetId, asset.getElementId());
            activity.displayFragmentInDetailContainer(fragment);
        } else {
            ToastUtil.show(getActivity(), R.string.asset_creation_error_no_id);
        }
    }

    @Override
    public Map<String, String> getTelemetryDimensions() {
        // An empty map, because this screen adds no telemetry dimensions.
        return new HashMap<>();
    }

    @Override
    public String getTelemetryName() {
        return "AssetListFragment";
    }
}
