/*
 * Holds the FilterTile given to its constructor and hands it back through getFilterTile, marking
 * that tile as added.
 */
package com.dalrerix.fieldview.model.event;

import com.dalrerix.fieldview.model.FilterTile;

public class OnFilterTileAddedEvent {
    private  FilterTile filterTile;

    public OnFilterTileAddedEvent(FilterTile filterTile)
    {
        this.filterTile = filterTile;
    }

    public FilterTile getFilterTile(){
        return filterTile;
    }
}
