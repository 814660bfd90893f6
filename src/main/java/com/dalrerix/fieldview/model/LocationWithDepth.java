package com.dalrerix.fieldview.model;

/**
 * A location together with its depth in the location tree, posted on the bus when a location is
 * chosen from the list, the breadcrumb or the location picker.
 */
public class LocationWithDepth {

    private final Location location;
    /**
     * Both fields are final, so a posted event keeps the location reference and depth it was made
     * with.
     */
    private final int depth;

    public LocationWithDepth(Location location, int depth) {
        this.location = location;
        this.depth = depth;
    }

    public Location getLocation() {
        return location;
    }

    public int getDepth() {
        return depth;
    }
}
