package com.dalrerix.fieldview.model;

import com.dalrerix.fieldview.util.typewriter.annotation.Mapper;

/**
 * One vertex of a location's outline on a plan image, a row of tbl_GEO_ElementCalibration. The
 * workflow colour is only filled by the child-locations query, which joins it in as
 * workflowColour.
 */
public class CalibrationPoint {

    /**
     * Spelled with a capital ID like its column. When the child-locations query returns several
     * locations, the rows are told apart by this id.
     */
    private long elementID;
    private float positionX;
    private float positionY;
    private String workflowColour;

    public long getElementID() {
        return elementID;
    }

    public float getPositionX() {
        return positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    public String getWorkflowColour() {
        return workflowColour;
    }

    @Mapper("ElementID")
    public void setElementID(long elementID) {
        this.elementID = elementID;
    }

    @Mapper("PositionX")
    public void setPositionX(float positionX) {
        this.positionX = positionX;
    }

    @Mapper("PositionY")
    public void setPositionY(float positionY) {
        this.positionY = positionY;
    }

    /**
     * The lowercase alias of the colour joined in by the child-locations query. Other queries do
     * not fill it.
     */
    @Mapper("workflowColour")
    public void setWorkflowColour(String workflowColour) {
        this.workflowColour = workflowColour;
    }
}
