/*
 * Supplies the photos tab for an asset. It queries media by owner id and media type 9, and lets
 * any user add photos. After a save it marks the asset as having images.
 */
package com.dalrerix.fieldview.fragment.attachments.asset;

import android.net.Uri;

import com.dalrerix.fieldview.database.AssetHandler;
import com.dalrerix.fieldview.fragment.attachments.AbsPhotoAttachmentFragment;
import com.dalrerix.fieldview.model.Asset;
import com.dalrerix.fieldview.model.Media;
import com.dalrerix.fieldview.provider.uri.Uris;

public class AssetPhotoAttachmentFragment extends AbsPhotoAttachmentFragment {
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected Uri getUri() {
        return Uris.MEDIA_FOR_OWNER.buildUpon()
                .appendPath(ownerId)
                .appendQueryParameter("media_type_id", String.valueOf(getMediaTypeId()))
                .build();
    }

    @Override
    protected void onImageSaved(Media media) {
        super.onImageSaved(media);

        updateHasImage();
    }

    private void updateHasImage() {
        Asset asset = getOwner(Asset.class);

        // Only written while the owner's photo count is still 0, so the database flag is set on
        // the first photo and skipped afterwards.
        if (asset != null && asset.getPhotoCount() == 0) {
             new AssetHandler(getActivity()).updateHasImage(asset.getElementId());
        }
    }

    @Override
    protected boolean canUserAddNewPhotos() {
        return true;
    }

    @Override
    protected int getMediaTypeId() {
        return 9;
    }
}
