package com.dalrerix.fieldview.provider.sql;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.model.Filter;
import com.dalrerix.fieldview.model.ScurveSeries;
import com.dalrerix.fieldview.util.ArrayUtil;
import com.dalrerix.fieldview.util.UriUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * As a rule of thumb, destructive SQL operations should use {@link ObjectSqlQuery}, but simple read operations
 * should use {@link SqlQuery}.
 */
public class TaskSql {
    /**
     * Get the available tasks for selection into a project.
     *
     * @param context The context to be used.
     * @param uri Uri requested with the following possible query parameters:
     *            - search: The user text to filter on.
     *            - package_description: The package from which the tasks originate.
     * @return Sql query to execute.
     */
    public static SqlQuery getLibraryTasks(Context context, Uri uri) {
        // Pull the query parameters in an easy to read form
        String search = uri.getQueryParameter("search");
        String packageDescription = UriUtils.getParamNullSafe(uri, "package_description");

        // A package is optional.
        // If no package specified, we can't include it as an argument.
        // If a package is specified, but it's for 'no package/other', we can't use it as an argument.
        String[] packageArgument = TextUtils.isEmpty(packageDescription) || packageDescription.equals(context.getString(R.string.no_package))
                ? new String[0]
                : new String[] { packageDescription };

        // No search should be treated the same as if no arguments, so just make it an empty array to shortcut
        String[] searchArguments = !TextUtils.isEmpty(search)
                ? SqlUtil.getSearchTerms(search)
                : new String[0];

        // Argument order must match the placeholder order in the built SQL: the package
        // placeholder comes in the WHERE clause before any search-term placeholders. When the
        // package is empty or is the "no package" string, no package argument is added.
        String[] args = ArrayUtil.concat(packageArgument, searchArguments);
        // Only the search terms are passed, not the combined args, so the builder adds one LIKE
        // placeholder per term. The package is handled separately through packageDescription.
        String sql = getLibraryTasks(context, packageDescription, searchArguments);

        return new SqlQuery(sql, args);
    }


    /**
     * Get the sql for getting the available tasks for a project.
     *
     * @param searchArgs Search items passed on task name.
     * @return A SQL query to retrieve the available tasks that comply with the
     * specified parameters.
     */
    private static String getLibraryTasks(Context context, String packageDescription, String... searchArgs) {
        // NOTE: LIKE is not case sensitive
        StringBuilder sqlBuilder   = new StringBuilder();
        StringBuilder whereBuilder = new StringBuilder();

        // Records whether a WHERE clause is already open. The search loop uses it to choose
        // between starting with WHERE and appending with AND.
        boolean filterPackage = false;

        if(!TextUtils.isEmpty(packageDescription)) {
            filterPackage = true;

            if (packageDescription.equals(context.getString(R.string.no_package))) {
                // The "no package" choice matches tasks with no joined package. This adds no
                // placeholder, which is why the public overload leaves the package out of the
                // argument array.
                whereBuilder.append("WHERE O.Description IS NULL ");
            } else {
                // This is the one placeholder the public overload fills with packageDescription,
                // ahead of the search terms.
                whereBuilder.append("WHERE O.Description = ? ");
            }
        }

        sqlBuilder.append("SELECT ");
        sqlBuilder.append("    tbl_TSK_LibraryTask.Description AS description, ");
        sqlBuilder.append("    O.Description as PackageDescription, ");
        // IFNULL makes a missing id come back as 0 rather than null, so callers can read it as a
        // plain number.
        sqlBuilder.append("    IFNULL(tbl_TSK_LibraryTask.PackageID, 0) AS packageId, ");
        sqlBuilder.append("    IFNULL(tbl_TSK_LibraryTask.IssuedToOrganisationID, 0) AS issuedToOrgId, ");
        sqlBuilder.append("    IFNULL(U.UserID, 0) AS issuedToUserId, ");
        sqlBuilder.append("    tbl_TSK_LibraryTask.IssuedToUserPersonID AS issuedToUserPersonId, ");
        sqlBuilder.append("    IFNULL(tbl_TSK_LibraryTask.CauseID, 0) AS causeId, ");
        sqlBuilder.append("    IFNULL(tbl_TSK_LibraryTask.CausedByOrganisationID, 0) AS causedByOrgId, ");
        sqlBuilder.append("    IFNULL(tbl_TSK_LibraryTask.PriorityID, 0) AS priorityId ");
        sqlBuilder.append("FROM tbl_TSK_LibraryTask ");
        sqlBuilder.append("LEFT JOIN tbl_ORG_Package as O ON tbl_TSK_LibraryTask.PackageID = O.PackageID ");
        sqlBuilder.append("LEFT JOIN tbl_SEC_User U ON tbl_TSK_LibraryTask.IssuedToUserPersonID = U.PersonID ");
        // The package condition must come before the search conditions and the GROUP BY, or the
        // clause order would be invalid.
        sqlBuilder.append(whereBuilder.toString());

        boolean first = true;
        if (searchArgs.length > 0) {
            if (!filterPackage) {
                //We have no filters and where needed
                sqlBuilder.append("WHERE ");
            }

            for (String search : searchArgs) {
                // Null terms add no placeholder, so they must also add no argument.
                if (search != null) {
                    // Only the first term, with no package filter, continues straight after WHERE.
                    // Every other term is joined with AND. With a package filter, even the first
                    // term uses AND.
                    if (first && !filterPackage) {
                        sqlBuilder.append("tbl_TSK_LibraryTask.Description like ? ");
                        first = false;
                    } else {
                        sqlBuilder.append("AND tbl_TSK_LibraryTask.Description like ? ");
                    }
                }
            }
        }

        // End of the query.
        sqlBuilder.append("GROUP BY tbl_TSK_LibraryTask.Description, tbl_TSK_LibraryTask.IssuedToOrganisationID, ");
        // Grouping collapses library tasks that share description, issued-to organisation and
        // package into one row. The other selected columns come from one row of each group.
        // PackageID uses the same IFNULL form as the select, so a null package and package 0 fall
        // in the same group.
        sqlBuilder.append("IFNULL(tbl_TSK_LibraryTask.PackageID, 0) ");
        // LIMIT 0, 50 means offset 0 and at most 50 rows. The list is sorted case-insensitively by
        // description.
        sqlBuilder.append("ORDER BY tbl_TSK_LibraryTask.Description COLLATE NOCASE ASC LIMIT 0, 50");

        return sqlBuilder.toString();
    }

    /**
     * Get the Library task with the same name that already exists.
     *
     * @param uri Uri requested with the following expected query parameters:
     *            - issuedToOrganisationId: Id of organisation that the task is issued to.
     *            - package: Id of the task package that the task belongs to.
     *            - description: Name of the task.
     * @return Sql query to execute.
     */
    public static SqlQuery getLibraryTaskExists(Uri uri) {
        // Pull the query parameters in an easy to read form
        long packageId = UriUtils.getIdFromParam(uri, "package");
        long issuedToOrganisationId = UriUtils.getIdFromParam(uri, "issuedToOrganisationId");
        String description = UriUtils.getParamNullSafe(uri, "description");
        String sql = libraryTaskAlreadyExists(packageId, issuedToOrganisationId);

        // The single argument fills the Description placeholder.
        return new SqlQuery(sql, description);
    }

    /**
     * Used to check to see if a library task already exists before adding it with a name the same as an already existing library task.
     *
     * @param packageId              The packageId the library task is being added to.
     * @param issuedToOrganisationId The issuedToOrganisationId the library task is being added to.
     * @return The sql.
     */
    private static String libraryTaskAlreadyExists(long packageId, long issuedToOrganisationId) {
        // The two ids are written into the SQL as numbers. Only the description is bound, so the
        // caller passes exactly one argument. COUNT(*) is 0 when no library task matches.
        return "SELECT COUNT(*) "
                + "FROM tbl_TSK_LibraryTask "
                + "WHERE Description = ? AND PackageID = " + packageId + " AND IssuedToOrganisationID = " + issuedToOrganisationId;
    }

    /**
     * Get the right of a particular task.
     *
     * @param uri Uri item with last path segment as the task id of the task whose right to get.
     * @return The sql query to run.
     */
    public static SqlQuery getTaskRight(Uri uri) {
        // Pull the query parameters in an easy to read form
        String taskId = uri.getLastPathSegment();
        // The task id is bound as the text of the last path segment.
        return new SqlQuery("SELECT Right FROM tbl_TSK_Task WHERE TaskID = ?", taskId);
    }

    /**
     * Get a task type.
     *
     * @param uri Uri item with last path segment as the task type id of the task type to retrieve.
     * @return The sql query to run.
     */
    public static String getTaskType(Uri uri) {
        // Get the task type id (last path segment on the Uri).
        long taskTypeId = ContentUris.parseId(uri);

        // ContentUris.parseId reads the last path segment as a number, so the id is written into
        // the SQL as a number. The colour subquery takes the lowest SortOrder active detail of the
        // type's workflow template.
        return "SELECT "
                + "TaskTypeID AS taskTypeId, "
                + "Description AS description, "
                + "WorkFlowTemplateID AS workFlowTemplateId, "
                + "TaskTypeLinkID AS taskTypeLinkId, "
                + "(SELECT Colour FROM tbl_WKF_WorkFlowTemplateDetail WHERE WorkFlowTemplateID = tbl_TSK_TaskType.WorkFlowTemplateID "
                + "AND Active = 1 ORDER BY SortOrder ASC LIMIT 1 ) AS firstWorkFlowTemplateColour "
                + "FROM tbl_TSK_TaskType WHERE TaskTypeID = " + taskTypeId;
    }

    /**
     * Get the task type fields for a particular task type.
     *
     * @param uri Uri with last path segment as the task type id for which to retrieve the task type fields.
     * @return SQL
     */
    public static String getTaskTypeFields(Uri uri) {
        // Pull the query parameters in an easy to read form
        long taskTypeId = ContentUris.parseId(uri);

        // Returns one row per field configured for the task type.
        return  "SELECT "
                + "TaskTypeID as taskTypeId, "
                + "FieldNameID as fieldNameId, "
                + "FieldName as fieldName, "
                + "Required as required "
                + "FROM tbl_PRJ_TaskTypeFields "
                + "WHERE TaskTypeID = " + taskTypeId;
    }

    /**
     * Get the resolution period for a specified task type, package, project and issued to organisation.
     *
     * @param uri Uri with query parameters:
     *            - 'taskTypeId' specify the task type to get resolution period for.
     *            - 'issuedToOrganisationId' specify the organisation to get resolution period for.
     *            - 'packageDescription' specify the package to get resolution period for.
     * @return A SqlQuery with the below columns (String sql, String[] args):
     *      | projectResolutionPeriod | taskTypeResolutionPeriod | packageResolutionPeriod |
     */
    public static SqlQuery getResolutionPeriod(Uri uri) {
        // Pull the query parameters in an easy to read form.
        long taskTypeId = UriUtils.getIdFromParam(uri, "taskTypeId");
        // Both ids come from query parameters and are concatenated into the SQL below.
        long issuedToOrganisationId = UriUtils.getIdFromParam(uri, "issuedToOrganisationId");
        String packageDescription = UriUtils.getParamNullSafe(uri, "packageDescription");

        // Each subquery is wrapped in IFNULL(..., 0), so the statement always returns exactly one
        // row with three columns. A period with no matching row reads as 0. The project period is
        // taken from the project joined to the device. For the package, an organisation id of 0
        // matches any organisation. For example, with id 0 the test reads "0 = 0 OR ..." and is
        // always true. With id 7, only packages issued to organisation 7 match.
        String sql = "SELECT "
                + "( "
                + "    IFNULL "
                + "    ( "
                + "        ( "
                + "            SELECT ResolutionPeriod "
                + "            FROM tbl_PRJ_Project "
                + "            INNER JOIN tbl_DVC_Device ON tbl_PRJ_Project.ProjectID = tbl_DVC_Device.ProjectID "
                + "            LIMIT 1 "
                + "        ), 0 "
                + "    ) "
                + ") AS projectResolutionPeriod, "
                + "( "
                + "    IFNULL "
                + "    ( "
                + "        ( "
                + "            SELECT ResolutionPeriod "
                + "            FROM tbl_TSK_TaskType "
                + "            WHERE TaskTypeID = " + taskTypeId + " "
                + "            LIMIT 1 "
                + "        ), 0 "
                + "    ) "
                + ") AS taskTypeResolutionPeriod, "
                + "( "
                + "    IFNULL "
                + "    ( "
                + "        ( "
                + "            SELECT ResolutionPeriod "
                + "            FROM tbl_ORG_Package "
                + "            WHERE Description = ? "
                + "            AND (" + issuedToOrganisationId + " = 0 OR IssuedToOrganisationID = " + issuedToOrganisationId + ") "
                + "            LIMIT 1 "
                + "        ), 0 "
                + "    ) "
                + ") AS packageResolutionPeriod";

        // The only placeholder is the package description.
        return new SqlQuery(sql, packageDescription);
    }

    /**
     * Get a task.
     *
     * @param uri Uri with task id in the last path segment.
     * @return SqlQuery
     */
    public static SqlQuery getTask(Uri uri) {
        // Pull the query parameters in an easy to read form
        String taskId = UriUtils.getLastPathSegment(uri);
        // A regular task reads from the live task and workflow tables. The two-argument overload
        // can also be pointed at the process tables.
        String sql = getTask("tbl_TSK_Task", "tbl_WKF_Workflow");

        return new SqlQuery(sql, taskId);
    }

    /**
     * Get a task with the specified task and workflow table names.
     * @param taskTable - table for task (e.g. tbl_TSK_ProcessTasks or tbl_TSK_Task)
     * @param workflowTable - table for workflow (e.g. tbl_TSK_ProcessWorkflow or tbl_WKF_Workflow)
     * @return SQL
     */
    public static String getTask(final String taskTable, final String workflowTable) {
        StringBuilder builder = new StringBuilder();

        builder.append("SELECT ");
        builder.append( "T.TaskID as taskId, ");
        builder.append( "T.TaskTypeID as taskTypeId, ");
        builder.append( "T.ProjectID as projectId, ");
        builder.append( "T.ElementID as elementId, ");
        builder.append( "T.TaskTypeID as taskTypeId, ");
        builder.append( "T.UserID as userId, ");
        builder.append( "T.TaskDate as taskDate, ");
        builder.append( "T.Description as description, ");
        builder.append( "T.TargetDate as targetDate, ");
        builder.append( "T.PriorityID as priorityId, ");
        builder.append( "T.PercentageComplete as percentageComplete, ");
        builder.append( "T.ScoreID as scoreId, ");
        builder.append( "T.PlannedStartDate as plannedStartDate, ");
        builder.append( "T.PackageID as packageId, ");
        builder.append( "T.IssuedByOrganisationID as issuedByOrganisationId, ");
        builder.append( "T.IssuedToOrganisationID as issuedToOrganisationId, ");
        builder.append( "T.CauseID as causeId, ");
        builder.append( "T.CausedByOrganisationID as causedByOrganisationId, ");
        builder.append( "T.Resolution as resolution, ");
        builder.append( "T.ProcessID as processId, ");
        builder.append( "T.CurrentWorkFlowID as workflowId, ");
        builder.append( "T.Cost as cost, ");
        builder.append( "T.SortOrder as sortOrder, ");
        builder.append( "T.ActualStartDate as actualStartDate, ");
        builder.append( "T.ActualFinishDate as actualFinishDate, ");
        builder.append( "T.RemainingDuration as remainingDuration, ");
        builder.append( "T.HasImage as hasImage, ");
        builder.append( "T.HasComment as hasComment, ");
        builder.append( "T.RIGHT as right, ");
        builder.append( "T.TaskParentID as taskParentId, ");
        builder.append( "T.ParentTypeID as parentTypeId, ");
        builder.append( "T.Cost, ");
        builder.append( "tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID as workflowTemplateDetailId, ");
        builder.append( "tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateID as workflowTemplateId,");
        builder.append( "tbl_TSK_TaskType.Description as TaskTypeDescription, ");
        builder.append( "tbl_ORG_Package.Description as PackageDescription, ");
        builder.append( "tbl_SEC_USER.UserID as issuedToUserId, ");
        builder.append( "T.IssuedToUserPersonID as issuedToUserPersonId, ");

        // Any table other than tbl_TSK_ProcessTasks selects these extra columns. For the process
        // table, "right" comes instead from the process template with the same process and
        // description. Both branches end without a trailing comma, which the following FROM needs.
        if (!"tbl_TSK_ProcessTasks".equals(taskTable)) {
            builder.append( "T.Notes as notes, ");
            builder.append( "T.Library as library, ");
            builder.append( "T.PersonID as personId, ");
            builder.append( "T.PlanLocationX, ");
            builder.append( "T.PlanLocationY, ");
            builder.append( "T.ElementImageID as elementImageId, ");
            builder.append( "T.GPSLatitude, ");
            builder.append( "T.GPSLongitude, ");
            builder.append( "T.GPSAccuracy ");
        } else {
            // We just want the right, which we get from a different table
            builder.append("(SELECT Right FROM tbl_TSK_ProcessTemplate PT WHERE PT.ProcessID = T.ProcessID AND PT.Description = T.Description) as right ");
        }

        builder.append( "FROM " + taskTable + " T ");
        // The workflow table name is spliced into the join and the template-detail join, so both
        // use the table the caller supplied.
        builder.append( "INNER JOIN " + workflowTable + " ON T.CurrentWorkFlowID = " + workflowTable + ".WorkFlowID ");
        builder.append( "INNER JOIN tbl_WKF_WorkFlowTemplateDetail ON tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID = " + workflowTable + ".WorkFlowTemplateDetailID ");
        builder.append( "INNER JOIN tbl_TSK_TaskType ON T.TaskTypeID = tbl_TSK_TaskType.TaskTypeID ");
        builder.append( "LEFT JOIN tbl_ORG_Package ON T.PackageID = tbl_ORG_Package.PackageID ");
        builder.append( "LEFT JOIN tbl_SEC_User ON T.IssuedToUserPersonID = tbl_SEC_User.PersonId ");
        // There is exactly one placeholder, the task id.
        builder.append( "WHERE TaskID = ?");

        return builder.toString();
    }

    /**
     * Get the task usage entries, for the specified user.
     *
     * @param uri The uri of the items to get.
     *            The query parameter with key of "userId" will be selected in the task usage query.
     * @return The SqlQuery to get the results.
     */
    public static SqlQuery getTaskUsageForUser(Uri uri) {
        // If the userId parameter is absent, -1 is used.
        long userId = UriUtils.getIdFromParam(uri, "userId", -1L);
        String sql =
                "SELECT t.TaskUsageID, t.Description, t.UserID, t.PackageID, p.Description AS PackageDescription, t.TaskTypeID " +
                "FROM tbl_TSK_TaskUsage t " +
                "INNER JOIN tbl_DVC_Device d ON t.ProjectID = d.ProjectID " +
                "LEFT JOIN tbl_ORG_Package p ON p.PackageID = t.PackageID " +
                "WHERE t.UserID = ? " +
                "ORDER BY t.LastUsedDate DESC LIMIT 25";

        // The user id is bound as text to the single placeholder. Only usages joined to the
        // device's project are returned, newest first, and at most 25.
        return new SqlQuery(sql, String.valueOf(userId));
    }

    /**
     * Used to check to see if a task usage already exists before adding it with a name the same as an already existing task usage.
     *
     * @param userId The userId we're searching for.
     * @param packageId The packageId we're searching for.
     * @param taskTypeId The taskTypeId we're searching for.
     * @return SQL
     */
    public static String getTaskUsage(long userId, long packageId, long taskTypeId){
        // Only the description is bound. The three ids are written in as numbers.
        return ("SELECT TaskUsageID FROM tbl_TSK_TaskUsage WHERE Description = ?" +
                " AND UserID = " + userId +
                " AND PackageID = " + packageId +
                " AND TaskTypeID = " + taskTypeId);
    }

    /**
     * Get task type filters.
     *
     * @return Task type filters (task types that tasks exist for).
     */
    public static String getTaskTypeFilters() {
        // Lists only visible, non-process task types that have at least one task. A synthetic
        // "all" row with _id 0 and SortOrder 0 is unioned in, so it sorts ahead of the real types,
        // which all have SortOrder 1. Its text comes from a resource string written inside quotes.
        return "SELECT "
                + "TaskTypeLinkID as _id, "
                + "Description as description, "
                + "1 as SortOrder "
                + "FROM tbl_TSK_TaskType "
                + "WHERE Hidden = 0 AND Process = 0 AND TaskTypeID IN(   "
                + "SELECT TaskTypeID    "
                + "FROM tbl_TSK_Task    "
                + "GROUP BY TaskTypeID"
                + ")"
                + "UNION "
                + "SELECT 0, '" + P2D2.getContext().getString(R.string.filter_task_type_all) + "', 0 "
                + "ORDER BY SortOrder ASC, Description ASC;";
    }

    /**
     * Get the child tasks of a parent task.
     *
     *
     * @param uri Uri with last path segment as the parent task id.
     * @return The sql.
     */
    public static SqlQuery getChildTasks(Uri uri) {
        // Pull the query parameters in an easy to read form
        String parentTaskId = uri.getLastPathSegment();

        // The parent id fills this single placeholder.
        String whereClause = "T.TaskParentID = ?";
        String sql = getChildTasksWhere(whereClause);

        return new SqlQuery(sql, parentTaskId);
    }

    /**
     * Get the sql for tasks with their workflow and issued to organisation, filtered by a where clause.
     *
     * @param whereClause Condition appended after WHERE.
     * @return The sql.
     */
    public static String getChildTasksWhere(String whereClause) {
        // The caller's clause is appended verbatim after WHERE, so the caller also supplies the
        // matching arguments.
        return "SELECT T.TaskID as taskId, T.Description, CurrentWorkFlowID as workflowId, " +
                "tbl_wkf_workflowtemplatedetail.WorkFlowTemplateDetailID as workflowTemplateDetailId, " +
                "    tbl_wkf_workflowtemplatedetail.WorkFlowTemplateID as workflowTemplateId, " +
                "Org.Name as issuedToOrganisationName, " +
                "T.Right as right " +
                "FROM tbl_TSK_TASK T " +
                "LEFT JOIN tbl_ORG_Organisation Org ON T.IssuedToOrganisationID = Org.OrganisationID " +
                "INNER JOIN tbl_WKF_WorkFlow ON T.CurrentWorkFlowID = tbl_WKF_WorkFlow.WorkFlowID " +
                "INNER JOIN tbl_WKF_WorkFlowTemplateDetail ON tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID = " +
                "tbl_WKF_WorkFlow.WorkFlowTemplateDetailID " +
                "WHERE " + whereClause;
    }

    /**
     * Get the task graph series data.
     *
     * @param uri Uri with the following query parameters:
     *            - series:
     *              Value identifying the series data to get (found, complete or closed).
     *
     *            - issued_to_organisation_id:
     *               > 0 - organisation id to filter by.
     *               otherwise - no organisation filtering.
     *
     * @return The SQL statement.
     */
    public static String getTaskGraphSeries(Uri uri) {
        // Get the request for the series type.
        long seriesKey = UriUtils.getIdFromParam(uri, "series");

        // Organisation ID filter.
        long organisationId = UriUtils.getIdFromParam(uri, "issued_to_organisation_id");

        // What field to reference in the sql based on the series.
        String field = ScurveSeries.getColumnName((int)seriesKey);

        // Join on tbl_SYS_Tally to count the tasks for each week.
        StringBuilder sql = new StringBuilder();
        // The tally join counts each task in every week N at or after its week in the chosen
        // series. This gives a cumulative curve. For example, a task with FoundWeek 3 is counted
        // in weeks 3, 4, 5 and onward. Rows whose field is NULL fail the comparison and are not
        // counted.
        sql.append("SELECT COUNT(*) AS WeekTotal, tbl_SYS_Tally.N AS Week \n");
        sql.append("FROM tbl_TSK_TaskScurve \n");
            sql.append("JOIN tbl_SYS_Tally ON " + field + " <= tbl_SYS_Tally.N \n");
        // Weeks are capped at the highest week found in any of the three series. This gives every
        // series the same week range.
        sql.append("WHERE tbl_SYS_Tally.N <= \n");
            sql.append("    (SELECT MAX(MaxWeek) \n");
            sql.append("    FROM \n");
            sql.append("    ( \n");
            sql.append("        SELECT MAX(FoundWeek) AS MaxWeek FROM tbl_TSK_TaskScurve WHERE FoundWeek IS NOT NULL UNION \n");
            sql.append("        SELECT MAX(CompleteWeek) AS MaxWeek FROM tbl_TSK_TaskScurve WHERE CompleteWeek IS NOT NULL UNION \n");
            sql.append("        SELECT MAX(ClosedWeek) AS MaxWeek FROM tbl_TSK_TaskScurve WHERE ClosedWeek IS NOT NULL \n");
            sql.append("    ) Temp) \n");

        // Filter if organisation set.
        sql.append(organisationId > 0 ? " AND IssuedToOrganisationID = " + organisationId + " \n" : "");
        // There is one row per week, in ascending week order.
        sql.append("GROUP BY tbl_SYS_Tally.N \n");
            sql.append("ORDER BY tbl_SYS_Tally.N\n");

       return sql.toString();
    }

    /**
     * Update the Workflow id of the task with the specified task id.
     *
     * @param uri Uri containing the task id in the last path segment.
     * @param values The values to update. Needs the workflow id under the "CurrentWorkFlowID" key.
     * @return The ObjectSqlQuery.
     */
    public static ObjectSqlQuery updateTaskWorkflowId(Uri uri, ContentValues values) {
        // Get the task to update the workflow id for.
        String taskId = uri.getLastPathSegment();
        // Get the workflow to set
        String workflowId = values.getAsString("CurrentWorkFlowID");

        // Arguments are bound in placeholder order: workflow id first, then task id.
        String sql = "UPDATE tbl_TSK_Task " +
                "SET CurrentWorkFlowID = ?, __CHANGE_DETECT_ASSIGNMENTS__ " +
                "WHERE TaskID = ?";

        return new ObjectSqlQuery(sql, workflowId, taskId);
    }

    /**
     * Update the issued to organisation id of the task with the specified task id.
     *
     * @param uri Uri containing the task id in the last path segment.
     * @param values The values to update. Needs the organisation id under the "IssuedToOrganisationID" key.
     * @return The ObjectSqlQuery.
     */
    public static ObjectSqlQuery updateTaskIssuedToOrganisationId(Uri uri, ContentValues values) {
        // Get the task to update the issuedToOrganisationId for.
        String taskId = uri.getLastPathSegment();
        // Get the organisation to set
        long organisationId = values.getAsLong("IssuedToOrganisationID");

        // ContentValues.getAsLong returns a Long. Unboxing it into a long throws
        // NullPointerException when the key is missing.
        String sql = "UPDATE tbl_TSK_Task " +
                "SET IssuedToOrganisationID = ?, __CHANGE_DETECT_ASSIGNMENTS__  " +
                "WHERE TaskID = ?";

        return new ObjectSqlQuery(sql, organisationId, taskId);
    }

    /**
     * Update the Element id of the task with the specified task id.
     *
     * @param uri Uri containing the task id in the last path segment.
     * @param values The values to update. Needs the element id under the "ElementID" key.
     * @return The ObjectSqlQuery.
     */
    public static ObjectSqlQuery updateTaskElementId (Uri uri, ContentValues values) {
        // Get the task to update the element id for.
        String taskId = uri.getLastPathSegment();
        // Get the element to set
        long organisationId = values.getAsLong("ElementID");

        // The element id is bound first, then the task id. The key read above is ElementID despite
        // the variable's name.
        String sql = "UPDATE tbl_TSK_Task " +
                "SET ElementID = ?, __CHANGE_DETECT_ASSIGNMENTS__  " +
                "WHERE TaskID = ?";

        return new ObjectSqlQuery(sql, organisationId, taskId);
    }

    /**
     * Checks to see if a task usage already exists, by searching for another task usage with the description, package id, task type id, and user id the same.
     * @param db Database to search for the existence of the task usage in.
     * @param values The values to insert.
     * @return  TaskUsageID of a matching task usage, null if no match was found.
     */
    public static String doesTaskUsageAlreadyExist(SQLiteDatabase db, ContentValues values) {
        String result = null;

        String description = values.getAsString("Description");
        String [] arguments = new String[1];
        arguments[0] = description;

        // The user id comes from the current user, not from the values.
        long userId = P2D2.getCurrentUser().getUserId();
        // As with other getAsLong unboxing, a missing PackageID or TaskTypeID throws here.
        long packageId = values.getAsLong("PackageID");
        long taskTypeId = values.getAsLong("TaskTypeID");

        // The description is the only bound argument. The ids are already written into the SQL.
        Cursor existingTaskUsageResults = db.rawQuery(getTaskUsage(userId, packageId, taskTypeId), arguments);
        try {
            if (existingTaskUsageResults != null && existingTaskUsageResults.getCount() > 0) {
                // If several usages match, only the first row's TaskUsageID is returned.
                if (existingTaskUsageResults.moveToFirst()) {
                    result = existingTaskUsageResults.getString(0);
                }
            }
        } finally {
            // The cursor is closed in finally, so it is released even if reading throws.
            if (existingTaskUsageResults != null) {
                existingTaskUsageResults.close();
            }
        }

        return result;
    }

    /**
     * Return Ids and Descriptions for Priorities
     * @return SQL
     */
    public static String getPriorityFilters(Uri notUsed) {

        // Every real priority row gets _id 1. DISTINCT removes repeated descriptions. The "all"
        // row with _id 0 and SortOrder 0 sorts first.
        return
            "SELECT DISTINCT 1 as _id, Description AS description, 1 as SortOrder "
             + "FROM tbl_TSK_Priority "
           + "WHERE tbl_TSK_Priority.PriorityID IN "
        +"(SELECT PriorityID FROM tbl_TSK_Task GROUP BY PriorityID ) "
           + "UNION "
           + "SELECT 0, '" + P2D2.getContext().getString(R.string.filter_priority_all) + "', 0 "
           + "ORDER by SortOrder, Description COLLATE NOCASE ASC";
    }


    /**
     * Get the work list of tasks and forms below the current element, filtered by the current filter.
     * The arguments are in order of the '?' placeholders, starting with the current element id
     * used by the RECURSIVE CTE that builds the path of the elements.
     * @return The SqlQuery with its arguments.
     */
    public static SqlQuery getWorkList() {
        // Pull the query parameters in an easy to read form
        Filter filter = P2D2.getFilter();

        // Each fragment is placed directly before further SQL text: the task fragment before
        // "TaskID NOT LIKE" and the form fragment before "1 = 1". An empty fragment therefore
        // still leaves a valid condition.
        SqlQuery taskFilter = FilterSql.getTaskFilters(filter, false);
        SqlQuery formFilter = FilterSql.getFormFilters(filter, true);

        /*
         * The WITH RECURSIVE bit is to generate a path for all the elements, e.g.
         * element_tree: elementID (1), path (Building A)
         * element_tree: elementID (2), path (Level One < Building A)
         * element_tree: elementID (3), path (Level Two < Level One < Building A)
         */
        String sql =
            "WITH RECURSIVE element_tree AS ( "
            + "      SELECT ElementID, Description as Path "
            + "      FROM tbl_GEO_Element WHERE ElementID = ? "
            + "      UNION "
            + "      SELECT element.ElementID, element.Description || ' < ' || tree.Path as Path "
            + "      FROM tbl_GEO_Element element "
            + "      INNER JOIN element_tree tree ON tree.ElementID = element.ParentID "
            + "    ) "
            // The regular task info.
            + "SELECT "
            + "    tbl_TSK_Task.TaskID as taskId, "

            + "    tbl_TSK_Task.TaskID as formID, "

            + "    tbl_TSK_Task.Description as description, "
            + "    tbl_TSK_Task.IssuedByOrganisationID as issuedByOrganisationID, "

            // If this is a form, IssuedToOrganisationID is contained in the form.
            // Using COALESCE as it will get the 1st value that isn't NULL.
            + "     COALESCE(tbl_FRM_Form.IssuedToOrganisationID, tbl_TSK_Task.IssuedToOrganisationID) as IssuedToOrganisationID, "

            + "    tbl_TSK_Task.PlanLocationX as planLocationX,  "
            + "    tbl_TSK_Task.PlanLocationY as planLocationY, "

            + "    tbl_ORG_Organisation.Name as issuedToOrganisationName, "


            // Workflow info
            + "     tbl_WKF_WorkFlowTemplateDetail.Closed as isClosed, "
            + "     tbl_WKF_WorkFlowTemplateDetail.Description as workFlowDescription, "
            + "     tbl_WKF_WorkFlowTemplateDetail.Colour as workFlowColour, "
            + "    tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateID as workflowTemplateId, "
            + "     tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID as workflowTemplateDetailId, "
            + "    COALESCE(tbl_FRM_Form.FormExpiry, tbl_TSK_Task.TargetDate) as targetDate, "
            + "    e.Path as location "

           + "FROM tbl_TSK_Task "

           // Includes the processed element tree.
           + "INNER JOIN element_tree e ON tbl_TSK_Task.ElementID = e.ElementID "

           // Workflow
           + "INNER JOIN tbl_WKF_WorkFlow ON tbl_TSK_Task.CurrentWorkFlowID = tbl_WKF_WorkFlow.WorkFlowID "
           + "INNER JOIN tbl_WKF_WorkFlowTemplateDetail ON tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID = tbl_WKF_WorkFlow.WorkFlowTemplateDetailID "

           // Organisation
           + "LEFT JOIN tbl_ORG_Organisation ON tbl_TSK_Task.IssuedToOrganisationID = tbl_ORG_Organisation.OrganisationID "

           // Package
           + "LEFT JOIN tbl_ORG_Package ON tbl_TSK_Task.PackageID = tbl_ORG_Package.PackageID "

           // Priority
           + "LEFT JOIN tbl_TSK_Priority ON tbl_TSK_Task.PriorityID = tbl_TSK_Priority.PriorityID "


           + "LEFT JOIN tbl_FRM_Form ON tbl_FRM_Form.FormID = tbl_TSK_Task.TaskID "

           // Requirements
           + "WHERE tbl_TSK_Task.Right != 0 AND ( "
               + "    (" + taskFilter.sql + " TaskID NOT LIKE 'F%') "
               // All forms
               + "    OR "
               + "    (TaskID LIKE 'F%' "
                  + "        AND TaskID IN "
                  + "        ( "
                  + "            SELECT FormID "
                  + "            FROM tbl_FRM_Form "
                  + "            LEFT JOIN tbl_FRM_FormTemplate ON tbl_FRM_Form.FormTemplateID = tbl_FRM_FormTemplate.FormTemplateID "
                  + "            LEFT JOIN tbl_WKF_WorkFlow ON tbl_WKF_WorkFlow.WorkFlowID = tbl_FRM_Form.CurrentWorkFlowID "
                  + "            LEFT JOIN tbl_WKF_WorkFlowTemplateDetail ON tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID = tbl_WKF_WorkFlow.WorkFlowTemplateDetailID "
                  + "            WHERE " + formFilter.sql + " 1 = 1 "
                  + "        ) "
               + "    ) "
           // Closes the bracket opened after Right != 0.
           + ") "

           + "ORDER BY tbl_TSK_Task.TaskDate DESC";

        // Now make the massive array that Android wants.
        List<String> args = new ArrayList<>();
        // The current element id comes first, for the element_tree.
        args.add(String.valueOf(P2D2.getCurrentElementID()));
        // Arguments must follow placeholder order: first the element id for element_tree, then the
        // task filter arguments, then the form filter arguments, as their fragments appear in that
        // order.
        args.addAll(Arrays.asList(taskFilter.args));
        args.addAll(Arrays.asList(formFilter.args));

        // The list is turned into the String[] form that SqlQuery takes.
        return new SqlQuery(sql, args.toArray(new String[] {}));
    }

    /**
     * Get a list of up to 50 tasks, filtered by the uri's last path segment.
     * @param uri URI with last path segment to filter by.
     * @return SqlQuery
     */
    // e.g. search for TaskID "XXX-00066-"
    // formIds like "XXX-00066-19"
    public static SqlQuery search(Uri uri) {
        // Pull the query parameters in an easy to read form
        String search = uri.getLastPathSegment();
        // The tree starts from every top-level element (ParentID = 0), so each descendant element
        // gets a full path. Tasks whose element is not reached are dropped by the inner join.
        String sql ="WITH RECURSIVE element_tree AS ( "
                        +"                     SELECT ElementID, Description as Path "
                        +"                     FROM tbl_GEO_Element WHERE ParentID = 0 "
                        +"                     UNION "
                        +"                     SELECT element.ElementID, element.Description || ' < ' || tree.Path as Path "
                        + "                     FROM tbl_GEO_Element element "
                        + "                     INNER JOIN element_tree tree ON tree.ElementID = element.ParentID "
                        + "                   ) "
                        +"               SELECT "
                        +"                   t.TaskID as taskId, "
                        +"                   t.Description, "
                        +"                   t.ElementID as elementId, "
                        +"                   e.Path as location "
                        +"               FROM tbl_TSK_Task t "
                        +"               INNER JOIN element_tree e ON t.ElementID = e.ElementID "
                        +"               WHERE t.TaskID LIKE ? || '%' COLLATE NOCASE "
                        +"               AND t.Right != 0 "
                        +"               ORDER BY t.TaskID DESC "
                        +"               LIMIT 50";

            // The search text is a prefix. "LIKE ? || '%'" matches any TaskID that starts with it,
            // ignoring case. At most 50 tasks are returned, highest TaskID first, and only those
            // with a non-zero Right.
            return new SqlQuery(sql, search);
    }

    /**
     * Get the s-curve graph tile data.
     *
     * @return The sql to get the s-curve tile data, ordered by series and week.
     */
    public static String getScurveGraphTileData() {
        // Rows are ordered by series descending, then by week ascending within each series.
        return "SELECT * FROM tbl_TSK_TileScurve ORDER BY Series DESC, WEEK ASC";
    }

    /**
     * Get all the active task types, ordered by name.
     * @return The task type list sql query.
     */
    public static String getTaskTypeList() {
        // Only active, visible, non-process types are listed. Each carries the colour of its
        // workflow template's first active detail.
        return "SELECT "
                + "TaskTypeID AS taskTypeId, "
                + "Description AS description, "
                + "WorkFlowTemplateID AS workFlowTemplateId, "
                + "TaskTypeLinkID AS taskTypeLinkId, "
                + "(SELECT Colour FROM tbl_WKF_WorkFlowTemplateDetail "
                + "WHERE WorkFlowTemplateID = tbl_TSK_TaskType.WorkFlowTemplateID "
                + "AND Active = 1 ORDER BY SortOrder ASC LIMIT 1 ) AS firstWorkFlowTemplateColour "
                + "FROM tbl_TSK_TaskType "
                + "WHERE (Active = 1) "
                + "AND (Hidden = 0) "
                + "AND (Process = 0) ORDER BY Description ASC";
    }
}
