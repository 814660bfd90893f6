/*
 * Receives the resulting Workflow once a workflow change has been made.
 */
package com.dalrerix.fieldview.interfaces;

import com.dalrerix.fieldview.model.Workflow;

public interface OnWorkflowChangeListener {
    void onWorkflowChange(Workflow wfTemplateDetail);
}
