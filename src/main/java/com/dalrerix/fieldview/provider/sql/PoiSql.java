/*
 * Builds parameterised SQLite queries that list task or form rows from tbl_TSK_Task, joined to
 * their current workflow step and issued-to organisation, for the elements the location subquery
 * yields below a parent element. The two Uri entry points take the parent id from the Uri and pass
 * it to poiList. poiList reads the app-wide Filter, splices in the filter fragment for the chosen
 * kind, and collects that fragment's bind arguments in the same order as its placeholders. The
 * result pairs the finished text with those arguments.
 */
package com.dalrerix.fieldview.provider.sql;

import android.content.ContentUris;
import android.net.Uri;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.model.Filter;
import com.dalrerix.fieldview.model.POIType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PoiSql {
    /**
     * Reads the parent element id from the last Uri path segment; a non-numeric segment makes
     * ContentUris.parseId throw NumberFormatException.
     */
    public static SqlQuery getTaskList(Uri uri) {
        long parentElementId = ContentUris.parseId(uri);
        return poiList(parentElementId, POIType.TASK);
    }

    public static SqlQuery getFormList(Uri uri) {
        long parentElementId = ContentUris.parseId(uri);
        return poiList(parentElementId, POIType.FORM);
    }

    /**
     * Rows with Right equal to zero are always excluded; tasks and forms are told apart only by
     * whether TaskID starts with F, and both lists are newest first by TaskDate.
     */
    public static SqlQuery poiList(long parentElementId, POIType poiType) {
        Filter filter = P2D2.getFilter();
        String sql = "SELECT "
                + "TaskID as taskId, tbl_TSK_Task.ElementID as elementId, tbl_TSK_Task.Description as description, tbl_TSK_Task.CurrentWorkFlowID as workflowId,     "
                + "tbl_wkf_workflowtemplatedetail.WorkFlowTemplateDetailID as workflowTemplateDetailId, tbl_wkf_workflowtemplatedetail.WorkFlowTemplateID as workflowTemplateId,     "
                + "Org.Name as issuedToOrganisationName, tbl_TSK_Task.IssuedToOrganisationID as issuedToOrganisationId, tbl_TSK_Task.IssuedByOrganisationID as issuedByOrganisationId "
                + "FROM tbl_TSK_Task "
                + "LEFT JOIN tbl_ORG_Organisation Org ON tbl_TSK_Task.IssuedToOrganisationID = Org.OrganisationID "
                + "INNER JOIN tbl_WKF_WorkFlow ON tbl_TSK_Task.CurrentWorkFlowID = tbl_WKF_WorkFlow.WorkFlowID "
                + "INNER JOIN tbl_WKF_WorkFlowTemplateDetail ON tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID = tbl_WKF_WorkFlow.WorkFlowTemplateDetailID "
                + "LEFT JOIN tbl_ORG_Package ON tbl_TSK_Task.PackageID = tbl_ORG_Package.PackageID "
                + "LEFT JOIN tbl_TSK_Priority ON tbl_TSK_Task.PriorityID = tbl_TSK_Priority.PriorityID "
                + "WHERE Right != 0 "
                + "AND tbl_TSK_Task.ElementID in ("
                + LocationSql.assetElementsBelowParent(parentElementId) + ")";

        List<String> args = new ArrayList<>();

        // Only TASK and FORM add conditions; any other POIType leaves the base query without kind
        // or filter conditions, and a null type throws NullPointerException here.
        switch (poiType) {
            case TASK:
                // The filter fragment is appended with no connector after it, so it must end in a
                // way that joins the following TaskID condition.
                sql += " AND ";

                SqlQuery taskFilters = FilterSql.getTaskFilters(filter, false);
                sql += taskFilters.sql;
                args.addAll(Arrays.asList(taskFilters.args));

                sql += " TaskID NOT LIKE 'F%'";
                break;
            case FORM:
                // Forms must also have a tbl_FRM_Form row whose own ElementID lies below the same
                // parent, so the location subquery is embedded a second time inside this IN list.
                sql += " AND TaskID LIKE 'F%' and TaskID in ( "
                        + "Select FormID from tbl_FRM_Form "
                        + "LEFT JOIN tbl_FRM_FormTemplate ON tbl_FRM_Form.FormTemplateID = tbl_FRM_FormTemplate.FormTemplateID "
                        + "INNER JOIN tbl_WKF_WorkFlow ON tbl_FRM_Form.CurrentWorkFlowID = tbl_WKF_WorkFlow.WorkFlowID "
                        + "INNER JOIN tbl_WKF_WorkFlowTemplateDetail ON tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID = tbl_WKF_WorkFlow.WorkFlowTemplateDetailID "
                        + "Where";

                SqlQuery formFilters = FilterSql.getFormFilters(filter);
                sql += formFilters.sql;
                args.addAll(Arrays.asList(formFilters.args));

                sql += " tbl_FRM_Form.ElementID in (" + LocationSql.assetElementsBelowParent(parentElementId) + "))";
                break;
        }

        sql += " Order by tbl_TSK_Task.TaskDate desc";

        return new SqlQuery(sql, args.toArray(new String[args.size()]));
    }
}
