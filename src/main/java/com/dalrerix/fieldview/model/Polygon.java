/*
 * Tests whether an integer point lies inside a polygon stored as parallel X and Y vertex arrays.
 */
package com.dalrerix.fieldview.model;

public class Polygon {

    private int[] polyX;
    private int[] polyY;

    public Polygon(int[] polyX, int[] polyY) {
        this.polyX = polyX;
        this.polyY = polyY;
    }

    public boolean contains(int x, int y) {
        boolean result = false;
        for (int i = 0, j = polyX.length - 1; i < polyX.length; j = i++) {
            // Each edge that spans y and lies to the right of x flips the result. Because the edge
            // spans y, its divisor is never zero.
            if ((polyY[i] > y) != (polyY[j] > y) &&
                    x < (polyX[j] - polyX[i]) * (y - polyY[i]) / (polyY[j] - polyY[i]) + polyX[i]) {
                result = !result;
            }
        }
        return result;
    }
}
