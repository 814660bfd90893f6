package com.dalrerix.fieldview.model;

/**
 * Pending "add a task for this asset" action, held in P2D2 while the task type list is shown.
 */
public class AssetTaskAction {
    private long elementId;
    /**
     * Kept with the element id until a task type is picked from the shown list.
     */
    private String description;

    public AssetTaskAction(long elementId, String description) {
        this.elementId = elementId;
        this.description = description;
    }

    public long getElementId() {
        return elementId;
    }

    public String getDescription() {
        return description;
    }
}
