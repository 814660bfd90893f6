/*
 * Carries out a workflow status change picked in a WorkflowTemplateWidget. The subclass first
 * checks the selection: an invalid one is undone in the widget, one that needs signatures opens a
 * signature dialog, and any other is saved at once. Saving inserts a new Workflow, stores
 * signatures when they were given, then lets the subclass link the item to the workflow. A failed
 * step shows an error toast and undoes the selection, while success notifies the registered
 * OnWorkflowChangeListener.
 */
package com.dalrerix.fieldview.workflow;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.fragment.app.FragmentManager;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.database.MediaHandler;
import com.dalrerix.fieldview.database.WorkflowHandler;
import com.dalrerix.fieldview.database.WorkflowSignatureHandler;
import com.dalrerix.fieldview.fragment.dialog.SignatureDialogFragment;
import com.dalrerix.fieldview.interfaces.OnSignaturesSetListener;
import com.dalrerix.fieldview.interfaces.OnWorkflowChangeListener;
import com.dalrerix.fieldview.model.Media;
import com.dalrerix.fieldview.model.OperationResult;
import com.dalrerix.fieldview.model.Person;
import com.dalrerix.fieldview.model.Workflow;
import com.dalrerix.fieldview.model.WorkflowSignature;
import com.dalrerix.fieldview.model.WorkflowTemplateDetail;
import com.dalrerix.fieldview.util.BitmapUtils;
import com.dalrerix.fieldview.util.DateTimeUtil;
import com.dalrerix.fieldview.util.FragmentUtil;
import com.dalrerix.fieldview.util.ToastUtil;
import com.dalrerix.fieldview.view.Signatory;
import com.dalrerix.fieldview.view.WorkflowTemplateWidget;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class BaseWorkFlowManager {
    /**
     * Held weakly so the manager does not keep the screen's context alive; get() may return null
     * once it is collected, and that value goes straight to the handlers and toasts.
     */
    protected final WeakReference<Context> context;
    protected final FragmentManager fragmentManager;
    protected final WorkflowTemplateWidget workflowTemplateWidget;

    /**
     * Optional; when unset, a successful change is saved but nothing is notified.
     */
    private OnWorkflowChangeListener onWorkflowChangeListener;

    public BaseWorkFlowManager(Context context, FragmentManager fragmentManager, WorkflowTemplateWidget workflowTemplateWidget) {
        this.context = new WeakReference<>(context);
        this.fragmentManager = fragmentManager;
        this.workflowTemplateWidget = workflowTemplateWidget;
    }

    public void onWorkFlowTemplateDetailSelected(WorkflowTemplateDetail workflowTemplateDetail) {
        if (!isValidSelection(workflowTemplateDetail)) {
            revertSelection();
        } else {
            if (isSignatureRequired(workflowTemplateDetail)) {
                onSignatureRequired(workflowTemplateDetail);
            } else {
                onValidWorkFlowTemplateDetailSelected(workflowTemplateDetail);
            }
        }
    }

    protected abstract boolean isValidSelection(WorkflowTemplateDetail workflowTemplateDetail);

    protected boolean isSignatureRequired(WorkflowTemplateDetail workflowTemplateDetail) {
        return workflowTemplateDetail.isSignatureRequired();
    }

    protected void onSignatureRequired(WorkflowTemplateDetail workflowTemplateDetail) {
        // The listener is bound to this detail, so the dialog's result is saved against the status
        // that opened it.
        SignatureDialogFragment signatureDialogFragment = SignatureDialogFragment.getInstance(workflowTemplateDetail, getOnSignaturesSetListener(workflowTemplateDetail));
        FragmentUtil.showDialog(fragmentManager, signatureDialogFragment, "signature_dialog_fragment");
    }

    protected OnSignaturesSetListener getOnSignaturesSetListener(final WorkflowTemplateDetail workflowTemplateDetail) {
        return new OnSignaturesSetListener() {
            @Override
            public void onSignaturesSet(List<Signatory> signatories) {
                onValidSignaturesProvided(workflowTemplateDetail, signatories);
            }

            @Override
            public void onSignaturesCancelled() {
                ToastUtil.show(BaseWorkFlowManager.this.context.get(), R.string.signature_required_to_change_status);
                revertSelection();
            }
        };
    }

    protected void onValidWorkFlowTemplateDetailSelected(WorkflowTemplateDetail workflowTemplateDetail) {
        Workflow workflow = populateNewWorkflow(workflowTemplateDetail);
        OperationResult operationResult = createWorkflow(workflow);
        // The && short-circuits, so updateItemWorkflow is never called when the insert failed.
        onWorkflowChangeSuccessOrFail(workflow, operationResult.isSuccess() && updateItemWorkflow(workflow));
    }

    protected abstract Workflow populateNewWorkflow(WorkflowTemplateDetail workflowTemplateDetail);

    protected void onValidSignaturesProvided(WorkflowTemplateDetail workflowTemplateDetail, List<Signatory> signatories) {
        Workflow workflow = populateNewWorkflow(workflowTemplateDetail);
        OperationResult operationResult = createWorkflow(workflow);
        // Steps run in order and stop at the first failure: insert, then signatures, then the item
        // update. Nothing here removes an inserted workflow row when a later step fails; only the
        // widget selection is reverted.
        onWorkflowChangeSuccessOrFail(workflow, operationResult.isSuccess() && createSignaturesForWorkflow(workflow, signatories) && updateItemWorkflow(workflow));
    }

    protected void onWorkflowChangeSuccessOrFail(Workflow workflow, boolean isSuccess) {
        if (isSuccess) {
            if (onWorkflowChangeListener != null) {
                onWorkflowChangeListener.onWorkflowChange(workflow);
            }
        } else {
            ToastUtil.show(context.get(), R.string.workflow_change_save_error);
            revertSelection();
        }
    }

    protected void revertSelection() {
        workflowTemplateWidget.undoSelection();
    }

    /**
     * Fills the fields every workflow shares: current UTC time, signed-in user, empty comments and
     * immediate distribution 0. No id is set here; createWorkflow reads it after the insert.
     */
    protected Workflow populateWorkflow(long workFlowTemplateDetailId, String itemId, int itemTypeId) {
        Workflow workflow = new Workflow();
        workflow.setWorkflowTemplateDetailId(workFlowTemplateDetailId);
        workflow.setParentId(itemId);
        workflow.setParentTypeId(itemTypeId);
        workflow.setDate(DateTimeUtil.getCurrentUtcDateTimeString());
        workflow.setUserId(P2D2.getCurrentUser().getUserId());
        workflow.setComments("");
        workflow.setImmediateDistribution(0);
        return workflow;
    }

    protected OperationResult<Workflow> createWorkflow(Workflow workflow) {
        new WorkflowHandler(context.get()).insert(workflow);
        // Success is judged only by the id left on the workflow after the insert: any value other
        // than "-1" counts as saved.
        return new OperationResult<>(workflow, !"-1".equals(workflow.getId()));
    }

    protected abstract boolean updateItemWorkflow(Workflow workflow);

    /**
     * Returns true if at least one signatory is fully stored, and signatories with no person or no
     * drawing are skipped. An empty list gives false, which fails the whole status change.
     * Example: with three signatories, one missing a bitmap, one whose media insert fails and one
     * saved fully, the result is true.
     */
    protected boolean createSignaturesForWorkflow(Workflow workflow, List<Signatory> signatories) {
        boolean isSignatureProvided = false;
        MediaHandler mediaHandler = new MediaHandler(context.get());
        WorkflowSignatureHandler workflowSignatureHandler = new WorkflowSignatureHandler(context.get());
        Person person;
        WorkflowSignature workflowSignature;
        Media media;
        Bitmap signatureBitmap;
        for (Signatory signatory : signatories) {
            person = signatory.getSignatoryPerson();
            signatureBitmap = signatory.getSignatureDrawingView();

            if (person == null || signatureBitmap == null) {
                continue;
            }

            media = populateSignatureMedia(signatureBitmap);
            workflowSignature = populateWorkflowSignature(workflow.getId(), person.getId(), person.getName());

            // The media goes in first because the signature row needs the new media id; if it
            // fails, no signature row is written for that signatory.
            if (mediaHandler.insert(media, null).isSuccess()) {
                workflowSignature.setMediaId(media.getMediaId());
                if (workflowSignatureHandler.insert(workflowSignature).isSuccess()) {
                    isSignatureProvided = true;
                }
            }
        }

        return isSignatureProvided;
    }

    protected Media populateSignatureMedia(Bitmap signatureBitmap) {
        Media media = new Media();
        media.setOwnerId("");
        media.setDateRecorded(DateTimeUtil.getCurrentUtcDateTimeString());
        // The drawing is stored as PNG bytes with an empty owner id.
        media.setMedia(BitmapUtils.bitmapToPngByteArray(signatureBitmap));
        media.setComments("");
        // Media type id of a signature
        media.setMediaTypeId(5);
        return media;
    }

    protected WorkflowSignature populateWorkflowSignature(String workflowId, String personId, String signatoryName) {
        WorkflowSignature workflowSignature = new WorkflowSignature();
        workflowSignature.setPersonId(personId);
        workflowSignature.setWorkflowId(workflowId);
        workflowSignature.setSignatoryName(signatoryName);
        workflowSignature.setComments("");
        return workflowSignature;
    }

    public void setOnWorkflowChangeListener(OnWorkflowChangeListener onWorkflowChangeListener) {
        this.onWorkflowChangeListener = onWorkflowChangeListener;
    }
}
