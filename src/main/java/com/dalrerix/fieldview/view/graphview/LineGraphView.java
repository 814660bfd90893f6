/*
 * Draws each series as a line with an optional area fill and point markers, and handles touch in
 * one of two modes. drawSeries maps data values to pixels and builds the line and fill paths. With
 * points on, it checks each point against the last touch to pick a selected one and tell a
 * listener. With the tracker on, touches move a vertical bar whose pixel X is mapped back to a
 * data X, and the listener returns a label drawn above the graph. Touch handlers only store state
 * and request a redraw, and the drawing code reads that state.
 */
package com.dalrerix.fieldview.view.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class LineGraphView extends GraphView {
    /**
     * Half-width, in dp, of the square around the last touch in which a point counts as hit. It is
     * converted to pixels on each check.
     */
    private static final int POINT_TOUCH_BUFFER = 15;
    private static final float POINT_RADIUS = 7f;
    private static final int TRACKER_WIDTH = 8;
    private static final int TRACKER_TEXT_SIZE = 16;
    /**
     * These paints are created once in initPaints and recoloured for each series in updatePaints.
     */
    private Paint linePaint;
    private Paint fillPaint;
    private Paint pointPaint;
    private Paint selectedPointPaint;
    private boolean drawPoints = false;
    /**
     * Only handlePointTouch sets this, so every redraw repeats the hit test against the same touch
     * until the next one.
     */
    private PointF lastTouchPoint;
    /**
     * Becomes true when a point of the current series is hit. updatePaints resets it for each
     * series, so at most one point per series is selected.
     */
    private boolean pointIsSelected = false;
    private OnPointSelectedListener onPointSelectedListener;
    private Paint trackerPaint;
    private boolean trackerEnabled = false;
    private boolean trackerVisible = false;
    /**
     * Clamped pixel X of the tracker and the data X under it; both are written by
     * updateTrackerPosition.
     */
    private float lastTrackerPosition;
    private double lastTrackerValue;
    private OnTrackerMoveListener onTrackerMoveListener;
    private Paint trackerLabelPaint;
    /**
     * Label returned by the listener. It stays set after release but is drawn only while the
     * tracker is visible.
     */
    private String lastTrackerLabel;
    private int trackerColour = 0xAA000000;

    public LineGraphView(Context context) {
        super(context);

        initPaints();
    }

    public LineGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaints();
    }

    /**
     * Initializes the paint.
     */
    private void initPaints() {
        // paint for the line in the graph
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeCap(Paint.Cap.ROUND);

        // paint used for fill
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        // paint used for points
        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setStyle(Paint.Style.FILL);
        // Copies pointPaint so the selected paint shares its fill style and antialiasing; only the
        // colour set later differs.
        selectedPointPaint = new Paint(pointPaint);

        // init tracker line
        trackerPaint = new Paint();
        trackerPaint.setStyle(Paint.Style.FILL);
        // trackerColour is read only here, and this paint draws both the tracker bar and the label
        // background.
        trackerPaint.setColor(trackerColour);
        trackerPaint.setAntiAlias(true);

        // tracker label
        trackerLabelPaint = new Paint();
        trackerLabelPaint.setAntiAlias(true);
        trackerLabelPaint.setColor(Color.WHITE);
        trackerLabelPaint.setTextSize(TRACKER_TEXT_SIZE);
        trackerLabelPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void drawSeries(Canvas canvas, GraphViewSeries series, float graphwidth, float graphheight, float border, double minX, double minY, double diffX, double diffY, float horstart) {
        // update paints
        updatePaints(series.getStyle());

        // calculate points to plot
        List<PointF> points = buildPoints(series, graphwidth, graphheight, border, horstart, minX, minY, diffX, diffY);

        Path path = new Path();
        Path fillPath = new Path();
        PointF lastPoint = null;
        // The line starts at the first point. The fill starts on the bottom edge (border +
        // graphheight) directly below it, so the filled shape rises from the base. Each later
        // point extends both paths through the previous point and then the current one.
        for (PointF point : points) {
            if (lastPoint == null) {
                path.moveTo(point.x, point.y);
                fillPath.moveTo(point.x, border + graphheight);
            } else {
                path.lineTo(lastPoint.x, lastPoint.y);
                path.lineTo(point.x, point.y);
                fillPath.lineTo(lastPoint.x, lastPoint.y);
                fillPath.lineTo(point.x, point.y);
            }
            lastPoint = point;
        }

        // A Path holding only a moveTo counts as empty, so the fill needs at least two points.
        // This check also ensures lastPoint is not null. The fill then drops to the bottom under
        // the last point and closes back to its start.
        if (series.getStyle().hasLineFill() && !fillPath.isEmpty()) {
            fillPath.lineTo(lastPoint.x, border + graphheight);
            fillPath.close();
            canvas.drawPath(fillPath, fillPaint);
        }

        // The line is drawn after the fill so it lies on top of it.
        canvas.drawPath(path, linePaint);

        if (drawPoints) {
            drawPoints(canvas, points);
        }
    }

    private void updatePaints(GraphViewSeriesStyle style) {
        // Resetting here gives each drawSeries call its own selection pass.
        pointIsSelected = false;
        linePaint.setStrokeWidth(style.getLineThickness());
        linePaint.setColor(style.getLineColour());
        fillPaint.setColor(style.getLineFill());
        pointPaint.setColor(style.getLineColour());
        selectedPointPaint.setColor(GraphViewUtil.darkenColour(style.getLineColour()));
    }

    private List<PointF> buildPoints(GraphViewSeries series, float graphwidth, float graphheight, float border, float horstart, double minX, double minY, double diffX, double diffY) {
        // normalize values
        GraphViewData[] values = series.getValues();
        List<PointF> points = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            // The series scale multiplies Y only; X is plotted as stored.
            double valY = values[i].valueY * series.getScale();
            double valX = values[i].valueX;

            double ratY = (valY - minY) / diffY;
            // minY maps to the bottom edge (border + graphheight) and minY + diffY maps to border.
            // With border 20, height 200, minY 0 and diffY 100, a Y of 25 gives ratY 0.25 and y =
            // 20 - 50 + 200 = 170.
            float y = (float) (border - graphheight * ratY + graphheight);

            double ratX = (valX - minX) / diffX;
            // minX lands at horstart + 1 and minX + diffX at horstart + 1 + graphwidth.
            float x = (float) (horstart + 1 + graphwidth * ratX);

            points.add(new PointF(x, y));
        }

        return points;
    }


    /**
     * Draws graph series with a point at each data point
     */
    private void drawPoints(Canvas canvas, List<PointF> points) {
        for (int i = 0, len = points.size(); i < len; i++) {
            drawPoint(canvas, points.get(i), i);
        }

        // Runs once every point has been checked. The listener gets INVALID_POINT for each
        // drawSeries call whose series had no hit, even if another series was hit in the same
        // pass.
        if (!pointIsSelected && onPointSelectedListener != null) {
            onPointSelectedListener.onPointSelected(OnPointSelectedListener.INVALID_POINT);
        }
    }

    private void drawPoint(Canvas canvas, PointF point, int index) {
        Paint paint = pointPaint;
        // Once a point is selected the later points skip the test, so the first point in list
        // order inside the area wins.
        if (lastTouchPoint != null && !pointIsSelected) {
            int buffer = GraphViewUtil.convertDpToPixel(getContext(), POINT_TOUCH_BUFFER);
            // The hit area is a square, not a circle: twice the buffer on each side, centred on
            // the touch.
            RectF selectionArea = new RectF(lastTouchPoint.x - buffer, lastTouchPoint.y - buffer,
                    lastTouchPoint.x + buffer, lastTouchPoint.y + buffer);

            if (selectionArea.contains(point.x, point.y)) {
                pointIsSelected = true;
                if (onPointSelectedListener != null) {
                    onPointSelectedListener.onPointSelected(index);
                }
                paint = selectedPointPaint;
            }
        }

        canvas.drawCircle(point.x, point.y, POINT_RADIUS, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The tracker is drawn after the base drawing so it paints over it.
        super.onDraw(canvas);

        // draw tracker line if visible
        if (trackerEnabled && trackerVisible) {
            drawTracker(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Tracker mode takes priority, so while it is enabled touches never reach point selection.
        // Returning true consumes the event, so the rest of the gesture keeps being delivered.
        if (trackerEnabled) {
            handleTrackerTouch(event);
            return true;
        }

        if (drawPoints) {
            handlePointTouch(event);
            return true;
        }

        // With neither mode on, the event is not consumed.
        return false;
    }

    /**
     * Every action, including moves and release, replaces the stored point, so the selection
     * follows the finger.
     */
    private void handlePointTouch(MotionEvent event) {
        // save coordinate of last touch event
        lastTouchPoint = new PointF(event.getX(), event.getY());

        // redraw to update tapped points colour
        redraw(false);
    }

    private void handleTrackerTouch(MotionEvent event) {
        switch (event.getAction()) {
            // Visibility is set before the update so the listener gets onTrackerMoved, not
            // onTrackerCancelled.
            case MotionEvent.ACTION_DOWN:
                trackerVisible = true;
                updateTrackerPosition(event);
                break;

            case MotionEvent.ACTION_MOVE:
                updateTrackerPosition(event);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The position is still updated on release or cancel so the listener is told the
                // tracker was cancelled.
                trackerVisible = false;
                updateTrackerPosition(event);
        }

        // Redraws after every action, including ones not listed above, which leave the state
        // unchanged.
        redraw(false);
    }

    private void updateTrackerPosition(MotionEvent event) {
        RectF graphBounds = getGraphBounds();
        float eventX = event.getX();

        // limit to graph bounds
        if (eventX < graphBounds.left) {
            eventX = graphBounds.left;
        } else if (eventX > graphBounds.right) {
            eventX = graphBounds.right;
        }

        // save x position
        lastTrackerPosition = eventX;

        // calculate and save value
        double graphMaxX = getMaxX();
        double graphMinX = getMinX();
        // Example: bounds starting at 100 with width 400 and an X range of 0 to 60; a touch at 300
        // gives ratio 0.5 and value 30.
        double positionRatio = (lastTrackerPosition - graphBounds.left) / graphBounds.width();
        double valueBelowTracker = graphMinX + (graphMaxX - graphMinX) * positionRatio;
        lastTrackerValue = valueBelowTracker;

        // get label to show above tracker if visible
        if (onTrackerMoveListener != null) {
            // On release or cancel, the old label stays in the field but is not drawn because the
            // tracker is hidden.
            if (trackerVisible) {
                lastTrackerLabel = onTrackerMoveListener.onTrackerMoved(valueBelowTracker);
            } else {
                onTrackerMoveListener.onTrackerCancelled();
            }
        }
    }

    private void drawTracker(Canvas canvas) {
        drawTrackerLine(canvas);
        drawTrackerLabel(canvas);
    }

    private void drawTrackerLine(Canvas canvas) {
        RectF graphBounds = getGraphBounds();
        // The bar is TRACKER_WIDTH pixels wide and centred on the tracker X; the float divisor
        // keeps the half-width fractional.
        float left = lastTrackerPosition - TRACKER_WIDTH / 2F;

        // restrict to graph bounds
        if (left < graphBounds.left) {
            left = graphBounds.left;
        } else if (left + TRACKER_WIDTH > graphBounds.right) {
            left = graphBounds.right - TRACKER_WIDTH;
        }

        RectF track = new RectF(left, graphBounds.top, left + TRACKER_WIDTH, graphBounds.bottom);
        canvas.drawRect(track, trackerPaint);
    }

    private void drawTrackerLabel(Canvas canvas) {
        // A null or empty label skips the label box; the bar is still drawn.
        if (TextUtils.isEmpty(lastTrackerLabel)) return;

        RectF graphBounds = getGraphBounds();
        int padding = 4;
        float textWidth = trackerLabelPaint.measureText(lastTrackerLabel) + padding * 2;
        float textHeight = trackerLabelPaint.descent() - trackerLabelPaint.ascent() + padding * 2;
        float left = getLabelRectLeft(textWidth, graphBounds);
        // The box sits wholly above the graph's top edge, with its bottom touching that edge.
        float top = graphBounds.top - textHeight;
        RectF labelBackground = new RectF(left, top, left + textWidth, top + textHeight);

        // tracker background
        canvas.drawRect(labelBackground, trackerPaint);

        // tracker text
        float textOriginX = labelBackground.centerX();
        // Works out to labelBackground.top plus descent minus ascent, because the padding terms
        // cancel.
        float textOriginY = labelBackground.centerY() + (trackerLabelPaint.descent()
                - trackerLabelPaint.ascent()) / 2 - padding; // text to middle of rect
        canvas.drawText(lastTrackerLabel, textOriginX, textOriginY, trackerLabelPaint);
    }

    private float getLabelRectLeft(float textWidth, RectF graphBounds) {
        // centre on x location of tracker
        float left = lastTrackerPosition - textWidth / 2F;

        // keep within x bounds of graph view
        if (left < graphBounds.left) {
            left = graphBounds.left;
        } else if (left + textWidth > graphBounds.right) {
            left = graphBounds.right - textWidth;
        }
        return left;
    }

    /**
     * Read on the next draw and touch; nothing is redrawn here.
     */
    public void setDrawPoints(boolean drawPoints) {
        this.drawPoints = drawPoints;
    }

    public void setOnPointSelectedListener(OnPointSelectedListener onPointSelectedListener) {
        this.onPointSelectedListener = onPointSelectedListener;
    }

    public void setOnTrackerMoveListener(OnTrackerMoveListener onTrackerMoveListener) {
        this.onTrackerMoveListener = onTrackerMoveListener;
    }

    /**
     * Checked on each touch and in onDraw; nothing is redrawn here.
     */
    public void setTrackerEnabled(boolean trackerEnabled) {
        this.trackerEnabled = trackerEnabled;
    }


    public interface OnPointSelectedListener {
        /**
         * Sent after a draw pass in which no point of the series fell inside the touch area.
         */
        final static int INVALID_POINT = -1;

        void onPointSelected(int index);
    }

    public interface OnTrackerMoveListener {
        /**
         * The returned string becomes the label above the tracker; null or empty shows no label.
         */
        String onTrackerMoved(double value);

        void onTrackerCancelled();
    }
}
