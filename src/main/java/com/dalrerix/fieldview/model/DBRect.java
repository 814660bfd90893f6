/*
 * Holds a rectangle's four bounds, filled by Mapper-annotated setters from the MinX, MaxX, MinY
 * and MaxY columns, and converts them to an Android RectF.
 */
package com.dalrerix.fieldview.model;

import android.graphics.RectF;

import com.dalrerix.fieldview.util.typewriter.annotation.Mapper;

/**
 * Represents a serialized rectangle from a database table
 */
public class DBRect {

    /**
     * Bounds that are never set stay 0f.
     */
    float
            minX,maxX,minY,maxY;

    public RectF toRectF() {
        // RectF takes left, top, right, bottom, so the arguments go minX, minY, maxX, maxY rather
        // than in field declaration order.
        return new RectF(minX,minY,maxX,maxY);
    }

    @Mapper("MaxX")
    public void setMaxX(float maxX) {
        this.maxX = maxX;
    }

    @Mapper("MaxY")
    public void setMaxY(float maxY) {
        this.maxY = maxY;
    }

    @Mapper("MinX")
    public void setMinX(float minX) {
        this.minX = minX;
    }

    @Mapper("MinY")
    public void setMinY(float minY) {
        this.minY = minY;
    }
}
