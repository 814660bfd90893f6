/*
 * Produces SQL batches that recompute the Right column on tasks, forms and process templates for
 * one user, based on the roles assigned to that user. The full batch first resets every Right to
 * 0. It then rebuilds tbl_SEC_UserCustomRight with the custom right names the user's roles enable,
 * and finally runs marking UPDATEs that each change only rows still at 0. Because of that guard,
 * the first marking statement to match a row wins. So EDIT runs before VIEW, and form marks run
 * before task marks, since F-prefixed tasks copy their form's value; the array must be executed in
 * order.
 */
package com.dalrerix.fieldview.provider.sql;

import android.content.ContentUris;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrerix.fieldview.model.UserRight;

public class RightRoleSql
{
    public static ObjectSqlQuery[] updateRecordsWithUserRights(Uri uri)
    {
        long stUserId = ContentUris.parseId(uri);

        return new ObjectSqlQuery[]{
            // Reset flags on tasks, forms and process templates
            new ObjectSqlQuery("UPDATE tbl_TSK_Task SET Right = 0; "),
            new ObjectSqlQuery("UPDATE tbl_FRM_Form SET Right = 0; "),
            new ObjectSqlQuery("UPDATE tbl_TSK_ProcessTemplate SET Right = 0; "),
            // Build table containing enabled custom rights for user based on role
            new ObjectSqlQuery("DROP TABLE IF EXISTS tbl_SEC_UserCustomRight; "),
            new ObjectSqlQuery("CREATE TABLE tbl_SEC_UserCustomRight ( RightName VARCHAR ); "),
            //  add enabled rights, join with contextual relation name
            //  exclude rights if they are disabled by any other role applied to the user
            new ObjectSqlQuery("INSERT INTO tbl_SEC_UserCustomRight ( RightName )" +
                    "     SELECT RightName" +
                    "     FROM" +
                    "     ( " + getUserCustomRightNames(stUserId, 1) +
                    "         EXCEPT " + getUserCustomRightNames(stUserId, 0) +
                    "     ) EnabledRights; "),

            // mark edit form rights

            // Apply the following to forms, tasks and process templates:

            // mark edit entity rights based on original rights
            // mark edit entity rights based on my organisations rights
            // mark edit entity rights based on issued to rights

            // mark view entity rights based on original rights
            // mark view entity rights based on my organisations rights
            // mark view entity rights based on issued to rights
            new ObjectSqlQuery(getMarkFormRightsUpdateStatement(UserRight.FormRight.EDIT, stUserId)),
            new ObjectSqlQuery(getMarkFormRightsUpdateStatement(UserRight.FormRight.VIEW, stUserId)),
            new ObjectSqlQuery(getMarkTaskRightsUpdateStatement(UserRight.TaskRight.EDIT, stUserId)),
            new ObjectSqlQuery(getMarkTaskRightsUpdateStatement(UserRight.TaskRight.VIEW, stUserId)),
            new ObjectSqlQuery(getMarkProcessTaskRightsUpdateStatement(UserRight.TaskRight.EDIT, stUserId)),
            new ObjectSqlQuery(getMarkProcessTaskRightsUpdateStatement(UserRight.TaskRight.VIEW, stUserId)),

            };
    }

	/**
	 * Recomputes one form's Right and copies it onto the task whose TaskID matches the form GUID.
	 * No reset runs first, so a form already holding a nonzero Right keeps it, and the task
	 * receives that existing value.
	 */
	public static ObjectSqlQuery[] updateFormRecordWithUserRights(long userId, String formGuId)
	{
		return new ObjectSqlQuery[] {
			new ObjectSqlQuery(getMarkFormRightsUpdateStatement(UserRight.FormRight.EDIT, userId, formGuId)),
			new ObjectSqlQuery(getMarkFormRightsUpdateStatement(UserRight.FormRight.VIEW, userId, formGuId)),
			new ObjectSqlQuery(getUpdateTaskWithFormRightStatement(formGuId))
		};
	}

    /**
     * Each name is the CustomRightID as text followed by the right's Name, so id 12 gives "12"
     * plus the name. Used on both sides of EXCEPT, so a name that one role enables but another
     * disables is dropped; EXCEPT also removes duplicate names.
     */
    private static String getUserCustomRightNames(long userId, int enabled)
    {
        return "SELECT Cast(tbl_SEC_CustomRight.CustomRightID as VarChar(8)) || tbl_SEC_Right.Name as RightName" +
                " FROM tbl_SEC_RightRole" +
                " INNER JOIN tbl_SEC_Right" +
                " ON tbl_SEC_Right.RightID = tbl_SEC_RightRole.RightID" +
                " INNER JOIN tbl_SEC_CustomRight" +
                " ON tbl_SEC_CustomRight.RightID = tbl_SEC_Right.RightID" +
                " WHERE tbl_SEC_RightRole.RoleID IN (" +
				"     SELECT RoleID from tbl_SEC_UserRole where UserID = " + userId + " )" +
                " AND tbl_SEC_RightRole.Enabled = " + enabled;
    }

	/**
	 * The scalar subquery yields NULL when no form matches, and NULL is then stored.
	 * sqlEscapeString wraps the GUID in single quotes and doubles any quote inside it.
	 */
	private static String getUpdateTaskWithFormRightStatement(String formGuId)
	{
		String quotedFormGuId = DatabaseUtils.sqlEscapeString(formGuId);
		return "UPDATE tbl_TSK_Task SET Right = " +
			"(SELECT Right FROM tbl_FRM_Form WHERE FormID LIKE " + quotedFormGuId + ") WHERE TaskID LIKE " + quotedFormGuId + ";";
	}

	/**
	 * Passes a null GUID so that every form is considered rather than one.
	 */
	private static String getMarkFormRightsUpdateStatement(UserRight.FormRight rightType, long userId)
	{
		return getMarkFormRightsUpdateStatement(rightType, userId, null);
	}

	/**
	 * A form is marked when the custom right table holds its template link id plus the all-forms
	 * suffix. It is also marked when the table holds the link id plus the organisation suffix and
	 * the form is owned by or issued to the user's organisation. A form without a template gets a
	 * NULL link id from the LEFT JOIN, which makes the concatenation NULL, so it never matches.
	 */
	private static String getMarkFormRightsUpdateStatement(UserRight.FormRight rightType, long userId, String formGuId)
	{
		// A non-empty GUID becomes a FormID filter ending in AND, which prefixes the template test
		// in both subqueries. A null or empty GUID adds no filter.
		String formIdArgument = (TextUtils.isEmpty(formGuId) == false) ? "FormID LIKE " + DatabaseUtils.sqlEscapeString(formGuId) + " AND" : "";
		return "UPDATE tbl_FRM_Form SET Right = " + rightType.rightValue + " WHERE Right = 0 AND " +
				// All forms right
				"(    FormID IN " +
				"    (         " +
				"SELECT FormID" +
				"        FROM tbl_FRM_Form " +
				"        LEFT JOIN tbl_FRM_FormTemplate ON tbl_FRM_FormTemplate.FormTemplateID = tbl_FRM_Form.FormTemplateID " +
				"        WHERE " + formIdArgument + " CAST(tbl_FRM_FormTemplate.FormTemplateLinkID AS varchar(8)) || '" + rightType.allFormsRightSuffix +
				"' IN (SELECT RightName FROM tbl_SEC_UserCustomRight)    )     " +
				"OR     " +
				"(         " +
				"FormID IN         " +
				"(             " +
				"SELECT FormID             " +
				"FROM tbl_FRM_Form             " +
				"LEFT JOIN tbl_FRM_FormTemplate ON tbl_FRM_FormTemplate.FormTemplateID = tbl_FRM_Form.FormTemplateID             " +
				"WHERE " + formIdArgument + " CAST(tbl_FRM_FormTemplate.FormTemplateLinkID AS varchar(8)) || '" +
				rightType.orgFormsRightSuffix + "' IN (SELECT RightName FROM tbl_SEC_UserCustomRight)        " +
				")         " +
				"AND         " +
				"(            OrganisationID = (Select OrganisationID From tbl_SEC_User where UserID = " + userId + ")            " +
				"OR            " +
				"IssuedToOrganisationID = (Select OrganisationID From tbl_SEC_User where UserID =   " + userId + ")        )    ) );";
	}

    /**
     * T-prefixed tasks are marked when the original right is enabled, or when the task was issued
     * by or to the user's organisation and the matching organisation right is enabled. F-prefixed
     * tasks are marked only when the form with the same id already holds this rightValue. SQLite
     * LIKE ignores ASCII case, so lowercase prefixes match too.
     */
    private static String getMarkTaskRightsUpdateStatement(UserRight.TaskRight rightType, long userId)
    {
        return  "UPDATE tbl_TSK_Task SET Right = " + rightType.rightValue + " WHERE Right = 0 AND " +
                // Clause for tasks
                " (     (         TaskID LIKE 'T%'         AND " +
                // Update tasks with T Ids based on the user's rights
                "         (             1 = (" + isRightEnabled(rightType.originalTaskRight, userId) + ")             OR              " +
                "(                 (                     IssuedByOrganisationID = (SELECT OrganisationID FROM tbl_SEC_User WHERE UserID = " + userId + ")                     AND                     " +
                "(                         1 = (" + isRightEnabled(rightType.issuedByMyOrgRight, userId) + ")                     )                 )                 OR                  " +
                "(                     IssuedToOrganisationID = (SELECT OrganisationID FROM tbl_SEC_User WHERE UserID = " + userId + ")                     AND                      " +
                "(                         1 = (" + isRightEnabled(rightType.issuedToMyOrgRight, userId) + ")                     )                 )             )         )     )     OR      " +
                // Update tasks with F Ids with Right values based on form Right
                "(         TaskID LIKE 'F%'         AND TaskID IN          (             SELECT FormID             FROM tbl_FRM_Form             WHERE Right = " + rightType.rightValue + "         )     ) ); ";
    }

    /**
     * Applies the same three role checks as the T branch of the task statement, with no id prefix
     * test and no form lookup.
     */
    private static String getMarkProcessTaskRightsUpdateStatement(UserRight.TaskRight rightType, long userId)
    {
        return "UPDATE tbl_TSK_ProcessTemplate SET Right = " + rightType.rightValue + " WHERE Right = 0 AND " +
                // Clause for process tasks
                " (         1 = (" + isRightEnabled(rightType.originalTaskRight, userId) + ")         OR          " +
                "(             (                 IssuedByOrganisationID = (SELECT OrganisationID FROM tbl_SEC_User WHERE UserID = " + userId + ")                 " +
                "AND 1 = (" + isRightEnabled(rightType.issuedByMyOrgRight, userId) + ")             )             OR              " +
                "(                 (                     IssuedToOrganisationID = (SELECT OrganisationID FROM tbl_SEC_User WHERE UserID = " + userId + ")                     AND 1 = (" + isRightEnabled(rightType.issuedToMyOrgRight, userId) + ")                 )             )         ) );";
    }

    /**
     * Returns the lowest Enabled among the user's roles carrying the right, so one disabling role
     * overrides: values 1 and 0 sort as 0, 1, and LIMIT 1 gives 0. With no matching role the
     * subquery is NULL, and the caller's 1 = NULL test is not true.
     */
    private static String isRightEnabled(int rightId, long userId)
    {
        return  "SELECT tbl_SEC_RightRole.Enabled " +
                "FROM tbl_SEC_RightRole " +
                "INNER JOIN tbl_SEC_Right " +
                "ON tbl_SEC_Right.RightID = tbl_SEC_RightRole.RightID " +
                "INNER JOIN tbl_SEC_UserRole " +
                "ON tbl_SEC_UserRole.RoleID = tbl_SEC_RightRole.RoleID " +
                "WHERE tbl_SEC_Right.RightID = " + rightId +
                " AND tbl_SEC_UserRole.UserID = " + userId +
                " ORDER BY tbl_SEC_RightRole.Enabled ASC LIMIT 1";
    }
}
