/*
 * Builds and restores the attachment dialog for an asset, and tells the shared dialog base which
 * asset-specific comment, photo, action and document fragments fill its tabs. getInstance passes
 * the asset's element id as owner id and its description through the base newInstance, then adds
 * the numeric id under KEY_ASSET_ID. When the dialog is recreated from saved state, onCreate reads
 * that id back and reloads the asset from the database to set it as owner again.
 */
package com.dalrerix.fieldview.fragment.attachments.asset;

import android.content.Context;
import android.os.Bundle;

import com.dalrerix.fieldview.database.AssetHandler;
import com.dalrerix.fieldview.fragment.attachments.AbsActionAttachmentFragment;
import com.dalrerix.fieldview.fragment.attachments.AbsAttachmentDialogFragment;
import com.dalrerix.fieldview.fragment.attachments.AbsCommentAttachmentFragment;
import com.dalrerix.fieldview.fragment.attachments.AbsDocumentAttachmentFragment;
import com.dalrerix.fieldview.fragment.attachments.AbsPhotoAttachmentFragment;
import com.dalrerix.fieldview.model.ActionIconHolder;
import com.dalrerix.fieldview.model.Asset;

public class AssetAttachmentDialogFragment extends AbsAttachmentDialogFragment {
    private static final String KEY_ASSET_ID = "asset_id";

    /**
     * Read from the arguments in onCreate; stays 0 when there are no arguments.
     */
    private long assetId;

    public static AssetAttachmentDialogFragment getInstance(Context context, Asset asset, ActionIconHolder ach, String title, boolean isNew) {
        AssetAttachmentDialogFragment fragment = newInstance(context, AssetAttachmentDialogFragment.class, String.valueOf(asset.getElementId()), asset.getDescription(), title, isNew, asset, ach);

        // Added after newInstance as a plain long, which restoreState later uses to reload the
        // asset.
        fragment.getArguments().putLong(KEY_ASSET_ID, asset.getElementId());

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before restoreState, which needs assetId to query the asset.
        initArgs();

        restoreState(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initArgs() {
        if (getArguments() != null) {
            assetId = getArguments().getLong(KEY_ASSET_ID);
        }
    }

    private void restoreState(Bundle savedInstanceState) {
        // The lookup only runs when there is saved state; on first creation no database read is
        // made.
        if (savedInstanceState != null) {
            AssetHandler assetHandler = new AssetHandler(getActivity());
            Asset asset = assetHandler.get(assetId);

            // A missing asset, or one whose id is 0 or negative, leaves the owner unset.
            if (asset != null && asset.getElementId() > 0) {
                setOwner(asset);
            }
        }
    }

    @Override
    protected Class<? extends AbsCommentAttachmentFragment> getCommentFragmentClass() {
        return AssetCommentAttachmentFragment.class;
    }

    @Override
    protected Class<? extends AbsPhotoAttachmentFragment> getPhotoFragmentClass() {
        return AssetPhotoAttachmentFragment.class;
    }

    @Override
    protected Class<? extends AbsActionAttachmentFragment> getActionFragmentClass() {
        return AssetActionAttachmentFragment.class;
    }

    @Override
    protected Class<? extends AbsDocumentAttachmentFragment> getDocumentFragmentClass() {
        return AssetDocumentAttachmentFragment.class;
    }

    @Override
    protected Bundle getBundle() {
        // No args to add to fragment bundle for asset
        return null;
    }
}
