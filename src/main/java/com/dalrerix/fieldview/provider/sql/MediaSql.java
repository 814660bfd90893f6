/*
 * Builds SqlQuery objects over tbl_MDA_Media: either all media of one owner, optionally limited to
 * one type and with large blobs shortened, or a single item returned in full.
 */
package com.dalrerix.fieldview.provider.sql;

import android.net.Uri;

import com.dalrerix.fieldview.util.UriUtils;

/**
 * Sql statements for media item queries
 */
public class MediaSql {
    public static final String REQUIRED_TABLE = "tbl_MDA_Media";

    /**
     * The size limit is 2*1024*1024 = 2,097,152 bytes, so a 1 MB item comes back whole and a 3 MB
     * item as 4 bytes. A NULL Media fails the CASE test and falls to substr, which yields NULL.
     */
    public static SqlQuery getMediaForOwner(Uri uri) {
        String ownerId = UriUtils.getLastPathSegment(uri);
        long mediaTypeId = UriUtils.getIdFromParam(uri,
                "media_type_id", 0L);
        // Media of 2 MB or more is cut down to its first 4 bytes
        String queryString = "SELECT "
                + "MediaID as mediaId, "
                + "OwnerID as ownerId, "
                + "DateRecorded, "
                + "CASE LENGTH(Media) < 2*1024*1024 WHEN 1 THEN Media ELSE substr(Media, 1, 4) END AS Media, "
                + "Comments, "
                + "MediaTypeID as mediaTypeId, "
                + "ProjectID as projectId, "
                + "DirtyFlag "
                + "FROM "
                + REQUIRED_TABLE + " WHERE "
                + "OwnerID = ?";

        // A media_type_id of 0 or less leaves out the type filter; the type id is inlined while
        // the owner id stays bound.
        if (mediaTypeId > 0) {
            queryString += (" AND MediaTypeID = " + mediaTypeId);
        }
        return new SqlQuery(queryString, ownerId);
    }

    /**
     * Unlike getMediaForOwner, this returns the complete Media blob, for the one MediaID taken
     * from the last path segment.
     */
    public static SqlQuery getMedia(Uri uri) {
        String mediaId = UriUtils.getLastPathSegment(uri);
        String queryString = "SELECT "
                + "MediaID as mediaId, "
                + "OwnerID as ownerId, "
                + "DateRecorded, "
                + "Media, "
                + "Comments, "
                + "MediaTypeID as mediaTypeId, "
                + "ProjectID as projectId, "
                + "DirtyFlag "
                + "FROM " + REQUIRED_TABLE + " WHERE "
                + "MediaID = ?";

        return new SqlQuery(queryString, mediaId);
    }
}
