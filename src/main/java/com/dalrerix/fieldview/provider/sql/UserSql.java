/*
 * Builds queries on users, their roles and rights, and their settings, taking ids and flags from
 * content URIs through ContentUris and UriUtils. Methods return either a raw SQL string or a
 * SqlQuery whose arguments bind to ? placeholders in order. The filter queries union in a row with
 * id 0, labelled with the localized all text and given SortOrder 0, so that it lists first.
 * checkRightByName reads tbl_SEC_UserCustomRight, which RightRoleSql.updateRecordsWithUserRights
 * rebuilds, so its answer reflects that batch's last run.
 */
package com.dalrerix.fieldview.provider.sql;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.util.UriUtils;

public class UserSql
{
    public static final String REQUIRED_TABLE = "tbl_SEC_User";

    /**
     * The user id is the URI's numeric last segment, concatenated into the SQL as a literal.
     */
    public static String getUserSettings(Uri uri)
    {
      return "SELECT SettingName, SettingValue FROM tbl_SET_Setting WHERE UserID = " + ContentUris.parseId(uri);
    }

	/**
	 * Lists each user referenced by a task, form or process task. A missing person makes the name
	 * concatenation NULL, so ifnull falls back to the login name. The organisation and logins
	 * joins add no columns, and UNION discards the duplicate rows the logins join can produce.
	 */
	public static String getUserFilters()
	{
		return "SELECT tbl_SEC_user.UserID as _id, ifnull(tbl_ORG_Person.ForeName || ' ' || tbl_ORG_Person.Surname,Loginname) as username, 1 as SortOrder FROM tbl_SEC_User " +
            "Left Join tbl_ORG_Person on tbl_ORG_Person.PersonID = tbl_SEC_User.PersonID " +
            "LEFT JOIN tbl_ORG_Organisation on tbl_ORG_Organisation.OrganisationID = tbl_SEC_User.OrganisationID " +
            "LEFT JOIN tbl_LOG_Logins on tbl_LOG_Logins.UserID = tbl_SEC_User.UserID " +
            "WHERE tbl_SEC_User.UserID in (Select tbl_TSK_Task.Userid from tbl_TSK_Task) " +
            "OR " +
            "tbl_SEC_User.UserID in (Select tbl_FRM_Form.Userid from tbl_FRM_Form) " +
            "OR " +
            "tbl_SEC_User.UserID in (Select tbl_TSK_ProcessTasks.Userid from tbl_TSK_ProcessTasks) " +
            "UNION SELECT 0, '" + P2D2.getContext().getString(R.string.filter_user_all) + "', 0 Order By SortOrder, username asc";
	}

    /**
     * Reads right_id and user_id from the URI's query parameters, passing -1 as the default user
     * id.
     */
    public static SqlQuery isRightEnabled(Uri uri)
    {
        return isRightEnabled(UriUtils.getIntParameter(uri, "right_id"),
                UriUtils.getIdFromParam(uri, "user_id", -1L));
    }

    /**
     * Any role that disables the right wins, because the lowest Enabled is returned: values 1 and
     * 0 give 0. A user with no role holding the right gets an empty result rather than 0.
     */
    public static SqlQuery isRightEnabled(int rightId, long userId)
    {

        return new SqlQuery("SELECT tbl_SEC_RightRole.Enabled " +
                "FROM tbl_SEC_RightRole " +
                "INNER JOIN tbl_SEC_Right " +
                "ON tbl_SEC_Right.RightID = tbl_SEC_RightRole.RightID " +
                "INNER JOIN tbl_SEC_UserRole " +
                "ON tbl_SEC_UserRole.RoleID = tbl_SEC_RightRole.RoleID " +
                "WHERE tbl_SEC_Right.RightID = ? " +
                "AND tbl_SEC_UserRole.UserID = ? " +
                "ORDER BY tbl_SEC_RightRole.Enabled ASC LIMIT 1",
                String.valueOf(rightId),
                String.valueOf(userId));
    }

    public static SqlQuery checkRightByName(Uri uri)
    {
        String rightName = uri.getQueryParameter("right_name");

        // Returns a row only when this exact name is present; names there are a custom right id
        // followed by a right name.
        return new SqlQuery("SELECT 1 FROM tbl_SEC_UserCustomRight WHERE RightName = ?", rightName);
    }

    public static SqlQuery getUserRights(Uri uri)
    {
        long userId = ContentUris.parseId(uri);

        // Lists the distinct RightID and Enabled pairs across the user's roles for a fixed set of
        // rights. For each right a 0 row comes before a 1 row, so a right with both rows has roles
        // that disagree.
        return new SqlQuery("SELECT RightID, Enabled FROM tbl_SEC_UserRole ur " +
                "INNER JOIN tbl_SEC_RightRole rr ON ur.RoleID = rr.RoleID " +
                "WHERE UserID = ? AND rr.RightID IN (183, 187, 186, 122, 125, 126, 124, 388, 386, 155) GROUP BY RightID, Enabled ORDER BY RightID, Enabled ASC",
                String.valueOf(userId));
    }

    /**
     * GROUP BY folds the one-row-per-login output of the logins join back into a single row. The
     * username is NULL when the user has no person, since concatenating NULL gives NULL.
     */
    public static SqlQuery getUser(Uri uri)
    {
        long userId = ContentUris.parseId(uri);

        return new SqlQuery("SELECT " +
                "   tbl_SEC_User.UserID AS userId,  " +
                "   tbl_SEC_User.LoginName AS loginName, " +
                "   tbl_SEC_User.PersonID AS personId, " +
                "   tbl_SEC_User.Password AS password, " +
                "   tbl_SEC_User.OfflinePassword as offlinePassword, " +
                "   tbl_SEC_UserAccount.MobilePinHash as mobilePinHash, " +
                "   tbl_ORG_Person.ForeName || ' ' || tbl_ORG_Person.Surname AS username, " +
                "   tbl_ORG_Person.JobTitle AS jobTitle, " +
                "   tbl_ORG_Organisation.name AS organisation, " +
                "   tbl_ORG_Organisation.OrganisationID AS organisationId, " +
                "   tbl_SEC_User.Locked AS locked, " +
                "   tbl_SEC_User.Active AS active, " +
                "   tbl_SEC_User.PPCUser AS ppcUser " +
                "FROM tbl_SEC_User " +
                "LEFT JOIN tbl_ORG_Person on tbl_ORG_Person.PersonID = tbl_SEC_User.PersonID " +
                "LEFT JOIN tbl_SEC_UserAccount ON tbl_SEC_UserAccount.UserAccountID = tbl_SEC_User.UserAccountID " +
                "LEFT JOIN tbl_ORG_Organisation on tbl_ORG_Organisation.OrganisationID = tbl_SEC_User.OrganisationID " +
                "LEFT JOIN tbl_LOG_Logins on tbl_LOG_Logins.UserID = tbl_SEC_User.UserID " +
                "WHERE tbl_SEC_User.UserID = ? " +
                "GROUP BY tbl_SEC_User.UserID ORDER BY tbl_LOG_Logins.StartTime DESC, tbl_ORG_Person.Surname",
                String.valueOf(userId));
    }

    public static SqlQuery getUsersByOrg(Uri uri) {

        long orgId = ContentUris.parseId(uri);
		boolean includeEmptyRow = UriUtils.getBooleanParameter(uri, "includeEmptyRow");
		// Fills the second placeholder and is compared with U.UserID, keeping that user listed
		// even when the person, project membership or user record is inactive.
		long otherPersonId = UriUtils.getIntParameter(uri, "inactiveExceptionForUserId");

        // Both branches share the select and filter. With includeEmptyRow, a row with userId 0 and
        // an empty username is unioned in, and it sorts first under the trailing ORDER BY, which
        // applies to the whole union. The + before the active test is SQLite's unary plus and
        // leaves it unchanged.
        String sql = (includeEmptyRow ?
        		"SELECT U.UserID as userId, P.personId as personId, P.Forename || ' ' || P.Surname AS username, O.OrganisationID as organisationId " +
                "FROM tbl_ORG_Person P " +
                "INNER JOIN tbl_PRJ_ProjectPerson PP ON P.PersonID = PP.PersonID " +
                "INNER JOIN tbl_SEC_User U ON U.PersonID = P.PersonID " +
                "INNER JOIN tbl_ORG_Organisation O ON O.ProjectOrganisationTreeID = PP.ProjectOrganisationTreeID " +
                "WHERE O.OrganisationID = ? " +
                "AND (  " +
                "+ ( PP.Active = 1 AND P.Active = 1 AND U.Active = 1 ) " +
                "OR U.UserID = ? ) " +
                "UNION " +
                "SELECT 0, '', '', 0 " :
                "SELECT U.UserID as userId, P.personId as personId, P.Forename || ' ' || P.Surname AS username, O.OrganisationID as organisationId " +
                "FROM tbl_ORG_Person P " +
                "INNER JOIN tbl_PRJ_ProjectPerson PP ON P.PersonID = PP.PersonID " +
                "INNER JOIN tbl_SEC_User U ON U.PersonID = P.PersonID " +
                "INNER JOIN tbl_ORG_Organisation O ON O.ProjectOrganisationTreeID = PP.ProjectOrganisationTreeID " +
                "WHERE O.OrganisationID = ? " +
                "AND (  " +
                "+ ( PP.Active = 1 AND P.Active = 1 AND U.Active = 1 ) " +
                "OR U.UserID = ? ) ")
                + "ORDER BY username COLLATE NOCASE ASC ";

        // Arguments follow placeholder order: the organisation id, then the excepted user id.
        return new SqlQuery(sql,
        		String.valueOf(orgId),
        		String.valueOf(otherPersonId));
    }

	public static SqlQuery getTaskIssuedToUserFilters(Uri uri)
	{
		String addMeQueryAddon = "";
		String [] args = new String []{};
		
		// The placeholder and its argument are added together so the argument count always matches
		// the ? count; otherwise args stays empty.
		if (P2D2.shouldShowIssuedtoMe())
		{
			args = new String[]{String.valueOf(P2D2.getCurrentUser().getUserId())};
			addMeQueryAddon = " OR U.UserID = ? ";					
		}
		
		Context context = P2D2.getContext();
		
		// for_processes picks the table whose IssuedToUserPersonID values decide the listed
		// people; when it is false or absent, tasks are used.
		boolean isProcessTaskQuery = UriUtils.getBooleanParameter(uri, "for_processes", false);
        String table = (isProcessTaskQuery ? "tbl_TSK_ProcessTasks" : "tbl_TSK_Task");
		// Unlike getUserFilters, _id here is the PersonID, matching the IssuedToUserPersonID
		// values being filtered.
		String sql = "SELECT U.PersonID as _id, ifnull(tbl_ORG_Person.ForeName || ' ' || tbl_ORG_Person.Surname,Loginname) as username, 1 as SortOrder FROM tbl_SEC_User U "
								+ "LEFT JOIN tbl_ORG_Person on tbl_ORG_Person.PersonID = U.PersonID "
								+ "LEFT JOIN tbl_ORG_Organisation on tbl_ORG_Organisation.OrganisationID = U.OrganisationID "
								+ "WHERE tbl_ORG_Person.PersonID in (Select " + table + ".IssuedToUserPersonID from " + table + ") "
								+ addMeQueryAddon
								+ "UNION SELECT 0, '"
								+ context.getString(R.string.filter_user_all)
								+ "', 0 "
								+ "Order By SortOrder, username asc";

		return new SqlQuery(sql, args);
	}

    /**
     * Lists active users with PPCUser = 1, one row per user, ordered by a login StartTime (newest
     * first) and then by surname. It has the columns of getDeviceUsersOld_2_28 plus the account
     * identity.
     */
    public static String getDeviceUsers()
    {
        return "SELECT " +
                "   tbl_SEC_User.UserID AS userId,  " +
                "   tbl_SEC_User.UserAccountID as userAccountId, " +
                "   tbl_SEC_User.LoginName AS loginName, " +
                "   tbl_SEC_User.PersonID AS personId, " +
                "   tbl_SEC_User.Password AS password, " +
                "   tbl_SEC_User.OfflinePassword as offlinePassword, " +
                "   tbl_SEC_UserAccount.MobilePinHash as mobilePinHash, " +
                "   tbl_SEC_UserAccount.Identity as identity," +
                "   tbl_ORG_Person.ForeName || ' ' || tbl_ORG_Person.Surname AS username, " +
                "   tbl_ORG_Person.JobTitle AS jobTitle, " +
                "   tbl_ORG_Organisation.name AS organisation, " +
                "   tbl_ORG_Organisation.OrganisationID AS organisationId, " +
                "   tbl_SEC_User.Locked AS locked " +
                "FROM tbl_SEC_User " +
                "LEFT JOIN tbl_ORG_Person on tbl_ORG_Person.PersonID = tbl_SEC_User.PersonID " +
                "LEFT JOIN tbl_SEC_UserAccount ON tbl_SEC_UserAccount.UserAccountID = tbl_SEC_User.UserAccountID " +
                "LEFT JOIN tbl_ORG_Organisation on tbl_ORG_Organisation.OrganisationID = tbl_SEC_User.OrganisationID " +
                "LEFT JOIN tbl_LOG_Logins on tbl_LOG_Logins.UserID = tbl_SEC_User.UserID " +
                "WHERE PPCUser = 1 AND tbl_SEC_User.Active = 1 " +
                "GROUP BY tbl_SEC_User.UserID ORDER BY tbl_LOG_Logins.StartTime DESC, tbl_ORG_Person.Surname";
    }
    
    /**
     * Same filter and ordering as getDeviceUsers, but without the account, offline password, PIN
     * hash, identity and locked columns.
     */
    public static String getDeviceUsersOld_2_24() {

        return
            "SELECT tbl_SEC_user.UserID AS userId,  LoginName AS loginName, " +
                    "tbl_ORG_Person.ForeName || ' ' || tbl_ORG_Person.Surname AS username, " +
                    "tbl_SEC_User.PersonID AS personId, " +
                    "Password AS password, " +
                    "JobTitle AS jobTitle, tbl_ORG_Organisation.name AS organisation, " +
                    "tbl_ORG_Organisation.OrganisationID AS organisationId FROM tbl_SEC_User " +
                    "LEFT JOIN tbl_ORG_Person on tbl_ORG_Person.PersonID = tbl_SEC_User.PersonID " +
                    "LEFT JOIN tbl_ORG_Organisation on tbl_ORG_Organisation.OrganisationID = tbl_SEC_User.OrganisationID " +
                    "LEFT JOIN tbl_LOG_Logins on tbl_LOG_Logins.UserID = tbl_SEC_User.UserID " +
                    "WHERE PPCUser = 1 AND tbl_SEC_User.Active = 1 GROUP BY tbl_SEC_User.UserID ORDER BY tbl_LOG_Logins.StartTime DESC, tbl_ORG_Person.Surname";
    }
    
    /**
     * Same as getDeviceUsers except that the identity column is absent.
     */
    public static String getDeviceUsersOld_2_28() {
    	
    	return "SELECT " +
                "   tbl_SEC_User.UserID AS userId,  " +
                "   tbl_SEC_User.UserAccountID as userAccountId, " +
                "   tbl_SEC_User.LoginName AS loginName, " +
                "   tbl_SEC_User.PersonID AS personId, " +
                "   tbl_SEC_User.Password AS password, " +
                "   tbl_SEC_User.OfflinePassword as offlinePassword, " +
                "   tbl_SEC_UserAccount.MobilePinHash as mobilePinHash, " +
                "   tbl_ORG_Person.ForeName || ' ' || tbl_ORG_Person.Surname AS username, " +
                "   tbl_ORG_Person.JobTitle AS jobTitle, " +
                "   tbl_ORG_Organisation.name AS organisation, " +
                "   tbl_ORG_Organisation.OrganisationID AS organisationId, " +
                "   tbl_SEC_User.Locked AS locked " +
                "FROM tbl_SEC_User " +
                "LEFT JOIN tbl_ORG_Person on tbl_ORG_Person.PersonID = tbl_SEC_User.PersonID " +
                "LEFT JOIN tbl_SEC_UserAccount ON tbl_SEC_UserAccount.UserAccountID = tbl_SEC_User.UserAccountID " +
                "LEFT JOIN tbl_ORG_Organisation on tbl_ORG_Organisation.OrganisationID = tbl_SEC_User.OrganisationID " +
                "LEFT JOIN tbl_LOG_Logins on tbl_LOG_Logins.UserID = tbl_SEC_User.UserID " +
                "WHERE PPCUser = 1 AND tbl_SEC_User.Active = 1 " +
                "GROUP BY tbl_SEC_User.UserID ORDER BY tbl_LOG_Logins.StartTime DESC, tbl_ORG_Person.Surname";
    }
}
