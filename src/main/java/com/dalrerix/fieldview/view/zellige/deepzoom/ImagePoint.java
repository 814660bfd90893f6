/*
 * Holds an x, y point in image coordinates; toPointF hands out the internal PointF itself, so
 * edits to it change this point.
 */
package com.dalrerix.fieldview.view.zellige.deepzoom;

import android.graphics.PointF;

public class ImagePoint {

    private final PointF imagePoint;

    public ImagePoint(float x, float y) {
        imagePoint = new PointF(x, y);
    }

    public float getX() {
        return imagePoint.x;
    }

    public float getY() {
        return imagePoint.y;
    }

    public PointF toPointF() {
        return imagePoint;
    }
}
