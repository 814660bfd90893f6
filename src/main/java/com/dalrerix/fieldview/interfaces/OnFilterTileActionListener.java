/*
 * Notified when a FilterTile is deleted, updated or added, with the affected tile.
 */
package com.dalrerix.fieldview.interfaces;

import com.dalrerix.fieldview.model.FilterTile;

public interface OnFilterTileActionListener {
    void onFilterTileDeleted(FilterTile filterTile);
    void onFilterTileUpdated(FilterTile filterTile);
    void onFilterTileAdded(FilterTile filterTile);
}
