/*
 * Builds SQL for dashboard filter tiles: a single tile, its details, counts, paged tile lists and
 * the highest sort order, all for a user or tile taken from the Uri. The count and list methods
 * have to agree on fixed tiles that are not stored in the table. The count adds
 * AbsFilterTileView's static tile count, and the list can add a synthetic graph tile row.
 */
package com.dalrerix.fieldview.provider.sql;

import android.content.ContentUris;
import android.net.Uri;

import com.dalrerix.fieldview.database.FilterTileHandler;
import com.dalrerix.fieldview.util.UriUtils;
import com.dalrerix.fieldview.view.AbsFilterTileView;

import java.util.ArrayList;
import java.util.List;

public class DashboardSql
{
    public static SqlQuery getFilterTile(Uri uri)
    {
        // The tile ID is passed as a string bind argument rather than a number.
        String filterTileId = FilterTileHandler.getId(uri);

        String sql = "SELECT * FROM tbl_TIL_FilterTile WHERE FilterTileId = ?";
        return new SqlQuery(sql, filterTileId);
    }

    public static SqlQuery getFilterTileDetails(Uri uri)
    {
        String filterTileId = FilterTileHandler.getId(uri);
        String sql = "SELECT * FROM tbl_TIL_FilterTileDetail WHERE FilterTileId = ? AND Deleted = 0";
        return new SqlQuery(sql, filterTileId);
    }

    public static String getFilterTileCountForUser(Uri uri)
    {
        long userId = FilterTileHandler.getUserId(uri);

        StringBuilder sbSql = new StringBuilder();
        // The total is the stored, non-deleted tiles for the user plus a fixed count of static
        // tiles that have no rows in this table.
        sbSql.append("SELECT (COUNT(*) + ");
        sbSql.append(AbsFilterTileView.getStaticTileCount());
        sbSql.append(") AS Count FROM tbl_TIL_FilterTile WHERE UserID = ").append(userId);
        sbSql.append(" AND Deleted = 0");

        return sbSql.toString();
    }

    public static SqlQuery getFilterTilesForUser(Uri uri)
    {
        long userId = ContentUris.parseId(uri);
        // A missing limit parameter defaults to -1, and any negative value leaves the LIMIT clause
        // out, so all tiles are returned.
        int limitOffset = (int) UriUtils.getIdFromParam(uri, "limit_offset", -1L);
        int limitNumber = (int) UriUtils.getIdFromParam(uri, "limit_number", -1L);
        String includeStaticTiles = uri.getQueryParameter("include_static_tiles");
        boolean includeStatic = Boolean.parseBoolean(includeStaticTiles);
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(userId));

        StringBuilder sbSql = new StringBuilder();

        // When static tiles are not asked for and the task graph is enabled, one extra row is
        // added with ID -1 and a fixed name. Its SortOrder of -1 places it before stored tiles,
        // assuming those have non-negative sort orders.
        if (!includeStatic && AbsFilterTileView.isTaskGraphEnabledForUser())
        {
            sbSql.append("SELECT FilterTileID, Name, ProjectID, UserID, ItemType, SortOrder, Deleted FROM tbl_TIL_FilterTile WHERE UserID = ? AND Deleted = 0 UNION ");
            sbSql.append("SELECT ?, ?, -1, -1, -1, -1, 0 ");
            // These two arguments fill the "?, ?" of the synthetic row and must follow the user
            // ID, whose placeholder comes earlier in the statement.
            args.add("-1");
            args.add("Task S-curve");
        }
        else
        {
            sbSql.append("SELECT FilterTileID, Name, ProjectID, UserID, ItemType, SortOrder, Deleted FROM tbl_TIL_FilterTile WHERE UserID = ? AND Deleted = 0 ");
        }

        sbSql.append("ORDER BY SortOrder ASC ");

        // Add limit statement if offset and number are > -1.
        if (limitOffset > -1 && limitNumber > -1)
        {
            // In SQLite "LIMIT a, b" means skip a rows and return b. For example, offset 10 and
            // number 5 return rows 11 to 15 of the ordered list.
            sbSql.append("LIMIT ?, ?");
            args.add(String.valueOf(limitOffset));
            args.add(String.valueOf(limitNumber));
        }

        return new SqlQuery(sbSql.toString(), args.toArray(new String[args.size()]));
    }

    public static String getFilterTileMaxSortOrder(Uri uri)
    {
        final long userId = FilterTileHandler.getUserId(uri);
        // Unlike the count query, this does not skip deleted tiles, and it returns NULL when the
        // user has no tiles.
        return "SELECT MAX(SortOrder) FROM tbl_TIL_FilterTile WHERE UserID = " + userId;
    }
}
