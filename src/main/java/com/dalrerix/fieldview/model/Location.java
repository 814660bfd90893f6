/*
 * Holds one node of a location tree: an elementId with a parentId link, per-node counts, workflow
 * ids, attached tasks and point lists, and a rectangle placing the node on an image. Equality and
 * hashing use elementId alone, so two instances with the same id match in lists and sets even when
 * every other field differs. The image rectangle comes either from an explicit Rect or from four
 * int edges filled by setRectF or the single-edge setters. getPositionWithinImage prefers the
 * explicit Rect.
 */
package com.dalrerix.fieldview.model;

import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class Location {
    public static final String ROOT_DESCRIPTION = "root";
    public static final int ROOT_ID = 0;
    public static final int NOT_ACTIVE = 0;
    public static final int ACTIVE = 1;
    private long elementId;
    private String description;
    private long parentId;
    private String colour;
    /**
     * The no-arg constructor creates tasks and poi as empty lists, and every other constructor
     * calls it first. So both lists start non-null, and poi becomes null only if setPoi is given
     * null.
     */
    private List<Task> tasks;
    private List<Integer> poi;
    private int childCount;
    private int taskCount;
    private int formCount;
    private int processCount;
    private int assetCount;
    private int calibrationCount;
    private int hasPlan;
    private String currentWorkFlowId;
    private int elementTypeId;
    private long workFlowTemplateId;
    private long workFlowTemplateDetailId;
    private int documentCount;

    /**
     * The edges default to 0, and getPositionWithinImage turns all-zero edges into an empty
     * 0,0,0,0 rectangle.
     */
    private int left;
    private int top;
    private int right;
    private int bottom;
    /**
     * When non-null, this overrides the four edge fields entirely.
     */
    private Rect positionWithinImage;

    public Location() {
        tasks = new ArrayList<>();
        poi = new ArrayList<>();
    }

    public Location(long elementId, String description) {
        // Chaining to this() is what creates the tasks and poi lists. Without it they would be
        // null, and hasTasks and setTasks would throw.
        this();
        this.elementId = elementId;
        this.description = description;
    }

    public Location(long elementId, String description, long parentId) {
        this();
        this.elementId = elementId;
        this.description = description;
        this.parentId = parentId;
    }

    public Location(String description) {
        this();
        this.description = description;
    }

    public void setTasks(List<Task> tasks) {
        // Appends rather than replaces, so calling it twice keeps both batches and the list
        // returned by getTasks stays the same object. ArrayList.addAll throws NullPointerException
        // on a null argument.
        this.tasks.addAll(tasks);
    }

    public boolean hasTasks() {
        return tasks.size() > 0;
    }

    public Rect getPositionWithinImage() {
        // There are three cases. A set Rect wins and is returned as the same object. Otherwise,
        // edges with left<=right and top<=bottom build a new Rect, e.g. 10,20,50,80. Otherwise,
        // e.g. left 50 with right 10, a zero rectangle is returned. The all-zero defaults pass the
        // second test and also give an empty rect.
        if (positionWithinImage != null) {
            return positionWithinImage;
        } else if (left <= right && top <= bottom) {
            return new Rect(left, top, right, bottom);
        } else {
            return new Rect(0, 0, 0, 0);
        }
    }

    /**
     * Casting float to int truncates toward zero, so 10.9 becomes 10 and -0.5 becomes 0.
     * positionWithinImage is not cleared here, so a Rect set earlier still takes precedence.
     */
    public void setRectF(RectF rectF) {
        this.left = (int) rectF.left;
        this.top = (int) rectF.top;
        this.right = (int) rectF.right;
        this.bottom = (int) rectF.bottom;
   }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain Location, even with the same elementId.
        if (o == null || getClass() != o.getClass()) return false;

        Location location = (Location) o;

        // Only elementId is compared, and LocationPath's indexOf and contains depend on this.
        return elementId == location.elementId;
    }

    @Override
    public String toString() {
        return "Location{" +
                "elementId=" + elementId +
                ", parentId=" + parentId +
                ", description='" + description + '\'' +
                ", colour='" + colour + '\'' +
                ", tasks=" + tasks +
                ", poi=" + poi +
                ", childCount=" + childCount +
                ", taskCount=" + taskCount +
                ", formCount=" + formCount +
                ", processCount=" + processCount +
                ", assetCount=" + assetCount +
                ", positionWithinImage=" + positionWithinImage +
                ", left=" + left +
                ", right=" + right +
                ", top=" + top +
                ", bottom=" + bottom +
                '}';
    }

    /**
     * Each call returns a new instance with id 0 and the root description, and parentId also
     * defaults to 0.
     */
    public static Location getRoot() {
        return new Location(ROOT_ID, ROOT_DESCRIPTION);
    }

    public int getAssetCount() {
        return assetCount;
    }

    public int getBottom() {
        return bottom;
    }

    public int getCalibrationCount() {
        return calibrationCount;
    }

    public int getChildCount() {
        return childCount;
    }

    public String getColour() {
        return colour;
    }

    public String getCurrentWorkFlowId() {
        return currentWorkFlowId;
    }

    public String getDescription() {
        return description;
    }

    public int getDocumentCount() {
        return documentCount;
    }

    public long getElementId() {
        return elementId;
    }

    public int getElementTypeId() {
        return elementTypeId;
    }

    public int getFormCount() {
        return formCount;
    }

    public int getHasPlan() {
        return hasPlan;
    }

    public int getLeft() {
        return left;
    }

    public long getParentId() {
        return parentId;
    }

    /**
     * Returns the live list, so changes the caller makes show up in this object.
     */
    public List<Integer> getPoi() {
        return poi;
    }

    public int getProcessCount() {
        return processCount;
    }

    public int getRight() {
        return right;
    }

    public int getTaskCount() {
        return taskCount;
    }

    public List<Task> getTasks() {
        return tasks;
    }

    public int getTop() {
        return top;
    }

    public long getWorkFlowTemplateDetailId() {
        return workFlowTemplateDetailId;
    }

    public long getWorkFlowTemplateId() {
        return workFlowTemplateId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing its high and low halves, which keeps it
        // consistent with equals, since both use only elementId.
        return (int) (elementId ^ (elementId >>> 32));
    }

    public void setAssetCount(int assetCount) {
        this.assetCount = assetCount;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public void setCalibrationCount(int calibrationCount) {
        this.calibrationCount = calibrationCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public void setCurrentWorkFlowId(String currentWorkFlowId) {
        this.currentWorkFlowId = currentWorkFlowId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDocumentCount(int documentCount) {
        this.documentCount = documentCount;
    }

    public void setElementId(long elementId) {
        this.elementId = elementId;
    }

    public void setElementTypeId(int elementTypeId) {
        this.elementTypeId = elementTypeId;
    }

    public void setFormCount(int formCount) {
        this.formCount = formCount;
    }

    public void setHasPlan(int hasPlan) {
        this.hasPlan = hasPlan;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    /**
     * Unlike setTasks, this stores the caller's list itself. Later changes to that list are
     * visible here, and a null argument leaves poi null.
     */
    public void setPoi(List<Integer> poi) {
        this.poi = poi;
    }

    public void setPositionWithinImage(Rect positionWithinImage) {
        this.positionWithinImage = positionWithinImage;
    }

    public void setProcessCount(int processCount) {
        this.processCount = processCount;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public void setTaskCount(int taskCount) {
        this.taskCount = taskCount;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setWorkFlowTemplateDetailId(long workFlowTemplateDetailId) {
        this.workFlowTemplateDetailId = workFlowTemplateDetailId;
    }

    public void setWorkFlowTemplateId(long workFlowTemplateId) {
        this.workFlowTemplateId = workFlowTemplateId;
    }

    /**
     * Plain int constants; nothing in this class checks elementTypeId against them.
     */
    public static class ElementType {
        public static final int LOCATION = 1;
        public static final int ASSET = 2;
    }
}
