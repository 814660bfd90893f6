package com.dalrerix.fieldview.view.graphview;

/**
 * A single graph data series.<br>
 * <br>
 * This consists of a series of {@link #values} and an associated {@link #style} (and optional
 * {@link #title}).
 */
public class GraphViewSeries {
    private String title;
    private GraphViewData[] values;
    private GraphViewSeriesStyle style;
    private GraphView graphView;
    private long animationDurationMillis;
    /**
     * Factor applied to the Y values of this series before they are plotted.
     */
    private float scale = 1f;

    /**
     * Creates a data series with a title.
     *
     * @param title  the title of the data series
     * @param style  the {@link GraphViewSeriesStyle style} of the data series
     * @param values the data values.
     */
    public GraphViewSeries(String title, GraphViewSeriesStyle style, GraphViewData[] values) {
        this.title = title;
        this.style = style;
        this.values = values;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public GraphViewData[] getValues() {
        return values;
    }

    public void setValues(GraphViewData[] values) {
        this.values = values;
        redraw();
    }

    public GraphViewSeriesStyle getStyle() {
        return style;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Applies to Y values only and triggers a redraw of the attached graph.
     */
    public void setScale(float scale) {
        this.scale = scale;
        redraw();
    }

    public long getAnimationDurationMillis() {
        return animationDurationMillis;
    }

    private void redraw() {
        // A series not yet attached to a graph only stores the new value; nothing is redrawn.
        if (graphView != null) {
            graphView.redraw(false);
        }
    }

    public void setAnimationDurationMillis(long animationDurationMillis) {
        this.animationDurationMillis = animationDurationMillis;
    }

    public void setGraphView(GraphView graphView) {
        this.graphView = graphView;
    }
}
