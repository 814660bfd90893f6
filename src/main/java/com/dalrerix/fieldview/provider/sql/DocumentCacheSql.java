/*
 * Builds SQL for the document cache table, which maps a document's type and ID to stored GUIDs,
 * and the statement that creates that table. Type and ID come from the doc_type and doc_id query
 * parameters of the Uri and are passed as bind arguments.
 */
package com.dalrerix.fieldview.provider.sql;

import android.net.Uri;

public class DocumentCacheSql
{
    /**
     * Arguments are given as type and then ID to match the placeholder order in the WHERE clause.
     * Every cached GUID for the pair is returned, so more than one row is possible.
     */
    public static SqlQuery findCurrentGuid(Uri uri)
    {
        String docId = uri.getQueryParameter("doc_id");
        String docType = uri.getQueryParameter("doc_type");

        return new SqlQuery("SELECT Guid FROM tbl_DVC_DocumentCache" +
                            " WHERE DocumentType = ? AND " +
                            "DocumentId = ?;", docType, docId);
    }

    /**
     * The SQL here is the same as in findCurrentGuid, so both return every GUID stored for the
     * document type and ID.
     */
    public static SqlQuery findOldGuids(Uri uri)
    {
        String docId = uri.getQueryParameter("doc_id");
        String docType = uri.getQueryParameter("doc_type");

        return new SqlQuery("SELECT Guid FROM tbl_DVC_DocumentCache" +
                            " WHERE DocumentType = ? AND " +
                            "DocumentId = ?;", docType, docId);
    }

    /**
     * GUID, type and ID are all NOT NULL, so an insert missing any of them fails. "IF NOT EXISTS"
     * lets this run repeatedly without error.
     */
    public static String createTempTable()
    {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS tbl_DVC_DocumentCache (");
        sql.append("DocumentCacheId integer primary key autoincrement, ");
        sql.append("Guid string not null, ");
        sql.append("DocumentType string not null, ");
        sql.append("DocumentId string not null");
        sql.append(");");

        return sql.toString();
    }
}
