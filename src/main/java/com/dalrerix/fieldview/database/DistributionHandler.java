/*
 * Creates and deletes distribution records and asks the provider to regenerate them when a form's
 * workflow step changes. Regeneration packs its inputs into the query parameters of one update
 * URI: the form id, a template link id looked up from the form first, the workflow template detail
 * id and the current user's id. The marshaller writes non-positive organisation ids and empty
 * person ids as SQL NULL.
 */
package com.dalrerix.fieldview.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.model.Distribution;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.typewriter.content.ContentValuesMarshaller;

public class DistributionHandler extends BaseHandler<Distribution> {

    public DistributionHandler(Context context) {
        super(context);
    }

    public Distribution insert(Distribution distribution) {
        distribution.setDistributionID(insert(Uris.DISTRIBUTE, distribution));
        return distribution;
    }

    public int delete(String id) {
        // The id is appended as a path segment of Uris.DISTRIBUTION_DELETE, and the provider's
        // deleted row count is returned.
        return delete(Uris.DISTRIBUTION_DELETE.buildUpon().appendPath(id).build());
    }

    /**
     * Regenerates distribution records for the specified form based on a change of WorkflowTemplateDetailID
     * @param formID ID of the form to regenerate distribution records for
     * @param workflowTemplateDetailID ID of the workflow template detail to regenerate records against
     */
    public void populateDistributionOnFormWorkflowChange(String formID, long workflowTemplateDetailID) {
        // For form "12" and detail 5, the URI carries form_id=12, the looked-up
        // form_template_link_id, workflow_template_detail_id=5 and user_id. A form with no
        // template row sends 0 as the link id.
        Uri uri = Uris.FORM_POPULATE_DISTRIBUTION_ON_WORKFLOW_CHANGE.buildUpon()
                .appendQueryParameter("form_id", formID)
                .appendQueryParameter("form_template_link_id", String.valueOf(getFormTemplateLinkId(formID)))
                .appendQueryParameter("workflow_template_detail_id", String.valueOf(workflowTemplateDetailID))
                .appendQueryParameter("user_id", String.valueOf(P2D2.getCurrentUser().getUserId()))
                .build();
        // The ContentValues are empty because every input travels in the URI; the returned row
        // count is not used.
        getContext().getContentResolver().update(uri, new ContentValues(), null, null);
    }

    /**
     * Gets the form template link id for the specified form id
     */
    private long getFormTemplateLinkId(String formID) {
        // The result stays 0 when the cursor is null or has no rows.
        long result = 0;
        Uri uri = Uris.FORM_TEMPLATE_FOR_FORM.buildUpon().appendPath(formID).build();
        Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Only the first row is read; a cursor without a FormTemplateLinkID column throws
                // IllegalArgumentException.
                result = cursor.getLong(cursor.getColumnIndexOrThrow("FormTemplateLinkID"));
            }

            cursor.close();
        }

        return result;
    }

    @Override
    public Class<Distribution> getType() {
        return Distribution.class;
    }

    @Override
    public ContentValuesMarshaller<Distribution> getContentValuesMarshaller() {
        return new ContentValuesMarshaller<Distribution>() {
            @Override
            public ContentValues from(Distribution model) {
                ContentValues values = new ContentValues();

                values.put("DistributionID", model.getDistributionID());
                values.put("ParentID", model.getParentID());
                values.put("ParentTypeID", model.getParentTypeID());
                values.put("IssuedbyUserID", model.getIssuedbyUserID());
                // An organisation id of 0 or below is stored as NULL; for example, 0 becomes NULL
                // and 7 stays 7.
                if (model.getOrganisationID() > 0)
                    values.put("OrganisationID", model.getOrganisationID());
                else
                    values.putNull("OrganisationID");

                // Null or empty person ids become NULL rather than an empty string.
                if (!TextUtils.isEmpty(model.getPersonID()))
                    values.put("PersonID", model.getPersonID());
                else
                    values.putNull("PersonID");

                return values;
            }
        };
    }
}
