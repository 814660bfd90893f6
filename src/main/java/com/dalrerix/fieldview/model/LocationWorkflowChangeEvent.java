/*
 * Carries one location id, set once in the constructor and exposed only through a getter.
 */
package com.dalrerix.fieldview.model;

public class LocationWorkflowChangeEvent {
    private long locationId;

    public LocationWorkflowChangeEvent(long locationId) {
        this.locationId = locationId;
    }

    public long getLocationId() {
        return locationId;
    }
}
