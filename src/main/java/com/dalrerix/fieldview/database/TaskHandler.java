/*
 * Persists tasks through the content provider: single-task get, insert and update, targeted
 * updates of workflow and comment flag, library-task insert and existence check, resolution-period
 * lookup, and work-list and search queries. Writes go through a marshaller that builds
 * ContentValues from a Task into the shared taskContentValues field. The isUpdate flag changes how
 * empty fields are written: on an insert they are left out, on an update they are written as null.
 * update() sets that flag before marshalling, so the order of calls on an instance matters.
 */
package com.dalrerix.fieldview.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrerix.fieldview.model.PointOfInterest;
import com.dalrerix.fieldview.model.ResolutionPeriod;
import com.dalrerix.fieldview.model.Task;
import com.dalrerix.fieldview.model.WorkItem;
import com.dalrerix.fieldview.model.Workflow;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.UriUtils;
import com.dalrerix.fieldview.util.typewriter.content.ContentValuesMarshaller;
import com.dalrerix.fieldview.util.typewriter.content.TypedResolver;

import java.util.Calendar;
import java.util.List;

public class TaskHandler extends BaseHandler<Task> {

    public TaskHandler(final Context context) {
        super(context);
    }

    public Task get(final String taskId) {
        return get(Uris.TASK.buildUpon().appendPath(taskId).build());
    }

    public Task insert(final Task task) {
        // The id from the base insert is written back into the passed task, which is also the
        // returned object.
        task.setTaskId(insert(Uris.TASK, task));
        return task;
    }

    public Task update(final Task task) {
        // Set before marshalling so empty fields become explicit nulls instead of being dropped.
        // The flag is never cleared, so later inserts through this same instance also write nulls.
        isUpdate = true;
        final Uri uri = Uris.TASK.buildUpon().appendPath(task.getTaskId()).build();
        update(uri, task);
        return task;
    }

    /**
     * Only the workflow column is sent. The point is given the new workflow id whatever the
     * provider reports back, with no check of how many rows changed.
     */
    public PointOfInterest updateWorkflow(final PointOfInterest point, final Workflow workflow) {
        final ContentValues values = new ContentValues();
        values.put("CurrentWorkFlowID", workflow.getId());
        final Uri uri = Uris.TASK_UPDATE_WORKFLOW.buildUpon().appendPath(point.getTaskId()).build();
        getContext().getContentResolver().update(uri, values, null, null);
        point.setWorkflowId(workflow.getId());
        return point;
    }

    public boolean updateHasComment(final Task task, final int hasComment) {
        final ContentValues values = new ContentValues();
        // The flag is stored as its string form, for example 1 becomes "1".
        values.put("HasComment", String.valueOf(hasComment));
        final Uri uri = Uris.TASK.buildUpon().appendPath(task.getTaskId()).build();
        final int updated = getContext().getContentResolver().update(uri, values, null, null);
        final boolean isUpdated = updated > 0;
        // The in-memory task changes only when the provider reports at least one changed row, so
        // it stays in step with storage.
        if (isUpdated) task.setHasComment(hasComment);
        return isUpdated;
    }

    /**
     * Starts from the current time and adds the first non-zero period, checked in the order
     * package, task type, project. For example, periods 0, 5 and 10 give now plus 5 days. A null
     * period or all zeros returns now unchanged.
     */
    public Calendar getDefaultResolutionPeriodDate(final long taskTypeId,
                                                   final long issuedToOrganisationId,
                                                   final String packageDescription) {
        final Calendar date = Calendar.getInstance();
        int days = 0;
        final ResolutionPeriod resolutionPeriod =
                getDefaultResolutionPeriod(taskTypeId, issuedToOrganisationId, packageDescription);
        if (resolutionPeriod != null) {
            if (resolutionPeriod.getPackageResolutionPeriod() != 0) {
                days = resolutionPeriod.getPackageResolutionPeriod();
            } else if (resolutionPeriod.getTaskTypeResolutionPeriod() != 0) {
                days = resolutionPeriod.getTaskTypeResolutionPeriod();
            } else if (resolutionPeriod.getProjectResolutionPeriod() != 0) {
                days = resolutionPeriod.getProjectResolutionPeriod();
            }
        }
        if (days != 0) {
            // Calendar.add also moves the year when the days run past the end of the year.
            date.add(Calendar.DAY_OF_YEAR, days);
        }
        return date;
    }


    public ResolutionPeriod getDefaultResolutionPeriod(final long taskTypeId,
                                                       final long issuedToOrganisationId,
                                                       final String packageDescription) {
        final Uri uri = buildDefaultResolutionUri(taskTypeId, issuedToOrganisationId, packageDescription);
        final TypedResolver resolver = new TypedResolver(getContext().getContentResolver());
        return resolver.get(uri, ResolutionPeriod.class);
    }

    /**
     * Static so the URI can be built without a handler instance; the three values travel as query
     * parameters.
     */
    public static Uri buildDefaultResolutionUri(final long taskTypeId,
                                                final long issuedToOrganisationId,
                                                final String packageDescription) {
        return Uris.RESOLUTION_PERIOD.buildUpon()
                .appendQueryParameter("taskTypeId", String.valueOf(taskTypeId))
                .appendQueryParameter("issuedToOrganisationId", String.valueOf(issuedToOrganisationId))
                .appendQueryParameter("packageDescription", packageDescription)
                .build();
    }

    public boolean doesLibraryTaskAlreadyExist(final String description,
                                               final long packageId,
                                               final long issuedToORganisationId) {
        final Uri uri = Uris.LIBRARY_TASK_EXISTS.buildUpon()
                .appendQueryParameter("description", description)
                .appendQueryParameter("package", String.valueOf(packageId))
                .appendQueryParameter("issuedToOrganisationId", String.valueOf(issuedToORganisationId))
                .build();
        boolean exists = false;
        final Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            // The first column of the first row is read as a count, and any value above zero means
            // a match exists.
            if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                exists = true;
            }
            cursor.close();
        }
        return exists;
    }

    public void insertLibraryTask(final Task task) {
        final Uri uri = Uris.LIBRARY_TASK;
        final TypedResolver resolver = new TypedResolver(getContext().getContentResolver());
        final ContentValuesMarshaller<Task> marshaller = getContentValuesMarshaller();
        final Uri inserted = resolver.insert(uri, task, marshaller);
        // The new id is taken from the last path segment of the URI the insert returns.
        final String taskId = UriUtils.getLastPathSegment(inserted);
        task.setTaskId(taskId);
    }

    //region ContentValues building code.
    @Override
    public ContentValuesMarshaller<Task> getContentValuesMarshaller() {
        return new ContentValuesMarshaller<Task>() {
            @Override
            public ContentValues from(final Task task) {
                // Each call rebuilds taskContentValues from scratch and returns that field, so the
                // result depends on the isUpdate state at the time of the call.
                populateContentValues(task);
                return taskContentValues;
            }
        };
    }

    public static Uri buildUpdateTaskUri(final String taskId) {
        return Uris.TASK.buildUpon().appendPath(taskId).build();
    }

    /**
     * Chooses between leaving empty fields out (insert) and nulling them (update).
     */
    protected boolean isUpdate;
    /**
     * Holds the values being built; populateContentValues replaces it with a fresh instance on
     * every call.
     */
    protected ContentValues taskContentValues;

    protected ContentValues populateContentValues(final Task task) {

        taskContentValues = new ContentValues();

        addToContentValuesIfNotEmpty("TaskID", task.getTaskId());
        addToContentValuesIfNotEmpty("ProjectID", task.getProjectId());
        addToContentValuesIfNotEmpty("ElementID", task.getElementId());
        addToContentValuesIfNotEmpty("ElementImageID", task.getElementImageId());
        addToContentValuesIfNotEmpty("TaskTypeID", task.getTaskTypeId());
        addToContentValuesIfNotEmpty("UserID", task.getUserId());
        addToContentValuesIfNotEmpty("TaskDate", task.getTaskDate());
        addToContentValuesIfNotEmpty("Description", task.getDescription());
        addToContentValuesIfNotEmpty("TargetDate", task.getTargetDate());
        addToContentValuesIfNotEmpty("PriorityID", task.getPriorityId());
        addToContentValuesIfNotEmpty("ScoreID", task.getScoreId());
        addToContentValuesIfNotEmpty("PlannedStartDate", task.getPlannedStartDate());
        addToContentValuesIfNotEmpty("PackageID", task.getPackageId());
        addToContentValuesIfNotEmpty("IssuedByOrganisationID", task.getIssuedByOrganisationId());
        addToContentValuesIfNotEmpty("IssuedToOrganisationID", task.getIssuedToOrganisationId());
        addToContentValuesIfNotEmpty("IssuedToUserPersonID", task.getIssuedToUserPersonId());
        addToContentValuesIfNotEmpty("CauseID", task.getCauseId());
        addToContentValuesIfNotEmpty("CausedByOrganisationID", task.getCausedByOrganisationId());
        addToContentValuesIfNotEmpty("Notes", task.getNotes());
        addToContentValuesIfNotEmpty("TaskParentID", task.getTaskParentId());
        addToContentValuesIfNotEmpty("ParentTypeID", task.getParentTypeId());
        addToContentValuesIfNotEmpty("CurrentWorkFlowID", task.getWorkflowId());
        // Flags and plan coordinates use -1 as their empty marker, so a real 0 is still written.
        // The GPS fields below treat the string "0.0" as empty.
        addToContentValuesIfNotEmpty("Library", task.getLibrary(), -1);
        addToContentValuesIfNotEmpty("SortOrder", task.getSortOrder());
        addToContentValuesIfNotEmpty("ActualStartDate", task.getActualStartDate());
        addToContentValuesIfNotEmpty("ActualFinishDate", task.getActualFinishDate());
        addToContentValuesIfNotEmpty("HasImage", task.getHasImage(), -1);
        addToContentValuesIfNotEmpty("HasComment", task.getHasComment(), -1);
        addToContentValuesIfNotEmpty("PersonID", task.getPersonId());
        addToContentValuesIfNotEmpty("RIGHT", task.getRight());
        addToContentValuesIfNotEmpty("DirtyFlag", task.getDirtyFlag(), -1);
        addToContentValuesIfNotEmpty("SyncUTC", task.getSyncUtc());
        addToContentValuesIfNotEmpty("PlanLocationX", task.getPlanLocationX(), -1);
        addToContentValuesIfNotEmpty("PlanLocationY", task.getPlanLocationY(), -1);
        addToContentValuesIfNotEmpty("GPSLatitude", task.getGpsLatitude(), "0.0");
        addToContentValuesIfNotEmpty("GPSLongitude", task.getGpsLongitude(), "0.0");
        addToContentValuesIfNotEmpty("GPSAccuracy", task.getGpsAccuracy(), "0.0");

        // These four fields are always written. A missing value becomes null, except Resolution,
        // which becomes an empty string.
        addToContentValues("RemainingDuration", task.getRemainingDuration(), null);
        addToContentValues("PercentageComplete", task.getPercentageComplete(), null);
        addToContentValues("Cost", task.getCost(), null);
        addToContentValues("Resolution", task.getResolution(), "");

        return taskContentValues;
    }

    /**
     * Numbers use 0 as their empty marker and everything else uses the empty string. For example,
     * an Integer 0 turns into "0", matches, and counts as empty.
     */
    protected void addToContentValuesIfNotEmpty(final String key, final Object value) {
        final Object emptyValue;
        if (value instanceof Number) {
            emptyValue = 0;
        } else {
            emptyValue = "";
        }
        addToContentValuesIfNotEmpty(key, value, emptyValue);
    }

    protected void addToContentValuesIfNotEmpty(final String key,
                                                final Object value,
                                                final Object emptyValue) {
        // A null value is skipped even on update, so it never clears a column; only empty or
        // marker values do.
        if (value == null) {
            return;
        }
        final String valueString = value.toString();
        final String emptyValueString = emptyValue.toString();
        if (TextUtils.isEmpty(valueString) || valueString.equals(emptyValueString)) {
            if (isUpdate) {
                taskContentValues.putNull(key);
            }
        } else {
            // Every value is stored in its string form, whatever its type.
            taskContentValues.put(key, valueString);
        }
    }

    protected void addToContentValues(final String key,
                                      final Object value,
                                      final String defaultValue) {
        // Unlike the methods above, this writes the key even when the value is null, falling back
        // to the given default.
        final String valueString = (value != null ? value.toString() : defaultValue);
        taskContentValues.put(key, valueString);
    }
    //endregion

    @Override
    public Class<Task> getType() {
        return Task.class;
    }

    //region Work Items
    public List<WorkItem> getWorkList() {
        return getMarshalledList(Uris.WORK_LIST, WorkItem.class);
    }

    public List<WorkItem> getSearchResults(final String query) {
        // The search text is added as a path segment, not as a query parameter.
        return getMarshalledList(Uris.SEARCH.buildUpon().appendPath(query).build(), WorkItem.class);
    }
    //endregion

}
