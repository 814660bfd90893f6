/*
 * Provides the actions tab of a form answer's attachment dialog inside FormActivity. Its list URIs
 * switch between table-group-row and child variants by asking the parent
 * FormAnswerAttachmentDialogFragment, so it must be nested in that dialog. Every user action fills
 * the activity's FormResult with an action type and then finishes the activity. A new task first
 * stores a FormAction on P2D2 capturing the form, the template loaded from the argument id, this
 * answer, the scroll position and the page index. Viewing a task or form passes the point's task
 * id as the action id.
 */
package com.dalrerix.fieldview.fragment.attachments.form;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Bundle;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.database.UserRightHandler;
import com.dalrerix.fieldview.fragment.attachments.AbsActionAttachmentFragment;
import com.dalrerix.fieldview.model.Form;
import com.dalrerix.fieldview.model.FormAction;
import com.dalrerix.fieldview.model.FormAnswer;
import com.dalrerix.fieldview.model.FormResult;
import com.dalrerix.fieldview.model.FormTemplate;
import com.dalrerix.fieldview.model.PointOfInterest;
import com.dalrerix.fieldview.model.PredefinedAnswerAction;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.typewriter.content.TypedResolver;

public class FormAnswerActionAttachmentFragment extends AbsActionAttachmentFragment {
    /**
     * Read from the "form_template_id" argument, the same key the parent dialog puts in getBundle;
     * stays 0 if absent.
     */
    private long formTemplateId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            formTemplateId = getArguments().getLong("form_template_id");
        }
    }

    @Override
    protected Uri getTaskListUri() {
        // Example: for a table group row with owner id "A1", the URI is TABLE_GROUP_ROW_TASKS with
        // "A1" appended as a path segment; otherwise CHILD_TASKS is used.
        Uri uri = isTableGroupRow() ? Uris.TABLE_GROUP_ROW_TASKS : Uris.CHILD_TASKS;
        return uri.buildUpon().appendPath(ownerId).build();
    }

    @Override
    protected Uri getFormListUri() {
        Uri uri = isTableGroupRow() ? Uris.TABLE_GROUP_ROW_FORMS : Uris.CHILD_FORMS;
        return uri.buildUpon().appendPath(ownerId).build();
    }

    private boolean isTableGroupRow() {
        // Throws ClassCastException if the parent is any other fragment type.
        return ((FormAnswerAttachmentDialogFragment) getParentFragment()).isTableGroupRow();
    }

    @Override
    protected void initializeNewTaskAction() {
        FormActivity activity = (FormActivity) getActivity();
        Form form = activity.getForm();
        FormTemplate formTemplate = getFormTemplate();

        // With a template id of 0, nothing is recorded and the activity stays open.
        if (formTemplate.getFormTemplateId() != 0) {
            // Create the action for the new task.
            FormAnswer formAnswer = new FormAnswer();
            formAnswer.setFormAnswerID(ownerId);
            // The page index LiveData may hold no value yet; null is stored as page 0.
            Integer pageIndex = activity.getViewModel().getCurrentPageIndex().getValue();
            P2D2.setFormAction(new FormAction(
                    form,
                    formTemplate,
                    formAnswer,
                    null,
                    new PredefinedAnswerAction(),
                    activity.getCurrentScroll(),
                    pageIndex == null ? 0 : pageIndex,
                    isTableGroupRow()));

            // Closes the dialog before the activity finishes with the result.
            closeDialog();

            // Finish the FormActivity with a new task result.
            FormResult formResult = activity.getFormResult();
            formResult.setActionType(FormResult.ActionType.NEW_TASK);

            // The result carries only the NEW_TASK type; the task details travel in the FormAction
            // stored on P2D2 above.
            activity.finish(formResult);
        }
    }

    private FormTemplate getFormTemplate() {
        FormTemplate formTemplate;

        // Example: formTemplateId 15 gives FORM_TEMPLATE_ID with 15 appended as the id segment,
        // read as one FormTemplate through a TypedResolver.
        Uri uri = ContentUris.withAppendedId(Uris.FORM_TEMPLATE_ID, formTemplateId);

        TypedResolver typedResolver = new TypedResolver(getActivity().getContentResolver());
        formTemplate = typedResolver.get(uri, FormTemplate.class);

        return formTemplate;
    }

    @Override
    protected boolean userCanCreateNewTaskActions() {
        FormActivity activity = (FormActivity) getActivity();
        boolean attachmentsAreReadOnly = activity.attachmentsAreReadOnly();

        UserRightHandler rightHandler = new UserRightHandler(getActivity());
        // All three must hold: right 172 is enabled, the activity's attachments are not read-only,
        // and the owner is not secure or disabled.
        return rightHandler.isRightEnabled(P2D2.getCurrentUser(), 172) &&
                !attachmentsAreReadOnly && !ownerIsSecureOrDisabled();
    }

    @Override
    protected void viewTaskDetails(PointOfInterest poi) {
        FormActivity activity = (FormActivity) getActivity();
        FormResult formResult = activity.getFormResult();
        formResult.setActionType(FormResult.ActionType.VIEW_TASK);
        // The point's task id becomes the action id; viewForm fills the same field the same way,
        // only with VIEW_FORM as the type.
        formResult.setActionId(poi.getTaskId());

        activity.finish(formResult);
    }

    @Override
    protected void viewForm(PointOfInterest poi) {
        FormActivity activity = (FormActivity) getActivity();
        FormResult formResult = activity.getFormResult();
        formResult.setActionType(FormResult.ActionType.VIEW_FORM);
        formResult.setActionId(poi.getTaskId());

        activity.finish(formResult);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
