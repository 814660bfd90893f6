/*
 * Supplies the photos tab for a form answer inside FormActivity. Its URI comes either from the
 * table-group-row photo endpoint or from owner media filtered by media type 7, as the parent
 * dialog decides. Adding photos needs an attached activity with editable attachments and an owner
 * that is not secure or disabled. Each saved image makes the activity mark the answer as having an
 * image.
 */
package com.dalrerix.fieldview.fragment.attachments.form;

import android.net.Uri;
import android.os.Bundle;

import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.fragment.attachments.AbsPhotoAttachmentFragment;
import com.dalrerix.fieldview.model.Media;
import com.dalrerix.fieldview.provider.uri.Uris;

public class FormAnswerPhotoAttachmentFragment extends AbsPhotoAttachmentFragment {
    private long formTemplateId;

    private FormActivity getFormActivity() {
        return (FormActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            formTemplateId = getArguments().getLong("form_template_id");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected Uri getUri() {
        if (isTableGroupRow()) {
            // The table-group-row variant carries no media type query parameter.
            return Uris.TABLE_GROUP_ROW_PHOTOS.buildUpon()
                    .appendPath(ownerId)
                    .build();
        } else {
            return Uris.MEDIA_FOR_OWNER.buildUpon()
                    .appendPath(ownerId)
                    .appendQueryParameter("media_type_id", String.valueOf(getMediaTypeId()))
                    .build();
        }
    }

    private boolean isTableGroupRow() {
        // Same parent lookup as the other form tabs; the cast fails if the parent is not a
        // FormAnswerAttachmentDialogFragment.
        return ((FormAnswerAttachmentDialogFragment) getParentFragment()).isTableGroupRow();
    }

    @Override
    protected boolean canUserAddNewPhotos() {
        // A detached fragment has no activity, so this returns false instead of offering new
        // photos.
        return getFormActivity() != null && !getFormActivity().attachmentsAreReadOnly() && !ownerIsSecureOrDisabled();
    }

    @Override
    protected void onImageSaved(Media media) {
        super.onImageSaved(media);

        if (getFormActivity() != null) {
            // Called on every save, not just the first, unlike the asset photo tab's count check.
            getFormActivity().updateHasImage(true);
        }
    }

    @Override
    protected int getMediaTypeId() {
        return 7;
    }
}
