/*
 * Holds the FilterTile given to its constructor and hands it back through getFilterTile, marking
 * that tile as deleted.
 */
package com.dalrerix.fieldview.model.event;

import com.dalrerix.fieldview.model.FilterTile;

public class OnFilterTileDeletedEvent {
    private  FilterTile filterTile;

    public OnFilterTileDeletedEvent(FilterTile filterTile)
    {
        this.filterTile = filterTile;
    }

    public FilterTile getFilterTile(){
        return filterTile;
    }
}
