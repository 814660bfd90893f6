/*
 * Saves form answers through the content provider and keeps related records in step: group count
 * trees, required-question flags, form titles and issued-to organisations. saveFormAnswerCore is
 * the entry point from the form screen: it inserts or updates the row answer depending on whether
 * the wrapper already holds an ID, copies the saved values into the wrapper, then runs
 * handleTableRowLogic for table rows, which writes the row link fields with a further update.
 * Insert and update reject a zero UserID (update only while the provider reports the database
 * still online), and the marshaller decides which columns each write touches. The flag and count
 * methods send their arguments as URI path or query parts and leave the actual work to the
 * provider.
 */
package com.dalrerix.fieldview.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.model.Form;
import com.dalrerix.fieldview.model.FormAnswer;
import com.dalrerix.fieldview.model.FormQuestionType;
import com.dalrerix.fieldview.model.FormTemplate;
import com.dalrerix.fieldview.provider.DataProvider;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.DateTimeUtil;
import com.dalrerix.fieldview.util.typewriter.content.ContentValuesMarshaller;
import com.dalrerix.fieldview.util.typewriter.content.TypedResolver;

public class FormAnswerHandler extends BaseHandler<FormAnswer> {
    public FormAnswerHandler(Context context) {
        super(context);
    }

    /**
     * Handles logic when a Form Answer from FormActivity is saved, filling in information for the action record
     * @param context Calling application context
     * @param form The Form object
     * @param formTemplate The FormTemplate object
     * @param rowFormAnswer The row answer, or in the case that form cell = ft, then the formanswer itself
     * @param formAnswer The FormAnswer wrapper object created by FormActivity to store additional cached data
     * @return FormAnswer object, modified as needed
     */
    public static FormAnswer saveFormAnswerCore(Context context, Form form, FormTemplate formTemplate, FormAnswer rowFormAnswer, FormAnswer formAnswer) {
        FormHandler mFormHandler = new FormHandler(context);
        FormAnswerHandler mFormAnswerHandler = new FormAnswerHandler(context);

        // Save new answer
        boolean formAnswerIsNew = TextUtils.isEmpty(formAnswer.getFormAnswerID());
        if (formAnswerIsNew) {
            // Throws IllegalArgumentException before writing if the row answer's UserID is 0.
            rowFormAnswer = mFormAnswerHandler.insert(rowFormAnswer);

            // Copying the new ID into the wrapper makes the next save of the same wrapper take the
            // update branch.
            formAnswer.setFormAnswerID(rowFormAnswer.getFormAnswerID());

            FormActivity.saveAuditLog(context, rowFormAnswer, false, formAnswer);

            // Group counts and the required-question flag change here only when an answer is first
            // created, not when it is edited.
            FormGroupHandler formGroupHandler = new FormGroupHandler(context);
            formGroupHandler.updateFormGroupCountTree(form.getFormId(), formTemplate.getFormTemplateId());

            if (formTemplate.getAnswerRequired() == 1) {
                if (formAnswer.shouldUpdateRequiredQuestionRecord()) {
                    mFormAnswerHandler.setRequiredQuestionAnswered(form.getFormId(), formTemplate.getFormTemplateId());
                }
            }
        } else {
            // Update existing answer
            rowFormAnswer.setFormAnswerID(formAnswer.getFormAnswerID());
            mFormAnswerHandler.update(rowFormAnswer);
            FormActivity.saveAuditLog(context, rowFormAnswer, true, formAnswer);
        }
        // Keeps the wrapper's cached answer in step with what was just written.
        formAnswer.setAnswerText(rowFormAnswer.getAnswerText());
        formAnswer.setAnswerValue(rowFormAnswer.getAnswerValue());
        formAnswer.setUserID(rowFormAnswer.getUserID());
        if (formTemplate.getFormTitle() == 1) {
            mFormHandler.updateFormTitle(form, rowFormAnswer.getAnswerText());
        }

        // Runs after the insert or update because the row link uses rowFormAnswer's ID, which is
        // set by then.
        if (formAnswer.getShouldHandleTableRow()) {
            FormAnswerHandler.handleTableRowLogic(mFormHandler, mFormAnswerHandler, formTemplate, rowFormAnswer, formAnswerIsNew, formAnswer);
        }

        if (P2D2.getAssetFormAction() != null) {
            P2D2.clearAssetFormAction();
        }

        return formAnswer;
    }

    /**
     * Handles setting row linkage fields, or retrieving it from memory/cache as needed
     * @param mFormHandler The FormHandler object
     * @param mFormAnswerHandler The FormAnswerHandler object
     * @param formTemplate The FormTemplate object
     * @param rowFormAnswer The row answer
     * @param rowFormAnswerIsNew Boolean for whether rowFormAnswer is new
     * @param formAnswer The FormAnswer object to store cached row data
     */
    public static void handleTableRowLogic(FormHandler mFormHandler, FormAnswerHandler mFormAnswerHandler, FormTemplate formTemplate, FormAnswer rowFormAnswer,
                                            boolean rowFormAnswerIsNew, FormAnswer formAnswer) {
        // The link ID and date are created once, the first time either is missing: the row
        // answer's own ID and the current UTC time. The listener, if present, is then told so it
        // can store the link through the form handler.
        formAnswer.cacheRowData();
        if (formAnswer.getRowFormAnswerLinkId() == null || formAnswer.getRowFormAnswerLinkDate() == null) {
            formAnswer.setRowFormAnswerLinkId(rowFormAnswer.getFormAnswerID());
            formAnswer.setRowFormAnswerLinkDate(DateTimeUtil.getCurrentUtcDateTimeString());

            if (formAnswer.getOnFormAnswerSavedListener() != null) {
                formAnswer.getOnFormAnswerSavedListener().setRowLink(mFormHandler, formAnswer.getRowFormAnswerLinkId(), formAnswer.getRowFormAnswerLinkDate());
            }
        }

        // These fields go out in another update, so a new row answer is written twice: once by the
        // insert in saveFormAnswerCore and once here.
        rowFormAnswer.setFormAnswerLinkID(formAnswer.getRowFormAnswerLinkId());
        rowFormAnswer.setFormAnswerLinkDate(formAnswer.getRowFormAnswerLinkDate());
        rowFormAnswer.setFormTemplateStaticColumnID(formAnswer.getRowStaticColumnFormTemplateId());

        mFormAnswerHandler.update(rowFormAnswer);

        // Uses the row answer's own form ID, and only for rows created by this save.
        if (formTemplate.getAnswerRequired() == 1) {
            if (rowFormAnswerIsNew) {
                mFormAnswerHandler.setRequiredQuestionAnswered(rowFormAnswer.getFormID(), formTemplate.getFormTemplateId());
            }
        }
    }

    /**
     * Returns the same object with the provider's new ID set on it.
     */
    public FormAnswer insert(FormAnswer object) {
        if (object.getUserID() == 0) {
            throw new IllegalArgumentException("UserID must be non-zero");
        }
        object.setFormAnswerID(insert(Uris.FORM_ANSWER, object));
        return object;
    }
    
    public void setRequiredQuestionAnswered(String formId, long formTemplateId) {
        setRequiredQuestionAnswered(formId, formTemplateId, true);
    }

    /**
     * The answered state travels as query parameters with no ContentValues; the provider applies
     * it for the given form and template. The two-argument overload passes true.
     */
    public void setRequiredQuestionAnswered(String formId, long formTemplateId, boolean requiredQuestionAnswered) {
        Uri uri = Uris.FORM_REQUIRED_QUESTION
                .buildUpon()
                .appendQueryParameter("form_id", formId)
                .appendQueryParameter("form_template_id", String.valueOf(formTemplateId))
                .appendQueryParameter("form_required_question_answered", String.valueOf(requiredQuestionAnswered))
                .build();
        getContext().getContentResolver().update(uri, null, null, null);
    }

    public void setRequiredQuestionsInLogicalGroupEnabled(String formId, long formTemplateId, boolean enabled) {
        Uri uri = Uris.FORM_LOGICAL_GROUP_REQUIRED_QUESTIONS_ENABLED
                .buildUpon()
                .appendQueryParameter("form_id", formId)
                .appendQueryParameter("form_template_id", String.valueOf(formTemplateId))
                .appendQueryParameter("enabled", String.valueOf(enabled))
                .build();

        getContext().getContentResolver().update(uri, null, null, null);
    }

    /**
     * A zero UserID is rejected only while the provider reports the database still online;
     * otherwise the row is written with UserID 0. The provider's row count is ignored and the same
     * object is returned.
     */
    public FormAnswer update(FormAnswer object) {
        if (object.getUserID() == 0) {
            if (DataProvider.get(getContext()).isDatabaseStillOnlineInCaseClockInconsistencyDetected()) {
                throw new IllegalArgumentException("UserID must be non-zero");
            }
        }

        update(Uris.FORM_ANSWER.buildUpon().appendPath(object.getFormAnswerID()).build(), object);
        return object;
    }
    
    /**
     * Uses its own URI rather than buildUri, and writes only the HasAction column.
     */
    public void updateHasAction(String formAnswerId, int hasAction) {
        ContentValues values = new ContentValues();
        values.put("HasAction", hasAction);
        
        Uri uri = Uris.FORM_ANSWER_UPDATE_HAS_ACTION
                .buildUpon()
                .appendPath(formAnswerId)
                .build();
        
        getContext().getContentResolver().update(uri, values, null, null);
    }
    
    /**
     * Soft delete: only the Deleted column is set, and true means the provider reported at least
     * one changed row.
     */
    public boolean markAsDeleted(String formAnswerId) {
        ContentValues values = new ContentValues();
        values.put("Deleted", "1");
        
        Uri uri = buildUri(formAnswerId);
        
        int result = getContext().getContentResolver().update(uri, values, null, null);
        return result > 0;
    }

    /**
     * Adds the current user's ID as a query parameter; the values passed are empty, so the URI
     * carries everything the provider receives.
     */
    public void markAnswersInGroupAsDeleted(String formId, long formTemplateId) {
        Uri uri = Uris.FORM_MARK_ANSWERS_IN_GROUP_AS_DELETED
                .buildUpon()
                .appendQueryParameter("form_id", formId)
                .appendQueryParameter("form_template_id",
                        String.valueOf(formTemplateId))
                .appendQueryParameter("user_id",
                        String.valueOf(P2D2.getCurrentUser().getUserId()))
                .build();

        getContext().getContentResolver().update(uri, new ContentValues(), null, null);
    }

    /**
     * Updates the group count tree first, clears the form title for a title question and resets
     * the issued-to organisation to 0 for issued-to questions, then inserts a new "N/A" answer by
     * the current user; insert throws if that user's ID is 0.
     */
    public FormAnswer createNotApplicableAnswer(FormTemplate formTemplate, Form form) {
        FormAnswerHandler asset = new FormAnswerHandler(getContext());
        FormGroupHandler formGroupHandler = new FormGroupHandler(getContext());

        formGroupHandler.updateFormGroupCountTree(
                form.getFormId(), formTemplate.getFormTemplateId());

        FormHandler formHandler = new FormHandler(getContext());

        if (formTemplate.formTitle == 1) {
            formHandler.updateFormTitle(form, "");
        }

        if (formTemplate.questionTypeId == FormQuestionType.ISSUED_TO) {
            formHandler.updateIssuedToOrganisationId(form, 0L);
        }

        FormAnswer formAnswer = new FormAnswer();
        formAnswer.setFormTemplateID(formTemplate.getFormTemplateId());
        formAnswer.setFormID(form.getFormId());
        formAnswer.setDate(DateTimeUtil.getCurrentUtcDateTimeString());
        formAnswer.setUserID(P2D2.getCurrentUser().getUserId());
        formAnswer.setAnswerValue("N/A");
        formAnswer.setAnswerText("N/A");

        return asset.insert(formAnswer);
    }

    /**
     * Builds a fresh answer carrying the existing ID, so the update rewrites that row. Checked
     * writes "N/A" and applies the same title and issued-to resets as createNotApplicableAnswer;
     * unchecked writes empty text and value. Fields not set here are written with whatever a new
     * FormAnswer holds, except the static column and media IDs, which the marshaller leaves out
     * when 0.
     */
    public FormAnswer editNotApplicableAnswer(FormTemplate formTemplate,
                                              FormAnswer formAnswer, Form form, boolean notApplicableChecked) {
        FormAnswerHandler answerManager = new FormAnswerHandler(getContext());

        FormAnswer notApplicableAnswer = new FormAnswer();
        notApplicableAnswer.setFormTemplateID(formTemplate.getFormTemplateId());
        notApplicableAnswer.setFormID(form.getFormId());
        notApplicableAnswer.setDate(DateTimeUtil.getCurrentUtcDateTimeString());
        notApplicableAnswer.setUserID(P2D2.getCurrentUser().getUserId());
        notApplicableAnswer.setFormAnswerID(formAnswer.getFormAnswerID());

        if (notApplicableChecked) {
            notApplicableAnswer.setAnswerValue("N/A");
            notApplicableAnswer.setAnswerText("N/A");

            FormHandler formHandler = new FormHandler(getContext());

            if (formTemplate.formTitle == 1) {
                formHandler.updateFormTitle(form, "");
            }

            if (formTemplate.questionTypeId == FormQuestionType.ISSUED_TO) {
                formHandler.updateIssuedToOrganisationId(form, 0L);
            }
        } else {
            notApplicableAnswer.setAnswerValue("");
            notApplicableAnswer.setAnswerText("");
        }

        return answerManager.update(notApplicableAnswer);
    }

    // Determine whether the FormTemplate with the passed in ID is marked as answer required
    public boolean isFormAnswerRequired(long formTemplateId) {
        boolean required = false;
        Uri.Builder builder = Uris.FORM_ANSWER_REQUIRED.buildUpon();
        builder.appendQueryParameter("form_template_id", String.valueOf(formTemplateId));
        Uri uri = builder.build();

        Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
        // Reads the first column of the first row; no row leaves the result false.
        if (cursor.moveToFirst()) {
            // Convert integer 0/1 to boolean
            required = cursor.getInt(0) == 1;
        }
        cursor.close();

        return required;
    }

    @Override
    public ContentValuesMarshaller<FormAnswer> getContentValuesMarshaller() {
        return new ContentValuesMarshaller<FormAnswer>() {
            @Override
            public ContentValues from(FormAnswer object) {
                ContentValues values = new ContentValues();

                // "Deleted" is put twice; ContentValues keeps the last value for a key, so the
                // stored value comes from getDeleted().
                values.put("FormAnswerID", object.getFormAnswerID());
                values.put("FormID", object.getFormID());
                values.put("FormTemplateID", object.getFormTemplateID());
                values.put("AnswerText", object.getAnswerText());
                values.put("AnswerValue", object.getAnswerValue());
                values.put("OtherAnswer", object.getOtherAnswer());
                values.put("UserID", object.getUserID());
                values.put("Deleted", 0);
                values.put("Date", object.getDate());
                values.put("Deleted", object.getDeleted());
                values.put("HasAction", object.getHasAction());
                values.put("ActionType", object.getActionType());
                values.put("FormAnswerLinkID", object.getFormAnswerLinkID());
                values.put("FormAnswerLinkDate", object.getFormAnswerLinkDate());

                // Leaving a zero static column ID out means an update keeps the column's stored
                // value instead of overwriting it with 0.
                if (object.getFormTemplateStaticColumnID() != 0) {
                    values.put("FormTemplateStaticColumnID", object.getFormTemplateStaticColumnID());
                }

                // Only include if non-zero
                if (object.getAnswerMediaID() != 0) {
                    values.put("AnswerMediaID", object.getAnswerMediaID());
                }

                return values;
            }
        };
    }

    @Override
    public Class<FormAnswer> getType() {
        return FormAnswer.class;
    }
    
    public static Uri buildUri(String formAnswerId) {
        return Uris.FORM_ANSWER.buildUpon().appendPath(formAnswerId).build();
    }

    /**
     * Static lookup that resolves the answer through TypedResolver directly, without a handler
     * instance.
     */
    public static FormAnswer getFormAnswerFromId(String formAnswerId, Context context) {
        Uri uri = FormAnswerHandler.buildUri(formAnswerId);
        return new TypedResolver(context.getContentResolver()).get(uri, FormAnswer.class);
    }
}
