/*
 * Location selection dialog that also shows an asset list in asset_list_container. An element
 * delivered to onElementSet is passed on to the stored listener, and the dialog is then dismissed.
 * The newInstance factories put the starting location id, and optionally an asset id, into the
 * arguments that the base and subclass onCreate read.
 */
package com.dalrerix.fieldview.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.fragment.AssetListBasicFragment;
import com.dalrerix.fieldview.interfaces.form.OnElementSetListener;
import com.dalrerix.fieldview.model.Location;

/**
 * Dialog fragment for selecting an asset from a location
 */
public class AssetSelectionDialogFragment extends AbsLocationSelectionDialogFragment implements OnElementSetListener {

    public final static String FRAGMENT_TAG = "asset_selection_dialog_fragment";
    private static final String KEY_INITIALASSETID = "initialAssetId";

    private long initialAssetId;

    public static AssetSelectionDialogFragment newInstance(long locationId) {
        Bundle args = new Bundle();
        // Stored under the base class key, so the base onCreate loads this location's path.
        args.putLong(KEY_INITIALLOCATIONID, locationId);

        AssetSelectionDialogFragment frag = new AssetSelectionDialogFragment();
        frag.setArguments(args);

        return frag;
    }

    public static AssetSelectionDialogFragment newInstance(long locationId, long assetId) {
        AssetSelectionDialogFragment frag = newInstance(locationId);

        // The one-argument factory has just set arguments; the fallback only guarantees a bundle
        // to write into.
        Bundle args = frag.getArguments() == null ? new Bundle() : frag.getArguments();
        args.putLong(KEY_INITIALASSETID, assetId);

        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key gives 0.
            initialAssetId = getArguments().getLong(KEY_INITIALASSETID);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_asset_selection, container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the asset container from the inflated layout exists.
        initAssetFragment();
    }

    private void initAssetFragment() {
        Fragment fragment = AssetListBasicFragment.getInstance(initialAssetId);
        replaceFragment(fragment, R.id.asset_list_container);
    }

    private void replaceFragment(Fragment fragment, int containerId) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Adds the fragment to the container rather than replacing it, and commits on the child
        // fragment manager.
        transaction.add(containerId, fragment);
        transaction.commit();
    }

    @Override
    public void onElementSet(Location element) {
        if (onElementSetListener != null) {
            onElementSetListener.onElementSet(element);
        }
        // Dismisses even when no listener is set.
        this.dismiss();
    }
}
