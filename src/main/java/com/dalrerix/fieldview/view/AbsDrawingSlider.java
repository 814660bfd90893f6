/*
 * Provides a horizontal slider view whose tracker follows touch input, and leaves subclasses to
 * draw the slider and to convert between tracker position and value. onSizeChanged computes the
 * padded bounds rectangle, and both touch handling and drawing read it, so the view must have been
 * sized before either runs. A touch turns the x coordinate into an offset within bounds, hands it
 * to updateSliderValueFromTrackerPosition, then invalidates. onDraw then asks the subclass for the
 * tracker point and draws the slider with the tracker rectangle on top.
 */
package com.dalrerix.fieldview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Base slider view. Subclasses draw the slider itself and map between tracker position and slider value;
 * this class draws a rectangular tracker and moves it with touch input.
 */
public abstract class AbsDrawingSlider extends View {
    /**
     * Padded drawing area in view pixels; it stays null until the first onSizeChanged.
     */
    protected RectF bounds;
    /**
     * Display density, used to turn the 4 dp tracker width into pixels; the constructor replaces
     * the 1.0 default.
     */
    protected float density = 1.0F;
    protected int trackerColour = Color.BLACK;
    protected int borderColour = Color.BLACK;
    protected Paint trackerPaint;
    protected Paint borderPaint;
    /**
     * Distance in raw pixels, not scaled by density, that the tracker reaches above and below
     * bounds.
     */
    protected float RECTANGLE_TRACKER_OFFSET = 4;

    public AbsDrawingSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFields();
        initPaints();
    }

    private void initFields() {
        density = getContext().getResources().getDisplayMetrics().density;
    }

    private void initPaints() {
        trackerPaint = new Paint();
        trackerPaint.setColor(trackerColour);
        trackerPaint.setStyle(Style.FILL);
        trackerPaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setColor(borderColour);
        borderPaint.setStyle(Style.STROKE);
        borderPaint.setStrokeWidth(2);
        borderPaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // add the vertical padding to the measured height
        setMeasuredDimension(getMeasuredWidth(),
                getMeasuredHeight() + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initRect();
    }

    private void initRect() {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        bounds = new RectF(left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                updateTrackerPosition(event);
                break;
            case MotionEvent.ACTION_MOVE:
                updateTrackerPosition(event);
                break;
            case MotionEvent.ACTION_UP:
                updateTrackerPosition(event);
                break;
        }
        // Redraws after every action, including ones not matched above, and returning true keeps
        // the later events of the gesture coming to this view.
        invalidate();
        return true;
    }

    private void updateTrackerPosition(MotionEvent event) {
        int xPosition = (int) event.getX();

        // Clamps the touch to bounds and makes it relative to bounds.left, so subclasses get a
        // value from 0 to bounds.width(). For example, a 210 px wide view with 10 px side padding
        // has bounds from 10 to 200: x 5 gives 0, x 250 gives 190 and x 60 gives 50.
        if (xPosition < bounds.left)
            xPosition = 0;
        else if (xPosition > bounds.right)
            xPosition = (int) bounds.width();
        else
            xPosition -= (int) bounds.left;

        updateSliderValueFromTrackerPosition(xPosition);
    }

    protected abstract void updateSliderValueFromTrackerPosition(int xPosition);

    @Override
    protected void onDraw(Canvas canvas) {
        // The slider is drawn first so the tracker is painted over it.
        drawSlider(canvas);
        drawTracker(canvas);
    }

    private void drawTracker(Canvas canvas) {
        // The width is 4 dp, so at density 2 the tracker is 8 px wide and spans trackerPos.x minus
        // 4 to plus 4; only the x of the returned point is used.
        float trackerWidth = 4.0f * density;
        float halfWidth = trackerWidth / 2;
        Point trackerPos = getTrackerPositionFromSliderValue();
        RectF bounds = new RectF(trackerPos.x - halfWidth, this.bounds.top - RECTANGLE_TRACKER_OFFSET, trackerPos.x + halfWidth, this.bounds.bottom + RECTANGLE_TRACKER_OFFSET);
        canvas.drawRect(bounds, trackerPaint);
    }

    protected abstract Point getTrackerPositionFromSliderValue();

    protected abstract void drawSlider(Canvas canvas);
}
