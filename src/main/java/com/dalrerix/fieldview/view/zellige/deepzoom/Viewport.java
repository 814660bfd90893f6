/*
 * Thin wrapper around a RectF for a rectangle in image coordinates. Every method forwards to the
 * wrapped RectF. The constructor keeps the caller's instance rather than a copy, so changes made
 * here and through the original reference affect each other. Pyramid reads the edges through left,
 * top, right and bottom.
 */
package com.dalrerix.fieldview.view.zellige.deepzoom;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;

public class Viewport {
    /**
     * Package-private, so classes in this package can reach the RectF directly.
     */
    RectF viewport;

    public Viewport(RectF rectF) {
        viewport = rectF;
    }

    /**
     * RectF writes left, top, right, bottom in that order, and readFromParcel expects a parcel
     * written that way.
     */
    public void writeToParcel(Parcel p, int flags) {
        viewport.writeToParcel(p, flags);
    }

    /**
     * Only tests for overlap and leaves the rectangle unchanged, unlike intersect, which shrinks
     * it to the overlap when there is one.
     */
    public boolean intersects(float left, float top, float right, float bottom) {
        return viewport.intersects(left, top, right, bottom);
    }

    /**
     * Floors left and top and ceils right and bottom, so the integer result covers the rectangle;
     * round instead rounds each edge to the nearest integer.
     */
    public void roundOut(Rect dst) {
        viewport.roundOut(dst);
    }

    /**
     * RectF.union ignores an empty argument and, when this rectangle is empty, takes the argument
     * as it is.
     */
    public void union(RectF r) {
        viewport.union(r);
    }

    public float width() {
        return viewport.width();
    }

    public void inset(float dx, float dy) {
        viewport.inset(dx, dy);
    }

    public boolean contains(float left, float top, float right, float bottom) {
        return viewport.contains(left, top, right, bottom);
    }

    public void setEmpty() {
        viewport.setEmpty();
    }

    public boolean setIntersect(RectF a, RectF b) {
        return viewport.setIntersect(a, b);
    }

    public void offset(float dx, float dy) {
        viewport.offset(dx, dy);
    }

    public boolean isEmpty() {
        return viewport.isEmpty();
    }

    public void round(Rect dst) {
        viewport.round(dst);
    }

    public boolean contains(float x, float y) {
        return viewport.contains(x, y);
    }

    public void union(float left, float top, float right, float bottom) {
        viewport.union(left, top, right, bottom);
    }

    public void set(RectF src) {
        viewport.set(src);
    }

    public float centerY() {
        return viewport.centerY();
    }

    public void readFromParcel(Parcel p) {
        viewport.readFromParcel(p);
    }

    public boolean intersect(float left, float top, float right, float bottom) {
        return viewport.intersect(left, top, right, bottom);
    }

    public int describeContents() {
        return viewport.describeContents();
    }

    public void union(float x, float y) {
        viewport.union(x, y);
    }

    public boolean contains(RectF r) {
        return viewport.contains(r);
    }

    public void offsetTo(float newLeft, float newTop) {
        viewport.offsetTo(newLeft, newTop);
    }

    /**
     * Swaps edges where left > right or top > bottom so the rectangle is well formed.
     */
    public void sort() {
        viewport.sort();
    }

    public void set(float left, float top, float right, float bottom) {
        viewport.set(left, top, right, bottom);
    }

    public float height() {
        return viewport.height();
    }

    public boolean intersect(RectF r) {
        return viewport.intersect(r);
    }

    public static boolean intersects(RectF a, RectF b) {
        return RectF.intersects(a, b);
    }

    public void set(Rect src) {
        viewport.set(src);
    }

    public float centerX() {
        return viewport.centerX();
    }

    public float top() {
        return viewport.top;
    }

    public float left() {
        return viewport.left;
    }

    public float bottom() {
        return viewport.bottom;
    }

    public float right() {
        return viewport.right;
    }
}
