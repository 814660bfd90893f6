/*
 * Builds SQLite query text for process tasks: one process task by id, the list of top-level
 * processes offered as filters, per-process task totals at a location element, the mixed task and
 * sub-process tree under one process, a workflow update and a single process lookup. Most methods
 * read ids from the Uri. Those that apply user filters fetch one fragment from
 * FilterSql.getProcessFilters for the app-wide Filter and splice it into the text, adding its bind
 * arguments after each splice so arguments stay in placeholder order. Element and process ids
 * parsed as long are written straight into the text, while string ids from the Uri go through ?
 * placeholders.
 */
package com.dalrerix.fieldview.provider.sql;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.model.Filter;
import com.dalrerix.fieldview.util.UriUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProcessSql {
    /**
     * When UriUtils.getBooleanParameter reports process_details as set, the fuller query with
     * counts and the top-level process id is used, otherwise the TaskSql query over the process
     * task and process workflow tables; either text receives the same one-element argument array
     * holding the last path segment.
     */
    public static SqlQuery getProcessTask(Uri uri) {
        String sql = UriUtils.getBooleanParameter(uri, "process_details")
                ? getProcessTaskWithProcessDetails()
                : TaskSql.getTask("tbl_TSK_ProcessTasks", "tbl_TSK_ProcessWorkFlow");

        String[] args = {UriUtils.getLastPathSegment(uri)};

        return new SqlQuery(sql, args);
    }

    public static String getProcessFilters() {
        // Lists active top-level processes (ParentID 0) that have at least one template row with
        // nonzero RIGHT naming them as top-level process, plus a synthetic row with id 0 and the
        // localized "all" label; its SortOrder of 0 puts it before the real processes, which carry
        // 1, and within each group rows sort by Description.
        return "SELECT ProcessId as _id, Description, 1 as SortOrder "
                + "FROM tbl_TSK_Process "
                + "WHERE ParentID = 0 "
                + "AND Active = 1 "
                + "AND ProcessId IN ( "
                + "    SELECT tbl_TSK_ProcessTemplate.TopLevelProcessID "
                + "    FROM tbl_TSK_ProcessTemplate "
                + "    WHERE tbl_TSK_ProcessTemplate.TopLevelProcessID = tbl_TSK_Process.processID "
                + "    AND [RIGHT] != 0"
                + ") "
                + "Union "
                + "Select 0, '" + P2D2.getContext().getString(R.string.filter_process_all)  + "', 0 "
                + "ORDER BY SortOrder, Description;";
    }

    /**
     * Returns one row per top-level process with tasks at this element, counted by correlated
     * subqueries; for example a process with five matching tasks, two of them at a workflow step
     * whose template detail has Closed = 1, yields TotalTasks 5 and ClosedTasks 2.
     */
    public static SqlQuery getProcessesAtLocation(Uri uri) {
        long elementId = ContentUris.parseId(uri);

        Filter filter = P2D2.getFilter();
        List<String> args = new ArrayList<>();

        // The same fragment is spliced three times, into both count subqueries and the outer
        // WHERE, and its arguments are appended after each splice, so the array holds three copies
        // in text order.
        SqlQuery processFilters = FilterSql.getProcessFilters(filter);

        String sql = "SELECT ParentProcess.ProcessID, ParentProcess.Description, "
                + "    ( "
                + "        SELECT COUNT( tbl_tsk_ProcessTasks.TaskID ) AS TaskCount "
                + "        FROM tbl_tsk_ProcessTasks "
                + "        LEFT JOIN tbl_TSK_ProcessTemplate ON tbl_TSK_ProcessTasks.ProcessID = tbl_TSK_ProcessTemplate.ProcessID AND tbl_TSK_ProcessTasks.Description = tbl_TSK_ProcessTemplate.Description "
                + "        LEFT JOIN tbl_ORG_Package ON tbl_TSK_ProcessTasks.PackageID = tbl_ORG_Package.PackageID "
                + "        WHERE tbl_tsk_ProcessTasks.TopLevelProcessID = ParentProcess.ProcessID "
                + "        AND ";

        // As in every splice here, the fragment is followed directly by the next condition with no
        // connector, so it must carry its own trailing joiner.
        sql += processFilters.sql;
        args.addAll(Arrays.asList(processFilters.args));
        sql +=  "        tbl_tsk_ProcessTasks.ElementID = " + elementId + " "
                + "        AND tbl_TSK_ProcessTemplate.Right != 0 "
                + "    ) AS TotalTasks, "
                + "    ( "
                + "         SELECT COUNT( tbl_tsk_ProcessTasks.TaskID ) AS TaskCount "
                + "        FROM tbl_tsk_ProcessTasks "
                + "        INNER JOIN tbl_TSK_ProcessWorkFlow ON tbl_tsk_ProcessTasks.CurrentWorkFlowID = tbl_TSK_ProcessWorkFlow.WorkFlowID "
                + "        LEFT OUTER JOIN tbl_WKF_WorkFlowTemplateDetail ON tbl_TSK_ProcessWorkFlow.WorkFlowTemplateDetailID = tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID "
                + "        LEFT JOIN tbl_ORG_Package ON tbl_TSK_ProcessTasks.PackageID = tbl_ORG_Package.PackageID "
                + "        LEFT JOIN tbl_TSK_ProcessTemplate ON tbl_TSK_ProcessTasks.ProcessID = tbl_TSK_ProcessTemplate.ProcessID AND tbl_TSK_ProcessTasks.Description = tbl_TSK_ProcessTemplate.Description "
                + "        WHERE tbl_WKF_WorkFlowTemplateDetail.Closed = 1 "
                + "        AND tbl_tsk_ProcessTasks.TopLevelProcessID = ParentProcess.ProcessID "
                + "        AND ";

        // The closed count needs an inner join to the process workflow, so a task without a
        // current workflow row can add to TotalTasks but never to ClosedTasks.
        sql += processFilters.sql;
        args.addAll(Arrays.asList(processFilters.args));
        sql +=  "        tbl_tsk_ProcessTasks.ElementID = " + elementId
                + "        AND tbl_TSK_ProcessTemplate.Right != 0 "
                + "    ) AS ClosedTasks "
                + "    FROM tbl_TSK_ProcessTasks "
                + "    LEFT JOIN tbl_TSK_Process ParentProcess on tbl_TSK_ProcessTasks.TopLevelProcessID = ParentProcess.ProcessID "
                + "    LEFT JOIN tbl_ORG_Package ON tbl_TSK_ProcessTasks.PackageID = tbl_ORG_Package.PackageID "
                + "    LEFT JOIN tbl_TSK_ProcessTemplate ON tbl_TSK_ProcessTasks.ProcessID = tbl_TSK_ProcessTemplate.ProcessID AND tbl_TSK_ProcessTasks.Description = tbl_TSK_ProcessTemplate.Description "
                + "    WHERE ";

        sql += processFilters.sql;
        args.addAll(Arrays.asList(processFilters.args));

        // GROUP BY folds the per-task outer rows into one per process, and HAVING drops any
        // process whose tasks here all fail the Right check inside the TotalTasks subquery.
        sql += "    ParentProcess.ParentID = 0 "
                + "    AND tbl_TSK_ProcessTasks.ElementID = " + elementId + " "
                + "    GROUP BY ParentProcess.ProcessID, ParentProcess.Description, TotalTasks, ClosedTasks "
                + "    HAVING TotalTasks > 0";

        return new SqlQuery(sql, args.toArray(new String[args.size()]));
    }

    public static SqlQuery getProcessTasks(Uri uri) {
        // Ids come from fixed path positions: for segments [a, b, 12, c, 7] the element id is 12
        // and the process id 7; fewer than five segments throws IndexOutOfBoundsException and a
        // non-numeric one NumberFormatException.
        long elementId = Long.parseLong(uri.getPathSegments().get(2));
        long processId = Long.parseLong(uri.getPathSegments().get(4));

        Filter filter = P2D2.getFilter();
        List<String> args = new ArrayList<>();

        SqlQuery processFilters = FilterSql.getProcessFilters(filter);

        // Unions two row kinds sorted together by SortOrder: NodeType 1 rows are tasks of this
        // process at the element, with comment, media, action and document counts and the first
        // linked form template's ShortQuestion, and NodeType 2 rows are child processes.
        String sql = "SELECT * "
                + "FROM "
                + "( "
                + "    SELECT "
                + "        1 as NodeType, "
                + "        tbl_TSK_ProcessTasks.ProcessID as processId, "
                + "        tbl_TSK_ProcessTasks.TaskID, "
                + "        tbl_TSK_ProcessTasks.TaskTypeID, "
                + "        tbl_TSK_ProcessTasks.Description, "
                + "        tbl_TSK_ProcessTasks.IssuedToOrganisationID, "
                + "        tbl_TSK_ProcessTasks.FormTemplateLinkID, "
                + "        tbl_TSK_ProcessTasks.FormRequired, "
                + "        tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID, "
                + "        tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateID, "
                + "        tbl_TSK_ProcessTasks.DetailedDescription, "
                + "        tbl_TSK_ProcessTasks.SortOrder AS SortOrder, "
                + "        tbl_TSK_ProcessTasks.ActualStartDate, "
                + "        tbl_TSK_ProcessTasks.ActualFinishDate, "
                + "        (SELECT Count(*) FROM tbl_CMT_Comment WHERE OwnerID = tbl_TSK_ProcessTasks.TaskID) AS CommentCount, "
                + "        (SELECT Count(*) FROM tbl_MDA_Media WHERE OwnerID = tbl_TSK_ProcessTasks.TaskID) AS PhotoCount, "
                + "        (SELECT Count(*) FROM tbl_TSK_Task WHERE TaskParentID = tbl_TSK_ProcessTasks.TaskID) AS ActionCount, "
                + "        (SELECT Count(*) FROM tbl_DOC_Document WHERE ParentID = tbl_TSK_ProcessTasks.TaskID "
                + " AND ParentTypeID = 1 ) AS DocumentCount, "
                + "        (SELECT ShortQuestion FROM tbl_FRM_FormTemplate WHERE FormTemplateLinkID = tbl_TSK_ProcessTasks.FormTemplateLinkID ORDER BY FormTemplateID LIMIT 1) AS FormTemplateName, "
                + "        (SELECT FormID FROM tbl_FRM_Form WHERE FormParentID = tbl_TSK_ProcessTasks.TaskID) AS FormID "
                + "    FROM tbl_TSK_ProcessTasks "
                + "    LEFT JOIN tbl_TSK_ProcessWorkFlow ON tbl_TSK_ProcessTasks.CurrentWorkFlowID = tbl_TSK_ProcessWorkFlow.WorkFlowID "
                + "    LEFT JOIN tbl_WKF_WorkFlowTemplateDetail ON tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID = tbl_TSK_ProcessWorkFlow.WorkFlowTemplateDetailID "
                + "    LEFT JOIN tbl_ORG_Package ON tbl_TSK_ProcessTasks.PackageID = tbl_ORG_Package.PackageID "
                + "    LEFT JOIN tbl_TSK_ProcessTemplate ON tbl_TSK_ProcessTasks.ProcessID = tbl_TSK_ProcessTemplate.ProcessID AND tbl_TSK_ProcessTasks.Description = tbl_TSK_ProcessTemplate.Description "
                + "    WHERE ";

        sql += processFilters.sql;
        args.addAll(Arrays.asList(processFilters.args));

        // The filter applies to the task branch only, which keeps tasks of this process and
        // element whose template row has nonzero RIGHT; the second branch takes processes whose
        // ParentID is this process and that appear as a parent in tbl_TSK_ProcessTree, its
        // placeholder constants keep the column count and order equal to the first branch as UNION
        // ALL requires, and DISTINCT collapses a child matched by several tree rows into one.
        sql += "    ("
                + "        tbl_TSK_ProcessTasks.ElementID = " + elementId
                + "        AND tbl_TSK_ProcessTemplate.[RIGHT] != 0 AND tbl_TSK_ProcessTasks.ProcessID = " + processId
                + "     ) "
                + "    UNION ALL SELECT DISTINCT "
                + "        2 as NodeType, "
                + "        tbl_TSK_Process.ProcessID as processId, "
                + "        '' AS TaskID, "
                + "        0 AS TaskTypeID, "
                + "        tbl_TSK_Process.Description, "
                + "        0 AS IssuedToOrganisationID, "
                + "        0 AS FormTemplateLinkID, "
                + "        0 AS FormRequired, "
                + "        0 AS WorkFlowTemplateDetailID, "
                + "        0 AS WorkFlowTemplateID, "
                + "        '' AS DetailedDescription, "
                + "        tbl_TSK_Process.SortOrder, "
                + "        '' as ActualStartDate, "
                + "        '' as ActualFinishDate, "
                + "        0 AS CommentCount, "
                + "        0 AS PhotoCount, "
                + "        0 AS ActionCount, "
                + "        0 AS DocumentCount, "
                + "        '' AS FormTemplateName, "
                + "        '' as FormID "
                + "    FROM tbl_TSK_Process vProcessNode, tbl_TSK_ProcessTree, tbl_TSK_Process "
                + "    WHERE vProcessNode.ProcessID = tbl_TSK_ProcessTree.ProcessID "
                + "    AND tbl_TSK_ProcessTree.ParentID = tbl_TSK_Process.ProcessID "
                + "    AND tbl_TSK_Process.ParentID = " + processId + " "
                + ") vwProcess ORDER BY SortOrder;";

        return new SqlQuery(sql, args.toArray(new String[args.size()]));
    }

    /**
     * The bind values fill the two ? in order, new workflow id first, then the task id from the
     * last Uri segment; if values lacks CurrentWorkFlowID, getAsString returns null for it.
     */
    public static ObjectSqlQuery updateProcessTaskWorkflowId(Uri uri, ContentValues values) {
        String taskId = uri.getLastPathSegment();
        String workFlowId = values.getAsString("CurrentWorkFlowID");

        String sql = "UPDATE tbl_TSK_ProcessTasks SET CurrentWorkFlowID = ?, __CHANGE_DETECT_ASSIGNMENTS__ WHERE TaskID = ?";
        Object[] bindArgsObject = {workFlowId, taskId};
        return new ObjectSqlQuery(sql, bindArgsObject);
    }

    /**
     * Looks up one process's id and description by the last path segment, passed as a bind
     * argument rather than spliced into the text.
     */
    public static SqlQuery getProcess(Uri uri) {

        String processId = uri.getLastPathSegment();

        String sql = "SELECT "
                + " ProcessID as processId, "
                + " Description "
                + " FROM tbl_TSK_Process "
                + " WHERE ProcessID = ?";

        String[] bindArgs = new String[]{processId};

        return new SqlQuery(sql, bindArgs);
    }

    /**
     * Takes a single task id through its only placeholder; every join is LEFT, so a task without a
     * workflow or package row is still returned, with null workflow template columns, and each
     * scalar subquery yields one value, SQLite taking the first row if a task has several forms.
     */
    public static String getProcessTaskWithProcessDetails() {
        return "SELECT "
                + "  tbl_TSK_ProcessTasks.ProcessID as processId, "
                + "  tbl_TSK_ProcessTasks.TaskID as taskId, "
                + "  tbl_TSK_ProcessTasks.TaskTypeID as taskTypeId, "
                + "  tbl_TSK_ProcessTasks.Description, "
                + "  tbl_TSK_ProcessTasks.IssuedToOrganisationID as issuedToOrganisationId, "
                + "  tbl_TSK_ProcessTasks.FormTemplateLinkID as formTemplateLinkId, "
                + "  tbl_TSK_ProcessTasks.FormRequired, "
                + "  tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID as WorkFlowTemplateDetailId, "
                + "  tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateID as WorkFlowTemplateID, "
                + "  tbl_TSK_ProcessTasks.DetailedDescription, "
                + "  tbl_TSK_ProcessTasks.SortOrder AS SortOrder, "
                + "  tbl_TSK_ProcessTasks.ActualStartDate, "
                + "  tbl_TSK_ProcessTasks.TopLevelProcessID AS TopLevelProcessID, "
                + "  (SELECT Count(*) FROM tbl_CMT_Comment WHERE OwnerID = tbl_TSK_ProcessTasks.Taskid) AS CommentCount, "
                + "  (SELECT Count(*) FROM tbl_MDA_Media WHERE OwnerID = tbl_TSK_ProcessTasks.Taskid) AS PhotoCount, "
                + "  (SELECT Count(*) FROM tbl_TSK_Task WHERE TaskParentID = tbl_TSK_ProcessTasks.Taskid ) AS ActionCount, "
                + "  (SELECT Count(*) FROM tbl_DOC_Document WHERE ParentID = tbl_TSK_ProcessTasks.Taskid "
                + " AND ParentTypeID = 1 ) AS DocumentCount, "
                + "  (SELECT ShortQuestion FROM tbl_FRM_FormTemplate WHERE FormTemplateLinkID = tbl_TSK_ProcessTasks.FormTemplateLinkID ORDER BY FormTemplateID Limit 1) AS FormTemplateName, "
                + "  (SELECT FormID FROM tbl_FRM_Form WHERE FormParentID = tbl_TSK_ProcessTasks.TaskID) AS FormID "
                + "  FROM "
                + "  tbl_TSK_ProcessTasks LEFT JOIN "
                + "  tbl_TSK_ProcessWorkFlow "
                + "    ON tbl_TSK_ProcessTasks.CurrentWorkFlowID = tbl_TSK_ProcessWorkFlow.WorkFlowID LEFT JOIN "
                + "  tbl_WKF_WorkFlowTemplateDetail "
                + "    ON tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID = tbl_TSK_ProcessWorkFlow.WorkFlowTemplateDetailID LEFT JOIN "
                + "  tbl_ORG_Package  "
                + "    ON tbl_TSK_ProcessTasks.PackageID = tbl_ORG_Package.PackageID "
                + "WHERE "
                + "  tbl_TSK_ProcessTasks.TaskID = ?";
    }

}
