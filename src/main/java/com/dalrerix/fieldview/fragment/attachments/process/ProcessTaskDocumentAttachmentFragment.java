/*
 * Lists a process task's documents through the document URI with the owner id and doc_type 1. It
 * uploads with the owner id in the first argument slot of UploadDocument, where the form version
 * uses the second.
 */
package com.dalrerix.fieldview.fragment.attachments.process;

import android.net.Uri;

import com.squareup.otto.Subscribe;
import com.dalrerix.fieldview.fragment.attachments.AbsDocumentAttachmentFragment;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.UploadHandler;

public class ProcessTaskDocumentAttachmentFragment extends AbsDocumentAttachmentFragment {

	@Override
	protected Uri getUri() {
		return Uris.DOCUMENT
				.buildUpon()
				.appendPath(ownerId)
				.appendQueryParameter("doc_type", String.valueOf(1))
				.build();
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Subscribe
	@Override
	public void docRecieved(UploadHandler.DocumentUploaded document) {
		super.docRecieved(document);
	}

	@Override
	public void uploadDocument() {
		getUploadHandler().UploadDocument(ownerId, null, null);
	}
    @Override
    public boolean supportsUploadingDocuments() {
        return true;
    }

}
