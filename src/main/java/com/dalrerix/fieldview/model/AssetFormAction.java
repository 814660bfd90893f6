package com.dalrerix.fieldview.model;

/**
 * Pending "add a form for this asset" action, held in P2D2 until the form's first answer is saved.
 */
public class AssetFormAction {
    /**
     * Element id of the asset that the pending form is for.
     */
    private long elementId;

    public AssetFormAction(long elementId) {
        this.elementId = elementId;
    }

    public long getElementId() {
        return elementId;
    }
}
