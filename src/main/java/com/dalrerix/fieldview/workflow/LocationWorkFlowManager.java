/*
 * Applies workflow status changes to one Location element. Any status may be chosen, and the new
 * workflow is parented to the location's element id. After the insert, the location's stored
 * workflow is updated through LocationHandler, and on success the in-memory Location is changed to
 * match.
 */
package com.dalrerix.fieldview.workflow;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.dalrerix.fieldview.database.LocationHandler;
import com.dalrerix.fieldview.model.Location;
import com.dalrerix.fieldview.model.Workflow;
import com.dalrerix.fieldview.model.WorkflowTemplateDetail;
import com.dalrerix.fieldview.view.WorkflowTemplateWidget;

public class LocationWorkFlowManager extends BaseWorkFlowManager {
    private final Location location;

    public LocationWorkFlowManager(Context context, FragmentManager fragmentManager, WorkflowTemplateWidget workflowTemplateWidget,
                                 Location location) {
        super(context, fragmentManager, workflowTemplateWidget);
        this.location = location;
    }

    @Override
    protected boolean isValidSelection(WorkflowTemplateDetail workflowTemplateDetail) {
        // Every workflow status may be selected for a location
        return true;
    }

    @Override
    protected Workflow populateNewWorkflow(WorkflowTemplateDetail workflowTemplateDetail) {
        // 8 is the entity type id of a location element
        return populateWorkflow(workflowTemplateDetail.getId(), String.valueOf(location.getElementId()), 8);
    }

    @Override
    protected boolean updateItemWorkflow(Workflow workflow) {
        return new LocationHandler(context.get()).updateWorkflow(location.getElementId(), workflow.getId());
    }

    /**
     * super runs first, so a listener notified there still sees the location's previous workflow
     * id and template detail id; the fields change only after it returns.
     */
    @Override
    protected void onWorkflowChangeSuccessOrFail(Workflow workflow, boolean isSuccess) {
        super.onWorkflowChangeSuccessOrFail(workflow, isSuccess);
        if (isSuccess) {
            location.setCurrentWorkFlowId(workflow.getId());
            location.setWorkFlowTemplateDetailId(workflow.getWorkflowTemplateDetailId());
        }
    }
}
