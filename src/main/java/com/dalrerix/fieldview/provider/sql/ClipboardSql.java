/*
 * Builds SQL for the clipboard table, which holds task IDs marked as copied or cut, including the
 * statement that creates that table. Reads join each entry to its task, task type and current
 * workflow step, so each row carries display text and colours. The one-argument list method is the
 * base builder, and both the unfiltered list and the single-item lookup go through it.
 */
package com.dalrerix.fieldview.provider.sql;

import android.content.ContentUris;
import android.net.Uri;
import android.text.TextUtils;

public class ClipboardSql
{
    public static String getClipboardItemList()
    {
        return getClipboardItemList(null);
    }

    /**
     * Both branches hold the same SELECT and joins and differ only in the trailing "WHERE" plus
     * the caller's raw condition. An empty or null condition gives the unfiltered list.
     */
    public static String getClipboardItemList(String where)
    {
        // First build up the list.  Add in a where clause if necessary.
        String select = !TextUtils.isEmpty(where) ?
                "SELECT tbl_DVC_Clipboard.*, tbl_TSK_Task.Description, tbl_TSK_TaskType.Description as TaskType, tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateID, tbl_WKF_WorkFlowTemplateDetail.Colour, " +
                "(SELECT Colour FROM tbl_WKF_WorkFlowTemplateDetail WHERE WorkFlowTemplateID = tbl_TSK_TaskType.WorkFlowTemplateID AND Active = 1 ORDER BY SortOrder ASC LIMIT 1 ) AS firstWorkFlowTemplateColour " +
                "FROM tbl_DVC_Clipboard " +
                "LEFT JOIN tbl_TSK_Task ON tbl_DVC_Clipboard.TaskID = tbl_TSK_Task.TaskID " +
                "LEFT JOIN tbl_TSK_TaskType ON tbl_TSK_TaskType.TaskTypeID = tbl_TSK_Task.TaskTypeID " +
                "LEFT JOIN tbl_WKF_WorkFlow ON tbl_TSK_Task.CurrentWorkFlowID = tbl_WKF_WorkFlow.WorkFlowID " +
                "LEFT JOIN tbl_WKF_WorkFlowTemplateDetail ON tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID = tbl_WKF_WorkFlow.WorkFlowTemplateDetailID " +
                "WHERE " + where :
                "SELECT tbl_DVC_Clipboard.*, tbl_TSK_Task.Description, tbl_TSK_TaskType.Description as TaskType, tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateID, tbl_WKF_WorkFlowTemplateDetail.Colour, " +
                "(SELECT Colour FROM tbl_WKF_WorkFlowTemplateDetail WHERE WorkFlowTemplateID = tbl_TSK_TaskType.WorkFlowTemplateID AND Active = 1 ORDER BY SortOrder ASC LIMIT 1 ) AS firstWorkFlowTemplateColour " +
                "FROM tbl_DVC_Clipboard " +
                "LEFT JOIN tbl_TSK_Task ON tbl_DVC_Clipboard.TaskID = tbl_TSK_Task.TaskID " +
                "LEFT JOIN tbl_TSK_TaskType ON tbl_TSK_TaskType.TaskTypeID = tbl_TSK_Task.TaskTypeID " +
                "LEFT JOIN tbl_WKF_WorkFlow ON tbl_TSK_Task.CurrentWorkFlowID = tbl_WKF_WorkFlow.WorkFlowID " +
                "LEFT JOIN tbl_WKF_WorkFlowTemplateDetail ON tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID = tbl_WKF_WorkFlow.WorkFlowTemplateDetailID ";

        // Now add in the order by statement.
        select = select + " ORDER BY ClipboardID DESC";

        return select;
    }

    public static String getClipboardItem(Uri uri)
    {
        final long id = ContentUris.parseId(uri);
        // The ID goes through the same list builder, so a single item comes back with the same
        // columns and joins as the full list.
        return getClipboardItemList("ClipboardID = '" + id + "'");
    }

    public static ObjectSqlQuery deleteClipboardItemFromTaskId(String taskId)
    {
        return new ObjectSqlQuery("DELETE FROM tbl_DVC_Clipboard WHERE TaskID = ?", taskId);
    }

    public static String createClipboardTable()
    {
        // "IF NOT EXISTS" makes this safe to run on every start. Copy and Cut default to 0, so an
        // insert that leaves them out marks the entry as neither.
        return "CREATE TABLE IF NOT EXISTS tbl_DVC_Clipboard (" +
                "ClipboardID integer primary key autoincrement, " +
                "TaskID integer not null, " +
                "Copy integer default 0, " +
                "Cut integer default 0)";
    }
}
