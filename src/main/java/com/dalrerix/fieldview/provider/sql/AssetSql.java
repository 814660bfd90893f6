/*
 * Builds the SQL text run against the local element tables for asset screens: lookups by ID, lists
 * of assets under a parent, duplicate checks, classification pick-lists and inserts into the
 * element tree. Each method reads IDs or parameters from the request Uri and returns either a
 * finished SQL string or a SqlQuery that pairs SQL with bind arguments in placeholder order.
 * Methods that return a plain string splice numeric IDs straight into the text, while free text
 * such as descriptions and barcodes goes through "?" arguments. No state is held between calls
 * apart from the shared Filter read from P2D2.
 */
package com.dalrerix.fieldview.provider.sql;

import android.content.ContentUris;
import android.net.Uri;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.model.Filter;
import com.dalrerix.fieldview.util.DateTimeUtil;
import com.dalrerix.fieldview.util.UriUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AssetSql
{
    /**
     * Returns the classification filter list with an extra "all" row. That row has ID 0 and
     * SortOrder 0, and real rows use SortOrder 1, so "all" always comes first and the real
     * classifications follow in Description order.
     */
    public static String getElementClassificationFilter()
    {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ElementClassificationID AS _id, Description, 1 AS SortOrder ");
        sql.append("FROM tbl_GEO_ElementClassification ");
        sql.append("UNION ");
        sql.append("SELECT 0, '");
        // The localized label is placed inside single quotes in the SQL itself, so a quote
        // character in the string resource would end the literal early.
        sql.append(P2D2.getContext().getString(R.string.filter_asset_classification_all));
        sql.append("', 0 ORDER BY SortOrder, Description");

        return sql.toString();
    }

    /**
     * Lists the direct children of the element whose ID ends the Uri, restricted to ElementTypeID
     * 2. Each row also carries correlated counts of comments, media, tasks, forms and documents.
     */
    public static SqlQuery getAssetsForParentElement(Uri uri)
    {
        long parentElementID = ContentUris.parseId(uri);
        // When the Uri flag is set, the shared asset filter is added to the query.
        boolean useAssetFilter = UriUtils.getBooleanParameter(uri, "use_asset_filter");

        Filter filter = P2D2.getFilter();
        List<String> args = new ArrayList<>();

        String select = "SELECT " + LocationSql.getLocationProjection() + ", Quantity, " +
                "    (SELECT Count(*) FROM tbl_CMT_Comment WHERE OwnerID = E.ElementID) AS CommentCount, " +
                "    (SELECT Count(*) FROM tbl_MDA_Media WHERE OwnerID = E.ElementID) AS PhotoCount, " +
                "    (SELECT Count(*) FROM tbl_TSK_Task WHERE tbl_TSK_Task.ElementID = E.ElementID AND TaskID like 'T%') AS TaskCount, " +
                "    (SELECT Count(*) FROM tbl_TSK_Task WHERE tbl_TSK_Task.ElementID = E.ElementID AND TaskID like 'F%') AS FormCount, " +
                "    (SELECT Count(*) FROM tbl_DOC_Document WHERE ParentID = E.ElementID AND ParentTypeID = 8 ) AS DocumentCount " +
                "FROM tbl_GEO_Element E " +
                "LEFT JOIN tbl_WKF_WorkFlow ON E.CurrentWorkFlowID = tbl_WKF_WorkFlow.WorkFlowID " +
                "LEFT JOIN tbl_WKF_WorkFlowTemplateDetail ON tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID = tbl_WKF_WorkFlow.WorkFlowTemplateDetailID " +

                "WHERE ";

        if (useAssetFilter)
        {
            // The filter SQL is placed straight after "WHERE" and before the fixed conditions, so
            // its text has to join correctly onto "ElementTypeID = 2 ...". Its arguments are added
            // to the list first, which keeps them in the same order as their placeholders.
            SqlQuery assetFilters = FilterSql.getAssetFilters(filter, "E");
            select = select + assetFilters.sql;
            args.addAll(Arrays.asList(assetFilters.args));
        }

        // The parent ID is added after any filter arguments because its "?" is the last
        // placeholder in the statement.
        args.add(String.valueOf(parentElementID));

        String whereStatement = "ElementTypeID = 2 AND E.ParentID = ? Order by E.SortOrder,E.Description";
        select = select + whereStatement;

        return new SqlQuery(select, args.toArray(new String[0]));
    }

    /**
     * Task rows and form rows share one table and are told apart only by the TaskID prefix: 'T%'
     * here and 'F%' in getAssetForms. The same split drives TaskCount and FormCount in
     * getAssetsForParentElement.
     */
    public static String getAssetTasks(Uri uri)
    {
        final long elementID = ContentUris.parseId(uri);
        return TaskSql.getChildTasksWhere("T.ElementID = " + elementID + " AND T.TaskID LIKE 'T%'");
    }

    public static String getAssetForms(Uri uri)
    {
        final long elementID = ContentUris.parseId(uri);
        return TaskSql.getChildTasksWhere("T.ElementID = " + elementID + " AND T.TaskID LIKE 'F%'");
    }

    public static String getAsset(Uri uri)
    {
        final long elementID = ContentUris.parseId(uri);
        return "SELECT " + LocationSql.getLocationProjection() + ", Quantity, ElementCode, ExpiryDate, Barcode, ElementModelNo, " +
                "    DrawingNo, ResponsiblePersonID, ResponsibleOrganisationID, ElementClassificationID " +
                "FROM tbl_GEO_Element E " +
                "LEFT JOIN tbl_WKF_WorkFlow ON E.CurrentWorkFlowID = tbl_WKF_WorkFlow.WorkFlowID " +
                "LEFT JOIN tbl_WKF_WorkFlowTemplateDetail ON tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID = tbl_WKF_WorkFlow.WorkFlowTemplateDetailID " +
                "WHERE E.ElementID = " + elementID;
    }

    /**
     * Counts other elements under the same parent that have the same description. The element's
     * own row is left out so that saving an unchanged name is not reported as a clash; any count
     * above zero means a duplicate.
     */
    public static SqlQuery checkDuplicateDescription(Uri uri)
    {
        long elementId = UriUtils.getIdFromParam(uri, "elementID");
        long parentId = UriUtils.getIdFromParam(uri, "parent_id");
        String description = uri.getQueryParameter("element_description");

        String sql = "SELECT COUNT(*) FROM tbl_GEO_Element WHERE ParentID = " + parentId +
                " AND ElementID <> " + elementId +
                " AND Description = ?";

        String[] argsArray = {description};
        return new SqlQuery(sql, argsArray);
    }

    /**
     * Unlike the description check, this looks across every element, not just siblings, and again
     * leaves out the element's own row.
     */
    public static SqlQuery checkDuplicateBarcode(Uri uri)
    {
        long elementId = UriUtils.getIdFromParam(uri, "elementID");
        String barcode = uri.getQueryParameter("barcode");

        String sql = "SELECT COUNT(*) FROM tbl_GEO_Element WHERE ElementID <> " + elementId +
                " AND barcode = ?";

        String[] argsArray = {barcode};
        return new SqlQuery(sql, argsArray);
    }

    public static String getElementPath(Uri uri)
    {
        final long elementID = ContentUris.parseId(uri);
        return "SELECT Path FROM tbl_GEO_Element WHERE ElementID = " + elementID;
    }

    /**
     * MAX over no matching rows gives a single row with a NULL SortOrder, so the caller sees NULL
     * rather than an empty cursor when the parent has no children yet.
     */
    public static String getMaxSortOrderForParentElement(Uri uri)
    {
        final long elementID = ContentUris.parseId(uri);
        return "SELECT MAX(SortOrder) AS SortOrder FROM tbl_GEO_Element WHERE ParentID = " + elementID + " AND ElementTypeID = 2";
    }

    /**
     * Follows the tree rows from the asset up to its ancestors and keeps only those with
     * ElementTypeID 1. It orders them by ascending Level and returns one row, the matching
     * ancestor with the lowest Level value.
     */
    public static String getParentLocationOfAsset(Uri uri)
    {
        final long assetId = ContentUris.parseId(uri);
        return "SELECT tbl_GEO_Element.ElementID as elementId, tbl_GEO_Element.Description as description" +
                " FROM tbl_GEO_ElementTree INNER JOIN tbl_GEO_Element ON tbl_GEO_Element.ElementID = tbl_GEO_ElementTree.ParentID" +
                " WHERE tbl_GEO_ElementTree.ElementID = " + assetId + " AND tbl_GEO_Element.ElementTypeID = 1 ORDER BY Level ASC LIMIT 1";
    }

    public static SqlQuery doesBarcodeBelongToAnElement(Uri uri)
    {
        final String barcode = uri.getQueryParameter("barcode");
        String sql = "SELECT 1 FROM tbl_GEO_Element WHERE Barcode = ?";
        return new SqlQuery(sql, barcode);
    }

    /**
     * Builds one new tree row for the element per tree row the parent already has. Each new row
     * points at the same ancestor with Level + 1, is marked dirty and stamped with the current UTC
     * time. If the parent has no tree rows, nothing is inserted.
     */
    public static String buildElementTree(Uri uri)
    {
        long elementId = UriUtils.getIdFromParam(uri, "elementID");
        long parentId = UriUtils.getIdFromParam(uri, "parent_id");

        //set up the new tree
        StringBuilder sbSql = new StringBuilder();
        sbSql.append("INSERT INTO tbl_GEO_ElementTree (");
        sbSql.append("    StampedElementTreeID,    ElementID,    ParentID,    Level,    DirtyFlag,    SyncUTC ");
        sbSql.append(") ");
        sbSql.append("SELECT ");
        // The key combines both IDs as elementId * 1,000,000,000 + ancestor ID. For example,
        // element 42 with ancestor 7 gives 42000000007. The value stays distinct per pair only
        // while ancestor IDs are below 1,000,000,000.
        sbSql.append("cast(").append(elementId).append(" as bigint)*1000000000+ParentID, ");
        sbSql.append(elementId).append(" ,");
        sbSql.append("ParentID, Level+1, 1, ");
        sbSql.append("'").append(DateTimeUtil.getCurrentUtcDateTimeString()).append("' ");
        sbSql.append("FROM tbl_GEO_ElementTree WHERE ElementID = ").append(parentId);

        return sbSql.toString();
    }

    /**
     * Returns the pick-list with a blank entry of ID 0. Its single-space Description sorts ahead
     * of any description starting with a letter or digit.
     */
    public static String getElementClassificationList()
    {
        StringBuilder sbSql = new StringBuilder();
        sbSql.append("SELECT ElementClassificationID, Description ");
        sbSql.append("fROM tbl_GEO_ElementClassification ");
        sbSql.append("UNION SELECT 0, ' ' ORDER BY Description");
        return sbSql.toString();
    }

    /**
     * Get the ID of an asset that is currently inside the pool of new Asset IDs
     */
    public static String getNewAssetIdFromPool()
    {
        // Picks the lowest ElementID among rows that still have a pool device set, so repeated
        // calls return the same row until that row's pool column is cleared.
        return "SELECT ElementID FROM tbl_GEO_Element WHERE DeviceRecordPoolDeviceID IS NOT NULL ORDER BY ElementID LIMIT 1";
    }
}
