package com.dalrerix.fieldview.model.event;

/**
 * Event bus event that indicates that the collection of FilterTiles has been reordered
 */
public class OnFilterTilesReorderedEvent {
}
