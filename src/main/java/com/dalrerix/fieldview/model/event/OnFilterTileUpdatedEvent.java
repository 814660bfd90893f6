package com.dalrerix.fieldview.model.event;

import com.dalrerix.fieldview.model.FilterTile;

/**
 * Event bus event that notifies that a FilterTile has been updated
 */
public class OnFilterTileUpdatedEvent {
    /**
     * The tile is stored as given, so receivers see its current state rather than a copy.
     */
    private  FilterTile filterTile;

    public OnFilterTileUpdatedEvent(FilterTile filterTile)
    {
        this.filterTile = filterTile;
    }

    public FilterTile getFilterTile(){
        return filterTile;
    }
}
