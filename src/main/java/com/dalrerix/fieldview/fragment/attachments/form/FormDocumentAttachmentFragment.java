/*
 * Lists and uploads the documents attached to a form. getUri queries the document URI for the
 * owner id with doc_type 2 and child_bool true. uploadDocument passes the owner id in the second
 * argument slot of UploadDocument. Uploading is allowed only when the base check passes, the host
 * is a FormActivity whose attachments are not read-only, and the owner is not secure or disabled.
 */
package com.dalrerix.fieldview.fragment.attachments.form;

import android.net.Uri;

import com.squareup.otto.Subscribe;
import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.fragment.attachments.AbsDocumentAttachmentFragment;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.UploadHandler;

public class FormDocumentAttachmentFragment extends AbsDocumentAttachmentFragment {

    @Override
    protected Uri getUri() {

        return Uris.DOCUMENT
                .buildUpon()
                .appendPath(ownerId)
                .appendQueryParameter("doc_type", String.valueOf(2))
                .appendQueryParameter("child_bool", "true")
                .build();
    }

    @Subscribe
    @Override
    public void docRecieved(UploadHandler.DocumentUploaded document) {
        super.docRecieved(document);
    }

    @Override
    public void uploadDocument() {
        getUploadHandler().UploadDocument(null, ownerId, null);
    }

    @Override
    protected boolean userCanUploadDocuments() {
        // Any host other than FormActivity counts as read-only, so uploads are then refused.
        final boolean formsAreReadOnly = !(getActivity() instanceof FormActivity)
                || ((FormActivity)getActivity()).attachmentsAreReadOnly();

        return super.userCanUploadDocuments() && !formsAreReadOnly && !ownerIsSecureOrDisabled();
    }

    @Override
    public boolean supportsUploadingDocuments() {
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
