/*
 * Reads and writes process tasks through the content provider, addressing each task by appending
 * its id to the process-task URI. Listing walks a process tree: the four-argument getProcessTasks
 * queries one process at a location, recurses into sub-processes and flattens them into group rows
 * followed by their members, and the three-argument overload puts a root group row in front.
 * Writes either go through the inherited update(Uri, Task) with the marshaller below, or set
 * single columns directly with ContentResolver.update. updateTaskDates combines the start and
 * finish setters so the stored row and the in-memory task stay in step when a task moves to its
 * next workflow status.
 */
package com.dalrerix.fieldview.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrerix.fieldview.model.PointOfInterest;
import com.dalrerix.fieldview.model.ProcessTask;
import com.dalrerix.fieldview.model.Task;
import com.dalrerix.fieldview.model.Workflow;
import com.dalrerix.fieldview.model.WorkflowTemplateDetail;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.DateTimeUtil;
import com.dalrerix.fieldview.util.typewriter.content.ContentValuesMarshaller;
import com.dalrerix.fieldview.util.typewriter.content.TypedResolver;

import java.util.ArrayList;
import java.util.List;

public class ProcessTaskHandler extends TaskHandler {
    public ProcessTaskHandler(Context context) {
        super(context);
    }

    @Override
    public Task get(String taskId) {
        Uri taskUri = Uris.PROCESS_TASK_ID.buildUpon().appendPath(taskId).build();
        return get(taskUri);
    }

    public ProcessTask getWithProcessDetails(String taskId) {
        // Same id URI as get, plus a process_details=true query parameter, and the row is read as
        // a ProcessTask instead of a plain Task.
        Uri taskUri = Uris.PROCESS_TASK_ID.buildUpon().appendPath(taskId)
            .appendQueryParameter("process_details", "true").build();
        TypedResolver resolver = new TypedResolver(getContext().getContentResolver());
        return resolver.get(taskUri, ProcessTask.class);
    }

    @Override
    public Task update(Task item) {
        // isUpdate is a flag inherited from TaskHandler and is set before the write is issued.
        isUpdate = true;
        Uri processTaskIdUri = Uris.PROCESS_TASK_ID.buildUpon().appendPath(item.getTaskId()).build();
        update(processTaskIdUri, item);
        return item;
    }

    public void updateHasComment(String taskId) {
        ContentValues cv = new ContentValues();
        cv.put("HasComment", 1);
        Uri processTaskIdUri = Uris.PROCESS_TASK_ID.buildUpon().appendPath(taskId).build();
        getContext().getContentResolver().update(processTaskIdUri, cv, null, null);
    }

    public void updateHasImage(String taskId) {
        ContentValues cv = new ContentValues();
        cv.put("HasImage", 1);
        Uri processTaskIdUri = Uris.PROCESS_TASK_ID.buildUpon().appendPath(taskId).build();
        getContext().getContentResolver().update(processTaskIdUri, cv, null, null);
    }

    @Override
    public ContentValuesMarshaller<Task> getContentValuesMarshaller() {
        return new ContentValuesMarshaller<Task>() {
            public ContentValues from(Task data) {
                // The same instance is stored in the inherited taskContentValues field before the
                // helper calls, which take no map argument, and that instance is what gets
                // returned.
                ContentValues cv = taskContentValues = new ContentValues();
                addToContentValuesIfNotEmpty("PlannedStartDate", data.getPlannedStartDate());
                addToContentValuesIfNotEmpty("TargetDate", data.getTargetDate());
                addToContentValuesIfNotEmpty("ActualStartDate", data.getActualStartDate());
                addToContentValuesIfNotEmpty("ActualFinishDate", data.getActualFinishDate());
                addToContentValuesIfNotEmpty("RemainingDuration", data.getRemainingDuration());
                addToContentValuesIfNotEmpty("ScoreID", data.getScoreId());
                addToContentValuesIfNotEmpty("CauseID", data.getCauseId());
                addToContentValuesIfNotEmpty("CausedByOrganisationID", data.getCausedByOrganisationId());
                addToContentValuesIfNotEmpty("PriorityID", data.getPriorityId());
                addToContentValuesIfNotEmpty("IssuedToUserPersonID", data.getIssuedToUserPersonId());

                // Unlike the calls above, these three pass a fallback value: "0" for Cost and
                // PercentageComplete, "" for Resolution.
                addToContentValues("Cost", data.getCost(), "0");
                addToContentValues("Resolution", data.getResolution(), "");
                addToContentValues("PercentageComplete", data.getPercentageComplete(), "0");
                return cv;
            }
        };
    }

    /**
     * Starts the walk at level 0 and prepends a synthetic group row that carries only the process
     * description and the group flag. For example, a process with two tasks gives three entries
     * with the root first, while a process with no tasks gives an empty list and no root.
     */
    public List<ProcessTask> getProcessTasks(long processId, long locationId, String description) {
        List<ProcessTask> displayTasks = new ArrayList<ProcessTask>();
        List<ProcessTask> processTasks = getProcessTasks(processId, locationId, description, 0);
        displayTasks.addAll(processTasks);

        // We have the full process tree,  if it isn't empty, add the root parent
        if (!displayTasks.isEmpty()) {
            ProcessTask parent = new ProcessTask();
            parent.setDescription(description);
            parent.setProcessGroup(true);
            displayTasks.add(0, parent);
        }
        return displayTasks;
    }

    /**
     * Rows keep the cursor's order. Node type 1 is added as is; a type 2 sub-process is queried
     * recursively with its own processId, the same location and level + 1, and is kept, marked as
     * a group and followed by its whole sub-list, only if that sub-list holds a type 1 entry. Any
     * other node type is dropped. For example, process A with task t1 and sub-process B holding t2
     * yields t1 (level 0), B (level 0, group), t2 (level 1).
     */
    public List<ProcessTask> getProcessTasks(long processId, long locationId, String description, int level) {
        List<ProcessTask> tasks = new ArrayList<ProcessTask>();

        Uri uri = Uris.PROCESS_TASKS.buildUpon().appendPath("location").appendPath(String.valueOf(locationId))
                .appendPath("process").appendPath(String.valueOf(processId)).build();
        Cursor cursor = null;
        try {
            // A null cursor, a missing column or any other failure while reading is caught below,
            // so the caller gets whatever tasks were collected up to that point.
            cursor = getContext().getContentResolver().query(uri, null, null, null, null);
            while (cursor.moveToNext()) {
                ProcessTask processTask = processTaskFromCursor(cursor);
                // Each row records the description of the process it came from and its depth in
                // the tree.
                processTask.setProcessName(description);
                processTask.setLevel(level);
                // Node type 1 is a task, node type 2 is a sub-process
                if (processTask.getNodeType() == 1) {
                    tasks.add(processTask);
                } else if (processTask.getNodeType() == 2) {
                    List<ProcessTask> subTasks = getProcessTasks(processTask.getProcessId(), locationId,
                            processTask.getDescription(), level + 1);
                    for (int i = 0; i < subTasks.size(); i++) {
                        if (subTasks.get(i).getNodeType() == 1) {
                            processTask.setProcessGroup(true);
                            tasks.add(processTask);
                            tasks.addAll(subTasks);
                            // Stops at the first task found so the group row and its sub-list are
                            // added only once.
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Close the cursor if it is still open
            if (cursor != null) {
                cursor.close();
            }
        }
        return tasks;
    }

    /**
     * Maps the row by column name; getColumnIndexOrThrow throws IllegalArgumentException when a
     * column is absent, and getProcessTasks catches it.
     */
    private static ProcessTask processTaskFromCursor(Cursor c) {
        ProcessTask task = new ProcessTask();
        task.setProcessId(c.getLong(c.getColumnIndexOrThrow("processId")));
        task.setNodeType(c.getInt(c.getColumnIndexOrThrow("NodeType")));
        task.setTaskId(c.getString(c.getColumnIndexOrThrow("TaskID")));
        task.setTaskTypeId(c.getLong(c.getColumnIndexOrThrow("TaskTypeID")));
        task.setDescription(c.getString(c.getColumnIndexOrThrow("Description")));
        task.setIssuedToOrganisationId(c.getLong(c.getColumnIndexOrThrow("IssuedToOrganisationID")));
        task.setFormtemplateLinkID(c.getLong(c.getColumnIndexOrThrow("FormTemplateLinkID")));
        task.setFormRequired(c.getInt(c.getColumnIndexOrThrow("FormRequired")));
        task.setWorkflowTemplateDetailId(c.getLong(c.getColumnIndexOrThrow("WorkFlowTemplateDetailID")));
        task.setWorkflowTemplateId(c.getLong(c.getColumnIndexOrThrow("WorkFlowTemplateID")));
        task.setDetail(c.getString(c.getColumnIndexOrThrow("DetailedDescription")));
        task.setCommentCount(c.getInt(c.getColumnIndexOrThrow("CommentCount")));
        task.setPhotoCount(c.getInt(c.getColumnIndexOrThrow("PhotoCount")));
        task.setActionCount(c.getInt(c.getColumnIndexOrThrow("ActionCount")));
        task.setDocumentCount(c.getInt(c.getColumnIndexOrThrow("DocumentCount")));
        task.setFormTemplateName(c.getString(c.getColumnIndexOrThrow("FormTemplateName")));
        task.setFormID(c.getString(c.getColumnIndexOrThrow("FormID")));
        task.setActualStartDate(c.getString(c.getColumnIndexOrThrow("ActualStartDate")));
        task.setActualFinishDate(c.getString(c.getColumnIndexOrThrow("ActualFinishDate")));
        return task;
    }

    @Override
    public PointOfInterest updateWorkflow(PointOfInterest poi, Workflow workflow) {
        ContentValues cv = new ContentValues();
        cv.put("CurrentWorkFlowID", workflow.getId());
        Uri uri = Uris.PROCESS_TASK_WORKFLOW.buildUpon().appendPath(poi.getTaskId()).build();
        ContentResolver resolver = getContext().getContentResolver();
        resolver.update(uri, cv, null, null);
        poi.setWorkflowId(workflow.getId());
        return poi;
    }

    public void updateActualStartDate(String taskId, String actualStartDate) {
        ContentValues cv = new ContentValues();
        cv.put("ActualStartDate", actualStartDate);
        Uri uri = Uris.PROCESS_TASK_ID.buildUpon().appendPath(taskId).build();
        ContentResolver resolver = getContext().getContentResolver();
        resolver.update(uri, cv, null, null);
    }

    /**
     * A null date is written with putNull, which clears the stored column.
     */
    public void updateActualFinishDate(String taskId, String actualFinishDate) {
        ContentValues cv = new ContentValues();
        if (actualFinishDate != null) {
            cv.put("ActualFinishDate", actualFinishDate);
        } else {
            cv.putNull("ActualFinishDate");
        }
        Uri uri = Uris.PROCESS_TASK_ID.buildUpon().appendPath(taskId).build();
        ContentResolver resolver = getContext().getContentResolver();
        resolver.update(uri, cv, null, null);
    }

    public com.dalrerix.fieldview.model.Process getProcessById(long processId) {
        Uri uri = Uris.PROCESS_ID.buildUpon().appendPath(String.valueOf(processId)).build();
        TypedResolver resolver = new TypedResolver(getContext().getContentResolver());
        return resolver.get(uri, com.dalrerix.fieldview.model.Process.class);
    }

    /**
     * Uses one UTC timestamp for both dates and updates the provider before the in-memory task.
     * The start date is set only when empty and never cleared. For example, a task with no start
     * date moving to a closed detail gets start and finish both set to today, while a finished
     * task moving to a detail that is neither closed nor final has its finish date cleared.
     */
    public void updateTaskDates(ProcessTask task, WorkflowTemplateDetail nextDetail) {
        String today = DateTimeUtil.getCurrentUtcDateTimeString();
        // Set actual start date - if this is the first status of the task
        if (TextUtils.isEmpty(task.getActualStartDate())) {
            updateActualStartDate(task.getTaskId(), today);
            task.setActualStartDate(today);
        }

        // Set actual finish date - if this is a closed or final status
        if (nextDetail.getClosed() == 1 || nextDetail.getFinal() == 1) {
            updateActualFinishDate(task.getTaskId(), today);
            task.setActualFinishDate(today);
        } else { // Otherwise clear the finish date if it exists
            if (!TextUtils.isEmpty(task.getActualFinishDate())) {
                updateActualFinishDate(task.getTaskId(), null);
                task.setActualFinishDate(null);
            }
        }
    }
}
