/*
 * Creates, updates and queries form records and the task record that shares each form's ID,
 * working through content provider URIs and other handlers. initializeFormCreation builds a new
 * form in a fixed order: form row, first workflow, task, required questions, default answers,
 * group counts, audit log, optional barcode answer, then rights. It returns a fresh read of the
 * stored form. Most updaters write the form and the task with the same form ID as key, then add an
 * audit log entry. The marshaller and its two helpers share the formContentValues field, which
 * from() recreates on each call. Validation shows dialogs or a toast through the handler's
 * context.
 */
package com.dalrerix.fieldview.database;

import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.model.AuditLog;
import com.dalrerix.fieldview.model.Document;
import com.dalrerix.fieldview.model.Form;
import com.dalrerix.fieldview.model.FormAnswer;
import com.dalrerix.fieldview.model.FormDefaultAnswer;
import com.dalrerix.fieldview.model.FormGroup;
import com.dalrerix.fieldview.model.FormQuestionType;
import com.dalrerix.fieldview.model.FormTemplate;
import com.dalrerix.fieldview.model.FormTemplateWithAnswer;
import com.dalrerix.fieldview.model.OpenFormAction;
import com.dalrerix.fieldview.model.PointOfInterest;
import com.dalrerix.fieldview.model.RequiredQuestion;
import com.dalrerix.fieldview.model.Task;
import com.dalrerix.fieldview.model.Workflow;
import com.dalrerix.fieldview.model.WorkflowTemplateDetail;
import com.dalrerix.fieldview.provider.DataProvider;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.DateTimeUtil;
import com.dalrerix.fieldview.util.StringUtils;
import com.dalrerix.fieldview.util.ToastUtil;
import com.dalrerix.fieldview.util.typewriter.content.ContentValuesMarshaller;
import com.dalrerix.fieldview.util.typewriter.content.TypedResolver;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handler for form records; shared helpers such as insert, delete, applyBatch and
 * getMarshalledList, and the threadHandler field, come from BaseHandler.
 */
public class FormHandler extends BaseHandler<Form> {

    public FormHandler(Context context) {
        super(context);
    }

    public FormHandler(Context context, Lifecycle lifecycle) {
        super(context, lifecycle);
    }

    /**
     * Stores the form through the base insert and copies the returned ID onto the same object, so
     * callers can keep using the instance they passed in.
     */
    public Form insert(Form form) {
        String insertId = insert(Uris.FORM, form);
        form.setFormId(insertId);
        return form;
    }

    public List<FormTemplate> getFormElements(Long formTemplateId) {

        // The template ID is appended as the last path segment of the element-list URI, and the
        // typed resolver maps each returned row to a FormTemplate.
        Uri uri = ContentUris.withAppendedId(Uris.FORM_ELEMENT_LIST, formTemplateId);

        return new TypedResolver(getContext().getContentResolver()).query(uri, FormTemplate.class);
    }

    /**
     * Persists the workflow link and then mirrors the workflow ID onto the in-memory form, so
     * later steps such as populateTaskFromForm see the new ID.
     */
    public Form updateWorkflow(Form form, Workflow workflow) {

        updateWorkflow(form.getFormId(), workflow.getId(), workflow.getWorkflowTemplateDetailId());

        form.setCurrentWorkflowId(workflow.getId());

        return form;
    }

    public PointOfInterest updateWorkflow(PointOfInterest pointOfInterest, Workflow workflow) {

        // The task ID is passed where the string overload expects a form ID; this works because a
        // form's task is stored under the same ID (see populateTaskFromForm).
        updateWorkflow(pointOfInterest.getTaskId(), workflow.getId(), workflow.getWorkflowTemplateDetailId());

        pointOfInterest.setWorkflowId(workflow.getId());

        return pointOfInterest;
    }

    /**
     * Writes CurrentWorkFlowID to the task row and then to the form row, both keyed by formId, and
     * then has DistributionHandler rebuild distribution for the new template detail.
     */
    public void updateWorkflow(String formId, String workflowId, long newWorkFlowTemplateDetailId) {
        DataProvider dbProvider = DataProvider.get(getContext());
        // The workflow ID is rejected only while the database check reports online; otherwise an
        // empty or invalid ID is written through unchanged.
        if (dbProvider.isDatabaseStillOnlineInCaseClockInconsistencyDetected()
                && (TextUtils.isEmpty(workflowId) || !isValidInsertId(workflowId))) {
            throw new IllegalArgumentException("Error updating Form WorkFlow. FormID: " + formId + ", WorkFlowID: " + workflowId + ", WorkFlowTemplateDetailID: " + newWorkFlowTemplateDetailId);
        }
        ContentValues values = new ContentValues();
        // The same ContentValues object is reused for both updates, so the task and the form
        // receive an identical column value.
        values.put("CurrentWorkFlowID", workflowId);

        Uri updateTaskUri = Uris.TASK_UPDATE_WORKFLOW.buildUpon().appendPath(formId).build();
        getContext().getContentResolver().update(updateTaskUri, values, null, null);

        Uri updateFormUri = Uris.FORM_UPDATE_WORKFLOW.buildUpon().appendPath(formId).build();
        getContext().getContentResolver().update(updateFormUri, values, null, null);

        DistributionHandler distributionHandler = new DistributionHandler(getContext());
        distributionHandler.populateDistributionOnFormWorkflowChange(formId, newWorkFlowTemplateDetailId);

    }

    /**
     * Sets the form's Title and rewrites the task Description as the form description plus " - "
     * plus the new title, in one batch.
     */
    public void updateFormTitle(Form form, String newFormTitle) {

        ContentProviderOperation updateFormOperation = ContentProviderOperation
                .newUpdate(Uris.FORM_ID.buildUpon().appendPath(form.getFormId()).build())
                .withValue("Title", newFormTitle)
                .build();

        // The description is built from the form's current in-memory description and then
        // shortened to the configured task-description length. Example: with a limit of 50, a
        // 40-character description plus " - " plus a 20-character title is 63 characters and is
        // passed to truncateIfTooLong.
        String newDescription = form.getDescription() + " - " + newFormTitle;
        int maxDescLength = getContext().getResources().getInteger(R.integer.length_task_description);
        newDescription = FormActivity.truncateIfTooLong(newDescription, maxDescLength);

        ContentProviderOperation updateTaskOperation = ContentProviderOperation
                .newUpdate(Uris.TASK.buildUpon().appendPath(form.getFormId()).build())
                .withValue("Description", newDescription)
                .build();

        // Both operations go into a single applyBatch call, so the form title and the task
        // description are written together.
        applyBatch(updateFormOperation, updateTaskOperation);

        // The in-memory title is changed only after the batch has been applied.
        form.setTitle(newFormTitle);

        // Create the audit log
        createAuditLog(form.getFormId(), true);
    }


    /**
     * Writes IssuedToOrganisationID to the task and then to the form, through separate update
     * URIs, followed by an edit audit entry.
     */
    public void updateIssuedToOrganisationId(Form form, long newIssuedToOrganisationId) {

        ContentValues values = new ContentValues();
        values.put("IssuedToOrganisationID", newIssuedToOrganisationId);

        Uri updateTaskUri = Uris.TASK_UPDATE_ISSUED_TO_ORGANISATION_ID.buildUpon().appendPath(form.getFormId()).build();
        getContext().getContentResolver().update(updateTaskUri, values, null, null);

        Uri updateFormUri = Uris.FORM_UPDATE_ISSUED_TO_ORGANISATION_ID.buildUpon().appendPath(form.getFormId()).build();
        getContext().getContentResolver().update(updateFormUri, values, null, null);

        // Create the audit log
        createAuditLog(form.getFormId(), true);
    }

    /**
     * FormExpiry is written to the form row only; no task column is touched.
     */
    public void updateFormExpiry(Form form, String newExpiry) {

        ContentValues values = new ContentValues();
        values.put("FormExpiry", newExpiry);

        Uri updateFormUri = Uris.FORM_UPDATE_FORM_EXPIRY.buildUpon().appendPath(form.getFormId()).build();
        getContext().getContentResolver().update(updateFormUri, values, null, null);

        // Create the audit log
        createAuditLog(form.getFormId(), true);
    }

    /**
     * Sends empty ContentValues; the parent form ID and the action template ID travel as query
     * parameters, and the provider's update for this URI works out the count from them.
     */
    public void updateActionCount(String parentFormId, long actionFormTemplateId) {

        Uri updateActionCountForParentUri = Uris.FORM_UPDATE_ACTION_COUNT.buildUpon()
                .appendQueryParameter("form_id", parentFormId)
                .appendQueryParameter("form_template_id", String.valueOf(actionFormTemplateId))
                .build();

        getContext().getContentResolver().update(updateActionCountForParentUri, new ContentValues(), null, null);

        // Create the audit log
        createAuditLog(parentFormId, true);
    }

    /**
     * Updates ElementID on the task and the form, logs the edit, and only then changes the
     * in-memory form.
     */
    public void updateElementId(Form form, long newElementId) {

        ContentValues values = new ContentValues();
        values.put("ElementID", newElementId);

        Uri updateTaskUri = Uris.TASK_UPDATE_ELEMENT_ID.buildUpon().appendPath(form.getFormId()).build();
        getContext().getContentResolver().update(updateTaskUri, values, null, null);

        Uri updateFormUri = Uris.FORM_UPDATE_ELEMENT_ID.buildUpon().appendPath(form.getFormId()).build();
        getContext().getContentResolver().update(updateFormUri, values, null, null);

        // Create the audit log
        createAuditLog(form.getFormId(), true);

        form.setElementId(newElementId);
    }

    /**
     * Both IDs go in query parameters with empty ContentValues, so the provider's update for this
     * URI does the actual write.
     */
    public void updateFormParentID(String formID, String formParentID) {
        Uri updateFormUri = Uris.FORM_UPDATE_PARENT_ID.buildUpon()
                .appendQueryParameter("form_id", formID)
                .appendQueryParameter("form_parent_id", formParentID)
                .build();

        getContext().getContentResolver().update(updateFormUri, new ContentValues(), null, null);

        // Create the audit log
        createAuditLog(formID, true);
    }

    /**
     * Writes GPS fields to the task row only and returns true when at least one row was updated.
     */
    public boolean updateGPS(Form form, double gpsLatitude, double gpsLongitude, float gpsAccuracy) {

        ContentValues values = new ContentValues();

        // A coordinate of exactly zero counts as "no fix": if either latitude or longitude is 0,
        // all three GPS columns are set to null. Example: latitude 51.5 with longitude 0 clears
        // all three.
        if (gpsLatitude == 0 || gpsLongitude == 0) {
            values.putNull("GPSLatitude");
            values.putNull("GPSLongitude");
            values.putNull("GPSAccuracy");
        } else {
            values.put("GPSLatitude", gpsLatitude);
            values.put("GPSLongitude", gpsLongitude);
            values.put("GPSAccuracy", gpsAccuracy);
        }
        Uri updateTaskUri = Uris.TASK.buildUpon().appendPath(form.getFormId()).build();

        int result = getContext().getContentResolver().update(updateTaskUri, values, null, null);

        return result > 0;
    }

    /**
     * Stores the flag as its string form, for example 1 becomes "1", on both the form and the
     * task.
     */
    public boolean updateHasImage(String formId, int hasImage) {

        ContentValues formAndTaskContentValues = new ContentValues();
        formAndTaskContentValues.put("HasImage", String.valueOf(hasImage));

        // The same ContentValues is passed as both form values and task values.
        return updateFormAndTask(formId, formAndTaskContentValues, formAndTaskContentValues);
    }

    /**
     * Same path as updateHasImage, but for the HasComment column.
     */
    public boolean updateHasComment(String formId, int hasComment) {

        ContentValues formAndTaskContentValues = new ContentValues();
        formAndTaskContentValues.put("HasComment", String.valueOf(hasComment));

        return updateFormAndTask(formId, formAndTaskContentValues, formAndTaskContentValues);
    }

    /**
     * Builds three operations, form update, task update and audit log insert, and applies them in
     * one batch, so the flag change and its audit record are submitted together.
     */
    private boolean updateFormAndTask(String formId, ContentValues formValues, ContentValues taskValues) {

        ContentProviderOperation updateFormOperation = ContentProviderOperation
                .newUpdate(FormHandler.buildUpdateFormUri(formId))
                .withValues(formValues)
                .build();

        ContentProviderOperation updateTaskOperation =
                ContentProviderOperation.newUpdate(TaskHandler.buildUpdateTaskUri(formId))
                        .withValues(taskValues)
                        .build();

        // Create the audit log
        AuditLog auditLog = buildAuditLog(formId, true);

        AuditLogHandler auditLogHandler = new AuditLogHandler(getContext());
        ContentValues auditLogValues = auditLogHandler.getContentValuesMarshaller().from(auditLog);

        ContentProviderOperation auditLogOperation = ContentProviderOperation.newInsert(Uris.AUDIT_LOG)
                .withValues(auditLogValues)
                .build();

        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        ops.add(updateFormOperation);
        ops.add(updateTaskOperation);
        ops.add(auditLogOperation);

        // The boolean comes straight from applyBatchForResult in the base handler.
        return applyBatchForResult(ops);
    }

    /**
     * Despite its name, this just builds the single-form URI by appending formId to FORM_ID, and
     * it is also used for reads.
     */
    public static Uri buildUpdateFormUri(String formId) {
        return Uris.FORM_ID.buildUpon()
                .appendPath(formId)
                .build();
    }

    /**
     * Static so that callers without a handler instance can load a form; returns whatever the
     * typed resolver's get yields for that URI.
     */
    public static Form getFormFromId(String formId, Context context) {
        Uri formUri = buildUpdateFormUri(formId);

        TypedResolver typedResolver = new TypedResolver(context.getContentResolver());
        return typedResolver.get(formUri, Form.class);
    }

    /**
     * The body is parsed with Html.fromHtml, so callers pass markup such as <br> and <b> rather
     * than plain text.
     */
    private void showValidationDialog(String title, String body) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title)
                .setMessage(Html.fromHtml(body))
                .setPositiveButton(R.string.ok, null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Does nothing for an empty list, so a dialog is shown only when at least one question is
     * missing.
     */
    private void showUnansweredRequiredQuestionsDialog(List<RequiredQuestion> questions) {

        if (questions.isEmpty())
            return;

        String title = getContext().getString(R.string.form_unanswered_required_questions_title);
        String firstLine = getContext().getString(R.string.form_unanswered_required_questions_subtitle);
        String questionStringSingular = getContext().getString(R.string.form_unanswered_required_question_singular);
        String questionStringPlural = getContext().getString(R.string.form_unanswered_required_question_plural);

        // The singular or plural heading is chosen by list size: exactly one question uses the
        // singular string.
        String body = firstLine + "<br><br>" + ((questions.size() == 1) ? questionStringSingular : questionStringPlural) + "<br><br>";


        // Each question becomes a bulleted bold line, and a count is appended only when it is
        // above 1. Example: a question "Floor" with count 3 renders as "Floor (3)".
        for (RequiredQuestion question : questions) {
            body += " &#8226; ";
            body += "<b>" + question.getShortQuestion() + "</b>";
            if (question.getCount() > 1) {
                body += " (" + question.getCount() + ")";
            }
            body += "<br>";
        }

        showValidationDialog(title, body);

    }

    /**
     * Does nothing for an empty list; otherwise lists each open action with its task description
     * cut to 100 characters and the question title in grey.
     */
    private void showOpenActionsDialog(List<OpenFormAction> actions) {

        if (actions.isEmpty())
            return;

        String title = getContext().getString(R.string.form_open_actions_title);
        String intro = getContext().getString(R.string.form_open_actions_message);

        String body = intro + "<br><br>";

        for (OpenFormAction action : actions) {
            body += " &#8226; ";
            final int maxLen = 100;
            String description = StringUtils.ellipsize(action.getTaskDescription(), maxLen);
            body += "<b>" + description + " </b>";
            body += "<font color=\"#555555\">(" + action.getQuestionTitle() + ")</font>";
            body += "<br>";
        }

        showValidationDialog(title, body);
    }

    /**
     * Returns false and shows the first blocking reason. For closing workflow steps, unanswered
     * required questions take priority over open actions. For read-only steps, any child form that
     * is not read-only blocks.
     */
    public boolean isValidForm(String formId, WorkflowTemplateDetail workflowTemplateDetail) {

        int formClosed = workflowTemplateDetail.getClosed();
        int containsAllActionsMarkedAsReadOnly = workflowTemplateDetail.getReadOnly();

        boolean formValid = true;

        // Only a template detail whose Closed value is exactly 1 triggers the required-question
        // and open-action checks.
        if (formClosed == 1) {

            List<RequiredQuestion> unansweredRequiredQuetions = getUnansweredRequiredQuestions(formId);

            if (!unansweredRequiredQuetions.isEmpty()) {
                // Show a dialog informing the user about the unanswered required question
                formValid = false;
                showUnansweredRequiredQuestionsDialog(unansweredRequiredQuetions);
            }

            // Open actions are queried even when required questions already failed, but the
            // open-actions dialog appears only if the form was still valid, so at most one dialog
            // is shown.
            List<OpenFormAction> openActions = getOpenFormActions(formId);

            if (formValid && !openActions.isEmpty()) {
                formValid = false;

                // Show a dialog informing the user about the open actions
                showOpenActionsDialog(openActions);
            }
        }

        // The read-only check runs only if no earlier check failed, so a toast never appears on
        // top of a validation dialog.
        if (containsAllActionsMarkedAsReadOnly == 1 && formValid) {
            if (hasNotReadOnlyChildForms(formId)) {
                ToastUtil.show(getContext(), R.string.status_all_form_actions_read_only);
                formValid = false;
            }
        }

        return formValid;
    }

    /**
     * Holds the map that the current from() call is filling; addToContentValuesIfNotEmpty writes
     * into it, so those helpers are only meaningful while from() is running.
     */
    private ContentValues formContentValues;


    /**
     * Returns a new marshaller on each call. Its from() replaces formContentValues and copies only
     * non-empty fields, all as strings, so unset fields are left out instead of being written as
     * defaults.
     */
    @Override
    public ContentValuesMarshaller<Form> getContentValuesMarshaller() {
        return new ContentValuesMarshaller<Form>() {
            @Override
            public ContentValues from(Form object) {
                formContentValues = new ContentValues();

                addToContentValuesIfNotEmpty("FormID", object.getFormId());
                addToContentValuesIfNotEmpty("FormTemplateID", object.getFormTemplateId());
                addToContentValuesIfNotEmpty("Description", object.getDescription());
                addToContentValuesIfNotEmpty("UserID", object.getUserId());
                addToContentValuesIfNotEmpty("ProjectID", object.getProjectId());
                addToContentValuesIfNotEmpty("ElementID", object.getElementId());
                addToContentValuesIfNotEmpty("OrganisationID", object.getOrganisationId());
                addToContentValuesIfNotEmpty("FormParentID", object.getFormParentId());
                addToContentValuesIfNotEmpty("ParentTypeID", object.getParentTypeId());
                addToContentValuesIfNotEmpty("Notes", object.getNotes());
                addToContentValuesIfNotEmpty("Date", object.getDate());
                addToContentValuesIfNotEmpty("CurrentWorkFlowID", object.getCurrentWorkflowId());
                // Counters and flags pass -1 as the "empty" marker, so 0 is written as "0" here,
                // while -1 is left out.
                addToContentValuesIfNotEmpty("TotalQuestionCount", object.getTotalQuestionCount(), -1);
                addToContentValuesIfNotEmpty("RequiredQuestionCount", object.getRequiredQuestionCount(), -1);
                addToContentValuesIfNotEmpty("RequiredQuestionsAnsweredCount", object.getRequiredQuestionsAnsweredCount(), -1);
                addToContentValuesIfNotEmpty("Title", object.getTitle(false));
                addToContentValuesIfNotEmpty("Deleted", object.getDeleted(), -1);
                addToContentValuesIfNotEmpty("HasImage", object.getHasImage(), -1);
                addToContentValuesIfNotEmpty("HasComment", object.getHasComment(), -1);
                addToContentValuesIfNotEmpty("PersonID", object.getPersonId());
                addToContentValuesIfNotEmpty("FormExpiry", object.getFormExpiry());
                addToContentValuesIfNotEmpty("IssuedToOrganisationID", object.getIssuedToOrganisationId());
                addToContentValuesIfNotEmpty("StampedOpenActionCount", object.getStampedOpenActionCount(), -1);
                // Right uses -1 as its empty marker, so the 0 set during creation is still
                // written.
                addToContentValuesIfNotEmpty("Right", object.getRight(), -1);
                return formContentValues;
            }
        };
    }

    /**
     * Chooses the value treated as empty: Integer 0 for numbers, so its string "0" matches, and ""
     * for everything else. Example: an ElementID of 0 is left out, while a non-zero ID is stored
     * as its decimal string.
     */
    private void addToContentValuesIfNotEmpty(String field, Object value) {
        Object nullValueObject = value instanceof Number ? 0 : "";

        addToContentValuesIfNotEmpty(field, value, nullValueObject);
    }

    /**
     * Skips null values, empty strings and values whose string form equals the marker's string
     * form. Because the comparison is on strings, a Long 0 matches the Integer 0 marker ("0"
     * equals "0").
     */
    private void addToContentValuesIfNotEmpty(String field, Object value, Object nullValueObject) {
        if (value == null) {
            return;
        }

        String stringValue = value.toString();
        String stringNullValueObject = nullValueObject.toString();

        if (TextUtils.isEmpty(stringValue) || stringValue.equals(stringNullValueObject)) {
            return;
        }

        formContentValues.put(field, stringValue);
    }

    @Override
    public Class<Form> getType() {
        return Form.class;
    }

    /**
     * Creates and fully initialises a new form and returns it as re-read from the provider. Each
     * later step needs the ID assigned by the form insert, and the task must be built after
     * updateWorkflow so it carries the workflow ID.
     */
    public Form initializeFormCreation(FormTemplate defaultFormTemplate,
                                       long passedElementId,
                                       float passedPlanLocationX,
                                       float passedPlanLocationY,
                                       long passedPlanImageId,
                                       boolean hasParentForm,
                                       String passedParentFormId,
                                       int passedParentTypeId,
                                       String barcode,
                                       long issuedToOrganisationId) {

        FormTemplate formTemplate = defaultFormTemplate;
        long elementId = passedElementId;
        long planImageId = passedPlanImageId;
        float planLocationX = passedPlanLocationX;
        float planLocationY = passedPlanLocationY;
        String parentFormId = passedParentFormId;
        int parentTypeId = passedParentTypeId;

        Form parentForm = null;

        // When creating a child form, take the location data from the parent form
        // and link the new form to the saved parent answer.
        if (hasParentForm
                && P2D2.getFormAction() != null) {

            parentForm = P2D2.getFormAction().getForm();

            elementId = parentForm.getElementId();
            planLocationX = parentForm.getPlanLocationX();
            planLocationY = parentForm.getPlanLocationY();
            planImageId = parentForm.getElementImageId();

            FormAnswer parentFormFormAnswer;
            // The parent's pending answer is saved first, and the ID of that saved answer, not the
            // parent form's ID, becomes the new form's parent ID.
            parentFormFormAnswer = FormAnswerHandler.saveFormAnswerCore(getContext(), P2D2.getFormAction().getForm(), P2D2.getFormAction().getFormTemplate(), P2D2.getFormAction().getFormAnswer(), P2D2.getFormAction().getOldAnswer());

            parentFormId = parentFormFormAnswer.getFormAnswerID();
            parentTypeId = 2;
        }

        // Create the Form record
        Form form = populateFormFromFormElement(formTemplate, elementId, hasParentForm, parentFormId, parentTypeId, issuedToOrganisationId);
        // The insert assigns the form ID that every later step relies on.
        form = insert(form);

        // Create a Workflow record
        Workflow workflow = createWorkflow(form, formTemplate);

        // Set the workflow on the form
        form = updateWorkflow(form, workflow);

        // Create the Task record
        Task task = populateTaskFromForm(form, planLocationX, planLocationY, planImageId);
        // The task is stored under the form's ID (populateTaskFromForm sets task ID to form ID),
        // which is what lets the task and form updaters share one key.
        createTaskRecordForForm(task);

        // Create Required question records
        createRequiredQuestions(form);

        // Create default answers
        createDefaultAnswers(form, formTemplate.getFormTemplateId(), FormDefaultAnswer.Type.BASIC);

        // Create static table default answers
        createStaticTableDefaultAnswers(form, formTemplate.getFormTemplateId());

        // Create Form Group record for the Form
        createGroupCounts(form, formTemplate);

        // Create the audit log
        createAuditLog(form.getFormId(), false);

        // Create a Form Answer for a barcode, if scanned
        if (!TextUtils.isEmpty(barcode)) {
            createBarcodeAnswer(form, barcode);
        }

        // Set the user's right to the form
        updateRight(form.getUserId(), form.getFormId());

        // Return the new Form
        return getFormFromId(form.getFormId(), getContext());
    }

    /**
     * Builds an unsaved Form with counters zeroed and no parent unless hasParentForm is set,
     * taking the user, organisation and person from P2D2's current user.
     */
    private Form populateFormFromFormElement(FormTemplate formTemplate, long elementId, boolean hasParentForm, String parentFormId, int parentTypeId, long issuedToOrganisationId) {

        // Validate details
        long userId = P2D2.getCurrentUser().getUserId();
        DataProvider dbProvider = DataProvider.get(getContext());
        // A non-positive user ID is rejected only while the database check reports online; a
        // non-positive element ID is always rejected.
        if (userId <= 0 && dbProvider.isDatabaseStillOnlineInCaseClockInconsistencyDetected()) {
            throw new IllegalArgumentException("UserID must be greater than 0");
        }

        if (elementId <= 0) {
            throw new IllegalArgumentException("ElementID must be greater than 0");
        }

        Form form = new Form();

        form.setFormTemplateId(formTemplate.getFormTemplateId());
        form.setDescription(getNewFormRecordDescription(formTemplate));
        form.setUserId(userId);
        form.setElementId(elementId);
        form.setOrganisationId(P2D2.getCurrentUser().getOrganisationId());
        form.setIssuedToOrganisationId(issuedToOrganisationId);
        form.setFormParentId(null);
        form.setParentTypeId(0);
        form.setNotes("");
        form.setDate(DateTimeUtil.getCurrentUtcDateTimeString());
        form.setTotalQuestionCount(formTemplate.getQuestionCount());
        form.setRequiredQuestionCount(formTemplate.getRequiredQuestionCount());
        form.setRequiredQuestionsAnsweredCount(0);
        form.setDeleted(0);
        form.setHasImage(0);
        form.setHasComment(0);
        form.setPersonId(P2D2.getCurrentUser().getPersonId());
        form.setStampedOpenActionCount(0);
        form.setRight(0);
        if (hasParentForm) {
            form.setFormParentId(parentFormId);
            form.setParentTypeId(parentTypeId);
        }

        return form;
    }

    /**
     * Uses the short question, or failing that the long question, or else an empty string, then
     * appends " - " and today's date in the short display format.
     */
    private String getNewFormRecordDescription(FormTemplate formTemplate) {
        String description = "";

        // Get Short Question
        if (!TextUtils.isEmpty(formTemplate.getShortQuestion())) {
            description = formTemplate.getShortQuestion();
        } else if (!TextUtils.isEmpty(formTemplate.getLongQuestion())) { //Get Long Question
            description = formTemplate.getLongQuestion();
        } else { //No short question and no long question
            description = "";
        }

        Date dateOnly = new Date();
        DateFormat df = DateTimeUtil.getShortDisplayDateFormat();
        String dateString = df.format(dateOnly);
        int lengthDateString = dateString.length();

        // Reserves room for the date plus 5 more characters, which covers the 3-character
        // separator. Example: with a configured length of 100 and a 10-character date, maxLength
        // is 85; a 120-character question is cut to 85, and adding " - " and the date gives 98
        // characters.
        int maxLength = getContext().getResources().getInteger(R.integer.length_form_description) - (5 + lengthDateString);
        String hyphen = " - ";

        //Truncate the description so that the date is always appended
        if (description.length() > maxLength) {
            description = description.substring(0, maxLength);
        }

        description += hyphen + dateString;

        return description;
    }

    /**
     * Starts the form on the first detail of its template's workflow, as returned by the
     * WORKFLOW_TEMPLATE_DETAIL_FIRST URI.
     */
    private Workflow createWorkflow(Form form, FormTemplate formTemplate) {

        Uri uri = ContentUris.withAppendedId(Uris.WORKFLOW_TEMPLATE_DETAIL_FIRST, formTemplate.getWorkflowTemplateId());
        WorkflowTemplateDetail workflowTemplateDetail = new TypedResolver(getContext().getContentResolver()).get(uri, WorkflowTemplateDetail.class);

        WorkflowHandler handler = new WorkflowHandler(getContext());
        Workflow workflow = new Workflow();
        workflow.setWorkflowTemplateDetailId(workflowTemplateDetail.getId());
        workflow.setParentId(form.getFormId());
        workflow.setParentTypeId(Workflow.PARENT_TYPE_FORM);
        workflow.setDate(DateTimeUtil.getCurrentUtcDateTimeString());
        workflow.setUserId(P2D2.getCurrentUser().getUserId());
        workflow.setComments("");
        // New workflows are flagged for immediate distribution and marked dirty.
        workflow.setImmediateDistribution(1);
        workflow.setDirtyFlag(1);

        // The returned instance comes from WorkflowHandler.insert and carries the stored ID that
        // updateWorkflow then writes to the form.
        workflow = handler.insert(workflow);

        return workflow;
    }

    private void createTaskRecordForForm(Task task) {

        TaskHandler taskHandler = new TaskHandler(getContext());

        taskHandler.insert(task);
    }

    /**
     * Copies the shared fields from the form into a task that uses the form ID as its task ID,
     * including the workflow ID set by updateWorkflow.
     */
    private Task populateTaskFromForm(Form form, float planLocationX, float planLocationY, long elementImageId) {
        Task task = new Task();

        task.setTaskId(form.getFormId());
        task.setElementId(form.getElementId());
        task.setProjectId(form.getProjectId());
        task.setTaskTypeId(750L);
        task.setUserId(form.getUserId());
        task.setTaskDate(form.getDate());
        task.setDescription(form.getDescription());
        task.setIssuedByOrganisationId(form.getOrganisationId());
        task.setIssuedToOrganisationId(form.getIssuedToOrganisationId());
        task.setWorkflowId(form.getCurrentWorkflowId());
        task.setLibrary(0);
        task.setHasImage(0);
        task.setHasComment(0);
        task.setPersonId(form.getPersonId());
        task.setRight(form.getRight());

        // Plan placement is set only if neither coordinate is the -1 marker and the image ID is
        // non-zero. The floats are cast to int, so 12.7 becomes 12, and those truncated values are
        // copied back onto the form.
        if (planLocationX != -1f && planLocationY != -1f && elementImageId != 0) {
            task.setPlanLocationX((int) planLocationX);
            task.setPlanLocationY((int) planLocationY);
            task.setElementImageId(elementImageId);

            form.setPlanLocationX(task.getPlanLocationX());
            form.setPlanLocationY(task.getPlanLocationY());
            form.setElementImageId(task.getElementImageId());
        }

        return task;
    }

    /**
     * The provider's update for this URI creates the required-question rows from the form and
     * template IDs in the query string; no ContentValues are sent.
     */
    private void createRequiredQuestions(Form form) {
        // Create Required Question records
        Uri.Builder uriBuilder = Uris.FORM_POPULATE_REQUIRED_QUESTIONS.buildUpon()
                .appendQueryParameter("form_id", form.getFormId())
                .appendQueryParameter("form_template_id", String.valueOf(form.getFormTemplateId()));

        getContext().getContentResolver().update(uriBuilder.build(), null, null, null);
    }

    /**
     * Treats forLogicalGroup as false.
     */
    public List<FormAnswer> createDefaultAnswers(Form form, long sourceId, int sourceTypeId) {
        return createDefaultAnswers(form, sourceId, sourceTypeId, false);
    }

    /**
     * Inserts answers for each default of the given source and returns the answers that were
     * created. For table sources, it also groups the answers into link sets through
     * FormAnswerLinkID, and every answer made in one call shares the same link date.
     */
    public List<FormAnswer> createDefaultAnswers(Form form, long sourceId, int sourceTypeId, boolean forLogicalGroup) {

        Uri uri;

        // The source type picks the default-answer URI; any type other than the two table types,
        // including BASIC, uses the form-template defaults.
        switch (sourceTypeId) {
            case FormDefaultAnswer.Type.DYNAMIC_TABLE_GROUP: // dynamic table
                uri = ContentUris.withAppendedId(Uris.FORM_TEMPLATE_DYNAMIC_TABLE_DEFAULT_ANSWERS, sourceId);
                break;
            case FormDefaultAnswer.Type.STATIC_TABLE_GROUP: // static table
                uri = ContentUris.withAppendedId(Uris.FORM_TEMPLATE_STATIC_TABLE_DEFAULT_ANSWERS, sourceId);
                break;
            default: // Form Template based
                uri = ContentUris.withAppendedId(Uris.FORM_TEMPLATE_DEFAULT_ANSWERS, sourceId);
                break;
        }

        uri = uri.buildUpon()
                .appendQueryParameter("for_logical_group", String.valueOf(forLogicalGroup))
                .build();

        List<FormDefaultAnswer> formDefaultAnswers = new TypedResolver(getContext().getContentResolver()).query(uri, FormDefaultAnswer.class);

        FormAnswerHandler formAnswerHandler = new FormAnswerHandler(getContext());

        String formAnswerLinkID = "";
        String formAnswerLinkDate;
        int setFormTemplateStaticColumnID = 0;

        formAnswerLinkDate = DateTimeUtil.getCurrentUtcDateTimeString();

        List<FormAnswer> defaultFormAnswers = new ArrayList<>();

        for (FormDefaultAnswer formDefaultAnswer : formDefaultAnswers) {

            // May return null when a default yields no value; such entries are skipped and are not
            // returned.
            FormAnswer newFormAnswer = createAnswerFormDefault(form, formDefaultAnswer);

            if (newFormAnswer != null) {
                switch (sourceTypeId) {
                    case FormDefaultAnswer.Type.DYNAMIC_TABLE_GROUP: // dynamic table
                        // For a dynamic table, the first created answer links to its own ID and
                        // every later answer in the same call reuses that ID, so one call produces
                        // one link set.
                        if (formAnswerLinkID.equals("")) { // The start of a new link set
                            newFormAnswer.setFormAnswerLinkID(newFormAnswer.getFormAnswerID());
                            newFormAnswer.setFormAnswerLinkDate(formAnswerLinkDate);

                            formAnswerLinkID = newFormAnswer.getFormAnswerID();
                        } else { // Not the start of a new link set
                            newFormAnswer.setFormAnswerLinkID(formAnswerLinkID);
                            newFormAnswer.setFormAnswerLinkDate(formAnswerLinkDate);
                        }
                        // Update the record
                        formAnswerHandler.update(newFormAnswer);
                        break;
                    case FormDefaultAnswer.Type.STATIC_TABLE_GROUP: // static table
                        // For a static table, a new link set starts whenever the static column
                        // template ID differs from the previous answer's. Example: columns 5, 5, 7
                        // give answers A, B, C, where B links to A and C starts its own set.
                        if (setFormTemplateStaticColumnID == formDefaultAnswer.getStaticColumnFormTemplateID()) { // Existing Column, part of a link set.
                            newFormAnswer.setFormAnswerLinkID(formAnswerLinkID);
                            newFormAnswer.setFormAnswerLinkDate(formAnswerLinkDate);
                            newFormAnswer.setFormTemplateStaticColumnID(setFormTemplateStaticColumnID);
                        } else { // The start of a new column and new link set
                            newFormAnswer.setFormAnswerLinkID(newFormAnswer.getFormAnswerID());
                            newFormAnswer.setFormAnswerLinkDate(formAnswerLinkDate);

                            formAnswerLinkID = newFormAnswer.getFormAnswerID();
                            setFormTemplateStaticColumnID = formDefaultAnswer.getStaticColumnFormTemplateID();
                            newFormAnswer.setFormTemplateStaticColumnID(formDefaultAnswer.getStaticColumnFormTemplateID());
                        }
                        // Update the record
                        formAnswerHandler.update(newFormAnswer);
                        break;
                }

                // BASIC answers skip the link update and are added exactly as
                // createAnswerFormDefault inserted them.
                defaultFormAnswers.add(newFormAnswer);
            }
        }

        return defaultFormAnswers;
    }


    /**
     * Inserts a new form Answer record from a default answer
     *
     * @param formDefaultAnswer
     * @return The inserted answer, or null if there is no default value
     */
    public FormAnswer createAnswerFormDefault(Form form, FormDefaultAnswer formDefaultAnswer) {

        // Insert a new record

        // Get the default value
        String formAnswerValue = "";
        String formAnswerText = "";

        int questionTypeId = formDefaultAnswer.getQuestionTypeID();
        // Date, time, date-and-time and expiry defaults produce a value only for the literal
        // "Now", filled with the current local time in the matching format; text, predefined,
        // numeric and logical defaults copy the stored value and text.
        switch (questionTypeId) {
            case FormQuestionType.DATE:
                if (formDefaultAnswer.getDefaultAnswer().equals("Now")) {
                    formAnswerValue = DateTimeUtil.getCurrentLocalDateString();
                    formAnswerText = DateTimeUtil.getCurrentLocalDateString();
                }
                break;
            case FormQuestionType.TIME:
                if (formDefaultAnswer.getDefaultAnswer().equals("Now")) {
                    formAnswerValue = DateTimeUtil.getCurrentLocalTimeString();
                    formAnswerText = DateTimeUtil.getCurrentLocalTimeString();
                }
                break;
            case FormQuestionType.FORM_EXPIRY:
            case FormQuestionType.DATE_AND_TIME:
                if (formDefaultAnswer.getDefaultAnswer().equals("Now")) {
                    formAnswerValue = DateTimeUtil.getCurrentLocalDateString("yyyy-MM-dd HH:mm");
                    formAnswerText = DateTimeUtil.getCurrentLocalDateString("yyyy-MM-dd HH:mm");
                }
                break;
            case FormQuestionType.TEXT:
            case FormQuestionType.PREDEFINED_ANSWER:
                formAnswerValue = formDefaultAnswer.getDefaultAnswer();
                formAnswerText = formDefaultAnswer.getAnswerText();
                break;
            case FormQuestionType.NUMERIC:
            case FormQuestionType.LOGICAL:
                formAnswerValue = formDefaultAnswer.getDefaultAnswer();
                formAnswerText = formDefaultAnswer.getAnswerText();
                break;
        }

        // An answer is stored only when both value and text are non-empty, so a date default other
        // than "Now", or a question type not listed above, returns null.
        if (!TextUtils.isEmpty(formAnswerValue) && !TextUtils.isEmpty(formAnswerText)) {
            FormAnswer newFormAnswer = new FormAnswer();

            newFormAnswer.setFormTemplateID(formDefaultAnswer.getFormTemplateID());
            newFormAnswer.setFormID(form.getFormId());
            newFormAnswer.setDate(DateTimeUtil.getCurrentUtcDateTimeString());
            newFormAnswer.setUserID(P2D2.getCurrentUser().getUserId());
            newFormAnswer.setAnswerValue(formAnswerValue);
            newFormAnswer.setAnswerText(formAnswerText);
            newFormAnswer.setParentFormTemplateId(formDefaultAnswer.getParentFormTemplateId());

            FormAnswerHandler handler = new FormAnswerHandler(getContext());
            FormAnswer formAnswer = handler.insert(newFormAnswer);

            // Update Form Group Count Tree
            FormGroupHandler formGroupHandler = new FormGroupHandler(getContext());
            // After the insert, the group count tree and the audit log are updated so the form's
            // counts and history include the default.
            formGroupHandler.updateFormGroupCountTree(form.getFormId(), formDefaultAnswer.getFormTemplateID());

            // Audit Log
            FormActivity.saveAuditLog(getContext(), newFormAnswer);

            // Should we update the form title here?
            FormTemplateHandler formTemplateHandler = new FormTemplateHandler(getContext());
            FormTemplate formTemplate = formTemplateHandler.get(formAnswer.getFormTemplateID());
            // If the template question is marked as the form title, the answer text becomes the
            // form title, which also rewrites the task description.
            if (formTemplate.getFormTitle() == 1) {
                updateFormTitle(form, formAnswer.getAnswerText());
            }

            return formAnswer;
        }

        return null;
    }

    public List<FormDefaultAnswer> getDefaultAnswersForLogicalGroup(long formTemplateId) {

        Uri defaultsForLogicalGroupUri = ContentUris.withAppendedId(Uris.FORM_TEMPLATE_LOGICAL_GROUP_DEFAULT_ANSWERS, formTemplateId);

        // Loads the defaults for the logical group of the given template without creating any
        // answers.
        return getMarshalledList(defaultsForLogicalGroupUri, FormDefaultAnswer.class);
    }

    private void createBarcodeAnswer(Form form, String barcode) {
        FormTemplateHandler formTemplateHandler = new FormTemplateHandler(getContext());
        formTemplateHandler.getBarcodeQuestion(form.getFormTemplateId());

        // A returned template ID of 0 means the form has no barcode question, and then nothing is
        // written.
        long formTemplateBarcodeQuestionID = formTemplateHandler.getFormTemplateIDBarcodeQuestion(form.getFormTemplateId());

        if (formTemplateBarcodeQuestionID != 0) {
            FormAnswerHandler formAnswerHandler = new FormAnswerHandler(getContext());

            FormGroupHandler formGroupHandler = new FormGroupHandler(getContext());

            FormAnswer newFormAnswer = new FormAnswer();
            newFormAnswer.setFormTemplateID(formTemplateBarcodeQuestionID);
            newFormAnswer.setFormID(form.getFormId());
            newFormAnswer.setDate(DateTimeUtil.getCurrentUtcDateTimeString());
            newFormAnswer.setUserID(P2D2.getCurrentUser().getUserId());
            // The scanned barcode is stored as both the answer value and the answer text.
            newFormAnswer.setAnswerValue(barcode);
            newFormAnswer.setAnswerText(barcode);

            // Insert the Answer
            FormAnswer formAnswer = formAnswerHandler.insert(newFormAnswer);

            // Update Form Group Count Tree
            formGroupHandler.updateFormGroupCountTree(form.getFormId(), formTemplateBarcodeQuestionID);

            // Audit Log
            FormActivity.saveAuditLog(getContext(), formAnswer);

            // This tests whether the barcode question requires an answer.
            if (formTemplateHandler.getAnswerRequired(formTemplateBarcodeQuestionID)) {
                formAnswerHandler.setRequiredQuestionAnswered(form.getFormId(), formTemplateBarcodeQuestionID);
            }

            // Should we update the form title here?
            if (formTemplateHandler.get(formTemplateBarcodeQuestionID).getFormTitle() == 1) {
                updateFormTitle(form, newFormAnswer.getAnswerText());
            }
        }
    }

    /**
     * Each row's first column is used as a static table's template ID, and createDefaultAnswers
     * runs for each row in cursor order.
     */
    private void createStaticTableDefaultAnswers(Form form, long formTemplateId) {
        Uri staticTablesUri = Uris.FORM_TEMPATE_STATIC_TABLES.buildUpon()
                .appendQueryParameter("form_template_id", String.valueOf(formTemplateId))
                .build();
        Cursor cursor = getContext().getContentResolver().query(staticTablesUri, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            createDefaultAnswers(form, cursor.getInt(0), FormDefaultAnswer.Type.STATIC_TABLE_GROUP);
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Inserts one FormGroup row for each group returned for the template, linking that group to
     * the new form.
     */
    private void createGroupCounts(Form form, FormTemplate formTemplate) {
        Uri uri = ContentUris.withAppendedId(Uris.FORM_TEMPLATE_GROUP_LIST, formTemplate.getFormTemplateId());

        List<FormTemplate> groups = new TypedResolver(getContext().getContentResolver()).query(uri, FormTemplate.class);

        FormGroupHandler handler = new FormGroupHandler(getContext());
        for (FormTemplate group : groups) {
            FormGroup formGroup = new FormGroup();

            formGroup.setFormTemplateId(group.getFormTemplateId());
            formGroup.setFormId(form.getFormId());

            handler.insert(formGroup);
        }

    }

    /**
     * Builds the entry and inserts it right away, unlike updateFormAndTask, which batches it.
     */
    private void createAuditLog(String formId, boolean isUpdate) {
        AuditLog auditLog = buildAuditLog(formId, isUpdate);
        new AuditLogHandler(getContext()).insert(auditLog);
    }

    /**
     * The action text ends up as "edit form" when isUpdate is true and "create form" otherwise;
     * the owner is the form ID with owner type 2.
     */
    private AuditLog buildAuditLog(String formId, boolean isUpdate) {
        AuditLog auditLog = new AuditLog();
        auditLog.setOwnerId(formId);
        auditLog.setOwnerTypeId(2L);
        auditLog.setUserId(P2D2.getCurrentUser().getUserId());
        auditLog.setDateChanged(DateTimeUtil.getCurrentUtcDateTimeString());
        auditLog.setActionDesc("create form");

        String desc = isUpdate ? "edit" : "create";
        desc = desc.concat(" form");

        auditLog.setActionDesc(desc);
        return auditLog;
    }

/**
 * After a dynamic-table row is added, creates its required-question rows and then refreshes the
 * form's required and total question counts, in that order.
 */
public void updateFormCountsForNewDynamicTableGroupRow(String formId, long formTemplateId) {
    Uri populateRequiredQuestionsUri = Uris.DYNAMIC_TABLE_GROUP_ROW_POPULATE_REQUIRED_QUESTIONS.buildUpon()
            .appendQueryParameter("form_id", formId)
            .appendQueryParameter("form_template_id", String.valueOf(formTemplateId))
            .build();

    // Populating the required questions runs before both count updates.
    getContext().getContentResolver().update(populateRequiredQuestionsUri, null, null, null);

    Uri updateRequiredQuestionCountsUri = Uris.FORM_UPDATE_REQUIRED_QUESTION_COUNTS.buildUpon()
            .appendQueryParameter("form_id", formId)
            .appendQueryParameter("form_template_id", String.valueOf(formTemplateId))
            .build();

    getContext().getContentResolver().update(updateRequiredQuestionCountsUri, new ContentValues(), null, null);

    Uri updateTotalQuestionCountsUri = Uris.FORM_UPDATE_TOTAL_QUESTION_COUNTS.buildUpon()
            .appendQueryParameter("form_id", formId)
            .appendQueryParameter("form_template_id", String.valueOf(formTemplateId))
            .build();

    getContext().getContentResolver().update(updateTotalQuestionCountsUri, new ContentValues(), null, null);
}

    /**
     * Passes the form ID as a path segment to the provider's delete URI through the base delete.
     */
    public void deleteForm(String formId) {
        Uri deleteUri = Uris.FORM_DELETE.buildUpon().appendPath(formId).build();

        delete(deleteUri);
    }

    /**
     * Deletes through the form-answer audit log URI, keyed by the form ID in the path.
     */
    public void deleteLastAuditLog(String formId) {
        Uri deleteUri = Uris.FORM_ANSWER_DELETE_LAST_AUDIT_LOG.buildUpon().appendPath(formId).build();

        delete(deleteUri);
    }

    /**
     * Sends the element and template link IDs as query parameters and marshals each returned row
     * into a Form.
     */
    public List<Form> getParentlessFormsAtLocation(long elementId, long linkId) {
        Uri uri = Uris.FORMS_AT_LOCATION_WITH_NO_PARENT.buildUpon()
                .appendQueryParameter("elementID", String.valueOf(elementId))
                .appendQueryParameter("form_template_link_id", String.valueOf(linkId))
                .build();

        return getMarshalledList(uri, Form.class);
    }

    /**
     * Reads the first column of the first row; only the value 1 counts as closed, and an empty
     * result gives false.
     */
    public boolean isFormClosed(String formId) {
        Uri uri = Uris.FORM_CLOSED.buildUpon().appendPath(formId).build();

        Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);

        boolean result = false;

        if (cursor.moveToFirst()) {
            result = cursor.getInt(0) == 1;
        }

        cursor.close();

        return result;
    }

    /**
     * Same pattern as isFormClosed against the completion URI: only 1 means complete, and no row
     * gives false.
     */
    public boolean isFormComplete(String formId) {
        Uri uri = Uris.FORM_COMPLETE.buildUpon().appendPath(formId).build();

        Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);

        boolean result = false;

        if (cursor.moveToFirst()) {
            result = cursor.getInt(0) == 1;
        }

        cursor.close();

        return result;
    }

    /**
     * Returns the first column of the first row, or an empty string when no form matches the
     * barcode.
     */
    public String getLastFormIdByBarcode(String barcode) {
        Uri uri = Uris.LAST_FORM_BY_BARCODE.buildUpon()
                .appendQueryParameter("barcode", barcode)
                .build();

        Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);

        String result = "";
        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
        }

        cursor.close();

        return result;
    }

    /**
     * Like getLastFormIdByBarcode, but also filters by prefix; returns an empty string when
     * nothing is found.
     */
    public String getLastOpenFormIdByPrefixAndBarcode(String prefix, String barcode) {
        Uri uri = Uris.LAST_OPEN_FORM_BY_PREFIX_AND_BARCODE.buildUpon()
                .appendQueryParameter("barcode_prefix", prefix)
                .appendQueryParameter("barcode", barcode)
                .build();

        Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);

        String result = "";
        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
        }

        cursor.close();

        return result;
    }

    /**
     * Collects the unanswered required questions of a form from four separate queries.
     */
    public List<RequiredQuestion> getUnansweredRequiredQuestions(String formId) {
        // The four URIs differ only in their base; each takes the form ID as a path segment.
        Uri uri1 = Uris.FORM_UNANSWERED_REQUIRED_QUESTIONS_PART1.buildUpon().appendPath(formId).build();
        Uri uri2 = Uris.FORM_UNANSWERED_REQUIRED_QUESTIONS_PART2.buildUpon().appendPath(formId).build();
        Uri uri3 = Uris.FORM_UNANSWERED_REQUIRED_QUESTIONS_PART3.buildUpon().appendPath(formId).build();
        Uri uri4 = Uris.FORM_UNANSWERED_REQUIRED_QUESTIONS_PART4.buildUpon().appendPath(formId).build();

        // A merging of all the lists
        List<RequiredQuestion> resultsList = new ArrayList<>();

        // Part 1
        resultsList.addAll(getMarshalledList(uri1, RequiredQuestion.class));

        // Part 2
        resultsList.addAll(getMarshalledList(uri2, RequiredQuestion.class));

        // Part 3
        resultsList.addAll(getMarshalledList(uri3, RequiredQuestion.class));

        // Part 4
        resultsList.addAll(getMarshalledList(uri4, RequiredQuestion.class));

        // The lists are appended in part order without removing duplicates, so a question returned
        // by two parts appears twice.
        return resultsList;
    }

    public List<OpenFormAction> getOpenFormActions(String formId) {
        Uri uri = Uris.FORM_GET_OPEN_ACTIONS.buildUpon().appendPath(formId).build();

        return getMarshalledList(uri, OpenFormAction.class);
    }

    /**
     * Linear search that returns the first entry with the given template ID, or null if none
     * matches.
     */
    public FormTemplateWithAnswer FindMatchingFormTemplate(List<FormTemplateWithAnswer> listFormAnswers, long newFormTemplateID) {
        FormTemplateWithAnswer foundFormTemplate = null;

        for (int i = 0; i < listFormAnswers.size(); i++) {
            FormTemplateWithAnswer formTemplate = listFormAnswers.get(i);
            if (formTemplate.formTemplateId == newFormTemplateID) {
                foundFormTemplate = formTemplate;
                break;
            }
        }
        return foundFormTemplate;
    }

    /**
     * Copies copyable answers from an old form onto a new one: answers whose template the new form
     * already has are overwritten in place, and the rest are inserted as new rows. Link sets are
     * rebuilt so that copied rows link to new IDs instead of old ones.
     */
    public void copyFormAnswers(long oldFormTemplateId, String oldFormId, String newFormId) {

        long userId = P2D2.getCurrentUser().getUserId();

        FormAnswerHandler formAnswerHandler = new FormAnswerHandler(getContext());

        // Maps each old FormAnswerLinkID to the new answer ID that anchors the copied set; only
        // inserted answers add to it.
        Map<String, String> formAnswerLinkIdCopyMap = new HashMap<>();

        List<FormTemplateWithAnswer> oldFormAnswers = getUnsecuredFormAnswers(oldFormTemplateId, oldFormId);
        // The new form's answers are loaded once before the loop, so rows inserted during the loop
        // are never matched by FindMatchingFormTemplate.
        List<FormTemplateWithAnswer> newFormAnswers = getFormAnswers(newFormId);

        for (int i = 0; i < oldFormAnswers.size(); i++) {
            FormTemplateWithAnswer oldFormTemplateAndAnswer = oldFormAnswers.get(i);

            // Skip form actions and question types that are not copied
            if (questionTypeShouldNotBeCopied(oldFormTemplateAndAnswer)) {
                continue;
            }

            FormTemplateWithAnswer newFormTemplateAndAnswer = FindMatchingFormTemplate(newFormAnswers, oldFormTemplateAndAnswer.getFormTemplateId());

            // Update the Answer for the new Form
            if (newFormTemplateAndAnswer != null) {
                // This updates the new form's existing answer object: its value, text and other
                // answer are replaced with the old ones and the current user is set.
                FormAnswer newFormAnswer = newFormTemplateAndAnswer.getAnswer();

                newFormAnswer.setUserID(userId);
                newFormAnswer.setAnswerText(oldFormTemplateAndAnswer.getAnswerText());
                newFormAnswer.setAnswerValue(oldFormTemplateAndAnswer.getAnswerValue());
                newFormAnswer.setOtherAnswer(oldFormTemplateAndAnswer.getOtherAnswer());

                // Update the record
                formAnswerHandler.update(newFormAnswer);

                FormActivity.saveAuditLog(getContext(), newFormAnswer, true, newFormTemplateAndAnswer.getAnswer());
            }

            // CREATE / INSERT the copied Answer for the new Form
            else {
                FormAnswer oldFormAnswer = oldFormTemplateAndAnswer.getAnswer();

                oldFormAnswer.setUserID(userId);
                // Clearing the answer ID and pointing the old answer at the new form turns it into
                // a new row when it is inserted.
                oldFormAnswer.setFormAnswerID(null);
                oldFormAnswer.setFormID(newFormId);
                oldFormAnswer.setDate(DateTimeUtil.getCurrentUtcDateTimeString());
                String oldFormAnswerLinkId = oldFormTemplateAndAnswer.getFormAnswerLinkId();

                // If this link set was already copied, the answer joins the new set before
                // insertion; otherwise it is inserted with its old link ID, which is rewritten
                // below.
                if (!TextUtils.isEmpty(oldFormAnswerLinkId)) {
                    if (formAnswerLinkIdCopyMap.containsKey(oldFormAnswerLinkId)) {
                        String newFormAnswerLinkId = formAnswerLinkIdCopyMap.get(oldFormAnswerLinkId);

                        oldFormAnswer.setFormAnswerLinkID(newFormAnswerLinkId);
                    }
                }

                // Insert the new record
                FormAnswer formAnswer = formAnswerHandler.insert(oldFormAnswer);
                FormActivity.saveAuditLog(getContext(), formAnswer, false, null);

                // Update Form Group Count Tree
                FormGroupHandler formGroupHandler = new FormGroupHandler(getContext());
                formGroupHandler.updateFormGroupCountTree(newFormId, oldFormTemplateAndAnswer.getFormTemplateId());

                // Update the RequiredQuestion table
                if (oldFormTemplateAndAnswer.getAnswerRequired() == 1 && oldFormTemplateAndAnswer.getAnswer().shouldUpdateRequiredQuestionRecord()) {
                    formAnswerHandler.setRequiredQuestionAnswered(newFormId, oldFormTemplateAndAnswer.getFormTemplateId());
                }

                // The first copied answer of an old link set becomes the new anchor: its link ID
                // is set to its own new ID, saved, and recorded for later members. Example: old
                // answers X and Y with link L become X' linked to X' and Y' linked to X'.
                if (!TextUtils.isEmpty(oldFormAnswerLinkId)) {
                    if (!formAnswerLinkIdCopyMap.containsKey(oldFormAnswerLinkId)) {
                        formAnswer.setFormAnswerLinkID(formAnswer.getFormAnswerID());
                        formAnswerHandler.update(formAnswer);

                        formAnswerLinkIdCopyMap.put(oldFormAnswerLinkId, formAnswer.getFormAnswerID());
                    }
                }
            }

            // Update the Title if needed
            if (oldFormTemplateAndAnswer.getFormTitle() == 1) {
                Form newForm = getFormFromId(newFormId, getContext());

                updateFormTitle(newForm, oldFormTemplateAndAnswer.getAnswerText());
            }

        }//end for

    }

    private List<FormTemplateWithAnswer> getFormAnswers(String formId) {
        Uri uri = Uris.FORM_ANSWERS_FOR_FORM.buildUpon().appendPath(formId).build();

        return new TypedResolver(getContext().getContentResolver()).query(uri, FormTemplateWithAnswer.class);
    }

    /**
     * Reads the old form's answers through the unsecured URI, scoped by both form ID and template
     * ID.
     */
    private List<FormTemplateWithAnswer> getUnsecuredFormAnswers(long formTemplateId, String formId) {
        Uri uri = Uris.UNSECURED_FORM_ANSWERS_FOR_FORM.buildUpon()
                .appendQueryParameter("form_id", formId)
                .appendQueryParameter("form_template_id", String.valueOf(formTemplateId))
                .build();

        return new TypedResolver(getContext().getContentResolver()).query(uri, FormTemplateWithAnswer.class);
    }

    /**
     * Answers that have actions, and location, GPS, date, time, date-and-time, expiry, photo,
     * sketch and signature answers, are left out of copies.
     */
    private static boolean questionTypeShouldNotBeCopied(FormTemplateWithAnswer formTemplateWithAnswer) {
        return (formTemplateWithAnswer.getHasAction() == 1
                ||
                formTemplateWithAnswer.getQuestionTypeId() == FormQuestionType.FORM_LOCATION ||
                formTemplateWithAnswer.getQuestionTypeId() == FormQuestionType.DATE ||  //Date
                formTemplateWithAnswer.getQuestionTypeId() == FormQuestionType.DATE_AND_TIME || //DateTime
                formTemplateWithAnswer.getQuestionTypeId() == FormQuestionType.FORM_GPS ||
                formTemplateWithAnswer.getQuestionTypeId() == FormQuestionType.FORM_EXPIRY || //DateTime
                formTemplateWithAnswer.getQuestionTypeId() == FormQuestionType.PHOTO  ||
                formTemplateWithAnswer.getQuestionTypeId() == FormQuestionType.SKETCH  ||
                formTemplateWithAnswer.getQuestionTypeId() == FormQuestionType.SIGNATURE  ||
                formTemplateWithAnswer.getQuestionTypeId() == FormQuestionType.TIME    //Time
        );
    }

    /**
     * Counts the documents returned for the form with doc_type 2 and child_bool true; the whole
     * list is loaded just to take its size.
     */
    public int getFormDocumentCount(String formId) {
        Uri uri = Uris.DOCUMENT.buildUpon()
                .appendPath(formId)
                .appendQueryParameter("doc_type", String.valueOf(2))
                .appendQueryParameter("child_bool", Boolean.TRUE.toString())
                .build();

        return new TypedResolver(getContext().getContentResolver()).query(uri, Document.class).size();
    }

    /**
     * Returns at once with an empty LiveData; the count is posted later from threadHandler, so
     * observers get a value only when the query finishes.
     */
    public LiveData<Integer> getFormDocumentCountAsync(final String formId) {
        final MutableLiveData<Integer> count = new MutableLiveData<>();
        threadHandler.post(new Runnable() {
            @Override
            public void run() {
                count.postValue(getFormDocumentCount(formId));
            }
        });
        return count;
    }

    /**
     * The provider's update for this URI sets the user's rights on the form from the query
     * parameters; no ContentValues are sent.
     */
    private void updateRight(long userId, String formId) {
        Uri uri = Uris.UPDATE_FORM_RIGHTS.buildUpon()
                .appendQueryParameter("form_id", formId)
                .appendQueryParameter("user_id", String.valueOf(userId))
                .build();

        getContext().getContentResolver().update(uri, null, null, null);
    }

    public FormAnswer getFormLocationAnswer(String formId) {
        Uri uri = Uris.GET_FORM_LOCATION_ANSWER.buildUpon().appendPath(formId).build();

        // Returns the single FormAnswer the typed resolver yields for the form's location-answer
        // URI.
        return new TypedResolver(getContext().getContentResolver()).get(uri, FormAnswer.class);
    }

    /**
     * Reports whether the form has children that are not read-only. The first column of the first
     * row must be above 0, and an empty cursor counts as true, so isValidForm then blocks the
     * read-only step.
     */
    public boolean hasNotReadOnlyChildForms(String formId) {
        Uri uri = Uris.NOT_READ_ONLY_CHILD_FORMS.buildUpon().appendPath(formId).build();

        Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);

        boolean result = true;

        if (cursor.moveToFirst()) {
            result = cursor.getInt(0) > 0;
        }

        cursor.close();

        return result;
    }
}
