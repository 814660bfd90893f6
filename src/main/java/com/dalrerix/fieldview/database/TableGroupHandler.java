/*
 * Reads and writes the table-group parts of a form through content-provider URIs, with form and
 * template ids passed as path segments or query parameters. Static tables are detected, their
 * column titles read and each static row's answers fetched asynchronously by column id. Dynamic
 * tables are read row by row through answer link ids. A row can be duplicated by copying its
 * answers into a new link group, and rows added to a dynamic table can be removed. Row copying
 * also drives form counts, group count trees, required-question flags and the audit log through
 * sibling handlers.
 */
package com.dalrerix.fieldview.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.model.Form;
import com.dalrerix.fieldview.model.FormAnswer;
import com.dalrerix.fieldview.model.FormAnswerLink;
import com.dalrerix.fieldview.model.FormQuestionType;
import com.dalrerix.fieldview.model.FormTemplate;
import com.dalrerix.fieldview.model.FormTemplateWithAnswer;
import com.dalrerix.fieldview.model.PredefinedAnswerAction;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.DateTimeUtil;
import com.dalrerix.fieldview.util.typewriter.content.ContentValuesMarshaller;
import com.dalrerix.fieldview.util.typewriter.content.TypedResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class TableGroupHandler extends BaseHandler<FormTemplate> {

    public TableGroupHandler(Context context) {
        super(context);
    }

    /**
     * A template counts as static when the check URI returns at least one row; a null cursor
     * leaves the result false.
     */
    public boolean isTableGroupStatic(long formTemplateId) {
        boolean isStatic = false;
        Uri uri = ContentUris.withAppendedId(Uris.TABLE_GROUP_STATIC_CHECK, formTemplateId);
        Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
        if (cursor != null)
            try {
                isStatic = cursor.moveToFirst();
            } finally {
                cursor.close();
            }
        return isStatic;
    }

    /**
     * The template id is appended as a path segment rather than passed as a query parameter.
     */
    public List<FormTemplate> getColumnHeaders(long formTemplateId) {
        Uri uri = ContentUris.withAppendedId(Uris.TABLE_GROUP_COLUMN_HEADER, formTemplateId);
        return getMarshalledList(uri, FormTemplate.class);
    }

    public List<FormTemplate> getStaticColumnTitles(String formId, long formTemplateId) {
        final Uri uri = Uris.TABLE_GROUP_STATIC_COLUMNS.buildUpon()
                .appendQueryParameter("form_id", formId)
                .appendQueryParameter("form_template_id", String.valueOf(formTemplateId))
                .build();
        return getMarshalledList(uri, FormTemplate.class);
    }

    /**
     * The rows arrive through the consumer via the base handler's async list query, so the method
     * returns before any data is available.
     */
    public void getAnswersForStaticColumnRowAsync(String formId, long formTemplateId, long formTemplateStaticColumnId, Consumer<List<FormTemplateWithAnswer>> consumer) {
        final Uri uri = Uris.TABLE_GROUP_STATIC_ROWS.buildUpon()
                .appendQueryParameter("form_id", formId)
                .appendQueryParameter("form_template_id", String.valueOf(formTemplateId))
                .appendQueryParameter("form_template_static_column_id", String.valueOf(formTemplateStaticColumnId))
                .build();
        getMarshalledListAsync(uri, FormTemplateWithAnswer.class, consumer);
    }

    /**
     * Each returned link identifies one row of the dynamic table, and its id is what the
     * row-answer query below expects as form_answer_link_id.
     */
    public List<FormAnswerLink> getFormAnswerLinkForDynamicTableGroup(String formId, long formTemplateId) {
        final Uri uri = Uris.TABLE_GROUP_DYNAMIC_ROW_IDS.buildUpon()
                .appendQueryParameter("form_id", formId)
                .appendQueryParameter("form_template_id", String.valueOf(formTemplateId))
                .build();
        return getMarshalledList(uri, FormAnswerLink.class);
    }

    public void getAnswersForDynamicTableGroupRowAsync(String formId, long formTemplateId, String formAnswerLinkId, Consumer<List<FormTemplateWithAnswer>> consumer) {
        final Uri uri = Uris.TABLE_GROUP_DYNAMIC_ROWS.buildUpon()
                .appendQueryParameter("form_id", formId)
                .appendQueryParameter("form_template_id", String.valueOf(formTemplateId))
                .appendQueryParameter("form_answer_link_id", formAnswerLinkId)
                .build();
        getMarshalledListAsync(uri, FormTemplateWithAnswer.class, consumer);
    }


    /**
     * Form counts are bumped before any answer is read, so they change even when every source
     * answer is skipped.
     */
    public List<FormAnswer> copyDynamicTableRowAnswers(String formAnswerLinkId, long formTemplateId, Form form) {
        FormHandler formHandler = new FormHandler(getContext());
        FormAnswerHandler formAnswerHandler = new FormAnswerHandler(getContext());
        FormGroupHandler formGroupHandler = new FormGroupHandler(getContext());
        PredefinedAnswerActionHandler predefinedAnswerActionHandler = new PredefinedAnswerActionHandler(getContext());

        formHandler.updateFormCountsForNewDynamicTableGroupRow(form.getFormId(), formTemplateId);
        FormAnswer formAnswer;
        List<FormAnswer> newAnswers = new ArrayList<>();
        // Stays empty until the first answer is inserted; that first answer's own id then becomes
        // the link id shared by the whole new row.
        String newFormAnswerLinkId = "";
        String newFormAnswerLinkdate = "";

        // Unlike the other row queries, the source link id is a path segment here.
        Uri uri = Uris.TABLE_GROUP_DYNAMIC_ROW_ANSWERS.buildUpon().appendPath(formAnswerLinkId).build();
        List<FormTemplateWithAnswer> templateWithAnswers = new TypedResolver(getContext().getContentResolver()).query(uri, FormTemplateWithAnswer.class);
        int questionTypeId;
        for (FormTemplateWithAnswer formTemplateWithAnswer : templateWithAnswers) {
            questionTypeId = formTemplateWithAnswer.getQuestionTypeId();
            boolean hasPredefinedAnswerOptionSet = false;
            switch (questionTypeId) {
                // A non-numeric answer value, or zero, means nothing was chosen, so no action
                // lookup is made and the answer is copied.
                case FormQuestionType.PREDEFINED_ANSWER:
                    Long answerId = null;
                    try {
                        answerId = Long.valueOf(formTemplateWithAnswer.getAnswerValue());
                    } catch (NumberFormatException e) {
                        answerId = null;
                    }
                    if (answerId != null && answerId != 0) {
                        PredefinedAnswerAction predefinedAnswerAction = predefinedAnswerActionHandler.get(formTemplateWithAnswer.getFormTemplateId(), answerId.longValue());
                        // An answer that starts an action is not copied, because copying it would
                        // need a linked form with a title or a task type behind it.
                        hasPredefinedAnswerOptionSet = (predefinedAnswerAction.getActionFormTemplateId() > 0 && !TextUtils.isEmpty(predefinedAnswerAction.getActionFormTemplateTitle())) || predefinedAnswerAction.getActionTaskTypeId() > 0;
                    }
                    break;
                // Logical answers are looked up by their raw string value, with no numeric parse.
                case FormQuestionType.LOGICAL:
                    PredefinedAnswerAction predefinedAnswerAction3 = predefinedAnswerActionHandler.get(formTemplateWithAnswer.getFormTemplateId(), formTemplateWithAnswer.getAnswerValue());
                    hasPredefinedAnswerOptionSet = (predefinedAnswerAction3.getActionFormTemplateId() > 0 && !TextUtils.isEmpty(predefinedAnswerAction3.getActionFormTemplateTitle())) || predefinedAnswerAction3.getActionTaskTypeId() > 0;
                    break;
                default:
                    hasPredefinedAnswerOptionSet = false;
                    break;
            }
            // Photo, signature and sketch answers are never copied, nor are answers that trigger
            // an action. For example, a row holding a text answer, a photo and a logical answer
            // with a task action yields one new answer, the text one.
            if (questionTypeId != FormQuestionType.PHOTO && questionTypeId != FormQuestionType.SIGNATURE && questionTypeId != FormQuestionType.SKETCH && hasPredefinedAnswerOptionSet==false) {
                formAnswer = new FormAnswer();
                formAnswer.setFormTemplateID(formTemplateWithAnswer.getFormTemplateId());
                formAnswer.setFormID(formTemplateWithAnswer.getFormId());
                formAnswer.setDate(DateTimeUtil.getCurrentUtcDateTimeString());
                formAnswer.setUserID(P2D2.getCurrentUser().getUserId());
                formAnswer.setAnswerText(formTemplateWithAnswer.getAnswerText());
                formAnswer.setAnswerValue(formTemplateWithAnswer.getAnswerValue());
                formAnswer.setOtherAnswer(formTemplateWithAnswer.getOtherAnswer());
                // The answer is inserted first so it has a generated id; the link id and date are
                // then set and saved by the update below.
                formAnswer = formAnswerHandler.insert(formAnswer);
                if (TextUtils.isEmpty(newFormAnswerLinkId))
                {
                    formAnswer.setFormAnswerLinkID(formAnswer.getFormAnswerID());
                    formAnswer.setFormAnswerLinkDate(DateTimeUtil.getCurrentUtcDateTimeString());
                    newFormAnswerLinkId = formAnswer.getFormAnswerID();
                    newFormAnswerLinkdate = formAnswer.getFormAnswerLinkDate();
                } else {
                    formAnswer.setFormAnswerLinkID(newFormAnswerLinkId);
                    formAnswer.setFormAnswerLinkDate(newFormAnswerLinkdate);
                }
                // Without this second write the link id and link date set above would not be
                // stored.
                formAnswerHandler.update(formAnswer);
                // The group counts, the required flag and the audit entry are refreshed per copied
                // answer, after it is stored.
                formGroupHandler.updateFormGroupCountTree(form.getFormId(), formTemplateWithAnswer.getFormTemplateId());
                if(formAnswerHandler.isFormAnswerRequired(formTemplateWithAnswer.getFormTemplateId()))
                    formAnswerHandler.setRequiredQuestionAnswered(form.getFormId(), formTemplateWithAnswer.getFormTemplateId());
                FormActivity.saveAuditLog(getContext(), formAnswer);
                newAnswers.add(formAnswer);
            }
        }
      // An empty list means no answer was copied and no new row link exists.
      return  newAnswers;
    }


    public void deleteAddedDynamicTableGroupRows(String formId, long formTemplateId) {
        final Uri uri = Uris.DYNAMIC_TABLE_GROUP_DELETE_ADDED_ROWS.buildUpon()
                .appendQueryParameter("form_id", formId)
                .appendQueryParameter("form_template_id", String.valueOf(formTemplateId))
                .build();
        // The removal goes through update() with empty values; what happens to the matching rows
        // is up to the provider behind this URI.
        getContext().getContentResolver().update(uri, new ContentValues(), null, null);
    }

    @Override
    public Class<FormTemplate> getType() {
        return FormTemplate.class;
    }

    @Override
    public ContentValuesMarshaller<FormTemplate> getContentValuesMarshaller() {
        return null;
    }
}
