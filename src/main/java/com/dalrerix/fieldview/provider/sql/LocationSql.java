/*
 * Builds SQL text, alone or wrapped in a SqlQuery with its bound arguments, for reading location
 * elements from tbl_GEO_Element. getLocationQuery reads flags from the URI and dispatches to
 * getChildren, getElement or getChildrenWithFilteredCounts. The count queries splice in condition
 * fragments from FilterSql and collect their arguments in a list, in the same order the fragments
 * appear in the final text. Most selects share the column list from getLocationProjection, which
 * expects the element alias E and a join to tbl_WKF_WorkFlowTemplateDetail. Numeric ids are
 * concatenated into the text; the barcode and path queries bind theirs as ? arguments.
 */
package com.dalrerix.fieldview.provider.sql;

import android.content.ContentUris;
import android.net.Uri;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.model.Filter;
import com.dalrerix.fieldview.model.FilterUri;
import com.dalrerix.fieldview.util.UriUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Application: FieldView
 * Description: Generates SQL Queries for the Location.
 */
public class LocationSql
{
	/**
	 * Creates the query to return location.
	 *
	 * @param uri -- the Uri containing the id that is needed for the query
	 * @return a SqlQuery for locations
	 */
	public static SqlQuery getLocationQuery(Uri uri)
	{
		SqlQuery query;

		// getCounts defaults to true when the parameter is absent, so a bare location URI takes
		// the filtered-counts branch below.
		boolean getCounts = UriUtils.getBooleanParameter(uri, "getCounts", true);
		boolean detail = UriUtils.getBooleanParameter(uri, "detail");

		// parseId reads the last path segment as a number and throws NumberFormatException if it
		// is not numeric.
		long id = ContentUris.parseId(uri);

		// getCounts is tested before detail, so getCounts=false&detail=true still yields the plain
		// children list, and detail matters only when counts are requested.
		if (!getCounts)
		{
			query = new SqlQuery(getChildren(id));
		}
		else if (detail)
		{
			query = new SqlQuery(getElement(id));
		}
		else
		{
			// The filter here comes from the URI, whereas locationSummary reads the filter held by
			// P2D2.
			Filter filter = FilterUri.filterFrom(uri);
			query = getChildrenWithFilteredCounts(id, filter);
		}

		return query;
	}

	public static String getLocationProjection()
	{
		// Without details the projection omits the HasPlan column.
		return getLocationProjection(false);
	}

	/**
	 * Returns the string for SQL query that grabs a Location's children
	 *
	 * @param parentId the parent id for the select query
	 * @return the children of that id
	 */
	public static String getChildren(long parentId)
	{
		// Uses the detailed projection, so the tbl_GEO_ElementImage join accompanies it, as in
		// getChildrenWithFilteredCounts. Only type 1 children are returned; this class counts type
		// 2 elements as assets. Rows are sorted by SortOrder, with Description breaking ties.
		return "SELECT " + getLocationProjection(true) + " " +
			   "FROM tbl_GEO_Element E " +
			   "LEFT JOIN tbl_WKF_WorkFlow ON E.CurrentWorkFlowID = tbl_WKF_WorkFlow.WorkFlowID " +
			   "LEFT JOIN tbl_WKF_WorkFlowTemplateDetail " +
			   "ON tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID = tbl_WKF_WorkFlow.WorkFlowTemplateDetailID "+
			   "LEFT JOIN tbl_GEO_ElementImage on E.ElementImageID = tbl_GEO_ElementImage.elementImageID "+
			   "WHERE E.ParentID = " + parentId + " AND ElementTypeId = 1 " +
			   "ORDER BY E.SortOrder, E.Description";
	}

	/**
	 * Gets the Location for a given where clause.
	 *
	 * @param where the where clause
	 * @param top whether to only include elements of type 1
	 * @return string that returns the location details for a given element or where clause
	 */
	public static String getElement(String where, boolean top)
	{
		// The where text is inserted verbatim, so any ? placeholders in it must be matched by the
		// arguments the caller puts in its SqlQuery, as getElementFromBarcode does.
		String sql = "SELECT " + getLocationProjection() + " " +
					 "FROM tbl_GEO_Element E " +
					 "LEFT JOIN tbl_WKF_WorkFlow ON E.CurrentWorkFlowID = tbl_WKF_WorkFlow.WorkFlowID " +
					 "LEFT JOIN tbl_WKF_WorkFlowTemplateDetail " +
					 "ON tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID = tbl_WKF_WorkFlow.WorkFlowTemplateDetailID " +
					 "WHERE " + where + " ";

		// The type condition is appended with AND after the caller's clause and before ORDER BY;
		// each piece keeps its trailing space so the words stay separated.
		if(top)
			sql += "AND ElementTypeID = 1 ";

		return sql + "ORDER BY E.SortOrder, E.Description";

	}

	/**
	 * Get a simple representation of the given location element
	 *
	 * Only returns the ElementID, Description, ParentID and ElementTypeID (which
	 * LocationPathFragment.navigateToElementId reads to open an asset's location)
	 *
	 * @param uri								The URI of the location
	 * @return A SQL statement describing the location
	 */
	public static String getSimpleElement(Uri uri)
	{
		long elementId = ContentUris.parseId(uri);
		String sql = "SELECT ElementID as elementId, " +
					 "Description, ParentID as parentId, ElementTypeID as elementTypeId " +
					 "FROM tbl_GEO_Element " +
					 "WHERE ElementID = " + elementId;

		return sql;
	}

	/**
	 *  Return all of the locations' details based on the location id without children.
	 *
	 * @param id the location id
	 * @return String an SQL statement as a string
	 */
	public static String getElement(long id)
	{
		// Because top is true, an id that belongs to a type 2 element yields no row rather than
		// that element.
		return getElement("ElementID = " + id, true);
	}

	/**
	 * Gets the Child locations for a location with filtered task, form, asset, and process counts.
	 *
	 * @param id the location id
	 * @param filter the filter avaliable based on the attributes
	 * @return a SQL statement with the locations with their filtered subcounts
	 */
	public static SqlQuery getChildrenWithFilteredCounts(long id, final Filter filter)
	{
		// The projection ends with a comma because four count columns follow. Each is either a
		// constant 0 or a correlated sub-select on E.ElementID that covers E's whole subtree
		// through tbl_GEO_ElementTree.
		String projection = "SELECT " + getLocationProjection(true) + ", ";

		// Arguments are appended task, form, process, asset, the same order the sub-selects are
		// concatenated at the end; changing one order without the other misbinds the placeholders.
		List<String> arguments = new ArrayList<String>();

		String taskSql = "";

		// A category's count is replaced by 0 only when a filter is applied and that category is
		// disabled; with no filter applied every count is computed.
		if(filter.isFilterApplied() && !filter.isTasksEnabled())
		{
			taskSql += " 0 as [TaskCount],";
		}
		else
		{
			// Unlike the other sub-selects, no WHERE keyword is written here, so the text from
			// getTaskFilters called with true must supply it.
			taskSql += "(    SELECT COUNT(*) as TaskCount     FROM tbl_TSK_Task     LEFT JOIN tbl_ORG_Package ON tbl_TSK_Task.PackageID = tbl_ORG_Package.PackageID     LEFT JOIN tbl_TSK_Priority ON tbl_TSK_Task.PriorityID = tbl_TSK_Priority.PriorityID ";

			final SqlQuery queryFilter = FilterSql.getTaskFilters(filter, true);

			// Each filter fragment is followed directly by a condition with no AND, so a fragment
			// must be empty or end with a connector.
			taskSql += queryFilter.sql;

			arguments.addAll(Arrays.asList(queryFilter.args));

			// Counts tasks with Right not 0 and TaskTypeID not 750 whose element is E or any
			// element the tree lists under E.
			taskSql +=
			"    tbl_TSK_Task.Right != 0 " +
			"AND tbl_TSK_Task.TaskTypeID != 750 " +
			"AND tbl_TSK_Task.ElementID IN " +
			"    ( " +
			"        SELECT ElementID from tbl_TSK_Task " +
			"        WHERE tbl_TSK_Task.ElementID in " +
			"       ( " +
			"            SELECT c.ElementID " +
			"            FROM tbl_GEO_Element n, tbl_GEO_ElementTree t, tbl_GEO_Element c " +
			"            WHERE n.ElementID = E.ElementID " +
			"            AND n.ElementID = t.ParentId " +
			"            AND t.ElementID = c.ElementID " +
			"        ) " +
			"    ) " +
			") AS [TaskCount], ";
		}

		String formSql = "";

		if(filter.isFilterApplied() && !filter.isFormsEnabled())
		{
			formSql += " 0 as [FormCount],";
		}
		else
		{
			// The workflow and template joins make those tables' columns available to the form
			// filter fragment spliced in next.
			formSql += "(    SELECT Count(*) AS FormCount     FROM tbl_FRM_Form     LEFT JOIN tbl_WKF_WorkFlow ON tbl_FRM_Form.CurrentWorkFlowID = tbl_WKF_WorkFlow.WorkFlowID     LEFT JOIN tbl_WKF_WorkFlowTemplateDetail ON tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID = tbl_WKF_WorkFlow.WorkFlowTemplateDetailID     LEFT JOIN tbl_FRM_FormTemplate ON tbl_FRM_Form.FormTemplateID = tbl_FRM_FormTemplate.FormTemplateID     WHERE ";

			final SqlQuery queryFilter = FilterSql.getFormFilters(filter);

			formSql += queryFilter.sql;

			arguments.addAll(Arrays.asList(queryFilter.args));

			// Forms are counted when their element lies in E's subtree, the same tree join as the
			// task count.
			formSql +=
			"    tbl_FRM_Form.Right != 0 " +
			"    AND tbl_FRM_Form.ElementID IN " +
			"    ( " +
			"        SELECT c.ElementID " +
			"        FROM tbl_GEO_Element n, tbl_GEO_ElementTree t, tbl_GEO_Element c " +
			"        WHERE n.ElementID = E.ElementID " +
			"        AND n.ElementID = t.ParentId " +
			"        AND t.ElementID = c.ElementID " +
			"    ) " +
			") AS [FormCount], ";
		}


		String processSql = "";

		if(filter.isFilterApplied() && !filter.isProcessesEnabled())
		{
			processSql += " 0 as [ProcessCount],";
		}
		else
		{
			// Counts tbl_PRJ_ElementProcess rows whose ProcessID is the top-level process of a
			// template that passes the filter and has Right not 0.
			processSql += "(    SELECT COUNT(*)     FROM tbl_PRJ_ElementProcess     WHERE ProcessID IN     (        SELECT tbl_TSK_ProcessTemplate.TopLevelProcessID         FROM tbl_TSK_ProcessTemplate         LEFT JOIN tbl_ORG_Package ON tbl_TSK_ProcessTemplate.PackageID = tbl_ORG_Package.PackageID         LEFT JOIN tbl_TSK_ProcessTasks ON tbl_TSK_ProcessTemplate.ProcessID = tbl_TSK_ProcessTasks.ProcessID         WHERE ";


			final SqlQuery queryFilter = FilterSql.getProcessFilters(filter);

			processSql += queryFilter.sql;

			arguments.addAll(Arrays.asList(queryFilter.args));

			processSql +=

			"        tbl_TSK_ProcessTemplate.Right != 0 ";

			// The first parenthesis closes the template IN list; the element subtree test then
			// applies to the outer element-process row.
			processSql +=
			"    ) " +
			"    AND tbl_PRJ_ElementProcess.ElementID IN " +
			"    ( " +
			"        SELECT c.ElementID " +
			"        FROM tbl_GEO_Element n, tbl_GEO_ElementTree t, tbl_GEO_Element c " +
			"        WHERE n.ElementID=E.ElementID " +
			"        AND n.ElementID = t.ParentId " +
			"        AND t.ElementID = c.ElementID " +
			"    )) AS [ProcessCount], ";
		}



		String assetSql = "";

		if(filter.isFilterApplied() && !filter.isAssetsEnabled())
		{
			// The asset column is the last one, so neither variant ends with a comma; FROM follows
			// directly.
			assetSql += " 0 as [AssetCount]";
		}
		else
		{
			assetSql += "(    SELECT count(*)     FROM tbl_GEO_Element " +
					"    LEFT JOIN tbl_WKF_WorkFlow " +
					"    ON tbl_GEO_Element.CurrentWorkFlowID = tbl_WKF_WorkFlow.WorkFlowID     LEFT JOIN tbl_WKF_WorkFlowTemplateDetail     ON tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID = tbl_WKF_WorkFlow.WorkFlowTemplateDetailID     WHERE ";

			final SqlQuery queryFilter = FilterSql.getAssetFilters(filter);

			assetSql += queryFilter.sql;

			arguments.addAll(Arrays.asList(queryFilter.args));
			// Assets are type 2 elements inside E's subtree that pass the asset filter.
			assetSql +=
			"    ElementTypeID = 2 " +
			"    AND tbl_GEO_Element.ElementID IN " +
			"    ( " +
			"        SELECT c.ElementID " +
			"        FROM tbl_GEO_Element n, tbl_GEO_ElementTree t, tbl_GEO_Element c " +
			"        WHERE n.ElementID = E.ElementID " +
			"        AND n.ElementID = t.ParentID " +
			"        AND t.ElementID = c.ElementID " +
			"    )) AS [AssetCount] ";
		}

		// The outer query walks type 1 children of id, and every count sub-select correlates on
		// their alias E. Ordering here is by SortOrder alone, without the Description tie-break
		// used in getChildren.
		String query = projection + taskSql + formSql + processSql + assetSql + "FROM tbl_GEO_Element AS [E] LEFT JOIN tbl_GEO_ElementImage on E.ElementImageID = tbl_GEO_ElementImage.elementImageID LEFT JOIN tbl_WKF_WorkFlow ON E.CurrentWorkFlowID = tbl_WKF_WorkFlow.WorkFlowID LEFT JOIN tbl_WKF_WorkFlowTemplateDetail ON tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID = tbl_WKF_WorkFlow.WorkFlowTemplateDetailID WHERE E.ParentID = " + id + " and ElementTypeID = 1 ORDER BY e.SortOrder";

		return new SqlQuery(query, arguments.toArray(new String[0]));
	}

	/**
	 * Returns a SQL Query of a path to the overall location
	 *
	 * @param uri the uri containing the location's id
	 * @return the SQLQuery with path to a location
	 */
	public static SqlQuery pathToLocation(Uri uri)
	{
		// Joins tree rows whose ElementID is the target to the ancestor elements named by their
		// ParentId, ordered by the tree level column descending. The id is bound as the single ?
		// argument rather than concatenated.
		final long id = ContentUris.parseId(uri);
		final String[] arguments = new String[1];
		final String query = "SELECT " + getLocationProjection() +
							 " FROM tbl_GEO_Element vGeoElementNode, tbl_GEO_ElementTree, tbl_GEO_Element E " +
							 "LEFT JOIN tbl_WKF_WorkFlow ON E.CurrentWorkFlowID = tbl_WKF_WorkFlow.WorkFlowID " +
							 "LEFT JOIN tbl_WKF_WorkFlowTemplateDetail " +
							 "ON tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID = tbl_WKF_WorkFlow.WorkFlowTemplateDetailID " +
							 "WHERE vGeoElementNode.ElementID = ? " +
							 "AND vGeoElementNode.ElementID = tbl_GEO_ElementTree.ElementID " +
							 "AND tbl_GEO_ElementTree.ParentId = E.ElementID " +
					 		 "ORDER BY tbl_GEO_ElementTree.level DESC;";
		arguments [0] = String.valueOf(id);
		return new SqlQuery(query, arguments);
	}

	/**
	 * Gets a Sql statement that gets the summarized sub-counts for a given location
	 *
	 * @param uri the Uri with the location
	 * @return the SqlQuery with the summarized details
	 */
	public static SqlQuery locationSummary(Uri uri)
	{
		// Produces a single row with no FROM clause: eight scalar sub-selects giving open and
		// total counts for tasks, forms, processes and assets.
		long elementId = ContentUris.parseId(uri);

		// The filter is read from P2D2, not from the URI.
		Filter filter = P2D2.getFilter();

		List<String> arguments = new ArrayList<String>();

		// With false the fragment is preceded by an explicit WHERE written below. The same
		// fragment is spliced into both task counts, so its arguments are added twice.
		SqlQuery queryFilter = FilterSql.getTaskFilters(filter, false);
		String openTasksSub = "SELECT " +
				"(    " +
				"SELECT count(*) FROM tbl_TSK_Task " +
				"    INNER JOIN tbl_WKF_WorkFlow ON tbl_TSK_Task.CurrentWorkFlowID = tbl_WKF_WorkFlow.WorkFlowID " +
				"    INNER JOIN tbl_WKF_WorkFlowTemplateDetail ON tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID = tbl_WKF_WorkFlow.WorkFlowTemplateDetailID " +
				"    LEFT JOIN tbl_ORG_Package ON tbl_TSK_Task.PackageID = tbl_ORG_Package.PackageID " +
				"    LEFT JOIN tbl_TSK_Priority ON tbl_TSK_Task.PriorityID = tbl_TSK_Priority.PriorityID " +
				"    WHERE " + queryFilter.sql;

		arguments.addAll(Arrays.asList(queryFilter.args));

		// The open count adds Complete != 0, which the total omits. TaskID NOT LIKE 'F%' drops ids
		// starting with F. Elements come from assetElementsBelowParent, so tasks on child
		// locations are not counted, only those on the location and its assets.
		openTasksSub +=
				"    [RIGHT] != 0 " +
				"    AND tbl_WKF_WorkFlowTemplateDetail.Complete != 0 " +
				"    AND tbl_TSK_Task.ElementId IN (" + assetElementsBelowParent(elementId) + ")" +
				"    AND TaskID NOT LIKE 'F%' " +
				") AS openTasks, ";


		String totalTasksSub =
				" (    " +
				"SELECT count(*) FROM tbl_TSK_Task " +
				"    INNER JOIN tbl_WKF_WorkFlow ON tbl_TSK_Task.CurrentWorkFlowID = tbl_WKF_WorkFlow.WorkFlowID " +
				"    INNER JOIN tbl_WKF_WorkFlowTemplateDetail ON tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID = tbl_WKF_WorkFlow.WorkFlowTemplateDetailID " +
				"    LEFT JOIN tbl_ORG_Package ON tbl_TSK_Task.PackageID = tbl_ORG_Package.PackageID " +
				"    LEFT JOIN tbl_TSK_Priority ON tbl_TSK_Task.PriorityID = tbl_TSK_Priority.PriorityID " +
				"    WHERE " + queryFilter.sql;

		arguments.addAll(Arrays.asList(queryFilter.args));

		totalTasksSub +=

				"    [RIGHT] != 0 " +
				"    AND tbl_TSK_Task.ElementID IN (" + assetElementsBelowParent(elementId) + ")" +
				"    AND TaskID NOT LIKE 'F%' " +
				") AS totalTasks, ";


		// The open form count uses the two-argument getFormFilters overload and the total uses the
		// one-argument one; each set of arguments is added right after its own fragment.
		queryFilter = FilterSql.getFormFilters(filter, false);

		String openFormsSub =
				"(    " +
				"SELECT count(*) FROM tbl_FRM_FORM " +
				"    LEFT JOIN tbl_FRM_FormTemplate ON tbl_FRM_Form.FormTemplateID = tbl_FRM_FormTemplate.FormTemplateID " +
				"    INNER JOIN tbl_WKF_WorkFlow ON tbl_FRM_FORM.CurrentWorkFlowID = tbl_WKF_WorkFlow.WorkFlowID " +
  				"    INNER JOIN tbl_WKF_WorkFlowTemplateDetail ON tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID = tbl_WKF_WorkFlow.WorkFlowTemplateDetailID " +
				"    WHERE " + queryFilter.sql;

		arguments.addAll(Arrays.asList(queryFilter.args));

		openFormsSub +=

				"    [RIGHT] != 0 " +
				"    AND tbl_WKF_WorkFlowTemplateDetail.Complete != 0 " +
				"    AND tbl_FRM_FORM.ElementId IN (" + assetElementsBelowParent(elementId) + ")" +
				") AS openForms, ";

		queryFilter = FilterSql.getFormFilters(filter);

		String totalFormsSub =
				"(    " +
				"SELECT count(*) FROM tbl_FRM_FORM " +
				"    LEFT JOIN tbl_FRM_FormTemplate ON tbl_FRM_Form.FormTemplateID = tbl_FRM_FormTemplate.FormTemplateID " +
				"    INNER JOIN tbl_WKF_WorkFlow ON tbl_FRM_FORM.CurrentWorkFlowID = tbl_WKF_WorkFlow.WorkFlowID " +
				"    INNER JOIN tbl_WKF_WorkFlowTemplateDetail ON tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID = tbl_WKF_WorkFlow.WorkFlowTemplateDetailID " +
				"    WHERE "  + queryFilter.sql;

		arguments.addAll(Arrays.asList(queryFilter.args));

		totalFormsSub +=

				"    [RIGHT] != 0 " +
				"    AND tbl_FRM_FORM.ElementID IN (" + assetElementsBelowParent(elementId) + ")" +
				") AS totalForms, ";

		// The same process filter is used for the open and total process counts
		queryFilter = FilterSql.getProcessFilters(filter);

		// Open processes are computed as A minus B. A counts active top-level processes (ParentID
		// 0) with a matching task on this element. B counts those with a matching task in a
		// workflow step whose Closed is 0. For example, A = 5 and B = 2 gives 3. Process counts
		// look only at elementId itself, not at its assets.
		String openProcessesSub =
				"(    (" +
				"        SELECT Count(*) " +
				"        FROM tbl_TSK_Process " +
				"        WHERE ParentID = 0 " +
				"        AND Active = 1 " +
				"        AND ProcessID IN " +
				"        ( " +
				"            SELECT tbl_TSK_ProcessTasks.ToplevelProcessID " +
				"            FROM tbl_TSK_ProcessTasks " +
				"            LEFT JOIN tbl_ORG_Package ON tbl_TSK_ProcessTasks.PackageID = tbl_ORG_Package.PackageID " +
				"            LEFT JOIN tbl_TSK_ProcessTemplate ON tbl_TSK_ProcessTasks.ProcessID = tbl_TSK_ProcessTemplate.ProcessID AND tbl_TSK_ProcessTasks.Description = tbl_TSK_ProcessTemplate.Description " +
				"            WHERE tbl_TSK_ProcessTasks.ToplevelProcessID = tbl_TSK_Process.processID " +
				"            AND " + queryFilter.sql;
		// The process fragment appears three times (twice here, once in the total), so its
		// arguments are appended three times.
		arguments.addAll(Arrays.asList(queryFilter.args));

		openProcessesSub +=
				"            tbl_TSK_ProcessTemplate.[RIGHT] != 0 " +
				"            AND tbl_TSK_ProcessTasks.ElementID = " + elementId +
				"         )" +
				"    )" +
				"     -" +
				"     (" +
				"        SELECT Count(*) " +
				"        FROM tbl_TSK_Process " +
				"        WHERE Parentid = 0 " +
				"        AND Active = 1 " +
				"        AND ProcessID IN " +
				"        ( " +
				"            SELECT tbl_TSK_ProcessTasks.ToplevelProcessID FROM tbl_TSK_ProcessTasks " +
				"            LEFT JOIN tbl_TSK_ProcessWorkFlow on tbl_TSK_ProcessTasks.CurrentWorkFlowID = Tbl_TSK_ProcessWorkFlow.WorkFlowID " +
				"            LEFT JOIN tbl_WKF_WorkFlowTemplateDetail ON tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID = Tbl_TSK_ProcessWorkFlow.WorkFlowTemplateDetailID " +
				"            LEFT JOIN tbl_ORG_Package ON tbl_TSK_ProcessTasks.PackageID = tbl_ORG_Package.PackageID " +
				"            LEFT JOIN tbl_TSK_ProcessTemplate ON tbl_TSK_ProcessTasks.ProcessID = tbl_TSK_ProcessTemplate.ProcessID AND tbl_TSK_ProcessTasks.Description = tbl_TSK_ProcessTemplate.Description " +
				"            WHERE tbl_TSK_ProcessTasks.ToplevelProcessID = tbl_TSK_Process.processID " +
				"            AND tbl_WKF_WorkFlowTemplateDetail.Closed = 0 " +
				"            AND " + queryFilter.sql;

		arguments.addAll(Arrays.asList(queryFilter.args));

		openProcessesSub +=

				"            tbl_TSK_ProcessTemplate.[RIGHT] != 0 " +
				"            AND tbl_TSK_ProcessTasks.ElementID = " + elementId +
				"        )" +
				"     )" +
				") AS openProcesses, ";


		String totalProcessesSub =
				"(    SELECT Count(*) " +
				"    FROM tbl_TSK_Process " +
				"    WHERE Parentid = 0 " +
				"    AND Active = 1 " +
				"    AND ProcessID IN " +
				"    ( " +
				"        SELECT tbl_TSK_ProcessTasks.ToplevelProcessID " +
				"        FROM tbl_TSK_ProcessTasks " +
				"        LEFT JOIN tbl_ORG_Package ON tbl_TSK_ProcessTasks.PackageID = tbl_ORG_Package.PackageID " +
				"        LEFT JOIN tbl_TSK_ProcessTemplate ON tbl_TSK_ProcessTasks.ProcessID = tbl_TSK_ProcessTemplate.ProcessID AND tbl_TSK_ProcessTasks.Description = tbl_TSK_ProcessTemplate.Description " +
				"        WHERE tbl_TSK_ProcessTasks.ToplevelProcessID = tbl_TSK_Process.processID " +
				"        AND " + queryFilter.sql;

		arguments.addAll(Arrays.asList(queryFilter.args));

		totalProcessesSub +=

				"        tbl_TSK_ProcessTemplate.[RIGHT] != 0 " +
				"        AND tbl_TSK_ProcessTasks.ElementID = " + elementId +
				"    )" +
				") totalProcesses, ";


		// Asset counts test ParentID, not ElementID, against the element set. They count type 2
		// elements whose parent is the location or one of its listed assets, and the open count
		// also requires Complete != 0.
		String openAssetsSub =

				"(    SELECT Count(*) " +
				"    FROM tbl_GEO_Element " +
				"    LEFT JOIN tbl_WKF_WorkFlow ON tbl_GEO_Element.CurrentWorkFlowID = tbl_WKF_WorkFlow.WorkFlowID " +
				"    LEFT JOIN tbl_WKF_WorkFlowTemplateDetail ON tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID = tbl_WKF_WorkFlow.WorkFlowTemplateDetailID " +
				"    WHERE ";

		// The asset filter is fetched once but spliced into both asset counts, so its arguments
		// are added once per use.
		queryFilter = FilterSql.getAssetFilters(filter);


		openAssetsSub += queryFilter.sql;

		arguments.addAll(Arrays.asList(queryFilter.args));
		openAssetsSub +=

				"    ElementTypeID = 2 " +
				"    AND tbl_GEO_Element.ParentID IN (" + assetElementsBelowParent(elementId) + ") " +
				"    AND tbl_WKF_WorkFlowTemplateDetail.Complete != 0 ) openAssets, ";


		String totalAssetsSub =

				"(    SELECT Count(*) " +
				"    FROM tbl_GEO_Element " +
				"    LEFT JOIN tbl_WKF_WorkFlow ON tbl_GEO_Element.CurrentWorkFlowID = tbl_WKF_WorkFlow.WorkFlowID " +
				"    LEFT JOIN tbl_WKF_WorkFlowTemplateDetail ON tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID = tbl_WKF_WorkFlow.WorkFlowTemplateDetailID " +
				"    WHERE ";

		totalAssetsSub += queryFilter.sql;

		arguments.addAll(Arrays.asList(queryFilter.args));

		totalAssetsSub +=
				"    ElementTypeID = 2 " +
				"    AND tbl_GEO_Element.ParentID IN (" + assetElementsBelowParent(elementId) + ") " +
				") AS totalAssets";



		// The concatenation order must match the order in which arguments were appended.
		// openTasksSub carries the leading SELECT and totalAssetsSub has no trailing comma.
		final String sql = openTasksSub + totalTasksSub + openFormsSub + totalFormsSub + openProcessesSub
						   + totalProcessesSub + openAssetsSub + totalAssetsSub;

		return new SqlQuery(sql, arguments.toArray(new String[0]));
	}

	/**
	 * Builds a sub-query selecting the ids of all asset elements below the given
	 * location, followed by the location id itself.
	 *
	 * @param id the Location id
	 * @return a SQL Statement
	 */
	public static String assetElementsBelowParent(long id)
	{

		// Picks the type 2 direct children of id, then every type 2 element the tree lists beneath
		// them. UNION ALL appends id itself as a constant row. Duplicates do no harm, because
		// callers use the result only inside IN.
		return "SELECT c.ElementID " +
			   "FROM tbl_GEO_Element n, tbl_GEO_ElementTree t, tbl_GEO_Element c " +
			   "WHERE n.ElementID IN " +
			   "(     SELECT ElementID FROM tbl_GEO_Element     WHERE ParentID = " + id + "    AND ElementTypeID = 2 ) " +
			   "AND n.ElementID = t.ParentID AND t.ElementID = c.ElementID AND c.ElementTypeID = 2 " +
			   "UNION ALL SELECT " + id;
	}

	/**
	 * Returns a SQL description of the Locations that are in an area of a location image.
	 *
	 * @param uri the Uri with a relavant location
	 * @return the SQL statement
	 */
	public static String getRelevantLocations(Uri uri)
	{
		// A missing query parameter reaches parseLong or parseInt as null, and both throw
		// NumberFormatException.
		long elementImageId = Long.parseLong(uri.getQueryParameter("elementImageId"));
		int pointX = Integer.parseInt(uri.getQueryParameter("pointX"));
		int pointY = Integer.parseInt(uri.getQueryParameter("pointY"));

		// Matches rectangles on the image that contain the point, with bounds inclusive.
		// BoundingRectSize is width plus height. Calibrated rectangles come first, then smaller
		// ones. For point (50,40), a rectangle of 0..100 by 0..80 (size 180) ranks below one of
		// 40..60 by 30..50 (size 40) when both are calibrated.
		String sql = "SELECT ER.ElementID as elementId, " +
					 "E.Description, " +
					 "(ER.MaxY - ER.MinY) + (ER.MaxX - ER.MinX) AS BoundingRectSize, " +
					 "CalibrationCount, " +
					 "(CalibrationCount != 0) AS IsCalibrated " +
					 "FROM tbl_GEO_ElementRect ER " +
					 "INNER JOIN tbl_GEO_Element E ON ER.ElementID = E.ElementID " +
					 "WHERE " +
					 "   ER.ElementImageID = " + elementImageId + " " +
					 "AND " +
					 "   ER.MinX <= " + pointX + " " +
					 "AND " +
					 "   ER.MaxX >= " + pointX + " " +
					 "AND " +
					 "   ER.MinY <= " + pointY + " " +
					 "AND " +
					 "   ER.MaxY >= " + pointY + " " +
					 "ORDER BY " +
					 "   IsCalibrated DESC, " +
					 "BoundingRectSize ASC, " +
					 "CalibrationCount DESC";

		return sql;
	}

	/**
	 * Returns a Sql statement for a Locations barcode
	 *
	 * @param uri the Uri with a location
	 * @return a sql statement with the location and its barcode
	 */
	public static SqlQuery getElementFromBarcode(Uri uri)
	{
		// The barcode is the last path segment and is bound to the ? placeholder. Passing false
		// means an element of any type can match.
		String[] args = { UriUtils.getLastPathSegment(uri) };
		String sql = LocationSql.getElement("Barcode = ?", false);

		return new SqlQuery(sql, args);
	}

	/**
	 * Returns a sql description of a location from an locaiton image id
	 *
	 * @param uri the Uri with a location image
	 * @return the SQL Location statement
	 */
	public static String getLocationFromElementImageId(Uri uri)
	{
		long elementImageId = ContentUris.parseId(uri);

		// Several elements may share an image; sorting by ElementID with LIMIT 1 returns the
		// lowest id.
		String sql = "SELECT E.ElementID as elementId, E.Description as description, " +
					 "E.ParentID as parentId, E.ElementTypeID as elementTypeId " +
					 "FROM tbl_GEO_Element E " +
					 "WHERE E.ElementImageID = " + elementImageId + " " +
					 "ORDER BY E.ElementID ASC " +
					 "LIMIT 1";
		return sql;
	}

	/**
	 * Projection to retrieve when fetching elements
	 *
	 * @param details If set to true, it'll add a HasPlan column telling
	 *                whether the element has a plan
	 * @return the SQL Projection
	 */
	public static String getLocationProjection(boolean details)
	{
		// The column list requires alias E and a joined tbl_WKF_WorkFlowTemplateDetail. childCount
		// counts direct children of every element type.
		final String basic = "E.ElementID as elementId, " +
					 "E.Description as description, " +
					 "E.ParentID as parentId, " +
					 "E.ElementTypeID as elementTypeId, " +
					 "tbl_WKF_WorkFlowTemplateDetail.Description as status, " +
					 "E.CurrentWorkFlowID as currentWorkFlowId, " +
					 "tbl_WKF_WorkFlowTemplateDetail.Colour as colour, " +
					 "tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateID as workFlowTemplateId, " +
					 "tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID as workFlowTemplateDetailId, " +
					 "(SELECT COUNT(*) FROM tbl_GEO_Element Children WHERE Children.ParentID = E.ElementID) AS childCount";
		// HasPlan is 1 when DeepZoomURI or CalibratedElementImageID is non-null, or when a
		// tbl_GEO_ElementRect row exists for the element. These columns are unqualified, so the
		// caller's FROM must resolve them; both callers that pass true also join
		// tbl_GEO_ElementImage.
		if (details)
			return basic + ", CASE WHEN DeepZoomURI is not null THEN 1 WHEN CalibratedElementImageID is not null THEN 1 WHEN (Select 1 from tbl_GEO_ElementRect ER where E.ElementID = ER.ElementID) = 1 THEN 1 ELSE 0 END as HasPlan";
		else
			return basic;
	}

	/**
	 * Returns a SQL root location
	 *
	 * @return the SQL for the locations without a parent
	 */
	public static String getRootLocation()
	{
		// Every element with ParentID 0 is returned, so the result may hold more than one root.
		return "SELECT ElementID as elementId, Description FROM tbl_GEO_Element WHERE ParentID = 0;";
	}
}
