/*
 * Points an asset's documents tab at the document URI for the owner id, with doc_type 8 added as a
 * query parameter.
 */
package com.dalrerix.fieldview.fragment.attachments.asset;

import android.net.Uri;

import com.dalrerix.fieldview.fragment.attachments.AbsDocumentAttachmentFragment;
import com.dalrerix.fieldview.provider.uri.Uris;

public class AssetDocumentAttachmentFragment extends AbsDocumentAttachmentFragment {
    @Override
    protected Uri getUri() {
        return Uris.DOCUMENT.buildUpon()
                .appendPath(ownerId)
                .appendQueryParameter("doc_type", String.valueOf(8))
                .build();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
