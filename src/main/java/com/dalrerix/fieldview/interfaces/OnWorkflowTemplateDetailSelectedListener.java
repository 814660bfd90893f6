/*
 * Receives the workflow template detail the user selected.
 */
package com.dalrerix.fieldview.interfaces;

import com.dalrerix.fieldview.model.WorkflowTemplateDetail;

public interface OnWorkflowTemplateDetailSelectedListener {
    void onWorkflowTemplateDetailSelected(WorkflowTemplateDetail selectedWFTD);
}
