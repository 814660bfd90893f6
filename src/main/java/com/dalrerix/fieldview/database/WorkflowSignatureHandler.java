/*
 * Inserts workflow signatures through the content provider and reports whether the insert worked.
 * insert stores the provider's returned id on the signature and pairs the object with
 * isValidInsertId's verdict in an OperationResult. The marshaller maps each field to its column,
 * including the signature's own id.
 */
package com.dalrerix.fieldview.database;

import android.content.ContentValues;
import android.content.Context;

import androidx.annotation.NonNull;

import com.dalrerix.fieldview.model.OperationResult;
import com.dalrerix.fieldview.model.WorkflowSignature;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.typewriter.content.ContentValuesMarshaller;

public class WorkflowSignatureHandler extends BaseHandler<WorkflowSignature> {
    public WorkflowSignatureHandler(@NonNull Context context) {
        super(context);
    }

    @Override
    public Class<WorkflowSignature> getType() {
        return WorkflowSignature.class;
    }

    public OperationResult<WorkflowSignature> insert(WorkflowSignature workflow) {
        String insertId = insert(Uris.WORKFLOW_SIGNATURE, workflow);
        workflow.setWorkflowSignatureId(insertId);
        // The id is set on the object whether or not it is valid, so only this flag tells success
        // from failure.
        return new OperationResult<>(workflow, isValidInsertId(insertId));
    }

    @Override
    public ContentValuesMarshaller<WorkflowSignature> getContentValuesMarshaller() {
        return new ContentValuesMarshaller<WorkflowSignature>() {
            @Override
            public ContentValues from(WorkflowSignature value) {
                ContentValues values = new ContentValues();
                // The signature's current id is sent as a column like any other field.
                values.put("WorkFlowSignatureID", value.getWorkflowSignatureId());
                values.put("PersonID", value.getPersonId());
                values.put("WorkFlowID", value.getWorkflowId());
                values.put("MediaID", value.getMediaId());
                values.put("SignatoryName", value.getSignatoryName());
                values.put("Comments", value.getComments());
                values.put("DirtyFlag", value.getDirtyFlag());
                return values;
            }
        };
    }
}
