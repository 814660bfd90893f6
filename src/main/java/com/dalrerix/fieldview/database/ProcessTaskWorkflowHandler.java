/*
 * Inserts process-task workflows at the process-task workflow URI and stores the id the insert
 * returns on the item.
 */
package com.dalrerix.fieldview.database;

import android.content.Context;

import com.dalrerix.fieldview.model.Workflow;
import com.dalrerix.fieldview.provider.uri.Uris;

public class ProcessTaskWorkflowHandler extends WorkflowHandler {

    public ProcessTaskWorkflowHandler(Context c) {
        super(c);
    }

    @Override
    public Workflow insert(Workflow item) {
        item.setId(insert(Uris.PROCESS_TASK_WORKFLOW, item));
        return item;
    }
}
