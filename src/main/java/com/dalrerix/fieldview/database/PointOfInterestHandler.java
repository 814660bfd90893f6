/*
 * Records status (workflow) changes for tasks, process tasks and forms, and reads the related
 * form, parent-task and template rows through content URIs. A status change starts in
 * handleWorkflowChange, which checks a form's validity, then either writes the workflow at once or
 * opens a signature dialog whose callback writes it together with the signatures. updateWorkflow
 * inserts the workflow row, passes it to the handler that owns the item, and for forms may ask
 * whether to raise the status of a parent process task. Listener callbacks receive the inserted
 * workflow only after all of these writes have finished.
 */
package com.dalrerix.fieldview.database;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.fragment.dialog.SignatureDialogFragment;
import com.dalrerix.fieldview.fragment.dialog.StatusDialogFragment;
import com.dalrerix.fieldview.interfaces.OnSignaturesSetListener;
import com.dalrerix.fieldview.interfaces.OnWorkflowChangeListener;
import com.dalrerix.fieldview.model.Form;
import com.dalrerix.fieldview.model.Media;
import com.dalrerix.fieldview.model.OperationResult;
import com.dalrerix.fieldview.model.Person;
import com.dalrerix.fieldview.model.PointOfInterest;
import com.dalrerix.fieldview.model.Task;
import com.dalrerix.fieldview.model.Workflow;
import com.dalrerix.fieldview.model.WorkflowSignature;
import com.dalrerix.fieldview.model.WorkflowTemplateDetail;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.BitmapUtils;
import com.dalrerix.fieldview.util.DateTimeUtil;
import com.dalrerix.fieldview.util.FragmentUtil;
import com.dalrerix.fieldview.util.ToastUtil;
import com.dalrerix.fieldview.util.typewriter.content.ContentValuesMarshaller;
import com.dalrerix.fieldview.util.typewriter.content.TypedResolver;
import com.dalrerix.fieldview.view.Signatory;
import com.dalrerix.fieldview.view.WorkflowTemplateWidget;

import java.util.List;

public class PointOfInterestHandler extends BaseHandler<PointOfInterest> {
    public PointOfInterestHandler(Context context) {
        super(context);
    }

    /**
     * Builds a new workflow row, inserts it through the process-task or plain workflow handler,
     * then links it to the item through the form, process-task or task handler. The poi passed in
     * is updated in place with the new workflow id and template detail id, so callers holding it
     * see the new status without reloading.
     */
    public Workflow updateWorkflow(PointOfInterest poi, WorkflowTemplateDetail newWorkflowTemplateDetail, FragmentManager fm) {
        // We need to get the workflow template detail for the task first before updating the workflow.
        // This will allow us to check if the new status of the form results in its parent task changing status.
        WorkflowTemplateDetail previousWorkflowTemplateDetail = getCurrentWorkFlowTemplateDetail(poi.getTaskId());

        // The parent is the poi's task id, stamped with the current UTC time and user, and marked
        // dirty.
        Workflow workflow = new Workflow();
        workflow.setWorkflowTemplateDetailId(newWorkflowTemplateDetail.getId());
        workflow.setParentId(poi.getTaskId());
        workflow.setParentTypeId(getParentTypeId(poi));
        workflow.setDate(DateTimeUtil.getCurrentUtcDateTimeString());
        workflow.setUserId(P2D2.getCurrentUser().getUserId());
        workflow.setComments("");
        workflow.setImmediateDistribution(0);
        workflow.setDirtyFlag(1);

        final Workflow insertedWorkflow;
        if (isProcess(poi)) { // Process Task
            insertedWorkflow = new ProcessTaskWorkflowHandler(getContext()).insert(workflow);
        } else {
            insertedWorkflow = new WorkflowHandler(getContext()).insert(workflow);
        }

        // Only forms go on to the parent-propagation check, which compares the status read before
        // the insert against the new one.
        if (isForm(poi)) {
            new FormHandler(getContext()).updateWorkflow(poi, insertedWorkflow);
            propagateWorkflowToFormParent(fm, poi, previousWorkflowTemplateDetail, newWorkflowTemplateDetail);
        } else {
            if (isProcess(poi)) {
                new ProcessTaskHandler(getContext()).updateWorkflow(poi, insertedWorkflow);
            } else {
                new TaskHandler(getContext()).updateWorkflow(poi, insertedWorkflow);
            }
        }

        poi.setWorkflowId(insertedWorkflow.getId());
        poi.setWorkflowTemplateDetailId(newWorkflowTemplateDetail.getId());

        return insertedWorkflow;
    }

    /**
     * Writes the status change first, so every signature can refer to the inserted workflow's id.
     */
    public Workflow updateWorkflowWithSignatures(PointOfInterest poi, WorkflowTemplateDetail workflowTemplateDetail, List<Signatory> signatories, FragmentManager fm) {
        Workflow workflow = updateWorkflow(poi, workflowTemplateDetail, fm);

        // One timestamp is shared by every signature in the batch.
        String signatureLocalDt = DateTimeUtil.getCurrentUtcDateTimeString();

        for (Signatory signatory : signatories) {
            Person signatoryPerson = signatory.getSignatoryPerson();
            OperationResult<Media> saveSignatureResult = saveSignature(signatory.getSignatureDrawingView(), signatureLocalDt);
            Media signatureMedia = saveSignatureResult.getItem();

            // If saving a signature image fails, that signatory gets no workflow signature row,
            // but the loop continues and the workflow is still returned.
            if (saveSignatureResult.isSuccess()) {
                saveWorkflowSignature(signatoryPerson, signatureMedia, workflow);
            }
        }

        return workflow;
    }

    /**
     * Stores the drawn signature as a PNG media row with an empty owner id; the returned result
     * carries the saved media and a success flag.
     */
    private OperationResult<Media> saveSignature(Bitmap signatureBitmap, String signatureLocalDt) {
        Media signature = new Media();
        signature.setOwnerId("");
        signature.setDateRecorded(signatureLocalDt);
        signature.setMedia(BitmapUtils.bitmapToPngByteArray(signatureBitmap));
        signature.setComments("");
        signature.setMediaTypeId(Media.Type.WORKFLOW_SIGNATURE);
        return new MediaHandler(getContext()).insert(signature, null);
    }

    /**
     * Links one signatory, with their person id and name, to the workflow and the saved signature
     * media, and marks the row dirty.
     */
    private OperationResult<WorkflowSignature> saveWorkflowSignature(Person signatoryPerson, Media signatureMedia, Workflow workflow) {
        // Save the signature per signatory to the db
        WorkflowSignature workflowSignature = new WorkflowSignature();
        workflowSignature.setPersonId(signatoryPerson.getId());
        workflowSignature.setWorkflowId(workflow.getId());
        workflowSignature.setMediaId(signatureMedia.getMediaId());
        workflowSignature.setSignatoryName(signatoryPerson.getName());
        workflowSignature.setComments("");
        workflowSignature.setDirtyFlag(1);
        return new WorkflowSignatureHandler(getContext()).insert(workflowSignature);
    }

    private int getParentTypeId(PointOfInterest poi) {
        // Returns 2 for forms and 1 for everything else, written as the workflow's parent type.
        return isForm(poi) ? 2 : 1;
    }

    /**
     * Expects a non-empty task id and treats a leading 'F' as marking a form.
     */
    private boolean isForm(PointOfInterest poi) {
        return poi.getTaskId().charAt(0) == 'F';
    }

    /**
     * A positive process id selects the process-task handlers instead of the plain task handlers.
     */
    private boolean isProcess(PointOfInterest poi) {
        return poi.getProcessId() > 0;
    }

    /**
     * Entry point for a status picked in the widget: an invalid form status undoes the selection
     * and writes nothing.
     */
    public void handleWorkflowChange(FragmentManager fm, PointOfInterest poi, WorkflowTemplateDetail workflowTemplateDetail,
                                     WorkflowTemplateWidget statusWidget, OnWorkflowChangeListener onWorkflowChangeListener) {
        final boolean isValidStatusChange;
        if (isForm(poi)) {
            isValidStatusChange = new FormHandler(getContext()).isValidForm(poi.getTaskId(), workflowTemplateDetail);
            if (!isValidStatusChange) {
                statusWidget.undoSelection();
            }
        } else {
            isValidStatusChange = true;
        }

        // When a signature is required (flag equal to 1), nothing is written here; the workflow is
        // written later by the dialog's callback. Otherwise it is written at once and the optional
        // listener is told.
        if (isValidStatusChange && workflowTemplateDetail.getSignatureRequired() == 1) {
            displaySignatureDialog(fm, poi, workflowTemplateDetail, statusWidget, onWorkflowChangeListener);
        } else if (isValidStatusChange) {
            Workflow workflow = updateWorkflow(poi, workflowTemplateDetail, fm);

            if (onWorkflowChangeListener != null) {
                onWorkflowChangeListener.onWorkflowChange(workflow);
            }
        }
    }

    private void displaySignatureDialog(FragmentManager fm, PointOfInterest poi, WorkflowTemplateDetail workflowTemplateDetail,
                                  WorkflowTemplateWidget statusWidget, OnWorkflowChangeListener onWorkflowChangeListener) {
        // The callback captures the poi, template detail, widget and listener so the write can
        // take place after the dialog closes.
        SignatureDialogFragment dialogFragment = SignatureDialogFragment.getInstance(workflowTemplateDetail,
                getOnSignaturesSetListener(poi, workflowTemplateDetail, statusWidget, fm, onWorkflowChangeListener));
        FragmentUtil.showDialog(fm, dialogFragment, "signature_dialog_fragment");
    }

    private OnSignaturesSetListener getOnSignaturesSetListener(final PointOfInterest poi, final WorkflowTemplateDetail workflowTemplateDetail,
                                                               final WorkflowTemplateWidget statusWidget, final FragmentManager fm,
                                                               final OnWorkflowChangeListener onWorkflowChangeListener) {
        // Setting signatures writes the workflow with them and notifies the listener; cancelling
        // shows a message and reverts the widget, leaving the stored status unchanged.
        return new OnSignaturesSetListener() {
            @Override
            public void onSignaturesSet(List<Signatory> signatories) {
                Workflow workflow = updateWorkflowWithSignatures(poi, workflowTemplateDetail, signatories, fm);

                if (onWorkflowChangeListener != null) {
                    onWorkflowChangeListener.onWorkflowChange(workflow);
                }
            }

            @Override
            public void onSignaturesCancelled() {
                ToastUtil.show(getContext(), R.string.signature_required_to_change_status);
                statusWidget.undoSelection();
            }
        };
    }

    /**
     * Choosing yes opens a status dialog for the parent task, seeded with the new status's
     * complete and closed values; choosing no or cancelling does nothing.
     */
    private void displayFormParentPropagationDialog(FragmentManager fm, final PointOfInterest propagateFromPoi, final WorkflowTemplateDetail newWorkflowTemplateDetail) {
        new AlertDialog.Builder(getContext())
            .setTitle(R.string.parent_task_status_dialog_title)
            .setMessage(R.string.parent_task_status_prompt)
            .setPositiveButton(R.string.yes, (dialog, i) -> StatusDialogFragment.getInstance(propagateFromPoi.getTaskId(),
                newWorkflowTemplateDetail.getComplete(), newWorkflowTemplateDetail.getClosed()).show(fm, "form_status_dialog_fragment"))
            .setNegativeButton(R.string.no, (dialog, i) -> {})
            .setOnCancelListener(dialogInterface -> {})
            .create().show();
    }

    @Override
    public Class<PointOfInterest> getType() {
        return PointOfInterest.class;
    }

    @Override
    public ContentValuesMarshaller<PointOfInterest> getContentValuesMarshaller() {
        return null;
    }

    public List<PointOfInterest> getChildForms(String parentId) {
        Uri childFormsUri = Uris.CHILD_FORMS.buildUpon().appendPath(parentId).build();
        TypedResolver resolver = new TypedResolver(getContext().getContentResolver());
        return resolver.query(childFormsUri, PointOfInterest.class);
    }

    public void propagateWorkflowToFormParent(FragmentManager fm, PointOfInterest poi, WorkflowTemplateDetail previousWorkflowTemplateDetail,
                                               WorkflowTemplateDetail newWorkflowTemplateDetail) {
        // Offer to update the parent task of the form when the form's new status is more complete or more closed
        // than its previous one.

        // Let's grab the form parent for the task
        Task formParentTask = getFormParentTask(poi.getTaskId());
        // A parent is needed, and it must have a task id. For example, a previous complete value
        // of 0 and a new value of 1 shows the dialog, while equal values for both complete and
        // closed show nothing.
        if ((formParentTask != null && formParentTask.getTaskId() != null) &&
                (previousWorkflowTemplateDetail.getComplete() < newWorkflowTemplateDetail.getComplete() ||
                        previousWorkflowTemplateDetail.getClosed() < newWorkflowTemplateDetail.getClosed())) {
            displayFormParentPropagationDialog(fm, formParentTask, newWorkflowTemplateDetail);
        }
    }

    /**
     * Returns null when there is no process-task parent.
     */
    public Task getFormParentTask(String taskId) {
        return getFormParentTask(taskId, null);
    }

    /**
     * Falls back to defaultTask when the id lacks the form prefix, the form is not found, its
     * parent type is not a process task, or its parent id is empty. Only process-task parents are
     * looked up.
     */
    private Task getFormParentTask(String taskId, Task defaultTask) {
        if (!taskId.startsWith(PointOfInterest.FORM_ID_PREFIX)) {
            return defaultTask;
        }

        Form form = FormHandler.getFormFromId(taskId, getContext());
        if (form != null &&
                form.getParentTypeId() == Form.ParentType.PROCESS_TASK &&
                !TextUtils.isEmpty(form.getFormParentId())) {
            return new ProcessTaskHandler(getContext()).get(form.getFormParentId());
        }

        return defaultTask;
    }

    private WorkflowTemplateDetail getCurrentWorkFlowTemplateDetail(String taskId) {
        // The task id becomes the last path segment of the current-template-detail URI.
        Uri currentWorkFlowTemplateDetailUri = Uris.CURRENT_WORKFLOW_TEMPLATE_DETAIL.buildUpon().appendPath(taskId).build();
        TypedResolver resolver = new TypedResolver(getContext().getContentResolver());
        return resolver.get(currentWorkFlowTemplateDetailUri, WorkflowTemplateDetail.class);
    }
}
