/*
 * Builds the attachment dialog for a form, which offers only documents: the comment, photo and
 * action fragment getters return null, and the document getter returns
 * FormDocumentAttachmentFragment. getInstance passes the form id to newInstance as the owner id,
 * then adds the form id and an "is_form" flag to the arguments. On recreation, onCreate reads that
 * form id back before restoreState uses it to reload the form and set it as owner again.
 */
package com.dalrerix.fieldview.fragment.attachments.form;

import android.content.Context;
import android.os.Bundle;

import com.dalrerix.fieldview.database.FormHandler;
import com.dalrerix.fieldview.fragment.attachments.AbsActionAttachmentFragment;
import com.dalrerix.fieldview.fragment.attachments.AbsAttachmentDialogFragment;
import com.dalrerix.fieldview.fragment.attachments.AbsCommentAttachmentFragment;
import com.dalrerix.fieldview.fragment.attachments.AbsDocumentAttachmentFragment;
import com.dalrerix.fieldview.fragment.attachments.AbsPhotoAttachmentFragment;
import com.dalrerix.fieldview.interfaces.HasAttachmentCounts;
import com.dalrerix.fieldview.model.Form;

public class FormAttachmentDialogFragment extends AbsAttachmentDialogFragment {

    private static final String KEY_FORM_ID = "form_id";

    private String formId;

    public static FormAttachmentDialogFragment getInstance(Context context,
                                                           Form form,
                                                           HasAttachmentCounts hasAttachmentCounts,
                                                           String cacheIdPrefix) {
        String ownerId = form.getFormId();
        // The id and title are joined at the call below, so form id "F7" with title "Site check"
        // gives "F7 - Site check".
        String cacheId = form.getFormId();
        String tag = form.getTitle();

        FormAttachmentDialogFragment dialog = newInstance(
                context, FormAttachmentDialogFragment.class, ownerId, cacheId + " - " + tag, cacheIdPrefix, true, hasAttachmentCounts, null);

        // getArguments() is assumed non-null right after newInstance. The form id is stored here
        // so initArgs can recover it when the fragment is recreated.
        dialog.getArguments().putString(KEY_FORM_ID, form.getFormId());
        dialog.getArguments().putBoolean("is_form", true);

        return dialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initArgs must run first because restoreState looks the form up by formId; in the other
        // order the lookup would get null.
        initArgs();
        restoreState(savedInstanceState);
    }

    private void initArgs() {
        if (this.getArguments() != null) {
            this.formId = this.getArguments().getString(KEY_FORM_ID);
        }
    }

    /**
     * The form is reloaded only when there is saved state, meaning the fragment was recreated. If
     * FormHandler finds no form, the owner is left unchanged.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            Form form = FormHandler.getFormFromId(this.formId, this.getActivity());
            if (form != null) {
                this.setOwner(form);
            }
        }
    }

    @Override
    protected Class<? extends AbsDocumentAttachmentFragment> getDocumentFragmentClass() {
        return FormDocumentAttachmentFragment.class;
    }



    @Override
    protected Class<? extends AbsCommentAttachmentFragment> getCommentFragmentClass() {
        // Forms do not support comments.
        return null;
    }

    @Override
    protected Class<? extends AbsPhotoAttachmentFragment> getPhotoFragmentClass() {
        // Forms do not support images.
        return null;
    }

    @Override
    protected Class<? extends AbsActionAttachmentFragment> getActionFragmentClass() {
        // Forms do not support actions.
        return null;
    }

    @Override
    protected Bundle getBundle() {
        // Unlike the process task dialog, no extra values are packed here.
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
