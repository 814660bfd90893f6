/*
 * Builds SQL over tbl_ORG_Package for package lists, filter lists and single-package lookups.
 * getPackageNameList supplies the column list and blank-row values to getPackageList. Numeric ids
 * come from the URI and are spliced into the text, while package descriptions are bound as
 * parameters.
 */
package com.dalrerix.fieldview.provider.sql;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.util.UriUtils;

public class PackageSql
{
   public static String getPackageNameList(Uri uri)
   {
      boolean includeEmptyRow = UriUtils.getBooleanParameter(uri, "includeEmptyRow");
      long issuedToOrganisationId = UriUtils.getIdFromParam(uri, "issuedToOrganisationId");

      final String columns = "DISTINCT p.Description AS Description";
      final String emptyUnionSelect = "''";

      String sql = getPackageList(columns, emptyUnionSelect, issuedToOrganisationId, includeEmptyRow);

      return sql;
   }

   /**
    * The emptyUnionSelect values must match columns in count for the UNION to be valid. Only a
    * positive issuedToOrganisationId narrows the list: 5 appends "AND p.IssuedToOrganisationID =
    * 5", while 0 keeps every active package. Each fragment ends in a space so the next clause
    * joins cleanly.
    */
   public static String getPackageList(String columns, String emptyUnionSelect, long issuedToOrganisationId, boolean includeEmptyRow)
   {
      String sql = "SELECT " + columns + " FROM tbl_ORG_Package p";
      sql += " INNER JOIN tbl_ORG_Organisation o ON p.IssuedToOrganisationID = o.OrganisationID";
      sql += " WHERE p.Active = 1 ";

      if (issuedToOrganisationId > 0)
      {
         sql += "AND p.IssuedToOrganisationID = " + issuedToOrganisationId + " ";
      }
      if (includeEmptyRow)
      {
         sql += "UNION SELECT " + emptyUnionSelect + " ";
      }

      sql += "ORDER BY p.Description ASC;";

      return sql;
   }

   /**
    * organisationId defaults to 1, and -1 matches every package. A topLevel value of 1, which is
    * also the default, adds all packages with ParentID 0. Only packages referenced by a task are
    * kept. Since every real row has _id 1, DISTINCT collapses them by description. The all entry
    * gets SortOrder 0 and sorts first.
    */
   public static String getPackageFilters(Uri uri)
   {
      Context context = P2D2.getContext();

      long organisationId = UriUtils.getIdFromParam(uri, "organisationId", 1L);

      String sql = "SELECT DISTINCT 1 as _id, tbl_ORG_Package.Description as description, 1 as SortOrder FROM tbl_ORG_Package WHERE (";
      sql += "    (";
      sql += "        tbl_ORG_Package.OrganisationID = " + organisationId;
      sql += "         OR";
      sql += "         (";
      sql += "            tbl_ORG_Package.IssuedToOrganisationID = " + organisationId;
      sql += "             OR " + organisationId + " = -1"; // -1 selects all organisations
      sql += "        )";
      sql += "     )";
      sql += "     OR";
      sql += "     (";
      sql += "        1 = " + UriUtils.getIdFromParam(uri, "topLevel", 1L);
      sql += "         AND tbl_ORG_Package.ParentID = 0";
      sql += "    )";
      sql += ") AND tbl_ORG_Package.PackageID IN (Select PackageID from tbl_TSK_Task)";
      sql += " UNION SELECT 0, '" + context.getString(R.string.filter_package_all) + "', 0";
      sql += " Order by SortOrder, tbl_ORG_Package.Description;";

      return sql;
   }

   /**
    * When the URI id read by UriUtils.getId is positive, the match on the description from the
    * last path segment is narrowed to that issued-to organisation. LIMIT 1 returns just the first
    * matching package.
    */
   public static SqlQuery getPackageIssuedTo(Uri uri)
   {
      long orgId = UriUtils.getId(uri, 1);

      String sql = "";

      if (orgId > 0)
      {
         sql = "SELECT * FROM tbl_ORG_Package WHERE Description = ? AND IssuedToOrganisationID = " + orgId + " ";
      }
      else
      {
         sql = "SELECT * FROM tbl_ORG_Package WHERE Description = ? ";
      }
      sql += "LIMIT 1";

      String[] params = {uri.getLastPathSegment()};

      return new SqlQuery(sql, params);
   }
   
   public static String getPackage(Uri uri)
   {
      long id = ContentUris.parseId(uri);

      String sql = "SELECT PackageID, IssuedToOrganisationID, Description FROM tbl_ORG_Package WHERE PackageID = " + id;

      return sql;
   }

}
