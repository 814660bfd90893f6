/*
 * Builds option lists from task lookup tables: priorities and scores for a task type, and active
 * causes. Each query adds a blank row with id 0 through UNION, which also removes duplicate rows.
 */
package com.dalrerix.fieldview.provider.sql;

import android.content.ContentUris;
import android.net.Uri;

public class ItemListSql {
    public static String getPriorities(Uri uri) {
        final long taskTypeId = ContentUris.parseId(uri);

        // The blank row's SortOrder of -1 places it ahead of any entry with a SortOrder of 0 or
        // more, and its columns take the aliases of the first SELECT.
        return "SELECT "
                + "PriorityID as priorityId, "
                + "Description as description, "
                + "SortOrder as sortOrder "
                + "FROM tbl_TSK_Priority Where TaskTypeID = " + taskTypeId + " "
                + "UNION SELECT 0, '', -1 "
                + "ORDER BY SortOrder;";
    }

    public static String getScores(Uri uri) {
        final long taskTypeId = ContentUris.parseId(uri);

        return "SELECT "
                + "ScoreID as scoreId, "
                + "Description as description, "
                + "SortOrder as sortOrder "
                + "FROM tbl_TSK_Score WHERE TaskTypeID = " + taskTypeId + " "
                + "UNION SELECT 0, '', -1 ORDER BY SortOrder;";
    }

    public static String getCauses() {
        // Ordering by Description puts the blank '' entry before any non-empty description.
        return "SELECT "
                + "CauseID as causeId, "
                + "Description as description "
                + "FROM tbl_TSK_Cause "
                + "WHERE Active = 1 "
                + "UNION SELECT 0, '' ORDER BY Description;";
    }

}
