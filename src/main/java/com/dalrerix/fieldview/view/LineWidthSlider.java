/*
 * Draws a wedge-shaped line-width slider and converts between the width it holds and a tracker
 * position. A tracker position reported through updateSliderValueFromTrackerPosition is turned
 * into a whole-pixel width by pointToLineWidth, which then goes to the listener.
 * getTrackerPositionFromSliderValue runs the same linear mapping in reverse to place the tracker.
 * setLineWidth changes the width and redraws without telling the listener.
 */
package com.dalrerix.fieldview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.dalrerix.fieldview.fragment.ImageAnnotateFragment;
import com.dalrerix.fieldview.model.ImageAnnotation;

/**
 * A view that shows a horizontal wedge, thin on the left and thick on the right, meant to be a
 * line width slider from MIN_LINE_WIDTH to MAX_LINE_WIDTH pixels.
 */
public class LineWidthSlider extends AbsDrawingSlider {

    /**
     * Both ends of the linear width range; the 39-pixel span between them is what a tracker
     * fraction is multiplied by.
     */
    public static final float MIN_LINE_WIDTH = 1.0F;
    public static final float MAX_LINE_WIDTH = 40.0F;

    private static final int WEDGE_COLOUR = Color.DKGRAY;

    /**
     * Starts at the annotation default until setLineWidth or a tracker move replaces it.
     */
    private float lineWidth = ImageAnnotation.Width.getDefault();
    private Paint wedgePaint;

    private ImageAnnotateFragment.OnLineWidthSelectedListener onLineWidthSelectedListener;

    public LineWidthSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        wedgePaint = new Paint();
        wedgePaint.setColor(WEDGE_COLOUR);
        wedgePaint.setStyle(Paint.Style.FILL);
        wedgePaint.setAntiAlias(true);
    }

    @Override
    protected void drawSlider(Canvas canvas) {
        drawBorder(canvas);
        drawWedge(canvas);
    }

    private void drawBorder(Canvas canvas) {
        // Grown by one pixel on every side so the border is drawn around the wedge instead of
        // under its edges.
        RectF expandedBounds = new RectF(bounds.left - 1, bounds.top - 1, bounds.right + 1, bounds.bottom + 1);
        canvas.drawRect(expandedBounds, borderPaint);
    }

    private void drawWedge(Canvas canvas) {
        // The wedge's height at each x is the width that x selects, scaled so the widest line
        // fills the slider's height.
        float centreY = bounds.centerY();
        // The thin end is a half-height scaled by MIN/MAX, e.g. a 40-pixel-high slider gives
        // halfMin 40 * 1 / 40 / 2 = 0.5 and halfMax 20.
        float halfMin = bounds.height() * MIN_LINE_WIDTH / MAX_LINE_WIDTH / 2;
        float halfMax = bounds.height() / 2;

        Path wedge = new Path();
        wedge.moveTo(bounds.left, centreY - halfMin);
        wedge.lineTo(bounds.right, centreY - halfMax);
        wedge.lineTo(bounds.right, centreY + halfMax);
        wedge.lineTo(bounds.left, centreY + halfMin);
        wedge.close();
        canvas.drawPath(wedge, wedgePaint);
    }

    /**
     * Clamped to MIN_LINE_WIDTH..MAX_LINE_WIDTH.
     */
    public void setLineWidth(float lineWidth) {
        // Out-of-range input is pinned, e.g. 0 becomes 1 and 55 becomes 40.
        this.lineWidth = Math.max(MIN_LINE_WIDTH, Math.min(MAX_LINE_WIDTH, lineWidth));
        invalidate();
    }

    @Override
    protected void updateSliderValueFromTrackerPosition(int trackerPos) {
        // A tracker move stores the new width before the listener hears it, so a later redraw
        // places the tracker at the same width.
        lineWidth = pointToLineWidth(trackerPos);
        if (onLineWidthSelectedListener != null) {
            onLineWidthSelectedListener.onLineWidthSelected(lineWidth);
        }
    }

    private float pointToLineWidth(int trackerPos) {
        // Position 0 gives the minimum and the full width the maximum, rounded to whole pixels.
        float fraction = bounds.width() > 0 ? trackerPos / bounds.width() : 0;
        // Halfway along gives fraction 0.5 and 1 + 0.5 * 39 = 20.5, which rounds to 21.
        return Math.round(MIN_LINE_WIDTH + fraction * (MAX_LINE_WIDTH - MIN_LINE_WIDTH));
    }

    @Override
    protected Point getTrackerPositionFromSliderValue() {
        // The inverse of pointToLineWidth: width 1 gives fraction 0 at bounds.left, and 40 gives 1
        // at the right edge.
        float fraction = (lineWidth - MIN_LINE_WIDTH) / (MAX_LINE_WIDTH - MIN_LINE_WIDTH);
        Point p = new Point();
        p.x = (int) (bounds.left + fraction * bounds.width());
        p.y = (int) bounds.top;
        return p;
    }

    public void setOnLineWidthSelectedListener(ImageAnnotateFragment.OnLineWidthSelectedListener onLineWidthSelectedListener) {
        this.onLineWidthSelectedListener = onLineWidthSelectedListener;
    }
}
