/*
 * Draws a round location indicator: a filled inner circle, an optional outline ring and an
 * optional translucent ring that pulses outward, all in one colour chosen from a location accuracy
 * level. Styled attributes set the starting colour and the two ring widths. onMeasure forces a
 * square, onSizeChanged turns the size into radii, and onDraw paints the circles beneath the
 * ImageView content. setAccuracy sets or fades the colour, while setAnimating drives an
 * ObjectAnimator that writes bulbProgress through setBulbProgress on every frame.
 */
package com.dalrerix.fieldview.view;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.interfaces.LocationBulb;

public class TargetBulbView extends ImageView implements LocationBulb {

    /**
     * Alpha, out of 255, applied to the pulsing ring so that it stays translucent over whatever
     * lies behind it.
     */
    private static final int BULB_COLOUR_ALPHA = 75;
    private static final int BULB_ANIMATION_DURATION = 500;
    private static final int COLOUR_TRANSITION_DURATION = 500;

    private Paint fillPaint;
    private Paint bulbPaint;
    private Paint strokePaint;

    private boolean isAnimating = false;

    private ObjectAnimator bulbAnimator;
    private float bulbProgress;
    private float bulbProgressWidth;
    private int bulbWidth;

    private int circleCenterX;
    private int circleCenterY;
    private int innerCircleRadius;
    private int outerCircleRadius;
    private int borderCircleRadius;
    private ValueAnimator colourAnimator;
    private BulbColour bulbColour;

    public TargetBulbView(Context context) {
        super(context);
        init(context, null);
    }

    public TargetBulbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TargetBulbView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Attribute values come only from XML; without attrs the fill is red and both widths stay 0,
     * so neither the outline paint nor the pulsing ring paint is created and onDraw skips them.
     */
    private void init(Context context, AttributeSet attrs) {
        int fillColour = Color.RED;
        int strokeWidth = 0;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleBulbView);
            fillColour = a.getColor(R.styleable.CircleBulbView_fill_colour, Color.RED);

            strokeWidth = a.getDimensionPixelSize(R.styleable.CircleBulbView_stroke_width, 0);
            bulbWidth = a.getDimensionPixelSize(R.styleable.CircleBulbView_bulb_width, 0);

            a.recycle();
        }

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        if (bulbWidth > 0) {
            bulbPaint = new Paint();
            bulbPaint.setAntiAlias(true);
            bulbPaint.setStyle(Paint.Style.STROKE);
            // The ring starts at zero width, and setBulbProgress widens it as the animation runs.
            bulbPaint.setStrokeWidth(0);
        }

        if (strokeWidth > 0) {
            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(strokeWidth);
        }

        // This runs after all the paints exist, so each one gets the starting colour.
        setFillColour(fillColour);
        setScaleType(ScaleType.CENTER_INSIDE);

        // The property name "bulbProgress" makes the animator call setBulbProgress by reflection;
        // the real range is set each time the animation starts or stops.
        bulbAnimator = ObjectAnimator.ofFloat(this, "bulbProgress", 0, 0);
        bulbAnimator.setDuration(BULB_ANIMATION_DURATION);

        bulbColour = new BulbColour(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Keeps the smaller side so the view is square; for example, 300 by 200 becomes 200 by
        // 200.
        int size = width < height ? width : height;

        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int previousWidth, int previousHeight) {
        super.onSizeChanged(w, h, previousWidth, previousHeight);

        circleCenterX = w / 2;
        circleCenterY = h / 2;

        // Example: at 200 by 200 with bulbWidth 20, the outer radius is 100, the border 80 and the
        // inner (int)(80 * 0.7) = 56, which leaves the band from 80 to 100 for the pulsing ring.
        outerCircleRadius = Math.min(w, h) / 2;
        borderCircleRadius = outerCircleRadius - bulbWidth;
        innerCircleRadius = (int) (borderCircleRadius * 0.7);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(circleCenterX, circleCenterY, innerCircleRadius, fillPaint);

        if (bulbPaint != null) {
            // A stroke is centred on its radius, so adding half the stroke width keeps the ring's
            // inner edge on the border circle; at progress 0.5 with bulbWidth 20 the width is 10,
            // the radius 85, and the ring covers 80 to 90.
            canvas.drawCircle(circleCenterX, circleCenterY, borderCircleRadius + (bulbProgressWidth / 2), bulbPaint);
        }

        if (strokePaint != null) {
            canvas.drawCircle(circleCenterX, circleCenterY, borderCircleRadius, strokePaint);
        }

        // Called last so that any image set on the ImageView is drawn over the circles.
        super.onDraw(canvas);
    }

    public void setFillColour(int fillColour) {
        fillPaint.setColor(fillColour);

        if (strokePaint != null) {
            strokePaint.setColor(fillColour);
        }

        if (bulbPaint != null) {
            bulbPaint.setColor(fillColour);
            // The alpha must come after setColor, because setColor replaces the alpha with the new
            // colour's own.
            bulbPaint.setAlpha(BULB_COLOUR_ALPHA);
        }

        invalidate();
    }

    public void transitionFillColour(int fillColour) {
        // Skips starting an animation when the colour already matches the target.
        if (getFillColour() == fillColour) {
            return;
        }

        // Cancelling first keeps the old animation from overwriting the colours produced by the
        // new one.
        if (colourAnimator != null && colourAnimator.isRunning()) {
            colourAnimator.cancel();
        }

        // Starting from the paint's current colour means an interrupted transition carries on from
        // the colour on screen instead of jumping.
        colourAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), fillPaint.getColor(), fillColour);
        colourAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Each frame goes through setFillColour, so every paint follows the blend and the
                // view is invalidated.
                setFillColour((Integer) animator.getAnimatedValue());
            }
        });
        colourAnimator.setDuration(COLOUR_TRANSITION_DURATION);
        colourAnimator.start();
    }

    public int getFillColour() {
        return fillPaint != null ? fillPaint.getColor() : 0;
    }

    @SuppressWarnings("unused")
    public void setBulbProgress(float bulbProgress) {
        this.bulbProgress = bulbProgress;
        // The width grows linearly with progress; for example, progress 0.25 with bulbWidth 20
        // gives a 5 pixel stroke.
        bulbProgressWidth = (bulbProgress * bulbWidth);
        bulbPaint.setStrokeWidth(bulbProgressWidth);
        invalidate();
    }

    @Override
    public void setAccuracy(LocationBulb.Accuracy accuracy, boolean animate) {
        int colour = getColour(accuracy);
        if (animate) {
            transitionFillColour(colour);
        } else {
            setFillColour(colour);
        }
    }

    private int getColour(LocationBulb.Accuracy accuracy) {
        // Any accuracy value other than the two listed falls to the default colour.
        switch (accuracy) {
            case INNACCURATE:
                return bulbColour.ORANGE;
            case ACCURATE:
                return bulbColour.GREEN;
            default:
                return bulbColour.RED;
        }
    }

    @Override
    public void setAnimating(boolean isAnimating) {
        // Acting only on a change keeps repeated calls from restarting the pulse.
        if (this.isAnimating != isAnimating) {
            if (isAnimating) {
                startBulbAnimation();
            } else {
                stopBulbAnimation();
            }

            this.isAnimating = isAnimating;
        }
    }

    private void startBulbAnimation() {
        if (!bulbAnimator.isRunning()) {
            // Runs from 0 to 1 and back without end, so each grow and each shrink lasts
            // BULB_ANIMATION_DURATION.
            bulbAnimator.setFloatValues(0f, 1f);
            bulbAnimator.setRepeatCount(ValueAnimator.INFINITE);
            bulbAnimator.setRepeatMode(ValueAnimator.REVERSE);
            bulbAnimator.start();
        }
    }

    private void stopBulbAnimation() {
        if (bulbAnimator.isRunning()) {
            bulbAnimator.cancel();
            clearAnimation();

            // Rather than vanishing, the ring shrinks once from its current progress to zero; if
            // the pulse is not running, stopping does nothing.
            bulbAnimator.setFloatValues(bulbProgress, 0);
            bulbAnimator.setRepeatCount(0);
            bulbAnimator.start();
        }
    }

    @SuppressWarnings("unused")
    public float getBulbProgress() {
        return bulbProgress;
    }

    /**
     * Resolves the three accuracy colours from resources once per view.
     */
    private class BulbColour {

        private final int RED;
        private final int ORANGE;
        private final int GREEN;

        private BulbColour(Context context) {
            RED = context.getResources().getColor(R.color.red_light);
            ORANGE = context.getResources().getColor(R.color.yellow);
            GREEN = context.getResources().getColor(R.color.green_light);
        }
    }
}
