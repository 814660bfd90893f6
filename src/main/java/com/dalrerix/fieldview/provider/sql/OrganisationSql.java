/*
 * Builds SQL over tbl_ORG_Organisation and linked person, project, package and task tables,
 * reading ids and flags from content URIs. Methods returning String splice numeric ids straight
 * into the text, while those returning SqlQuery bind URI strings to ? placeholders. Several lists
 * append a UNION row with id 0, either blank or a localized all-organisations label. The ORDER BY
 * puts that row ahead of the real rows, because an empty name sorts before non-empty names and
 * SortOrder 0 sorts before 1.
 */
package com.dalrerix.fieldview.provider.sql;

import android.content.ContentUris;
import android.net.Uri;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.util.UriUtils;

public class OrganisationSql
{
   public static String getOrganisation(Uri uri)
   {
      long orgId = ContentUris.parseId(uri);

      String sql = "SELECT tbl_ORG_Organisation.OrganisationID as organisationId, tbl_ORG_Organisation.Name as organisationName";
      sql += " FROM tbl_ORG_Organisation";
      sql += " WHERE (";
      sql += "    (ParentID = 0)";
      sql += "    OR";
      sql += "     (";
      sql += "        (OrganisationID = " + orgId + ")";
      sql += "         OR";
      sql += "         (";
      sql += "            ParentID IN";
      sql += "             (";
      sql += "                SELECT ProjectOrganisationTreeID";
      sql += "                 FROM tbl_ORG_Organisation";
      sql += "                 WHERE OrganisationID = " + orgId;
      sql += "            )";
      sql += "        )";
      sql += "         OR";
      sql += "         (";
      sql += "            ProjectOrganisationTreeID IN";
      sql += "             (";
      sql += "                Select ParentID";
      sql += "                 FROM tbl_ORG_Organisation";
      sql += "                 WHERE OrganisationID = " + orgId;
      sql += "            )";
      sql += "        )";
      sql += "    ) ";
      sql += "    OR";
      sql += "     (";
      sql += "        @ViewTopLevel = 1";
      sql += "         AND ParentID IN";
      sql += "         (";
      sql += "            SELECT ProjectOrganisationTreeID";
      sql += "             FROM tbl_ORG_Organisation";
      sql += "             WHERE ParentID = 0";
      sql += "        )";
      sql += "    )";
      sql += ") ";
      sql += "AND tbl_ORG_Organisation.Active = 1 ORDER BY tbl_ORG_Organisation.Name;";

      return sql;
   }

   /**
    * The join condition sits in WHERE rather than ON, which gives the same rows for an inner join.
    * The result is the names of organisations whose tree id matches a project-person row for the
    * person id in the last path segment.
    */
   public static SqlQuery getOrganisationByPersonId(Uri uri)
   {
      String personId = uri.getLastPathSegment();

      String sql = "SELECT O.Name from tbl_ORG_Organisation O INNER JOIN tbl_PRJ_ProjectPerson PP ";
      sql += "WHERE O.ProjectOrganisationTreeID = PP.ProjectOrganisationTreeID ";
      sql += "AND PP.PersonID = ?";

      String[] params = { personId };

      return new SqlQuery(sql, params);
   }

   public static String getOrganisationList(Uri uri) {

      final boolean includeEmptyRow = UriUtils.getBooleanParameter(uri, "includeEmptyRow");

      String projection = "OrganisationID as id, NAME as name, projectOrganisationTreeId, parentId, active FROM tbl_org_organisation";
      String sql = "SELECT " + projection + " WHERE Active = 1 ";
      if (includeEmptyRow) {
         sql += "UNION SELECT 0, '', 0, 0, 0 ";
      }
      sql += "ORDER BY NAME ASC";
      return sql;

   }

   /**
    * Boolean.parseBoolean gives true only for a value equal to true ignoring case, so a missing
    * includeEmptyRow adds no blank row. The count subquery keeps organisations with at least one
    * person linked through a project-person row on the same tree id.
    */
   public static String getOrganisationsWhichContainPersons(Uri uri)
   {
      boolean includeUnassigned = Boolean.parseBoolean(uri.getQueryParameter("includeEmptyRow"));

      String sql = "SELECT OrganisationID, NAME AS Name, ProjectOrganisationTreeID, ParentID ";
      sql += "FROM tbl_ORG_Organisation Org ";
      sql += "WHERE Active = 1 ";
      sql += "AND (";
      sql += "SELECT Count(*) ";
      sql += "FROM tbl_ORG_Person P INNER JOIN tbl_PRJ_ProjectPerson PP ON P.PersonID = PP.PersonID ";
      sql += "INNER JOIN tbl_ORG_Organisation O ON O.ProjectOrganisationTreeID = PP.ProjectOrganisationTreeID ";
      sql += "WHERE O.OrganisationID = Org.OrganisationID) > 0 ";

      if (includeUnassigned)
      {
         sql += "UNION SELECT 0, '', 0, 0 ";
      }
      sql += "ORDER BY NAME COLLATE NOCASE ASC";

      return sql;
   }
   
   /**
    * The last path segment fills both placeholders, so an empty segment matches every active
    * package. Because of the LEFT JOIN, a package whose issued-to id has no organisation row
    * contributes a row of NULLs. The id 0 blank row is always added.
    */
   public static SqlQuery getIssuedToOrganisationFromPackage(Uri uri)
   {
      String id = UriUtils.getLastPathSegment(uri);
      String sql = "SELECT Distinct tbl_ORG_Organisation.OrganisationID as id, tbl_ORG_Organisation.NAME as name,"; 
      sql += "     tbl_ORG_Organisation.projectOrganisationTreeId, tbl_ORG_Organisation.parentId, tbl_ORG_Organisation.active";
      sql += " FROM tbl_ORG_Package";
      sql += " LEFT JOIN tbl_ORG_Organisation ON tbl_ORG_Package.IssuedTOOrganisationId = tbl_ORG_Organisation.OrganisationID";
      sql += " WHERE (tbl_ORG_Package.Description = ? or ? = '') and tbl_ORG_Package.active = 1";
      sql += " UNION SELECT 0, '', 0, 0, 0 ORDER BY tbl_ORG_Organisation.Name;";

      return new SqlQuery(sql, id, id);
   }
   
   /**
    * Collects organisations named as issuer by any task, form, process task or geo element of type
    * 2. Real rows get SortOrder 1 and the localized all entry gets 0, so sorting on SortOrder then
    * name puts that entry first.
    */
   public static String getIssuedByOrgFilters()
   {
      String sql = "Select Distinct tbl_ORG_Organisation.OrganisationID as _id, tbl_ORG_Organisation.NAME as name, 1 as SortOrder";
      sql += " from tbl_ORG_Organisation";
      sql += " Where tbl_ORG_Organisation.OrganisationID in (Select tbl_TSK_Task.IssuedByOrganisationID from tbl_TSK_Task)";
      sql += " or tbl_ORG_Organisation.OrganisationID in (Select tbl_FRM_Form.OrganisationID from tbl_FRM_Form)";
      sql += " or tbl_ORG_Organisation.OrganisationID in (Select tbl_TSK_ProcessTasks.IssuedByOrganisationID from tbl_TSK_ProcessTasks)";
      sql += " or tbl_ORG_Organisation.OrganisationID in (Select tbl_GEO_Element.OrganisationID from tbl_GEO_Element where elementtypeid = 2)";      
      sql += " Union Select 0, '" + P2D2.getContext().getString(R.string.filter_organisation_all) + "', 0";
      sql += " Order by SortOrder, tbl_ORG_Organisation.Name";
      
      return sql;
   }
   
   /**
    * Same shape as getIssuedByOrgFilters, but over the issued-to columns and, for geo elements,
    * the responsible organisation.
    */
   public static String getIssuedToOrgFilters()
   {
      String sql = "Select Distinct tbl_ORG_Organisation.OrganisationID as _id, tbl_ORG_Organisation.NAME as name, 1 as SortOrder";
      sql += " from tbl_ORG_Organisation";
      sql += " Where tbl_ORG_Organisation.OrganisationID in (Select tbl_TSK_Task.IssuedToOrganisationID from tbl_TSK_Task)";
      sql += " or tbl_ORG_Organisation.OrganisationID in (Select tbl_FRM_Form.IssuedToOrganisationID from tbl_FRM_Form)";
      sql += " or tbl_ORG_Organisation.OrganisationID in (Select tbl_TSK_ProcessTasks.IssuedToOrganisationID from tbl_TSK_ProcessTasks)";
      sql += " or tbl_ORG_Organisation.OrganisationID in (Select tbl_GEO_Element.ResponsibleOrganisationID from tbl_GEO_Element where elementtypeid = 2)";
      sql += " Union Select 0, '" + P2D2.getContext().getString(R.string.filter_organisation_all) + "', 0";
      sql += " Order by SortOrder, tbl_ORG_Organisation.Name";
      
      return sql;
   }
   
   /**
    * The form_id query parameter is bound to the distribution ParentID. Through the LEFT JOIN,
    * each active organisation appears with Checked 1 when it has a distribution row for that form,
    * and NULL otherwise.
    */
   public static SqlQuery getDistributionOrganisations(Uri uri) {
      String formId = uri.getQueryParameter("form_id");

      String sql = "SELECT tbl_ORG_Organisation.OrganisationID, tbl_ORG_Organisation.Name as Name,";
      sql += " tbl_ORG_Organisation.ProjectOrganisationTreeID, tbl_ORG_Organisation.Email, vDist.Checked";
      sql += " FROM tbl_ORG_Organisation";
      sql += " LEFT JOIN (";
      sql += "SELECT OrganisationID, 1 as Checked ";
      sql += "FROM tbl_RPT_Distribution ";
      sql += "WHERE ParentID = ? ";
      sql += ") AS vDist ON tbl_ORG_Organisation.OrganisationID = vDist.OrganisationID";
      sql += " WHERE tbl_ORG_Organisation.Active = 1";
      sql += " ORDER by tbl_ORG_Organisation.Name";

      String[] params = { formId };

      return new SqlQuery(sql, params);
   }

   public static SqlQuery getOrganisationByOrgId(Uri uri)
   {
      String orgId = uri.getLastPathSegment();

      String sql = "SELECT OrganisationID, NAME AS Name, ProjectOrganisationTreeID, ParentID ";
      sql += "FROM tbl_ORG_Organisation ";
      sql += "WHERE OrganisationID = ?";

      String[] params = {orgId};

      return new SqlQuery(sql, params);
   }
   
   /**
    * The recursive CTE starts from organisations owning a project that has a device row, then
    * repeatedly adds each row's parent by matching ParentID to OrganisationID. UNION drops
    * repeated rows so the walk ends, and the final WHERE keeps only the roots, those with ParentID
    * 0.
    */
   public static SqlQuery getTopLevelOrganisation(Uri uri)
   {
      String sql = "WITH RECURSIVE org_tree AS ";
      sql += "                (SELECT O.* FROM tbl_ORG_Organisation O ";
      sql += "                 INNER JOIN tbl_PRJ_Project P ON O.OrganisationID = P.OrganisationID ";
      sql += "                 INNER JOIN tbl_DVC_Device D ON D.ProjectID = P.ProjectID ";
      sql += "                 UNION SELECT O.* FROM tbl_ORG_Organisation O ";
      sql += "                 INNER JOIN org_tree T ON T.ParentID = O.OrganisationID) ";
      sql += "            SELECT OrganisationGuid, SalesForceID ";
      sql += "            FROM org_tree ";
      sql += "            WHERE ParentID = 0";
      
      String[] params = { };
      return new SqlQuery(sql, params);
   }
   
}
