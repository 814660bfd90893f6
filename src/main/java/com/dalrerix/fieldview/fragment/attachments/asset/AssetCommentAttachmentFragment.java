/*
 * Supplies the comments tab for an asset. It lists comments by owner id and tags new ones with
 * comment type 4. After a save it marks the asset as having comments in the database.
 */
package com.dalrerix.fieldview.fragment.attachments.asset;

import android.net.Uri;

import com.dalrerix.fieldview.database.AssetHandler;
import com.dalrerix.fieldview.fragment.attachments.AbsCommentAttachmentFragment;
import com.dalrerix.fieldview.model.Asset;
import com.dalrerix.fieldview.model.Comment;
import com.dalrerix.fieldview.provider.uri.Uris;

public class AssetCommentAttachmentFragment extends AbsCommentAttachmentFragment {
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected Uri getUri() {
        return Uris.COMMENTS_FOR_OWNER.buildUpon().appendPath(ownerId).build();
    }

    @Override
    protected void onCommentSaved(Comment comment) {
        super.onCommentSaved(comment);

        updateHasComment();
    }

    private void updateHasComment() {
        Asset asset = getOwner(Asset.class);

        // Only the first comment triggers the write, judged by the owner's comment count still
        // being 0; later saves skip it.
        if (asset != null && asset.getCommentCount() == 0) {
            new AssetHandler(getActivity()).updateHasComment(asset.getElementId());
        }
    }

    @Override
    protected int getCommentType() {
        return 4;
    }
}
