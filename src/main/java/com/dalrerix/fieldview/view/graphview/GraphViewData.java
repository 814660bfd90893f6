package com.dalrerix.fieldview.view.graphview;

/**
 * One data point of a graph series: an x value (e.g. a week number) and its y value.
 */
public class GraphViewData {
    public final double valueX;
    public final double valueY;

    public GraphViewData(double valueX, double valueY) {
        this.valueX = valueX;
        this.valueY = valueY;
    }

    @Override
    public String toString() {
        // Text for logs, e.g. GraphViewData{3.0, 12.5}.
        return "GraphViewData{" + valueX + ", " + valueY + '}';
    }
}
