/*
 * Saves the detail rows of one filter tile. insertAll stamps each detail with the tile's id and
 * inserts it at Uris.FILTER_TILE_DETAIL, and the marshaller maps five fields, including the tile
 * id and the deleted flag, to columns.
 */
package com.dalrerix.fieldview.database;

import android.content.ContentValues;
import android.content.Context;

import com.dalrerix.fieldview.model.FilterTileDetail;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.typewriter.content.ContentValuesMarshaller;

import java.util.List;

public class FilterTileDetailHandler extends BaseHandler<FilterTileDetail> {
    public FilterTileDetailHandler(Context context) {
        super(context);
    }

    /**
     * Mutates the caller's objects by setting their tile id, and an empty list inserts nothing.
     * Each item is a separate provider call rather than part of one batch, and the ids the inserts
     * return are not stored on the details.
     */
    public void insertAll(String filterTileId, List<FilterTileDetail> filterTileDetails) {
        for (FilterTileDetail filterTileDetail : filterTileDetails) {
            filterTileDetail.setFilterTileId(filterTileId);
            insert(Uris.FILTER_TILE_DETAIL, filterTileDetail);
        }
    }

    @Override
    public Class<FilterTileDetail> getType() {
        return FilterTileDetail.class;
    }

    @Override
    public ContentValuesMarshaller<FilterTileDetail> getContentValuesMarshaller() {
        return new ContentValuesMarshaller<FilterTileDetail>() {
            @Override
            public ContentValues from(FilterTileDetail filterTileDetail) {
                ContentValues cv = new ContentValues();

                cv.put("FilterTileID", filterTileDetail.getFilterTileId());
                cv.put("FilterName", filterTileDetail.getFilterName());
                cv.put("FilterValue", filterTileDetail.getFilterValue());
                cv.put("FilterValueText", filterTileDetail.getFilterValueText());
                cv.put("Deleted", filterTileDetail.getDeleted());

                return cv;
            }
        };
    }
}
