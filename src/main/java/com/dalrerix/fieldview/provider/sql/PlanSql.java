/*
 * Builds SQLite query text for a plan view: bounding rectangles and calibration points of
 * locations, a deep zoom image lookup, and task and form markers inside a viewport. For markers,
 * getMarkers(Uri, db) parses the viewport, runs a count query against db, and returns either a
 * per-position query or a grid-cell query. Each of these is a SqlQuery whose args come from
 * FilterSql, in the same order as their placeholders appear in the text. The current element image
 * ID and the filter are read from P2D2 on each call. The grid queries and
 * getPoisBelongingToAmalgamatedMarker must compute cells with the same arithmetic against
 * tbl_TMP_Grid.
 */
package com.dalrerix.fieldview.provider.sql;

import android.content.ContentUris;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.model.Filter;
import com.dalrerix.fieldview.util.UriUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * All members are static and keep no state between calls, so each result depends only on its
 * arguments and on what P2D2 returns at that moment.
 */
public class PlanSql {

    /**
     * The location ID is the last path segment of the URI, parsed by ContentUris.parseId; the
     * query selects every column of that element's rectangle rows.
     */
    public static String getBoundingRectForLocation(Uri locationUri) {
        long locationId = ContentUris.parseId(locationUri);
        return "SELECT * FROM tbl_GEO_ElementRect WHERE ElementID = " + locationId;
    }

    /**
     * Finds elements on the current image whose rectangle contains the point given by the pointX
     * and pointY parameters, edges included, and skips rectangles of zero width or height. Rows
     * come back calibrated first (any non-zero CalibrationCount), then by width plus height,
     * smallest first. A rectangle 0..10 by 0..4 scores 14 and sorts ahead of one 0..10 by 0..8
     * scoring 18, so the tightest enclosing location leads.
     */
    public static String getLocationsWhoseBoundingRectsContainPoint(Uri query) {
        // The image ID is read at call time, so the result follows whichever image P2D2 reports as
        // current.
        int elementImageId = P2D2.getCurrentElementImageID();
        float x = UriUtils.getFloatParameter(query, "pointX");
        float y = UriUtils.getFloatParameter(query, "pointY");

        return "SELECT "
                + "\tElementID, "
                + "MinX, MaxX, MinY, MaxY, "
                + "(MaxX - MinX) + (MaxY - MinY) AS BoundingRectSize, "
                + "   CalibrationCount, (CalibrationCount != 0) AS IsCalibrated "
                + "FROM "
                + "\ttbl_GEO_ElementRect "
                + "WHERE "
                + "\tElementImageID = " + elementImageId
                + "    AND MaxX >= " + x
                + "   AND MinX <= " + x
                + " \tAND MaxY >= " + y
                + "\tAND MinY <= " + y
                + "\tAND MinY != MaxY "
                + "   AND MinX != MaxX "
                + "ORDER BY IsCalibrated DESC, BoundingRectSize ASC";
    }

    /**
     * Returns one element's calibration point rows, highest PointNumber first; the ID comes from
     * the URI's last path segment.
     */
    public static String getCalibrationPointsForLocation(Uri queryUri) {
        long elementId = ContentUris.parseId(queryUri);
        return "SELECT * FROM tbl_GEO_ElementCalibration "
                + "WHERE ElementID = " + elementId
                + " ORDER BY PointNumber DESC;";
    }

    /**
     * Returns calibration points of elements listed in tbl_GEO_ElementTree with the given element
     * as ParentId, keeping only those calibrated against the current image. Each row also carries
     * the colour of that element's current workflow step as workflowColour; the left joins keep
     * elements without a workflow, whose colour is then null. Grouping by element and PointNumber
     * leaves one row per point, and the ordering keeps each element's points together, highest
     * number first.
     */
    public static String getCalibrationPointsForChildLocations(Uri queryUri) {
        long elementId = ContentUris.parseId(queryUri);
        return "SELECT *, tbl_WKF_WorkFlowTemplateDetail.Colour as workflowColour from tbl_GEO_ElementCalibration " +
                "JOIN tbl_GEO_Element E ON E.ElementID = tbl_GEO_ElementCalibration.ElementID " +
                "LEFT JOIN tbl_WKF_WorkFlow ON E.CurrentWorkFlowID = tbl_WKF_WorkFlow.WorkFlowID " +
                "LEFT JOIN tbl_WKF_WorkFlowTemplateDetail ON tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID = tbl_WKF_WorkFlow.WorkFlowTemplateDetailID WHERE tbl_GEO_ElementCalibration.ElementID in " +
                "\t( " +
                "\t\tSELECT c.ElementID        FROM tbl_GEO_Element n, tbl_GEO_ElementTree t, tbl_GEO_Element c        WHERE n.ElementID= " + elementId +
                "       AND n.ElementID = t.ParentId        AND t.ElementID = c.ElementID " +
                "\t\tAND c.CalibratedElementImageID = " + P2D2.getCurrentElementImageID() +
                "\t) GROUP BY tbl_GEO_ElementCalibration.ElementID, PointNumber ORDER By tbl_GEO_ElementCalibration.ElementID, PointNumber DESC";
    }

    private static final int AMALGAMATED_MARKER_GRID_COLUMNS = 12; // 12 columns
    private static final int AMALGAMATED_MARKER_GRID_ROWS = 6; // 6 rows
    /**
     * Equal to the 72 cells of the 12 by 6 grid; getMarkers compares the viewport's position count
     * with it, and a count of exactly 72 still gives individual markers.
     */
    private static final int AMALGAMATED_MARKER_COUNT_THRESHOLD = 72;

    /**
     * Reads left, top, right and bottom from the URI as integers; a missing or non-integer value
     * makes Integer.parseInt throw NumberFormatException before any query runs. Only this method
     * touches the database: it runs the count query on db and returns, without running it, either
     * the per-position or the grid query for the same viewport and image.
     */
    public static SqlQuery getMarkers(Uri uri, SQLiteDatabase db) {
        int left = Integer.parseInt(uri.getQueryParameter("left"));
        int top = Integer.parseInt(uri.getQueryParameter("top"));
        int right = Integer.parseInt(uri.getQueryParameter("right"));
        int bottom = Integer.parseInt(uri.getQueryParameter("bottom"));


        int elementImageId = P2D2.getCurrentElementImageID();

        SqlQuery countQuery = getMarkerViewPortCount(left, right, top, bottom, elementImageId);
        // longForQuery reads the first column of the first row; the outer Count has no GROUP BY,
        // so there is always one row, holding zero when nothing is in view.
        long count = DatabaseUtils.longForQuery(db, countQuery.sql, countQuery.args);

        // Too many marker positions in the viewport: group them into grid cells instead
        return count > AMALGAMATED_MARKER_COUNT_THRESHOLD
                ? getAmalgamatedMarkers(left, right, top, bottom, elementImageId)
                : getMarkers(left, right, top, bottom, elementImageId);
    }


    /**
     * Builds a query that returns a single number: the row count of a UNION ALL of two grouped
     * halves. One half gives a row per distinct PlanLocationX, PlanLocationY among non-750 tasks,
     * the other a row per distinct position among 750 rows joined to their form. A spot with three
     * tasks and one form yields two rows, and 90 tasks stacked on 40 spots count 40. Viewport
     * bounds are inclusive here.
     */
    private static SqlQuery getMarkerViewPortCount(int left, int right, int top, int bottom, int elementImageId) {
        Filter filter = P2D2.getFilter();

        List<String> argsList = new ArrayList<>();
        String sql = "SELECT Count(MarkerCount) AS MarkerCount FROM ( " +
                "    SELECT Count(*) as MarkerCount " +
                "    FROM tbl_TSK_Task ";
        // The workflow tables are joined only when the filter sets a workflow group, overdue or a
        // workflow description; with none of these set, the task half reads tbl_TSK_Task alone.
        if(filter.getTaskWorkflowGroupId() != 0
                || filter.isTaskOverdue()
                || !TextUtils.isEmpty((filter).getTaskWorkflowDescription())){
            sql += "INNER JOIN tbl_WKF_WorkFlow ON tbl_TSK_Task.CurrentWorkFlowID = tbl_WKF_WorkFlow.WorkFlowID " +
                    "INNER JOIN tbl_WKF_WorkFlowTemplateDetail ON tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID = tbl_WKF_WorkFlow.WorkFlowTemplateDetailID ";
        }
        // Package and priority tables are joined only when the filter carries the matching
        // description.
        if (!TextUtils.isEmpty((filter).getTaskPackageDescription())){
            sql += "LEFT JOIN tbl_ORG_Package ON tbl_TSK_Task.PackageID = tbl_ORG_Package.PackageID ";
        }
        if (!TextUtils.isEmpty((filter).getTaskPriorityDescription())){
            sql += "LEFT JOIN tbl_TSK_Priority ON tbl_TSK_Task.PriorityID = tbl_TSK_Priority.PriorityID ";
        }
        sql +=  "    WHERE ElementImageID = " + elementImageId +
                " \t AND PlanLocationX != 0" +
                " \t AND PlanLocationY != 0" +
                " \t AND PlanLocationX >= " + left +
                " \t AND PlanLocationX <= " + right +
                " \t AND PlanLocationY >= " + top +
                " \t AND PlanLocationY <= " + bottom +
                "     AND ";

        // The task fragment sits straight after AND and is followed by another condition, so the
        // text stays valid only if the fragment is empty or ends in a connective.
        SqlQuery taskFilterQuery = FilterSql.getTaskFilters((filter), false);

        sql += taskFilterQuery.sql;
        argsList.addAll(Arrays.asList(taskFilterQuery.args));

        // Requiring TaskTypeId != 750 here and = 750 in the second half puts each task row in at
        // most one half.
        sql += "    tbl_TSK_Task.TaskTypeId != 750 " +
                "     AND tbl_TSK_Task.Right != 0 " +
                "    GROUP BY PlanLocationX, PlanLocationY " +
                "    UNION ALL " +
                "    SELECT COUNT(*) AS MarkerCount " +
                "    FROM tbl_TSK_Task " +
                "    LEFT Join tbl_FRM_Form on tbl_FRM_Form.FormId = tbl_TSK_Task.TaskID " +
                "    LEFT JOIN tbl_FRM_FormTemplate ON tbl_FRM_Form.FormTemplateID = tbl_FRM_FormTemplate.FormTemplateID " +
                "    INNER JOIN tbl_WKF_WorkFlow ON tbl_FRM_FORM.CurrentWorkFlowID = tbl_WKF_WorkFlow.WorkFlowID " +
                "    INNER JOIN tbl_WKF_WorkFlowTemplateDetail ON tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID = tbl_WKF_WorkFlow.WorkFlowTemplateDetailID ";
        sql +=  "    WHERE ElementImageID = " + elementImageId +
                " \t AND PlanLocationX != 0" +
                " \t AND PlanLocationY != 0" +
                " \t AND PlanLocationX >= " + left +
                " \t AND PlanLocationX <= " + right +
                " \t AND PlanLocationY >= " + top +
                " \t AND PlanLocationY <= " + bottom +
                "     AND ";

        // The form filter args go after the task filter args because this fragment comes later in
        // the text; swapping the two appends would bind values to the wrong placeholders.
        SqlQuery formFilterQuery = FilterSql.getFormFilters(filter);
        sql += formFilterQuery.sql;

        argsList.addAll(Arrays.asList(formFilterQuery.args));

        sql +=  "    TaskTypeId = 750 " +
                "    AND tbl_TSK_Task.Right != 0 " +
                "    GROUP BY PlanLocationX, PlanLocationY)";

        return new SqlQuery(sql, argsList.toArray(new String[0]));
    }


    /**
     * Returns one row per PlanLocationX, PlanLocationY and ElementID strictly inside the viewport.
     * A spot with one task shows the first letter of its own description for TaskTypeID 750,
     * otherwise of its task type's description, together with its workflow step colour, its TaskID
     * and Description, and the TaskID's first character as Type. A spot with several tasks shows
     * the count as MarkerLetter, for example '3', with '#FFFFFF', an empty TaskID and Description,
     * and Type 'N'.
     */
    private static SqlQuery getMarkers(int left, int right, int top, int bottom, int elementImageId) {
        Filter filter = P2D2.getFilter();
        List<String> argsList = new ArrayList<>();

        // Built first because its fragment is the first placeholder-bearing text, in the 750
        // subquery, so its args must lead argsList.
        SqlQuery formFilterQuery = FilterSql.getFormFilters(filter);

        String sql = "Select " +
                "     Case when Count(*) != 1 then cast(Count(*) as varchar[5]) " +
                "    Else " +
                "             Case TaskTypeID When 750 Then Substr(description,1,1) " +
                "             Else (Select Substr(description,1,1) from tbl_TSK_TaskType Where tbl_TSK_TaskType.TaskTypeID = tbl_TSK_Task.TaskTypeID) " +
                "     End " +
                "     End as MarkerLetter, " +
                "    Case When Count(*) != 1 Then '#FFFFFF' else " +
                "         (Select Colour From tbl_WKF_WorkFlowTemplateDetail Where WorkFlowTemplateDetailID =               (Select WorkFlowTemplateDetailID From tbl_WKF_WorkFlow Where WorkFlowID = CurrentWorkFlowID)) " +
                "    End as Colour, " +
                "    PlanLocationX, " +
                "    PlanLocationY, " +
                "    ElementID, " +
                "    count(*) as poiCount, " +
                "    TaskTypeID AS TaskTypeId, " +
                "    Case when Count(*) = 1 then TaskID else '' end as TaskID, " +
                "    Case when Count(*) = 1 then Description else '' end as Description, " +
                "    Case When Count(*) != 1 Then 'N' else Substr(TaskID,1,1) end as Type " +
                "From " +
                "     Tbl_TSK_Task " +
                " Where " +
                "     Library = 0 and  tbl_TSK_Task.Right != 0 and " +
                "\t (TaskTypeID = 750 and TaskID in (" +
                "\t \tSelect TaskId from " +
                "tbl_TSK_Task " +
                " \t\t\tLeft Join tbl_FRM_Form on tbl_FRM_Form.FormId = tbl_TSK_Task.TaskID" +
                " \t\t\tLEFT JOIN tbl_FRM_FormTemplate ON tbl_FRM_Form.FormTemplateID = tbl_FRM_FormTemplate.FormTemplateID" +
                " \t\t\tINNER JOIN tbl_WKF_WorkFlow ON tbl_FRM_FORM.CurrentWorkFlowID = tbl_WKF_WorkFlow.WorkFlowID" +
                " \t\t\tINNER JOIN tbl_WKF_WorkFlowTemplateDetail ON tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID = tbl_WKF_WorkFlow.WorkFlowTemplateDetailID" +
                " Where " + formFilterQuery.sql;
        argsList.addAll(Arrays.asList(formFilterQuery.args));

        // Closes the 750 branch and opens the other one, whose subquery picks matching non-750
        // tasks on the same image; package and priority tables are joined only when those filters
        // are set.
        sql+= " Library = 0 and ElementImageID = " + elementImageId +
                " \t ) or " +
                "(TaskTypeID != 750 and " +
                "TaskId in ( " +
                "Select TasKID from tbl_TSK_Task ";
        if (!TextUtils.isEmpty((filter).getTaskPackageDescription())){
            sql += "LEFT JOIN tbl_ORG_Package ON tbl_TSK_Task.PackageID = tbl_ORG_Package.PackageID ";
        }
        if (!TextUtils.isEmpty((filter).getTaskPriorityDescription())){
            sql += "LEFT JOIN tbl_TSK_Priority ON tbl_TSK_Task.PriorityID = tbl_TSK_Priority.PriorityID ";
        }
        SqlQuery taskFilterQuery = FilterSql.getTaskFilters((filter), true);

        sql += taskFilterQuery.sql;
        argsList.addAll(Arrays.asList(taskFilterQuery.args));


        // Both branches sit inside one parenthesised OR, so a row passes when it meets its own
        // branch, and the viewport and image checks that follow apply to both.
        sql +=  "  Library = 0 and ElementImageID = " + elementImageId + ")))" +
                " and " +
                "   PlanLocationX != 0 and " +
                "     PlanLocationY != 0 and " +
                "     PlanLocationX > " + left + " and " +
                "     PlanLocationX < " + right + " and " +
                "     PlanLocationY > " + top +" and " +
                "     PlanLocationY < " + bottom +" and " +
                "     ElementImageID = " + elementImageId +" Group By PlanLocationX,PlanLocationY,ElementID";
        return new SqlQuery(sql, argsList.toArray(new String[0]));
    }


    /**
     * Groups tasks by the tbl_TMP_Grid cell their position falls in and returns one row per cell,
     * ordered by GridID, placed at the average position of its members. A cell with one task gets
     * that task's letter, colour, TaskID and Description. A cell with more gets '+', '#FFFFFF' and
     * Type 'N', with poiCount holding the number.
     */
    private static SqlQuery getAmalgamatedMarkers(int left, int right, int top, int bottom, int elementImageId) {
        Filter filter = P2D2.getFilter();
        List<String> argsList = new ArrayList<>();

        // Division is done in float, so the cells span the whole viewport width: a span of 100
        // gives 100 / 12 = 8.33.
        float cellWidth = (right - left) / (float) AMALGAMATED_MARKER_GRID_COLUMNS;
        // Same for rows: a height of 50 gives 50 / 6 = 8.33, so the cells span all 50 units.
        float cellHeight = (bottom - top) / (float) AMALGAMATED_MARKER_GRID_ROWS;

        // A task matches a grid row when its offset from left lies from MinX times cellWidth up to
        // but not including MaxX times cellWidth, and likewise for Y from top. With left 0 and
        // right 120 the width is 10, so a row with MinX 3 and MaxX 4 takes X offsets 30 to just
        // under 40. The float goes into the text in Java's form, such as 8.333333 for a span of
        // 100.
        String sql = "Select " +
                "\tAVG(PlanlocationX) as PlanLocationX, " +
                "\tAVG(PlanLocationY) as PlanLocationY, " +
                "   Count(*) as poiCount, " +
                "   ElementID, " +
                "   Case when Count(*) = 1 then TaskID else '' end as TaskID, " +
                "   Case when Count(*) = 1 then Description else '' end as Description, " +
                "\tCase when Count(*) != 1 then '+' else " +
                "\t\tCase TaskTypeID When 750 Then Substr(description,1,1) " +
                "\t\tElse (Select Substr(description,1,1) from tbl_TSK_TaskType Where tbl_TSK_TaskType.TaskTypeID = tbl_TSK_Task.TaskTypeID) " +
                "\t\tEnd " +
                "\tEnd as MarkerLetter, " +
                "   TaskTypeID AS TaskTypeId, " +
                "\tCase When Count(*) != 1 Then '#FFFFFF' else " +
                "\t(Select Colour From tbl_WKF_WorkFlowTemplateDetail Where WorkFlowTemplateDetailID = " +
                "\t(Select WorkFlowTemplateDetailID From tbl_WKF_WorkFlow Where WorkFlowID = CurrentWorkFlowID)) End as Colour, " +
                "\tCase When Count(*) != 1 Then 'N' else Substr(TaskID,1,1) end as Type " +
                "From " +
                "\ttbl_TSK_Task " +
                "   Left Join tbl_TMP_Grid on " +
                "\t(PlanLocationX - " + left + " )>= ((tbl_TMP_Grid.MinX) * ( " + cellWidth + ")) And  " +
                "\t(PlanLocationX - " + left + " ) <  ((tbl_TMP_Grid.MaxX) * ( " + cellWidth + ")) And " +
                "\t(PlanLocationY -  " + top + "  ) >= ((tbl_TMP_Grid.MinY) * ( " + cellHeight + ")) And " +
                "\t(PlanLocationY - " + top + " ) <  ((tbl_TMP_Grid.MaxY) * ( " + cellHeight + "))" +
                "Where " +
                "    Library = 0 and  " +
                "\t (TaskTypeID = 750 and TaskID in (" +
                "\t \tSelect TaskId from " +
                "tbl_TSK_Task " +
                " \t\t\tLeft Join tbl_FRM_Form on tbl_FRM_Form.FormId = tbl_TSK_Task.TaskID" +
                " \t\t\tLEFT JOIN tbl_FRM_FormTemplate ON tbl_FRM_Form.FormTemplateID = tbl_FRM_FormTemplate.FormTemplateID" +
                " \t\t\tINNER JOIN tbl_WKF_WorkFlow ON tbl_FRM_FORM.CurrentWorkFlowID = tbl_WKF_WorkFlow.WorkFlowID" +
                " \t\t\tINNER JOIN tbl_WKF_WorkFlowTemplateDetail ON tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID = tbl_WKF_WorkFlow.WorkFlowTemplateDetailID" +
                " Where ";

        SqlQuery formFilterQuery = FilterSql.getFormFilters(filter);
        sql += formFilterQuery.sql;
        argsList.addAll(Arrays.asList(formFilterQuery.args));

        // Closes the 750 branch and opens the non-750 one, built the same way as in the
        // per-position query.
        sql+= " Library = 0 and elementImageID = " + elementImageId+
                " \t ) or " +
                "(TaskTypeID != 750 and " +
                "TaskId in ( " +
                "Select TasKID from tbl_TSK_Task ";

        if (!TextUtils.isEmpty((filter).getTaskPackageDescription())){
            sql += "LEFT JOIN tbl_ORG_Package ON tbl_TSK_Task.PackageID = tbl_ORG_Package.PackageID ";
        }
        if (!TextUtils.isEmpty((filter).getTaskPriorityDescription())){
            sql += "LEFT JOIN tbl_TSK_Priority ON tbl_TSK_Task.PriorityID = tbl_TSK_Priority.PriorityID ";
        }

        SqlQuery taskFilterQuery = FilterSql.getTaskFilters((filter), true);

        sql += taskFilterQuery.sql;
        argsList.addAll(Arrays.asList(taskFilterQuery.args));

        // Tasks that match no grid row get a null GridID from the left join and are dropped here,
        // so positions outside every cell are not drawn. The viewport itself is not checked here
        // directly, only through the grid.
        sql += "  Library = 0 and elementImageID = " + elementImageId +"))) and "+
                "tbl_TSK_Task.Right != 0 And" +
                "\telementImageID = " + elementImageId + " And " +
                "\tPlanLocationX <> 0 And " +
                "\tPlanLocationY <> 0 " +
                "   and GridID is not null Group By " +
                "\ttbl_TMP_Grid.GridID Order By GridID";

        return new SqlQuery(sql, argsList.toArray(new String[0]));
    }

    /**
     * Lists the tasks and forms in the grid cell or cells that contain posX, posY, using the same
     * viewport and cell sizes as getAmalgamatedMarkers. Rows carry the workflow step and template
     * IDs, with Type 'F' for TaskTypeID 750 and 'T' otherwise. An average of values in a half-open
     * range stays in that range, so an amalgamated marker's averaged position falls back in its
     * own cell. Inner joins on workflow and element leave out tasks that lack either.
     */
    public static SqlQuery getPoisBelongingToAmalgamatedMarker(Uri uri) {
        int elementImageID = P2D2.getCurrentElementImageID();
        int posX = Integer.parseInt(uri.getQueryParameter("posX"));
        int posY = Integer.parseInt(uri.getQueryParameter("posY"));
        int left = Integer.parseInt(uri.getQueryParameter("left"));
        int top = Integer.parseInt(uri.getQueryParameter("top"));
        int right = Integer.parseInt(uri.getQueryParameter("right"));
        // The position and viewport values are parsed like those in getMarkers, so any missing one
        // throws NumberFormatException.
        int bottom = Integer.parseInt(uri.getQueryParameter("bottom"));
        // This must use the same float arithmetic as getAmalgamatedMarkers, or a tapped position
        // could land in a different cell from the one the marker was drawn for.
        float cellWidth = (right - left) / (float) AMALGAMATED_MARKER_GRID_COLUMNS;
        float cellHeight = (bottom - top) / (float) AMALGAMATED_MARKER_GRID_ROWS;

        Filter filter = P2D2.getFilter();

        List<String> argsList = new ArrayList<>();
        String sql =   "Select " +
                "\tTaskID as TaskId," +
                "\ttbl_GEO_Element.ElementID as ElementID, " +
                "   T.Description as description, " +
                "\tCase TaskTypeID When 750 Then 'F' Else 'T'" +
                "\tEnd as Type, " +
                "\tT.CurrentWorkFlowId, " +
                "\ttbl_wkf_workflowtemplatedetail.WorkFlowTemplateDetailID as workflowTemplateDetailId," +
                "\ttbl_wkf_workflowtemplatedetail.WorkFlowTemplateID as workflowTemplateId " +
                "From " +
                "\ttbl_TSK_Task T " +
                "\tINNER JOIN tbl_WKF_WorkFlow ON T.CurrentWorkFlowID = tbl_WKF_WorkFlow.WorkFlowID " +
                "   INNER JOIN tbl_GEO_Element ON tbl_GEO_Element.ElementID = T.ElementID " +
                "\tINNER JOIN tbl_WKF_WorkFlowTemplateDetail ON tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID = tbl_WKF_WorkFlow.WorkFlowTemplateDetailID " +
                "   Left Join tbl_TMP_Grid on " +
                "\t(PlanLocationX - " + left + " )>= ((tbl_TMP_Grid.MinX) * ( " + cellWidth + ")) And  " +
                "\t(PlanLocationX - " + left + " ) <  ((tbl_TMP_Grid.MaxX) * ( " + cellWidth + ")) And " +
                "\t(PlanLocationY -  " + top + "  ) >= ((tbl_TMP_Grid.MinY) * ( " + cellHeight + ")) And " +
                "\t(PlanLocationY - " + top + " ) <  ((tbl_TMP_Grid.MaxY) * ( " + cellHeight + "))" +
                "Where " +
                "\tT.ElementImageID = " + elementImageID + " And " +
                "\tPlanLocationX <> 0 And " +
                "\tPlanLocationY <> 0 And " +
                "\t Right != 0 And " +
                "\t (TaskTypeID = 750 and TaskID in (" +
                "\t \tSelect TaskId from " +
                "tbl_TSK_Task " +
                " \t\t\tLeft Join tbl_FRM_Form on tbl_FRM_Form.FormId = tbl_TSK_Task.TaskID" +
                " \t\t\tLEFT JOIN tbl_FRM_FormTemplate ON tbl_FRM_Form.FormTemplateID = tbl_FRM_FormTemplate.FormTemplateID" +
                " \t\t\tINNER JOIN tbl_WKF_WorkFlow ON tbl_FRM_FORM.CurrentWorkFlowID = tbl_WKF_WorkFlow.WorkFlowID" +
                " \t\t\tINNER JOIN tbl_WKF_WorkFlowTemplateDetail ON tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID = tbl_WKF_WorkFlow.WorkFlowTemplateDetailID" +
                " Where ";


        SqlQuery formFilterQuery = FilterSql.getFormFilters(filter);
        sql += formFilterQuery.sql;
        argsList.addAll(Arrays.asList(formFilterQuery.args));

                // Closes the 750 branch and opens the non-750 one; here the subqueries check only
                // Library, while the outer T.ElementImageID condition limits rows to the current
                // image.
                sql += " Library = 0 " +
                "\t ) or " +
                "(TaskTypeID != 750 and " +
                "TaskId in ( " +
                "Select TasKID from tbl_TSK_Task ";
        if (!TextUtils.isEmpty((filter).getTaskPackageDescription())){
            sql += "LEFT JOIN tbl_ORG_Package ON tbl_TSK_Task.PackageID = tbl_ORG_Package.PackageID ";
        }
        if (!TextUtils.isEmpty((filter).getTaskPriorityDescription())){
            sql += "LEFT JOIN tbl_TSK_Priority ON tbl_TSK_Task.PriorityID = tbl_TSK_Priority.PriorityID ";
        }

        SqlQuery taskFilterQuery = FilterSql.getTaskFilters((filter), true);

        sql += taskFilterQuery.sql;
        argsList.addAll(Arrays.asList(taskFilterQuery.args));

        // Restrict to the grid cell that contains the tapped marker position
        sql += "  Library = 0  ))) " +
                "and" +
                "\tGridID in " +
                "\t(" +
                "\t Select GridID from tbl_TMP_Grid " +
                "\tWhere " +
                "\t\t(" + posX + " - " + left + ") >= ((tbl_TMP_Grid.MinX) * (" + cellWidth + ")) And " +
                "\t\t(" + posX + " - " + left + ") <  ((tbl_TMP_Grid.MaxX) * (" + cellWidth + ")) And " +
                "\t\t(" + posY + " - " + top + ") >= ((tbl_TMP_Grid.MinY) * (" + cellHeight + ")) And " +
                "\t\t(" + posY + " - " + top + ") <  ((tbl_TMP_Grid.MaxY)* (" + cellHeight + ")) )" +
                " Order By GridID; ";


        return new SqlQuery(sql, argsList.toArray(new String[0]));
    }

    /**
     * Starts from the tree rows whose ElementID is the location, then joins each row's ParentID
     * element and that element's image, keeping rows with a DeepZoomURI. Ordering by ET.Level with
     * LIMIT 1 returns the row with the smallest Level: a project ID, URI, image ID and
     * DrawingOnDevice, or no row if none has a URI.
     */
    public static String getDeepZoom(Uri uri) {
        long locationId = ContentUris.parseId(uri);
        return "SELECT E.ProjectID, DeepZoomURI, E.ElementImageID, E.DrawingOnDevice " +
                "FROM tbl_GEO_ElementTree ET " +
                "LEFT JOIN tbl_GEO_Element E ON E.ElementID = ET.ParentID " +
                "LEFT JOIN tbl_GEO_ElementImage EI ON EI.ElementImageID = E.ElementImageID " +
                "WHERE ET.ElementID = " + locationId + " " +
                    "AND EI.DeepZoomURI IS NOT NULL " +
                "ORDER BY ET.Level " +
                "LIMIT 1";
    }
}
