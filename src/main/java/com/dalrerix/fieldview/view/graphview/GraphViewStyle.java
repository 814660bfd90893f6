/*
 * Immutable pair of grid and label colours, both dark grey by default; the getters return the
 * values given at construction.
 */
package com.dalrerix.fieldview.view.graphview;

import android.graphics.Color;

public class GraphViewStyle {
    private final int labelColor;
    private final int gridColor;

    public GraphViewStyle() {
        this(Color.DKGRAY, Color.DKGRAY);
    }

    public GraphViewStyle(int gridColor, int labelColor) {
        this.gridColor = gridColor;
        this.labelColor = labelColor;
    }

    public int getGridColor() {
        return gridColor;
    }

    public int getLabelColor() {
        return labelColor;
    }
}
