/*
 * Lets the user move one form to another workflow status and records that change. When the dialog
 * is built, the form's current status is read synchronously. The candidate statuses then load
 * asynchronously into a single-choice list with the current row checked. Tapping a row checks
 * whether the move is allowed: a closing status needs every required question answered and every
 * action closed, a read-only status needs read-only child forms, and some statuses also ask for
 * signatures. Signatures come back through FormActivity's listener into onSignaturesSet. The valid
 * flag, the selected row and the signatories link the tap to Save, which writes a Workflow row,
 * any signature rows and the form's new workflow ids.
 */
package com.dalrerix.fieldview.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.adapter.WorkflowTemplateDetailAdapter;
import com.dalrerix.fieldview.database.FormHandler;
import com.dalrerix.fieldview.database.WorkflowHandler;
import com.dalrerix.fieldview.interfaces.OnSignaturesSetListener;
import com.dalrerix.fieldview.loader.OnLoadFinished;
import com.dalrerix.fieldview.loader.WorkflowTemplateDetailLoader;
import com.dalrerix.fieldview.model.Media;
import com.dalrerix.fieldview.model.OpenFormAction;
import com.dalrerix.fieldview.model.Person;
import com.dalrerix.fieldview.model.RequiredQuestion;
import com.dalrerix.fieldview.model.Workflow;
import com.dalrerix.fieldview.model.WorkflowSignature;
import com.dalrerix.fieldview.model.WorkflowTemplateDetail;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.BitmapUtils;
import com.dalrerix.fieldview.util.DateTimeUtil;
import com.dalrerix.fieldview.util.FragmentUtil;
import com.dalrerix.fieldview.util.StringUtils;
import com.dalrerix.fieldview.util.ToastUtil;
import com.dalrerix.fieldview.util.typewriter.content.ContentValuesMarshaller;
import com.dalrerix.fieldview.util.typewriter.content.TypedResolver;
import com.dalrerix.fieldview.view.Signatory;

import java.util.List;

public class FormStatusDialogFragment extends DialogFragment
        implements AdapterView.OnItemClickListener, OnSignaturesSetListener {

    public static final String FRAGMENT_TAG = "form_status_dialog_fragment";
    /**
     * Argument key written by getInstance and read back by initArgs.
     */
    private static final String KEY_FORM_ID = "form_id";

    private ListView statusList;
    /**
     * Row the user last tapped; saveWorkFlow takes the new status id from it.
     */
    private WorkflowTemplateDetail selectedWorkflowTemplateDetail;
    /**
     * Status the form has when the dialog opens. It is used to re-check that row after a rejected
     * tap and to skip the checks when that same row is tapped.
     */
    private WorkflowTemplateDetail currentWorkflowTemplateDetail;

    private String formId;
    /**
     * Gate for saveWorkFlow. It starts false, so Save does nothing before any row is tapped.
     * onItemClick sets it true, then a failed check or a pending signature makes it false, and
     * onSignaturesSet sets it true again.
     */
    private boolean valid = false;
    /**
     * Non-null only after onSignaturesSet, and reset by every tap; when set, saveWorkFlow writes
     * one signature per entry.
     */
    private List<Signatory> signatories;
    private View signatoriesContainer;
    private TextView signatoriesLabel;
    private TextView signatoriesNames;

    /**
     * The form id travels in the arguments bundle, so it is still there when the fragment is
     * recreated; onCreate reads it through initArgs.
     */
    public static FormStatusDialogFragment getInstance(String formId) {
        FormStatusDialogFragment fragment = new FormStatusDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_FORM_ID, formId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initArgs();
    }

    @Override
    public void onDestroyView() {
        // Drops the view references and the selection state; the list, listener and loader code
        // below rely on these being set again by the next onCreateDialog.
        super.onDestroyView();
        statusList = null;
        signatoriesContainer = null;
        signatoriesLabel = null;
        signatoriesNames = null;
        selectedWorkflowTemplateDetail = null;
        currentWorkflowTemplateDetail = null;
        signatories = null;
    }

    /**
     * formId stays null when no arguments were set.
     */
    private void initArgs() {
        if (getArguments() != null) {
            formId = getArguments().getString(KEY_FORM_ID);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Save only calls saveWorkFlow, which ignores the press unless valid is true; Cancel only
        // dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
        builder.setView(getDialogView());
        builder.setTitle(R.string.form_status_dialog_title);
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveWorkFlow();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // On cancel dialog
            }
        });
        return builder.create();
    }

    /**
     * The order matters: the views must exist before the loader callback uses statusList, and the
     * current status must be read before populateWorkflow, whose URI is built from it.
     */
    private View getDialogView() {
        View v = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.fragment_dialog_form_status, null);
        findComponents(v);
        getCurrentWorkFlow();
        populateWorkflow();
        return v;
    }

    private void findComponents(View v) {
        statusList = (ListView) v.findViewById(R.id.form_status_list);
        statusList.setOnItemClickListener(this);
        statusList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        signatoriesContainer = v.findViewById(R.id.form_status_signatories_container);
        signatoriesLabel = (TextView) v.findViewById(R.id.form_status_signatories_label);
        signatoriesNames = (TextView) v.findViewById(R.id.form_status_signatories);
    }

    /**
     * Blocking read on the calling thread; the URI is the current-status base with formId appended
     * as one path segment.
     */
    private void getCurrentWorkFlow() {
        Uri uri = Uris.CURRENT_WORKFLOW_TEMPLATE_DETAIL.buildUpon()
                .appendPath(formId).build();
        currentWorkflowTemplateDetail = new TypedResolver(getLifecycleActivity().getContentResolver())
                .get(uri, WorkflowTemplateDetail.class);
    }

    /**
     * Passes the form id, the current template id and the current detail id; the result arrives
     * later in onWorkflowTemplateLoaded.
     */
    private void populateWorkflow() {
        new WorkflowTemplateDetailLoader(
                WorkflowTemplateDetailLoader.getUri(formId,
                        currentWorkflowTemplateDetail.getWorkflowTemplateId(),
                        currentWorkflowTemplateDetail.getId(), 0, 0, getLifecycleActivity()),
                getLifecycleActivity(),
                getLoaderManager(),
                onWorkflowTemplateLoaded);
    }

    /**
     * Writes the status change only when valid. First a Workflow row is inserted, stamped with the
     * current UTC time and user and marked dirty. Next come the signature rows, and then the form
     * is pointed at the new workflow.
     */
    private void saveWorkFlow() {
        if (valid) {
            WorkflowHandler workflowHandler = new WorkflowHandler(getLifecycleActivity());
            Workflow workflow = new Workflow();
            workflow.setWorkflowTemplateDetailId(selectedWorkflowTemplateDetail.getId());
            workflow.setParentId(formId);
            workflow.setParentTypeId(Workflow.PARENT_TYPE_FORM);
            workflow.setDate(DateTimeUtil.getCurrentUtcDateTimeString());
            workflow.setUserId(P2D2.getCurrentUser().getUserId());
            workflow.setComments("");
            workflow.setImmediateDistribution(1);
            workflow.setDirtyFlag(1);
            // Later steps use the ids of the returned record, not the local object, for the
            // signatures and the form update.
            Workflow workflowToSend = workflowHandler.insert(workflow);

            if (signatories != null) {
                saveSignatures(workflowToSend.getId());
            }

            FormHandler formHandler = new FormHandler(getLifecycleActivity());
            formHandler.updateWorkflow(formId, workflowToSend.getId(), workflowToSend.getWorkflowTemplateDetailId());

            // A host that is not a FormActivity gets no change callback; the cast failure is
            // ignored, so the rows written above remain.
            try {
                ((FormActivity) getLifecycleActivity()).workflowTemplateDetailChange(selectedWorkflowTemplateDetail);
            } catch (ClassCastException e) {
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each tap clears earlier signatures, hides their panel and treats the move as valid
        // before the checks run. Tapping the current row skips every check, so Save then records
        // the same status again.
        selectedWorkflowTemplateDetail = (WorkflowTemplateDetail) statusList.getItemAtPosition(position);
        statusList.setItemChecked(position, true);
        signatories = null;
        signatoriesContainer.setVisibility(View.GONE);
        valid = true;
        if (currentWorkflowTemplateDetail.getId() != selectedWorkflowTemplateDetail.getId()) {
            // Short-circuit: when required questions are missing, the actions check does not run,
            // so only one explanation dialog appears. For example, a closing target with two
            // unanswered questions lists both, valid becomes false and the old row is re-checked.
            if (selectedWorkflowTemplateDetail.getClosed() == 1
                    && (!areAllRequiredQuestionComplete() || !areAllActionsClosed())) {
                valid = false;
            }
            if (selectedWorkflowTemplateDetail.getReadOnly() == 1 && !areAllFormsReadonly()) {
                valid = false;
            }
            if (!valid) {
                setCurrentWorkflowChecked();
            } else if(selectedWorkflowTemplateDetail.isSignatureRequired()) {
                displaySignatureDialog();
                valid = false;
            }
        }
    }

    /**
     * A read-only target is allowed only if the form has no child forms that are still editable;
     * otherwise a toast explains why.
     */
    private boolean areAllFormsReadonly() {
        FormHandler formHandler = new FormHandler(getLifecycleActivity());
        if (formHandler.hasNotReadOnlyChildForms(formId)) {
            ToastUtil.show(getContext(), R.string.status_all_form_actions_read_only);
            return false;
        }
        return true;
    }

    /**
     * Non-empty list means at least one required question is unanswered; the dialog lists them and
     * the move is refused.
     */
    private boolean areAllRequiredQuestionComplete() {
        FormHandler formHandler = new FormHandler(getLifecycleActivity());
        List<RequiredQuestion> requiredQuestions = formHandler.getUnansweredRequiredQuestions(formId);
        if (!requiredQuestions.isEmpty()) {
            showUnansweredRequiredQuestionsDialog(requiredQuestions);
            return false;
        } else {
            return true;
        }
    }

    private void showUnansweredRequiredQuestionsDialog(List<RequiredQuestion> questions) {
        if (questions.isEmpty()) {
            return;
        }
        String dialogTitle = getString(R.string.form_unanswered_required_questions_title);
        String dialogMessage = getString(R.string.form_unanswered_required_questions_subtitle);
        String dialogChoice = getString(R.string.form_unanswered_required_question_singular);
        String dialogMessagePlural = getString(R.string.form_unanswered_required_question_plural);
        // The heading is singular only when exactly one question is listed; otherwise the plural
        // text is used.
        dialogMessage += "<br><br>" + (questions.size() != 1 ? dialogMessagePlural : dialogChoice) + "<br>" + "<br>";
        for (RequiredQuestion question : questions) {
            dialogMessage += " &#8226; <b>" + question.getShortQuestion() + "</b>";
            // A question with count 3 shows "(3)" after its name; a count of 1 shows no number.
            if (question.getCount() > 1) {
                dialogMessage += " (" + question.getCount() + ")";
            }
            dialogMessage += "<br>";
        }
        showValidationDialog(dialogTitle, dialogMessage);
    }

    private void showOpenActionsDialog(List<OpenFormAction> actions) {
        if (actions.isEmpty()) {
            return;
        }
        String dialogTitle = getString(R.string.form_open_actions_title);
        String dialogMessage = getString(R.string.form_open_actions_message) + "<br><br>";
        // Each task description goes through StringUtils.ellipsize with a limit of 100, followed
        // by its question title in grey.
        for (OpenFormAction action : actions) {
            int maxLength = 100;
            dialogMessage += " &#8226; <b>" + StringUtils.ellipsize(action.getTaskDescription(), maxLength)
                    + " </b><font color=\"#555555\">(" + action.getQuestionTitle() + ")</font><br>";
        }
        showValidationDialog(dialogTitle, dialogMessage);
    }

    /**
     * Html.fromHtml renders the bullets, bold text and colour built by the callers; OK just closes
     * the dialog.
     */
    private void showValidationDialog(String title, String message) {
        new AlertDialog.Builder(getLifecycleActivity())
                .setTitle(title)
                .setMessage(Html.fromHtml(message))
                .setPositiveButton(R.string.ok, null)
                .create()
                .show();
    }

    /**
     * Any open action blocks a move to a closing status and is listed in a dialog.
     */
    private boolean areAllActionsClosed() {
        FormHandler formHandler = new FormHandler(getLifecycleActivity());
        List<OpenFormAction> actions = formHandler.getOpenFormActions(formId);
        if (!actions.isEmpty()) {
            showOpenActionsDialog(actions);
            return false;
        } else {
            return true;
        }
    }

    /**
     * The signature dialog does not call this fragment directly. It looks up the listener
     * FormActivity holds at callback time, so the result reaches whichever instance last
     * registered in onAttach or here.
     */
    private void displaySignatureDialog() {
        ((FormActivity)getLifecycleActivity()).setOnSignaturesSetListener(this);
        final SignatureDialogFragment fragment = SignatureDialogFragment
                .getInstance(selectedWorkflowTemplateDetail, null);
        fragment.setOnSignaturesSetListener(new OnSignaturesSetListener() {
            @Override
            public void onSignaturesSet(List<Signatory> signatories) {
                ((FormActivity)fragment.getLifecycleActivity()).getOnSignaturesSetListener()
                        .onSignaturesSet(signatories);
            }

            @Override
            public void onSignaturesCancelled() {
                ((FormActivity) fragment.getLifecycleActivity()).getOnSignaturesSetListener()
                        .onSignaturesCancelled();
            }
        });
        FragmentUtil.showDialog(getFragmentManager(), fragment, "signature_dialog_fragment");
    }

    /**
     * Registers this fragment as FormActivity's signature listener; the cast assumes the host is a
     * FormActivity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((FormActivity) getLifecycleActivity()).setOnSignaturesSetListener(this);
    }

    /**
     * Removes the registration so the activity does not keep pointing at a detached fragment.
     */
    @Override
    public void onDetach() {
        ((FormActivity) getLifecycleActivity()).setOnSignaturesSetListener(null);
        super.onDetach();
    }

    /**
     * For each signatory it writes a Media row holding the drawing as PNG bytes and then a
     * WorkflowSignature row linking person, workflow and media. All the Media rows share one
     * timestamp.
     */
    private void saveSignatures(String workFlowId) {
        String dateRecorded = DateTimeUtil.getCurrentUtcDateTimeString();
        for (Signatory signatory : signatories) {
            Person signatoryPerson = signatory.getSignatoryPerson();
            Bitmap signature = signatory.getSignatureDrawingView();

            Media media = new Media();
            media.setOwnerId("");
            media.setDateRecorded(dateRecorded);
            media.setMedia(BitmapUtils.bitmapToPngByteArray(signature));
            media.setComments("");
            media.setMediaTypeId(Media.Type.WORKFLOW_SIGNATURE);
            media.setDirtyFlag(1);
            // The new media id is the last segment of the URI returned by the insert; for example,
            // a URI ending in "/media/abc" gives "abc".
            String mediaId = getLastSegment(
                    new TypedResolver(getLifecycleActivity().getContentResolver())
                            .insert(Uris.MEDIA, media, new ContentValuesMarshaller<Media>() {
                        @Override
                        public ContentValues from(Media source) {
                            ContentValues values = new ContentValues();
                            values.put("MediaID", source.getMediaId());
                            values.put("OwnerID", source.getOwnerId());
                            values.put("DateRecorded", source.getDateRecorded());
                            values.put("Media", source.getMedia());
                            values.put("Comments", source.getComments());
                            values.put("MediaTypeID", source.getMediaTypeId());
                            values.put("ProjectID", source.getProjectId());
                            values.put("DirtyFlag", source.getDirtyFlag());
                            return values;
                        }
                    }));

            WorkflowSignature workflowSignature = new WorkflowSignature();
            workflowSignature.setPersonId(signatoryPerson.getId());
            workflowSignature.setWorkflowId(workFlowId);
            workflowSignature.setMediaId(mediaId);
            workflowSignature.setSignatoryName(signatoryPerson.getName());
            workflowSignature.setComments("");
            workflowSignature.setDirtyFlag(1);
            new TypedResolver(getLifecycleActivity().getContentResolver())
                    .insert(Uris.WORKFLOW_SIGNATURE,
                            workflowSignature,
                            new ContentValuesMarshaller<WorkflowSignature>() {
                                @Override
                                public ContentValues from(WorkflowSignature source) {
                                    ContentValues values = new ContentValues();
                                    values.put("WorkFlowSignatureID", source.getWorkflowSignatureId());
                                    values.put("PersonID", source.getPersonId());
                                    values.put("WorkFlowID", source.getWorkflowId());
                                    values.put("MediaID", source.getMediaId());
                                    values.put("SignatoryName", source.getSignatoryName());
                                    values.put("Comments", source.getComments());
                                    values.put("DirtyFlag", source.getDirtyFlag());
                                    return values;
                                }
                            });
        }
    }

    /**
     * Stores the signatures, shows their count and names, and re-enables Save. For example, two
     * signatories give the label "2 " followed by the signatories text.
     */
    @Override
    public void onSignaturesSet(List<Signatory> signatorySignatures) {
        this.signatories = signatorySignatures;
        signatoriesLabel.setText(this.signatories.size() + " " + getString(R.string.signatories));
        signatoriesNames.setText(getSignatoriesNames());
        signatoriesContainer.setVisibility(View.VISIBLE);
        valid = true;
    }

    /**
     * Joins the names with ", ": first and second become "first, second"; an empty list gives "".
     */
    private String getSignatoriesNames() {
        String names = "";
        for (int i = 0; i < signatories.size(); i++) {
            Signatory signatory = signatories.get(i);
            if (i != 0) {
                names += ", ";
            }
            names += signatory.getSignatoryPerson().getName();
        }
        return names;
    }

    /**
     * valid is still false from onItemClick, so the move cannot be saved; the list returns to the
     * current status.
     */
    @Override
    public void onSignaturesCancelled() {
        signatureRequired();
    }

    private void signatureRequired() {
        setCurrentWorkflowChecked();
        // The toast is skipped once the fragment has no activity.
        if (getLifecycleActivity() != null) {
            ToastUtil.show(getLifecycleActivity(), R.string.signature_required_to_change_status);
        }
    }

    /**
     * Assumes the URI has at least one path segment; with none, get(-1) throws.
     */
    private String getLastSegment(Uri uri) {
        List<String> pathList = uri.getPathSegments();
        return pathList.get(pathList.size() - 1);
    }

    /**
     * Runs when the loader finishes: it fills the list and then checks the current status, so the
     * dialog opens with that row highlighted.
     */
    private OnLoadFinished<List<WorkflowTemplateDetail>> onWorkflowTemplateLoaded =
            new OnLoadFinished<List<WorkflowTemplateDetail>>() {
                @Override
                public void loaded(List<WorkflowTemplateDetail> data) {
                    WorkflowTemplateDetailAdapter adapter
                            = new WorkflowTemplateDetailAdapter(getLifecycleActivity(), data);
                    statusList.setAdapter(adapter);
                    setCurrentWorkflowChecked();
                }
            };

    /**
     * Linear scan that checks the first row whose id equals the current status; in single-choice
     * mode this unchecks the rejected row. If no row matches, the existing check stays.
     */
    public void setCurrentWorkflowChecked() {
        for(int i = 0; i < statusList.getCount(); i++) {
            if (((WorkflowTemplateDetail)statusList.getItemAtPosition(i)).getId()
                    == currentWorkflowTemplateDetail.getId()) {
                statusList.setItemChecked(i, true);
                break;
            }
        }
    }

    /**
     * The activity this dialog is attached to; null once detached.
     */
    private FragmentActivity getLifecycleActivity() {
        return getActivity();
    }
}
