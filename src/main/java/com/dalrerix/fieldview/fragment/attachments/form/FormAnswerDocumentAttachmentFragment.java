/*
 * Supplies the documents tab for a form answer. It lists documents for the owner with doc_type 3
 * and re-declares the inherited upload callback with @Subscribe. New documents are uploaded for
 * this answer under the form id held by the parent dialog. Uploading is allowed only when the base
 * check passes, the host FormActivity reports editable attachments and the owner is not secure or
 * disabled.
 */
package com.dalrerix.fieldview.fragment.attachments.form;

import android.net.Uri;

import com.squareup.otto.Subscribe;
import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.fragment.attachments.AbsDocumentAttachmentFragment;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.UploadHandler;

public class FormAnswerDocumentAttachmentFragment extends AbsDocumentAttachmentFragment {
    @Override
    protected Uri getUri() {
        return Uris.DOCUMENT.buildUpon()
                .appendPath(ownerId)
                .appendQueryParameter("doc_type", String.valueOf(3))
                .build();
    }

    /**
     * The annotation sits on this class's method so the event bus registers the handler here; the
     * body only delegates to the base.
     */
    @Subscribe
    @Override
    public void docRecieved(UploadHandler.DocumentUploaded event) {
        super.docRecieved(event);
    }

    @Override
    public void uploadDocument() {
        UploadHandler uploadHandler = getUploadHandler();

        // The first argument is null; the form id from the parent dialog and this answer's owner
        // id identify where the document goes.
        uploadHandler.UploadDocument(null, getFormId(), ownerId);
    }

    private String getFormId() {
        return ((FormAnswerAttachmentDialogFragment) getParentFragment()).getFormId();
    }

    @Override
    protected boolean userCanUploadDocuments() {
        // Starts as read-only, so a host that is not a FormActivity can never upload.
        boolean attachmentsAreReadOnly = true;

        if (getActivity() instanceof FormActivity) {
            FormActivity activity = (FormActivity) getActivity();
            attachmentsAreReadOnly = activity.attachmentsAreReadOnly();
        }

        return super.userCanUploadDocuments() && !attachmentsAreReadOnly && !ownerIsSecureOrDisabled();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean supportsUploadingDocuments() {
        return true;
    }
}
