/*
 * Draws a legend box onto a graph canvas, with a colour swatch for each series and its title
 * beside it when one is set. Each draw call sizes the box from the series count and the widest
 * title. It then places the box inside the graph rectangle using the current alignment and margin.
 * The graph rectangle is read on every draw, so the box follows its current edges. Each call
 * creates fresh paints and keeps no state from earlier draws.
 */
package com.dalrerix.fieldview.view.graphview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

/**
 * Class to create and position a legend that is rendered onto a graph.
 */
public class GraphViewLegend {
    /**
     * Holds the RectF that was passed in, not a copy. Only its edges and height are read, and only
     * when the box is positioned.
     */
    private final RectF graphDimensions;
    /**
     * ARGB colour whose alpha is below full, so the graph shows through the box.
     */
    private int legendBackgroundColour = 0xAA000000;
    private int legendShapeSize = 16;
    private int legendMargin = 10;
    private int legendTextSize = 16;
    private int legendCornerRadius = 0;
    private int legendSeriesPadding = 6;
    private GraphViewLegend.Align legendAlign = GraphViewLegend.Align.MIDDLE_LEFT;

    /**
     * Creates a GraphViewLegend.
     *
     * @param graphDimensions The Rect dimensions of the GraphView
     */
    public GraphViewLegend(RectF graphDimensions) {
        this.graphDimensions = graphDimensions;
    }

    public void draw(Canvas canvas, List<GraphViewSeries> graphViewSeries) {
        // A null or empty list draws nothing, so the sizing code below always has at least one
        // row.
        if (graphViewSeries == null || graphViewSeries.isEmpty()) return;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(legendBackgroundColour);

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(legendTextSize);
        textPaint.setTextAlign(Paint.Align.LEFT);

        // calculate legend dimensions
        float legendWidth = getLegendWidth(graphViewSeries, textPaint);
        float legendHeight = getLegendHeight(graphViewSeries);

        // calculate legend position
        float legendLeft = getLegendLeft(legendWidth);
        float legendTop = getLegendTop(legendHeight);

        RectF legendRect = new RectF(legendLeft, legendTop, legendLeft + legendWidth,
                legendTop + legendHeight);

        // draw legend
        canvas.drawRoundRect(legendRect, legendCornerRadius, legendCornerRadius, paint);

        // draw series
        for (int i = 0; i < graphViewSeries.size(); i++) {
            // get colour of series
            int seriesColor = graphViewSeries.get(i).getStyle().getLineColour();

            // calculate position of coloured rectangle
            float left = legendSeriesPadding + legendLeft;
            // Row i starts one padding below where the previous row ends, and bottom minus top
            // always equals legendShapeSize. With size 16 and padding 6, row 0 spans 6..22 and row
            // 1 spans 28..44 below legendTop.
            float top = legendSeriesPadding + legendTop + i * (legendShapeSize + legendSeriesPadding);
            float right = left + legendShapeSize;
            float bottom = legendTop + (i + 1) * (legendShapeSize + legendSeriesPadding);

            // calculate position of series title
            float textLeft = right + legendSeriesPadding;
            // Gives the baseline that centres the text on the swatch. Ascent is negative, so
            // subtracting half of descent plus ascent moves the baseline below the swatch's centre
            // line.
            float textTop = top + (bottom - top) / 2 - (textPaint.descent() + textPaint.ascent()) / 2;

            // draw coloured rectangle
            paint.setColor(seriesColor);
            RectF shapeRect = new RectF(left, top, right, bottom);
            canvas.drawRect(shapeRect, paint);

            // draw series title
            if (graphViewSeries.get(i).getTitle() != null) {
                canvas.drawText(graphViewSeries.get(i).getTitle(), textLeft, textTop, textPaint);
            }
        }
    }

    private float getLegendWidth(List<GraphViewSeries> graphViewSeries, Paint textPaint) {
        // calculate maximum legend title width
        float maxWidth = 0;
        for (GraphViewSeries series : graphViewSeries) {
            if (series.getTitle() == null) continue;
            float width = textPaint.measureText(series.getTitle());
            if (width > maxWidth) maxWidth = width;
        }
        // Width is the widest title plus the swatch plus three paddings: the left edge, the gap
        // between swatch and text, and the right edge. A 50 px title with the defaults gives 50 +
        // 16 + 18 = 84, and all-null titles give 34.
        return maxWidth + legendShapeSize + legendSeriesPadding * 3;
    }

    private float getLegendHeight(List<GraphViewSeries> graphViewSeries) {
        // Adds one swatch height per series, plus a padding above each row and one below the last.
        // Three series give 3*16 + 4*6 = 72.
        return graphViewSeries.size() * legendShapeSize + (graphViewSeries.size() + 1) * legendSeriesPadding;
    }

    private float getLegendTop(float legendHeight) {
        float legendTop = 0;
        switch (legendAlign) {
            case TOP_LEFT:
            case TOP_RIGHT:
                legendTop = graphDimensions.top + legendMargin;
                break;
            case MIDDLE_LEFT:
            case MIDDLE_RIGHT:
                // Middle alignments centre the box vertically in the graph and do not use the
                // margin.
                legendTop = graphDimensions.top + graphDimensions.height() / 2 - legendHeight / 2;
                break;
            case BOTTOM_LEFT:
            case BOTTOM_RIGHT:
                legendTop = graphDimensions.bottom - legendHeight - legendMargin;
                break;
        }
        return legendTop;
    }

    private float getLegendLeft(float legendWidth) {
        float legendLeft = 0;
        switch (legendAlign) {
            case TOP_LEFT:
            case MIDDLE_LEFT:
            case BOTTOM_LEFT:
                legendLeft = graphDimensions.left + legendMargin;
                break;
            case TOP_RIGHT:
            case MIDDLE_RIGHT:
            case BOTTOM_RIGHT:
                // Right alignments put the box's right edge one margin inside the graph's right
                // edge.
                legendLeft = graphDimensions.right - legendWidth - legendMargin;
                break;
        }
        return legendLeft;
    }

    /**
     * Applies from the next draw; nothing is redrawn here.
     */
    public void setAlign(Align legendAlign) {
        this.legendAlign = legendAlign;
    }

    public enum Align {
        TOP_LEFT, TOP_RIGHT, MIDDLE_LEFT, MIDDLE_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
    }
}
