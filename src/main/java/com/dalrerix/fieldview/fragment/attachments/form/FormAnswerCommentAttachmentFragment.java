/*
 * Supplies the comments tab for a form answer inside FormActivity. It lists comments from the
 * table-group-row or ordinary owner URI, as the parent dialog decides. New comments are allowed
 * only while the activity's attachments are editable and the owner is not secure or disabled. It
 * tags them with comment type 2, and on each save tells the activity the answer now has a comment.
 */
package com.dalrerix.fieldview.fragment.attachments.form;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.fragment.attachments.AbsCommentAttachmentFragment;
import com.dalrerix.fieldview.model.Comment;
import com.dalrerix.fieldview.provider.uri.Uris;

public class FormAnswerCommentAttachmentFragment extends AbsCommentAttachmentFragment {
    private long formTemplateId;

    private FormActivity getFormActivity() {
        // Returns null once the fragment is detached, which the callers below check; a host that
        // is not a FormActivity throws ClassCastException.
        return (FormActivity) getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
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
            return Uris.TABLE_GROUP_ROW_COMMENTS.buildUpon()
                    .appendPath(ownerId)
                    .build();
        } else {
            return Uris.COMMENTS_FOR_OWNER.buildUpon()
                    .appendPath(ownerId)
                    .build();
        }
    }

    private boolean isTableGroupRow() {
        // Same parent lookup as the other form tabs; the cast fails if the parent is not a
        // FormAnswerAttachmentDialogFragment.
        return ((FormAnswerAttachmentDialogFragment) getParentFragment()).isTableGroupRow();
    }

    @Override
    protected boolean canUserAddNewComments() {
        FormActivity activity = getFormActivity();
        // A null activity denies adding, so a detached fragment never offers new comments.
        return activity != null && !activity.attachmentsAreReadOnly() && !ownerIsSecureOrDisabled();
    }

    @Override
    protected void onCommentSaved(Comment comment) {
        super.onCommentSaved(comment);

        if (getFormActivity() != null) {
            // Unlike the asset comment tab, this updates the activity on every save with no count
            // check.
            getFormActivity().updateHasComment(true);
        }
    }

    @Override
    protected int getCommentType() {
        return 2;
    }
}
