/*
 * Pairs a PointOfInterest with a WorkflowTemplateDetail in one value. Both final fields are set
 * together by the constructor and read back through getters, so a receiver gets both in one
 * object.
 */
package com.dalrerix.fieldview.model.event;

import com.dalrerix.fieldview.model.PointOfInterest;
import com.dalrerix.fieldview.model.WorkflowTemplateDetail;

public class OnPoiWorkflowChangeEvent {

    private final PointOfInterest poi;
    private final WorkflowTemplateDetail workflowTemplateDetail;

    public OnPoiWorkflowChangeEvent(final PointOfInterest poi, final WorkflowTemplateDetail workflowTemplateDetail) {
        this.poi = poi;
        this.workflowTemplateDetail = workflowTemplateDetail;
    }

    public PointOfInterest getPoi() {
        return poi;
    }

    public WorkflowTemplateDetail getWorkflowTemplateDetail() {
        return workflowTemplateDetail;
    }
}
