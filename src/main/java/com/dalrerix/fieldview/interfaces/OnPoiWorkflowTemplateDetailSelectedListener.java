/*
 * Called when a workflow template detail is chosen for a point of interest, along with the widget
 * that was tapped. WorkViewFragment supplies one that passes these values to
 * PointOfInterestHandler.
 */
package com.dalrerix.fieldview.interfaces;

import com.dalrerix.fieldview.model.PointOfInterest;
import com.dalrerix.fieldview.model.WorkflowTemplateDetail;
import com.dalrerix.fieldview.view.WorkflowTemplateWidget;

public interface OnPoiWorkflowTemplateDetailSelectedListener {
    void onPoiWorkflowTemplateDetailSelected(PointOfInterest poi, WorkflowTemplateDetail detail, WorkflowTemplateWidget button);
}
