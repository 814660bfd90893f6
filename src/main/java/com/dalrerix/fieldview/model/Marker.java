/*
 * Describes one marker placed on a plan at float coordinates, with task, colour, letter and
 * point-count details. Most fields are set through setters tagged with @Mapper names. The derived
 * checks read these fields: isTask tests the task type id, while hasMoreThenOnePOI and isSingle
 * test poiCount.
 */
package com.dalrerix.fieldview.model;

import android.graphics.PointF;

import com.dalrerix.fieldview.util.typewriter.annotation.Mapper;

public class Marker {
    private long elementID;
    private int taskTypeId;
    private String taskID;
    private float planLocationX;
    private float planLocationY;
    private String markerLetter;
    private String colour;
    private String type;
    private int poiCount;
    private boolean isSelected;

    /**
     * A new PointF is built on every call, so changing the returned point does not move the
     * marker.
     */
    public PointF getCoordinates() {
        PointF locationPoint = new PointF();
        locationPoint.set(planLocationX, planLocationY);
        return locationPoint;
    }

    /**
     * Returns true for every task type id except 750, including the default of 0.
     */
    public boolean isTask() {
        return getTaskTypeId() != 750;
    }

    /**
     * With poiCount 0, both this and isSingle return false. A count of 1 makes only isSingle true,
     * and 2 or more makes only this true.
     */
    public boolean hasMoreThenOnePOI() {
        return getPoiCount() > 1;
    }

    public boolean isSingle() {
        return getPoiCount() == 1;
    }

    public String getColour() {
        return colour;
    }

    public long getElementID() {
        return elementID;
    }

    public String getMarkerLetter() {
        return markerLetter;
    }

    public float getPlanLocationX() {
        return planLocationX;
    }

    public float getPlanLocationY() {
        return planLocationY;
    }

    public int getPoiCount() {
        return poiCount;
    }

    public String getTaskID() {
        return taskID;
    }

    public int getTaskTypeId() {
        return taskTypeId;
    }

    public String getType() {
        return type;
    }

    public boolean isSelected() {
        return isSelected;
    }

    @Mapper("Colour")
    public void setColour(String colour) {
        this.colour = colour;
    }

    @Mapper("ElementID")
    public void setElementID(long elementID) {
        this.elementID = elementID;
    }

    @Mapper("MarkerLetter")
    public void setMarkerLetter(String markerLetter) {
        this.markerLetter = markerLetter;
    }

    @Mapper("PlanLocationX")
    public void setPlanLocationX(float planLocationX) {
        this.planLocationX = planLocationX;
    }

    @Mapper("PlanLocationY")
    public void setPlanLocationY(float planLocationY) {
        this.planLocationY = planLocationY;
    }

    /**
     * This mapped name starts in lowercase, unlike the other names here.
     */
    @Mapper("poiCount")
    public void setPoiCount(int poiCount) {
        this.poiCount = poiCount;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Mapper("TaskID")
    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    @Mapper("TaskTypeID")
    public void setTaskTypeId(int taskTypeId) {
        this.taskTypeId = taskTypeId;
    }

    @Mapper("Type")
    public void setType(String type) {
        this.type = type;
    }
}
