/*
 * Builds person queries: active members of an organisation through the project-person link, one
 * person by id, a checklist of people for a form's distribution, and a lookup by name and
 * organisation.
 */
package com.dalrerix.fieldview.provider.sql;

import android.content.ContentUris;
import android.net.Uri;

import com.dalrerix.fieldview.util.UriUtils;

public class PersonSql
{
   /**
    * A person belongs to the organisation when a project-person row shares its tree id, and both
    * that row and the person must be active. The blank row uses '0' for PersonID and an empty
    * name, which sorts ahead of non-empty names.
    */
   public static String peopleWithinOrganisation(Uri uri) {
      long orgId = ContentUris.parseId(uri);
      boolean includeEmptyRow = UriUtils.getBooleanParameter(uri, "includeEmptyRow");

      String sql = "SELECT P.PersonID as PersonID, Forename, Surname, Forename || ' ' || Surname AS Name, O.OrganisationID";
      sql += " FROM tbl_ORG_Person P INNER JOIN tbl_PRJ_ProjectPerson PP ON P.PersonID = PP.PersonID";
      sql += " INNER JOIN tbl_ORG_Organisation O ON O.ProjectOrganisationTreeID = PP.ProjectOrganisationTreeID";
      sql += " WHERE P.Active = 1 AND PP.Active = 1";
      sql += " AND O.OrganisationID = " + orgId + " ";
      if (includeEmptyRow) {
         sql += "UNION SELECT '0', '', '', '', 0 ";
      }
      sql += "ORDER BY Name COLLATE NOCASE ASC" ;

      return sql;

   }

   public static SqlQuery getPerson(Uri uri)
   {
      String id = UriUtils.getLastPathSegment(uri);
      String[] params = { id };

      String sql = "SELECT *, Forename || ' ' || Surname AS Name FROM tbl_ORG_Person WHERE PersonID = ?";

      return new SqlQuery(sql, params);
   }
   
   public static SqlQuery getDistributionPersons(Uri uri)
   {
      String formId = uri.getQueryParameter("form_id");

      // COALESCE keeps a missing forename or surname from making the whole Name NULL, since ||
      // with NULL yields NULL. ORDER BY 2 below sorts on this Name column.
      String sql = "SELECT p.PersonID, COALESCE(p.Forename, '') || ' ' || COALESCE(p.Surname, '') as Name, p.Email, CurrentDistribution.Checked, o.NAME as OrganisationName";
      sql += " FROM tbl_ORG_Person p";
      sql += " LEFT JOIN tbl_PRJ_ProjectPerson pp ON p.PersonID = pp.PersonID";
      sql += " LEFT JOIN tbl_ORG_Organisation o ON o.OrganisationID = p.OrganisationID";
      sql += " LEFT JOIN (";
      sql += "     SELECT d.PersonID, 1 as Checked ";
      sql += "     FROM tbl_RPT_Distribution d";
      sql += "     WHERE d.ParentID = ? ";
      sql += ") AS CurrentDistribution ON p.PersonID = CurrentDistribution.PersonID";
      // Testing pp.Active here drops persons with no project-person row, even though that join is
      // a LEFT JOIN.
      sql += " WHERE p.Active = 1 AND pp.Active = 1";

      sql += " ORDER BY 2";

      String[] params = { formId};

      return new SqlQuery(sql, params);
   }
   
   /**
    * Both names are bound as parameters and the organisation id is spliced in. Any returned row
    * means a person with that exact forename, surname and organisation exists.
    */
   public static SqlQuery getPersonExists(Uri uri) {
      long orgId = UriUtils.getIdFromParam(uri, "organisationId");
      String foreName = uri.getQueryParameter("person_forename");
      String surName = uri.getQueryParameter("person_surname");

      String sql = "SELECT * FROM tbl_ORG_Person WHERE ForeName = ? AND Surname = ? AND OrganisationID = " + orgId;

      String[] params = {foreName, surName};

      return new SqlQuery(sql, params);
   }

}
