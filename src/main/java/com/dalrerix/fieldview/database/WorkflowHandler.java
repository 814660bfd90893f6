/*
 * Stores and reads workflow records through the content provider. insert writes a Workflow to the
 * workflow URI through the inherited insert, which converts it with the marshaller below, and
 * copies the returned id onto the same object. The two template-detail lookups differ only in
 * their base URI: each appends the id and maps the result to a WorkflowTemplateDetail with a fresh
 * TypedResolver.
 */
package com.dalrerix.fieldview.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.dalrerix.fieldview.model.Workflow;
import com.dalrerix.fieldview.model.WorkflowTemplateDetail;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.typewriter.content.ContentValuesMarshaller;
import com.dalrerix.fieldview.util.typewriter.content.TypedResolver;

public class WorkflowHandler extends BaseHandler<Workflow> {
    public WorkflowHandler(@NonNull Context context) {
        super(context);
    }

    public Workflow insert(Workflow workflow) {
        // The caller's own object is changed and returned, so the result is the same reference
        // that was passed in.
        workflow.setId(insert(Uris.WORKFLOW, workflow));
        return workflow;
    }

    public WorkflowTemplateDetail getCompleteWorkflowTemplateDetail(long id){
        Uri completeTemplateUri = ContentUris.withAppendedId(Uris.WORKFLOW_TEMPLATE_DETAIL_COMPLETE, id);

        // A new TypedResolver is built on each call around the context's ContentResolver, with
        // nothing cached between lookups.
        return new TypedResolver(getContext().getContentResolver())
                .get(completeTemplateUri, WorkflowTemplateDetail.class);
    }

    public WorkflowTemplateDetail getClosedWorkflowTemplateDetail(long id){
        Uri completeTemplateUri = ContentUris.withAppendedId(Uris.WORKFLOW_TEMPLATE_DETAIL_CLOSED, id);

        return new TypedResolver(getContext().getContentResolver())
                .get(completeTemplateUri, WorkflowTemplateDetail.class);
    }


    @Override
    public ContentValuesMarshaller<Workflow> getContentValuesMarshaller() {
        return new ContentValuesMarshaller<Workflow>() {
            @Override
            public ContentValues from(Workflow value) {
                ContentValues values = new ContentValues();
                // The object's current id is written as a column along with the other fields, so
                // whatever id it holds before the insert is sent to the provider.
                values.put("WorkFlowID", value.getId());
                values.put("WorkFlowTemplateDetailID", value.getWorkflowTemplateDetailId());
                values.put("ParentID", value.getParentId());
                values.put("ParentTypeID", value.getParentTypeId());
                values.put("Date", value.getDate());
                values.put("UserID", value.getUserId());
                values.put("Comments", value.getComments());
                values.put("ProjectID", value.getProjectId());
                values.put("DirtyFlag", value.getDirtyFlag());

                return values;
            }
        };
    }

    @Override
    public Class<Workflow> getType() {
        // Reports the model class this handler works with to the base class.
        return Workflow.class;
    }
}
