/*
 * Plain record of a saved filter tile: its id, name, item type, owning project and user, sort
 * order and deleted flag. Fields start at zero or null, and every setter carries a @Mapper name,
 * such as "FilterTileID" for filterTileId.
 */
package com.dalrerix.fieldview.model;

import com.dalrerix.fieldview.util.typewriter.annotation.Mapper;

public class FilterTile {

    /**
     * An int, not a boolean, so it can hold any number a mapped source supplies.
     */
    private int deleted;
    /**
     * The id is a String, while projectId and userId are longs.
     */
    private String filterTileId;
    private int itemType;
    private String name;
    private long projectId;
    private int sortOrder;
    private long userId;

    public int getDeleted() {
        return deleted;
    }

    public String getFilterTileId() {
        return filterTileId;
    }

    public int getItemType() {
        return itemType;
    }

    public String getName() {
        return name;
    }

    public long getProjectId() {
        return projectId;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public long getUserId() {
        return userId;
    }

    @Mapper("Deleted")
    public void setDeleted(int value) {
        this.deleted = value;
    }

    @Mapper("FilterTileID")
    public void setFilterTileId(String value) {
        this.filterTileId = value;
    }

    @Mapper("ItemType")
    public void setItemType(int value) {
        this.itemType = value;
    }

    @Mapper("Name")
    public void setName(String value) {
        this.name = value;
    }

    @Mapper("ProjectID")
    public void setProjectId(long value) {
        this.projectId = value;
    }

    @Mapper("SortOrder")
    public void setSortOrder(int value) {
        this.sortOrder = value;
    }

    @Mapper("UserID")
    public void setUserId(long value) {
        this.userId = value;
    }

}
