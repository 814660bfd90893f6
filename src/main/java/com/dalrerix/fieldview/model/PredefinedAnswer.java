/*
 * Holds one predefined answer row with its tree data, on top of the fields of
 * SimplePredefinedAnswer. The stored id goes into the inherited id, so getId and getNumericId give
 * the same value. Setters tagged @Mapper name the column they take.
 */
package com.dalrerix.fieldview.model;

import com.dalrerix.fieldview.interfaces.HasNumericId;
import com.dalrerix.fieldview.util.typewriter.annotation.Mapper;

/**
 * An answer from tbl_FRM_PredefinedAnswer. Hierarchical answers carry their parent id and child
 * count; depth, visible and expanded are list state set while the tree is shown and are not
 * stored.
 */
public class PredefinedAnswer extends SimplePredefinedAnswer implements HasNumericId {

    private String colour;
    private long parentId;
    private int childCount;
    private int depth;
    /**
     * Starts true, so a new answer is shown until the tree code hides it; expanded starts false.
     */
    private boolean visible = true;
    private boolean expanded;

    public int getChildCount() {
        return childCount;
    }

    public String getColour() {
        return colour;
    }

    public int getDepth() {
        return depth;
    }

    /**
     * Returns the inherited id, which setPredefinedAnswerId fills.
     */
    @Override
    public long getNumericId() {
        return getId();
    }

    public long getParentId() {
        return parentId;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Mapper("ParentID")
    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    /**
     * No field of its own: the value goes to the parent's id through setId.
     */
    @Mapper("PredefinedAnswerID")
    public void setPredefinedAnswerId(long predefinedAnswerId) {
        setId(predefinedAnswerId);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
