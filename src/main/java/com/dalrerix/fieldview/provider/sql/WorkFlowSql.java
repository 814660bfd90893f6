/*
 * Builds SQLite query strings for workflow template details: filter lists for tasks, forms and
 * assets, and lookups of the first, current, complete or closed detail of a template. Most methods
 * take their ids from a Uri, either its last path segment or named query parameters, and splice
 * them into the SQL as numbers. Only getCurrentWorkflowTemplateDetail returns a SqlQuery that
 * binds its argument. Every detail query selects the column list from
 * getWorkFlowTemplateDetailProjection, so all of their result rows share one column layout.
 */
package com.dalrerix.fieldview.provider.sql;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.model.PointOfInterest;
import com.dalrerix.fieldview.util.UriUtils;

public class WorkFlowSql {

    private static String getSuperStateWorkFlowFilters() {
        Context context = P2D2.getContext();
        // Builds the fixed filter rows (All, then the negative-id super states) as a string ending
        // in "Union ", so it must always be followed by another SELECT; every
        // label has its quotes doubled.
        return "Select 0 as _id,'"
                + context.getString(R.string.filter_workflow_all).replace("'", "''") + "' as description, 0 as sortOrder Union "
                + "Select -105, '"
                + context.getString(R.string.filter_workflow_open).replace("'", "''") + "', 1 Union "
                + "Select -104, '"
                + context.getString(R.string.filter_workflow_closed).replace("'", "''") + "', 2 Union "
                + "Select -103, '" + context.getString(R.string.filter_workflow_complete).replace("'", "''") + "', 3 Union "
                + "Select -102, '"
                + context.getString(R.string.filter_workflow_non_complete).replace("'", "''") + "', 4 Union ";
    }

    public static String getTaskWorkFlowFilters() {
        // Only tasks whose TaskID starts with T and that have a current workflow contribute their
        // template detail ids.
        return getWorkFlowFilters("SELECT DISTINCT WorkFlowTemplateDetailID FROM tbl_TSK_Task INNER JOIN tbl_WKF_Workflow ON CurrentWorkFlowID = WorkFlowID WHERE TaskID LIKE 'T%' AND CurrentWorkFlowID IS NOT NULL");
    }

    public static String getFormWorkFlowFilters() {
        return getWorkFlowFilters("SELECT DISTINCT WorkFlowTemplateDetailID FROM tbl_FRM_Form INNER JOIN tbl_WKF_Workflow ON CurrentWorkFlowID = WorkFlowID WHERE CurrentWorkFlowID IS NOT NULL");
    }

    public static String getAssetWorkFlowFilters() {
        // Only elements with ElementTypeID 2 and a current workflow contribute their template
        // detail ids.
        return getWorkFlowFilters("SELECT DISTINCT WorkFlowTemplateDetailID FROM tbl_GEO_Element INNER JOIN tbl_WKF_Workflow ON CurrentWorkFlowID = WorkFlowID WHERE ElementTypeID = 2 AND CurrentWorkFlowID IS NOT NULL");
    }

    /**
     * Appends the template detail descriptions to the fixed rows. Every appended row has _id 0 and
     * sortOrder 5. ORDER BY 3, 2 sorts on sortOrder and then on description, so the fixed rows
     * stay in positions 0 to 4 and the details follow alphabetically. Because the pieces are
     * joined with UNION, a repeated row appears only once.
     */
    private static String getWorkFlowFilters(String subSql) {
        return getSuperStateWorkFlowFilters()
                + "SELECT "
                + "DISTINCT 0 as _id, "
                + "Description as description, "
                + "5 as sortOrder "
                + "FROM tbl_WKF_WorkFlowTemplateDetail "
                + "WHERE WorkFlowTemplateDetailID IN ("
                + subSql + ") ORDER BY 3, 2";
    }

    /**
     * ContentUris.parseId reads the template id from the last path segment. Among active details
     * of that template, the one with the lowest SortOrder is returned.
     */
    public static String getFirstWorkflowTemplateDetailInTemplate(Uri uri) {

        long workflowTemplateId = ContentUris.parseId(uri);

        String projection = WorkFlowSql.getWorkFlowTemplateDetailProjection();
        String sql = "SELECT " + projection + " FROM tbl_WKF_WorkFlowTemplateDetail"
                + " WHERE WorkflowTemplateId = " + workflowTemplateId
                + " AND Active = 1"
                + " ORDER BY SortOrder ASC LIMIT 1";
        return sql;
    }

    /**
     * The last path segment is the parent id. If it starts with PointOfInterest.FORM_ID_PREFIX,
     * the parent's workflow history is read from tbl_WKF_WorkFlow, otherwise from
     * tbl_TSK_ProcessWorkFlow. The inner query takes the detail id from the row with the latest
     * Date.
     */
    public static SqlQuery getCurrentWorkflowTemplateDetail(Uri uri) {
        String parentId = UriUtils.getLastPathSegment(uri);

        String table;
        if (parentId.startsWith(PointOfInterest.FORM_ID_PREFIX)) {
            table = "tbl_WKF_WorkFlow";
        } else {
            table = "tbl_TSK_ProcessWorkFlow";
        }
        String sql = "SELECT " + getWorkFlowTemplateDetailProjection() + " "
                + "FROM tbl_WKF_WorkFlowTemplateDetail "
                + "WHERE WorkFlowTemplateDetailID IN ("
                + "    SELECT WorkFlowTemplateDetailID "
                + "    FROM " + table
                + "    WHERE ParentID = ? "
                + "    ORDER BY Date DESC "
                + "    LIMIT 1)";

        // The parent id is bound to the ? placeholder rather than concatenated, so quotes in it
        // cannot alter the SQL.
        return new SqlQuery(sql, parentId);

    }

    /**
     * Each id is read from a named query parameter of the Uri and concatenated into the SQL as a
     * number.
     */
    public static String getTaskWorkflowTemplateDetails(Uri uri) {
        long workflowTemplateId = UriUtils.getIdFromParam(uri, "workflow_template_id");
        long workflowTemplateDetailId = UriUtils.getIdFromParam(uri, "workflow_template_detail_id");
        long userOrganisationId = UriUtils.getIdFromParam(uri, "user_organisation_id");
        long taskIssuedToOrganisationId = UriUtils.getIdFromParam(uri, "task_issued_to_organisation_id");
        long taskIssuedByOrganisationId = UriUtils.getIdFromParam(uri, "task_issued_by_organisation_id");
        long completednessFilter = UriUtils.getIdFromParam(uri, "workflow_template_detail_completedness_filter");
        long closednessFilterValue = UriUtils.getIdFromParam(uri, "workflow_template_detail_closedness_filter_value");

        String projection = WorkFlowSql.getWorkFlowTemplateDetailProjection();
        // A detail of the template is listed when it is active, the user holds a matching right,
        // and it passes both filters. The right name is template id, label and description joined
        // by SQLite ||, so template 12 with description Open needs the right 12All Tasks - Open.
        // The Issued By and Issued To rights also need the user's organisation to equal the
        // issuing or receiving organisation. The filters compare Closed + Complete and Closed
        // against the two parameters; with completednessFilter 1, a detail whose Closed and
        // Complete are both 0 sums to 0 and is dropped. The detail equal to
        // workflowTemplateDetailId is kept regardless, as long as it belongs to the template.
        String sql = "SELECT " + projection + " FROM tbl_WKF_WorkFlowTemplateDetail"
                + " WHERE ("
                + "     WorkFlowTemplateId = " + workflowTemplateId + "" +
                "     AND" +
                "     (" +
                "         (" +
                "             Active = 1" +
                "             AND" +
                "             (" +
                "                 (" + workflowTemplateId + " || 'All Tasks - ' || description IN (SELECT RightName FROM tbl_SEC_UserCustomRight)) OR" +
                "                 (" + workflowTemplateId + " || 'Tasks Issued By - ' || description IN (SELECT RightName FROM tbl_SEC_UserCustomRight) AND " + userOrganisationId + " = " + taskIssuedByOrganisationId + ") OR" +
                "                 (" + workflowTemplateId + " || 'Tasks Issued To - ' || description IN (SELECT RightName FROM tbl_SEC_UserCustomRight) AND " + userOrganisationId + " = " + taskIssuedToOrganisationId + ")" +
                "             )" +
                "             AND" +
                "             (Closed + Complete) >= " + completednessFilter +
                "             AND" +
                "             Closed >= " + closednessFilterValue +
                "         )" +
                "         OR" +
                "         (" +
                "             WorkFlowTemplateDetailID = " + workflowTemplateDetailId +
                "         )" +
                "     )" +
                " )" +
                " ORDER BY SortOrder ASC";

        return sql;
    }

    public static String getFormWorkFlowTemplateDetail(Uri uri) {
        long workflowTemplateId = UriUtils.getIdFromParam(uri, "workflow_template_id");
        long workflowTemplateDetailId = UriUtils.getIdFromParam(uri, "workflow_template_detail_id");

        String projection = WorkFlowSql.getWorkFlowTemplateDetailProjection();
        // The same shape as the task query, with a single right of the form <templateId>Form -
        // <description>. The detail with workflowTemplateDetailId is kept even when inactive or
        // not granted.
        String sql = "SELECT " + projection + " FROM tbl_WKF_WorkFlowTemplateDetail"
                + " WHERE ("
                + "     WorkFlowTemplateId = " + workflowTemplateId
                + "     AND"
                + "     ("
                + "         ("
                + "             Active = 1" +
                "             AND" +
                "             (" +
                "                 " + workflowTemplateId + " || 'Form - ' || description IN (SELECT RightName FROM tbl_SEC_UserCustomRight)" +
                "             )" +
                "         )"
                + "         OR"
                + "         ("
                + "             WorkFlowTemplateDetailID = " + workflowTemplateDetailId
                + "         )"
                + "     )"
                + " )"
                + " ORDER BY SortOrder ASC";

        return sql;
    }


    public static String getElementWorkFlowTemplateDetail(Uri uri) {
        long workflowTemplateId = UriUtils.getIdFromParam(uri, "workflow_template_id");
        long workflowTemplateDetailId = UriUtils.getIdFromParam(uri, "workflow_template_detail_id");

        String projection = WorkFlowSql.getWorkFlowTemplateDetailProjection();
        // The right name here is built from the SQL literal Asset\ Location Check - ; the Java \\
        // becomes one backslash, which SQLite keeps as an ordinary character, so the stored right
        // name must contain it.
        String sql = "SELECT " + projection + " FROM tbl_WKF_WorkFlowTemplateDetail"
                + " WHERE ("
                + "    WorkFlowTemplateID = " + workflowTemplateId
                + "     AND"
                + "     ("
                + "         ("
                + "             Active = 1 "
                + "            AND"
                + "             ( " + workflowTemplateId
                + "|| 'Asset\\ Location Check - ' || description IN (SELECT RightName FROM tbl_SEC_userCustomRight)"
                + "             )"
                + "         )"
                + "         OR"
                + "         ("
                + "             WorkFlowTemplateDetailID = " + workflowTemplateDetailId
                + "         )"
                + "     )"
                + " )"
                + " ORDER BY SortOrder ASC";

        return sql;

    }

    public static String getCurrentWorkFlowTemplateDetail(Uri uri) {
        long workflowTemplateId = UriUtils.getIdFromParam(uri, "workflow_template_id");
        long workflowTemplateDetailId = UriUtils.getIdFromParam(uri, "workflow_template_detail_id");

        String projection = WorkFlowSql.getWorkFlowTemplateDetailProjection();
        // Matches exactly one detail id and requires it to belong to the given template, so a
        // mismatched pair yields no row.
        String sql = "SELECT " + projection + " FROM tbl_WKF_WorkFlowTemplateDetail"
                + " WHERE ("
                + "     WorkFlowTemplateID = " + workflowTemplateId
                + "     AND WorkFlowTemplateDetailID = " + workflowTemplateDetailId
                + " ) ORDER BY SortOrder";
        return sql;

    }

    public static String getCompleteWorkflowTemplateDetail(Uri uri) {
        long workflowTemplateId = ContentUris.parseId(uri);

        String projection = WorkFlowSql.getWorkFlowTemplateDetailProjection();
        // Lowest-SortOrder active detail of the template flagged Complete = 1.
        String sql = "SELECT " + projection + " FROM tbl_WKF_WorkFlowTemplateDetail"
                + " WHERE WorkFlowTemplateID = " + workflowTemplateId
                + " AND Complete = 1 AND Active = 1 ORDER BY SortOrder ASC LIMIT 1";

        return sql;
    }

    public static String getClosedWorkflowTemplateDetail(Uri uri) {
        long workflowTemplateId = ContentUris.parseId(uri);

        String projection = WorkFlowSql.getWorkFlowTemplateDetailProjection();
        // Selects on the Final column, not Closed: lowest-SortOrder active detail with Final = 1.
        String sql = "SELECT " + projection + " FROM tbl_WKF_WorkFlowTemplateDetail"
                + " WHERE WorkFlowTemplateID = " + workflowTemplateId
                + " AND Final = 1 AND Active = 1 ORDER BY SortOrder ASC LIMIT 1";
        return sql;

    }

    /**
     * The trailing space lets callers append FROM directly. The column order fixes the cursor
     * column indexes for every query built from it.
     */
    public static String getWorkFlowTemplateDetailProjection() {
        return "WorkFlowTemplateDetailID, WorkflowTemplateID, Description, Colour, Complete, Closed, Final, ReadOnly, ReadOnlyAttachments, SignatureRequired, SortOrder, Active ";
    }

}
