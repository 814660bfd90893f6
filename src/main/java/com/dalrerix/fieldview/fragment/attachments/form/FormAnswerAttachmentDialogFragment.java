/*
 * Builds the attachment dialog for a single form answer and maps each attachment tab to its
 * form-answer fragment class. All three getInstance overloads funnel into the long one, which
 * calls the base newInstance with the answer id as owner and isNew true. It then adds the template
 * id, parent template id, table-group-row flag and form id to the arguments. onCreate copies these
 * into fields that the child tabs read back through getParentFragment. The action, comment and
 * photo tabs ask isTableGroupRow to pick their URIs, and the document tab asks getFormId when
 * uploading.
 */
package com.dalrerix.fieldview.fragment.attachments.form;

import android.content.Context;
import android.os.Bundle;

import com.dalrerix.fieldview.fragment.attachments.AbsActionAttachmentFragment;
import com.dalrerix.fieldview.fragment.attachments.AbsAttachmentDialogFragment;
import com.dalrerix.fieldview.fragment.attachments.AbsCommentAttachmentFragment;
import com.dalrerix.fieldview.fragment.attachments.AbsDocumentAttachmentFragment;
import com.dalrerix.fieldview.fragment.attachments.AbsPhotoAttachmentFragment;
import com.dalrerix.fieldview.interfaces.HasAttachmentCounts;
import com.dalrerix.fieldview.model.ActionIconHolder;
import com.dalrerix.fieldview.model.FormAnswer;
import com.dalrerix.fieldview.model.FormTemplate;

public class FormAnswerAttachmentDialogFragment extends AbsAttachmentDialogFragment {
    /**
     * The child action, comment and photo tabs read this same literal directly, so renaming the
     * key means changing them too.
     */
    public static final String KEY_FORM_TEMPLATE_ID = "form_template_id";
    public static final String KEY_PARENT_FORM_TEMPLATE_ID = "parent_form_template_id";
    public static final String KEY_IS_TABLE_GROUP_ROW = "is_table_group_row";
    public static final String KEY_FORM_ID = "form_id";

    private long formTemplateId;
    private long parentFormTemplateId;
    private String formId;
    private boolean isTableGroupRow;

    public static FormAnswerAttachmentDialogFragment getInstance(Context context, FormTemplate formTemplate, FormAnswer formAnswer, ActionIconHolder ach, String shortQuestion) {
        // Passes the template's short question as title and the form answer itself as the
        // attachment count source, together with the given action icon holder; the table-group-row
        // flag is false.
        return getInstance(context, formTemplate.getFormTemplateId(), formTemplate.getParentId(), formAnswer.getFormID(), formAnswer.getFormAnswerID(), formTemplate.getShortQuestion(), formAnswer, ach, shortQuestion, false);
    }

    public static FormAnswerAttachmentDialogFragment getInstance(Context context, FormTemplate formTemplate, FormAnswer formAnswer, HasAttachmentCounts hasAttachmentCounts, String shortQuestion) {
        // Takes a separate attachment count source and passes no action icon holder; the
        // table-group-row flag is false here as well.
        return getInstance(context, formTemplate.getFormTemplateId(), formTemplate.getParentId(), formAnswer.getFormID(), formAnswer.getFormAnswerID(), formTemplate.getShortQuestion(), hasAttachmentCounts, null, shortQuestion, false);
    }

    public static FormAnswerAttachmentDialogFragment getInstance(Context context, long formTemplateId, long parentFormTemplateId, String formId, String formAnswerId, String formTitle, HasAttachmentCounts hasAttachmentCounts, ActionIconHolder ach, String shortQuestion, boolean isTableGroupRow) {
        // Follows the asset dialog's argument order: owner id, then formTitle where the asset
        // passes its description, then shortQuestion where the asset passes its title, with isNew
        // fixed at true.
        FormAnswerAttachmentDialogFragment fragment = newInstance(context, FormAnswerAttachmentDialogFragment.class, formAnswerId, formTitle, shortQuestion, true, hasAttachmentCounts, ach);

        // These keys are added after newInstance, so they sit beside whatever the base stored.
        fragment.getArguments().putLong(KEY_FORM_TEMPLATE_ID, formTemplateId);
        fragment.getArguments().putLong(KEY_PARENT_FORM_TEMPLATE_ID, parentFormTemplateId);
        fragment.getArguments().putBoolean(KEY_IS_TABLE_GROUP_ROW, isTableGroupRow);
        fragment.getArguments().putString(KEY_FORM_ID, formId);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initArgs();
    }

    private void initArgs() {
        if (getArguments() != null) {
            // Without arguments, formId stays null, both ids stay 0 and the flag stays false, and
            // the child tabs see those defaults.
            formId = getArguments().getString(KEY_FORM_ID);
            formTemplateId = getArguments().getLong(KEY_FORM_TEMPLATE_ID);
            parentFormTemplateId = getArguments().getLong(KEY_PARENT_FORM_TEMPLATE_ID);
            isTableGroupRow = getArguments().getBoolean(KEY_IS_TABLE_GROUP_ROW);
        }
    }

    @Override
    protected Bundle getBundle() {
        // A new bundle on each call, holding only the template id under the key the action,
        // comment and photo tabs read in onCreate; the parent id, form id and flag are reached
        // through getParentFragment instead.
        Bundle arguments = new Bundle();
        arguments.putLong(KEY_FORM_TEMPLATE_ID, formTemplateId);
        return arguments;
    }

    @Override
    protected Class<? extends AbsCommentAttachmentFragment> getCommentFragmentClass() {
        return FormAnswerCommentAttachmentFragment.class;
    }

    @Override
    protected Class<? extends AbsPhotoAttachmentFragment> getPhotoFragmentClass() {
        return FormAnswerPhotoAttachmentFragment.class;
    }

    @Override
    protected Class<? extends AbsActionAttachmentFragment> getActionFragmentClass() {
        return FormAnswerActionAttachmentFragment.class;
    }

    @Override
    protected Class<? extends AbsDocumentAttachmentFragment> getDocumentFragmentClass() {
        return FormAnswerDocumentAttachmentFragment.class;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public String getFormId() {
        // Read by the document tab as the form id for uploads; null when the arguments were
        // missing.
        return formId;
    }

    public long getParentFormTemplateId() {
        return parentFormTemplateId;
    }

    /**
     * Read by the action, comment and photo tabs to choose between table-group-row and ordinary
     * URIs.
     */
    public boolean isTableGroupRow() {
        return isTableGroupRow;
    }
}
