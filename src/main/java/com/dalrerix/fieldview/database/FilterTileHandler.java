/*
 * Stores filter tiles and their detail rows through the content provider, using the base handler's
 * insert, get, update and batch helpers with a marshaller that maps a tile to its columns.
 * Deletion is soft: it sets the Deleted flag and reuses the plain update. The static builders
 * produce the URIs the provider matches, and getId and getUserId read values back from fixed path
 * positions. The two batch methods group several writes into one applyBatch call and judge success
 * from the first result alone.
 */
package com.dalrerix.fieldview.database;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dalrerix.fieldview.model.FilterTile;
import com.dalrerix.fieldview.model.FilterTileDetail;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.typewriter.content.ContentValuesMarshaller;

import java.util.ArrayList;
import java.util.List;

public class FilterTileHandler extends BaseHandler<FilterTile> {
    public FilterTileHandler(Context context) {
        super(context);
    }
    
    public FilterTile get(String filterTileId) {
        return get(FilterTileHandler.buildUri(filterTileId));
    }
    
    /**
     * The base insert returns the new row's ID as a string, with "-1" meaning the insert failed;
     * only on success is the ID written back onto the tile for later updates.
     */
    public boolean insert(FilterTile filterTile) {
        String filterTileId = insert(Uris.FILTER_TILE, filterTile);

        if (!"-1".equals(filterTileId)) {
            filterTile.setFilterTileId(filterTileId);
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Soft delete: the row stays and only its Deleted column becomes 1, because the full update
     * below rewrites every marshalled column of the tile.
     */
    public boolean delete(FilterTile filterTile) {
        filterTile.setDeleted(1);
        return update(filterTile);
    }
    
    /**
     * Builds one batch: update the tile row, mark its existing details deleted, then insert one
     * row per given detail, setting the tile ID on each detail object passed in. The inserts come
     * after the delete mark so the mark is aimed at rows present before this call. Success is read
     * from results[0], the tile update, so the detail operations' counts are not checked; an empty
     * details list leaves just the first two operations.
     */
    public boolean update(FilterTile filterTile, List<FilterTileDetail> details) {
        String filterTileId = filterTile.getFilterTileId();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // Update filter tile
        ops.add(ContentProviderOperation
                .newUpdate(buildUri(filterTileId))
                .withValues(getContentValuesMarshaller().from(filterTile))
                .build());
        
        // Remove existing details
        ops.add(ContentProviderOperation
                .newUpdate(buildDetailsUri(filterTileId))
                .withValue("Deleted", 1)
                .build());
        
        // Add details                
        ContentProviderOperation.Builder builder;
        
        Uri insertUri = Uris.FILTER_TILE_DETAIL;
        ContentValuesMarshaller<FilterTileDetail> marshaller =
                new FilterTileDetailHandler(getContext()).getContentValuesMarshaller();
        
        for (FilterTileDetail detail : details) {
            detail.setFilterTileId(filterTileId);
            
            builder = ContentProviderOperation.newInsert(insertUri);
            builder.withValues(marshaller.from(detail));
            
            ops.add(builder.build());
        }
        
        ContentProviderResult[] results = applyBatch(ops);
        
        return (results.length > 0 && results[0].count > 0);
    }
    
    /**
     * Writes each tile's list position as its SortOrder, so tiles [A, B, C] get "0", "1" and "2".
     * Only the first tile's row count decides the result, and an empty list builds no operations,
     * giving false if the batch returns no results.
     */
    public boolean updateSortOrder(List<FilterTile> tiles) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        
        // Build update sort order operations
        for (int i = 0; i < tiles.size(); i++) {
            ops.add(ContentProviderOperation
                    .newUpdate(buildUri(tiles.get(i).getFilterTileId()))
                    .withValue("SortOrder", String.valueOf(i))
                    .build());
        }
        
        // Apply batch update
        ContentProviderResult[] results = applyBatch(ops);
        
        return (results.length > 0 && results[0].count > 0);
    }
    
    public boolean update(FilterTile filterTile) {
        return update(FilterTileHandler.buildUri(filterTile.getFilterTileId()), filterTile) > 0;
    }
    
    /**
     * Asks the provider for the user's highest SortOrder and returns one more, so a maximum of 4
     * gives 5; a null cursor or an empty one gives 0.
     */
    public int getNextSortOrder(long userId) {
        Uri uri = FilterTileHandler.buildMaxSortOrder(userId);
        Cursor cursor = getContext()
                .getContentResolver()
                .query(uri, null, null, null, null);
        int nextOrder = 0;
        
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                nextOrder = cursor.getInt(0) + 1;
            }
            
            cursor.close();
        }

        return nextOrder;
    }
    
    @Override
    public ContentValuesMarshaller<FilterTile> getContentValuesMarshaller() {
        // The tile ID is not among the columns; updates reach the right row through the ID in the
        // URI instead.
        return new ContentValuesMarshaller<FilterTile>() {
            @Override
            public ContentValues from(FilterTile object) {
                ContentValues values = new ContentValues();

                values.put("Name", object.getName());
                values.put("ProjectID", object.getProjectId());
                values.put("UserID", object.getUserId());
                values.put("ItemType", object.getItemType());
                values.put("SortOrder", object.getSortOrder());
                values.put("Deleted", object.getDeleted());
                
                return values;
            }
        };
    }
    
    @Override
    public Class<FilterTile> getType() {
        return FilterTile.class;
    }
    
    public static Uri buildUri(String filterTileId) {
        return Uris.FILTER_TILE.buildUpon().appendPath(filterTileId).build();
    }
    
    /**
     * Produces base/<id>/details, which the batch in update uses to mark a tile's detail rows.
     */
    public static Uri buildDetailsUri(String filterTileId) {
        return buildUri(filterTileId).buildUpon().appendPath("details").build();
    }
    
    /**
     * Produces base/user/<userId>; the count, max_sort_order and reorder URIs extend this path.
     */
    public static Uri buildForUser(long userId) {
        return Uris.FILTER_TILE.buildUpon().appendPath("user").appendPath(String.valueOf(userId)).build();
    }
    
    public static Uri buildForUser(long userId, int limitOffset, int limitNumber) {
        return buildForUser(userId)
                .buildUpon()
                .appendQueryParameter("limit_offset", String.valueOf(limitOffset))
                .appendQueryParameter("limit_number", String.valueOf(limitNumber))
                .build();
    }
    
    public static Uri buildCountForUser(long userId) {
        return buildForUser(userId).buildUpon().appendPath("count").build();
    }
    
    public static Uri buildMaxSortOrder(long userId) {
        return buildForUser(userId).buildUpon().appendPath("max_sort_order").build();
    }
    
    public static Uri buildForReOrderList(long userId) {
        return buildForUser(userId).buildUpon().
                appendQueryParameter("include_static_tiles", String.valueOf(true)).build();
    }
    
    /**
     * Reads the second path segment, which holds the ID from buildUri when the base URI has a
     * single path segment.
     */
    public static String getId(Uri uri) {
        return uri.getPathSegments().get(1);
    }
    
    /**
     * For a URI from buildForUser, segment 2 is the user ID after the base segment and "user";
     * text that is not a number yields 0.
     */
    public static long getUserId(Uri uri) {
        long result;
        
        try {
            result = Long.parseLong(uri.getPathSegments().get(2));
        } catch (NumberFormatException e) {
            result = 0;
        }
        
        return result;
    } 
}
