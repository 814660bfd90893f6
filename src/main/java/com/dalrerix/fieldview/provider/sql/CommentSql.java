/*
 * Builds the query for comments on one owner, taken from the last path segment of the Uri, newest
 * first, with the author's full name.
 */
package com.dalrerix.fieldview.provider.sql;

import android.net.Uri;

import com.dalrerix.fieldview.util.UriUtils;

public class CommentSql
{
    public static SqlQuery getComments(Uri uri)
    {
        String ownerId = UriUtils.getLastPathSegment(uri);
        // Joining Forename, ' ' and Surname with || gives NULL if either is NULL, including when
        // the LEFT JOINs find no user or person. ifNull then puts in the fixed fallback label.
        String sql = "SELECT tbl_CMT_Comment.*, ifNull(tbl_ORG_Person.Forename || ' ' || tbl_ORG_Person.Surname, 'Non device user') as UserFullName FROM tbl_CMT_Comment " +
                "LEFT JOIN tbl_SEC_User ON tbl_CMT_Comment.UserID = tbl_SEC_User.UserID " +
                "LEFT JOIN tbl_ORG_Person ON tbl_SEC_User.PersonID = tbl_ORG_Person.PersonID " +
                "WHERE OwnerID = ? ORDER BY tbl_CMT_Comment.Date DESC";
        return new SqlQuery(sql, ownerId);
    }
}
