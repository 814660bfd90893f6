/*
 * Exposes the current workflow id and the ids of its template and template detail.
 */
package com.dalrerix.fieldview.interfaces;

public interface HasWorkflow {
    String getCurrentWorkflowId();

    long getWorkflowTemplateDetailId();

    long getWorkflowTemplateId();
}
