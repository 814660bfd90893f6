/*
 * Writes form group count rows and asks the provider to rebuild, undo or clear the group counts
 * for a form and template. Apart from insert, each method passes the form ID in the path or query
 * and leaves the counting to the provider, so these calls return nothing and report no row count.
 */
package com.dalrerix.fieldview.database;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.dalrerix.fieldview.model.Form;
import com.dalrerix.fieldview.model.FormGroup;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.typewriter.content.ContentValuesMarshaller;

public class FormGroupHandler extends BaseHandler<FormGroup> {
    public FormGroupHandler(Context context) {
        super(context);
    }

    /**
     * Stores the provider's new ID on the object and returns the same instance.
     */
    public FormGroup insert(FormGroup object) {
        object.setFormGroupId(insert(Uris.FORM_TEMPLATE_GROUP, object));
        return object;
    }

    @Override
    public ContentValuesMarshaller<FormGroup> getContentValuesMarshaller() {
        return new ContentValuesMarshaller<FormGroup>() {
            @Override
            public ContentValues from(FormGroup object) {
                ContentValues values = new ContentValues();

                // The group ID is written to the FormGroupCountID column.
                values.put("FormGroupCountID", object.getFormGroupId());
                values.put("FormTemplateID", object.getFormTemplateId());
                values.put("FormID", object.getFormId());
                values.put("AnswerCount", object.getAnswerCount());
                values.put("ActionCount", object.getActionCount());

                return values;
            }
        };
    }

    @Override
    public Class<FormGroup> getType() {
        return FormGroup.class;
    }

    /**
     * The form ID goes in the path and the template ID in the values; undoFormGroupCountTree has
     * the same shape but takes a Form and a different URI.
     */
    public void updateFormGroupCountTree(String formId, long formTemplateId) {
        ContentValues values = new ContentValues();
        values.put("FormTemplateID", formTemplateId);

        Uri uri = Uris.FORM_UPDATE_TEMPLATE_GROUP_COUNT_TREE
                .buildUpon()
                .appendPath(formId)
                .build();
        getContext().getContentResolver().update(uri, values, null, null);
    }

    public void undoFormGroupCountTree(Form form, long formTemplateId) {
        ContentValues values = new ContentValues();
        values.put("FormTemplateID", formTemplateId);

        Uri uri = Uris.FORM_UNDO_TEMPLATE_GROUP_COUNT_TREE
                .buildUpon()
                .appendPath(form.getFormId())
                .build();
        getContext().getContentResolver().update(uri, values, null, null);
    }

    /**
     * Clears the cached group counts of a logical group when that group is disabled.
     */
    public void clearCountsOnLogicalGroupDisabled(String formId, long formTemplateId) {
        // Both IDs travel as query parameters; the ContentValues are empty.
        Uri uri = Uris.FORM_LOGICAL_GROUP_CLEAR_GROUP_COUNTS
                .buildUpon()
                .appendQueryParameter("form_id", formId)
                .appendQueryParameter("form_template_id",
                        String.valueOf(formTemplateId))
                .build();

        getContext().getContentResolver().update(uri, new ContentValues(), null, null);
    }
}
