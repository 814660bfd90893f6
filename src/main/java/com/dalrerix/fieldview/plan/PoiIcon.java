package com.dalrerix.fieldview.plan;

import android.graphics.Bitmap;

import com.dalrerix.fieldview.view.zellige.deepzoom.ImagePoint;

/**
 * A POI marker placed on the plan: its bitmap, its point in image coordinates (the bitmap's bottom
 * centre sits on it) and the workflow colour of the item it stands for. The point moves while the
 * icon is dragged.
 */
public class PoiIcon {
    private final Bitmap bitmap;
    private final String colour;
    /**
     * This field is not final because dragging replaces the point, while the bitmap and colour
     * never change.
     */
    private ImagePoint point;

    public PoiIcon(Bitmap bitmap, ImagePoint point, String colour) {
        this.bitmap = bitmap;
        this.point = point;
        this.colour = colour;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public ImagePoint getPoint() {
        return point;
    }

    public String getColour() {
        return colour;
    }

    /**
     * Reads the current point, so after a drag this gives the new position.
     */
    public float getX() {
        return point.getX();
    }

    public float getY() {
        return point.getY();
    }

    /**
     * A new point is made, so a point handed out earlier keeps its position.
     */
    public void setX(float x) {
        point = new ImagePoint(x, point.getY());
    }

    public void setY(float y) {
        // Like setX, this replaces the point instead of changing it.
        point = new ImagePoint(point.getX(), y);
    }
}
