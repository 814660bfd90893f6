package com.dalrerix.fieldview.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.dalrerix.fieldview.R;

/**
 * The circle button that scales with different button sizes
 * and displays as a circle.  This button can also be pressed
 * and has a custom color.
 *
 */
public class CircleButton extends ImageView {

    /**
     * Resolved in init so the press animation uses the platform's short animation duration.
     */
    private static final int ANIMATION_TIME_ID = android.R.integer.config_shortAnimTime;
    private static final int DEFAULT_PRESSED_RING_WIDTH_DIP = 4;
    private static final int PRESSED_COLOR_LIGHTUP = 10;
    private static final int PRESSED_RING_ALPHA = 75;

    private Paint circlePaint;
    private Paint focusPaint;

    private int pressedRingWidth;
    private int pressedColor;
    private int defaultColor = Color.BLACK;
    private int pressedRingRadius;
    private int outerRadius;
    private int centerX;
    private int centerY;

    private float animationProgress;

    private boolean pressable = true;

    private ObjectAnimator pressedAnimator;


    /**
     * Constructor.
     *
     * @param context The context.
     */
    public CircleButton(Context context) {
        super(context);
        init(context, null);
    }


    /**
     * Constructor.
     *
     * @param context The context.
     * @param attrs   The XML attributes.
     */
    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    /**
     * Constructor.
     *
     * @param context  The context.
     * @param attrs    The XML attributes.
     * @param defStyle The default style.
     */
    public CircleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }


    @Override
    public void setPressed(boolean pressed) {
        // super runs before the pressable check, so the view's own pressed state updates even when
        // the ring and colour change are off.
        super.setPressed(pressed);

        // Do not handle the press state if we can not be pressed
        if (!pressable) return;

        // Guards the case where this runs before init has created the paints.
        if (circlePaint != null) {
            circlePaint.setColor(pressed ? pressedColor : defaultColor);
        }

        if (pressed) {
            showPressedRing();
        } else {
            hidePressedRing();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The ring is drawn first, so the fill circle covers its inner part. The image from super
        // is drawn on top of both.
        canvas.drawCircle(centerX, centerY, pressedRingRadius + animationProgress, focusPaint);
        canvas.drawCircle(centerX, centerY, outerRadius - pressedRingWidth, circlePaint);
        super.onDraw(canvas);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        centerX = w / 2;
        centerY = h / 2;

        outerRadius = Math.min(w, h) / 2;
        // The ring sits inside the fill edge. For w=100, h=80 and a 4px ring: outerRadius is 40,
        // the fill radius is 36 and pressedRingRadius is 40-4-2=34. The animation adds up to 4, so
        // the ring's radius grows to 38.
        pressedRingRadius = outerRadius - pressedRingWidth - pressedRingWidth / 2;
    }


    /**
     * Sets a new pressed fade animation radius.
     *
     * @param progress The progress radius value in pixels.
     */
    public void setAnimationProgress(float progress) {
        this.animationProgress = progress;
        invalidate();
    }


    /**
     * Gets the current animation progress radius.
     *
     * @return The animation progress.
     */
    public float getAnimationProgress() {
        return animationProgress;
    }


    /**
     * Sets the color of the circle.
     *
     * @param color The circle color.
     */
    public void setColor(int color) {
        defaultColor = color;
        // Each RGB channel gains 10 and is capped at 255. For example, 0xFF102030 becomes
        // 0xFF1A2A3A.
        pressedColor = getHighlightColor(defaultColor, PRESSED_COLOR_LIGHTUP);
        circlePaint.setColor(defaultColor);
        focusPaint.setColor(defaultColor);
        // Applied after setColor, which replaces the paint's alpha. The ring is drawn at 75/255
        // opacity.
        focusPaint.setAlpha(PRESSED_RING_ALPHA);
        invalidate();
    }


    /* Helper to animate out the pressed ring */
    private void hidePressedRing() {
        // Hiding always collapses from full ring width down to 0.
        pressedAnimator.setFloatValues(pressedRingWidth, 0);
        pressedAnimator.start();
    }

    /* Helper to animate in the pressed ring */
    private void showPressedRing() {
        // Starts from the current progress, so a press during a hide animation grows the ring from
        // where it is without a jump.
        pressedAnimator.setFloatValues(animationProgress, pressedRingWidth);
        pressedAnimator.start();
    }

    @SuppressWarnings("ResourceType")
    private void init(Context context, AttributeSet attrs) {
        setFocusable(true);
        setScaleType(ScaleType.CENTER_INSIDE);
        setClickable(true);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL);

        focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        focusPaint.setStyle(Paint.Style.STROKE);

        pressedRingWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_PRESSED_RING_WIDTH_DIP, getResources().getDisplayMetrics());

        int color = Color.BLACK;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleButton);
            color = a.getColor(R.styleable.CircleButton_cb_color, Color.BLACK);
            // The XML ring width overrides the 4dp default and is truncated to whole pixels.
            pressedRingWidth = (int) a.getDimension(R.styleable.CircleButton_cb_ring_width, pressedRingWidth);
            pressable = a.getBoolean(R.styleable.CircleButton_cb_pressable, pressable);
            a.recycle();
        }

        // setColor uses both paints, so it must run after they are created above.
        setColor(color);
        // The stroke width equals the ring width, so progress from 0 to the ring width maps to the
        // full ring.
        focusPaint.setStrokeWidth(pressedRingWidth);

        int animationTime = getResources().getInteger(ANIMATION_TIME_ID);
        // The "animationProgress" name binds to setAnimationProgress and getAnimationProgress, so
        // renaming them stops the animation. The 0,0 values are replaced before each start.
        pressedAnimator = ObjectAnimator.ofFloat(this, "animationProgress", 0, 0);
        pressedAnimator.setDuration(animationTime);
    }


    /**
     * Lightens a color by a given amount.
     *
     * @param color  The color to lighten
     * @param amount The lighten amount
     * @return The lightened color
     */
    private int getHighlightColor(int color, int amount) {
        // RGB channels are clamped at 255 so near-white colours don't overflow into other
        // channels.
        return Color.argb(Math.min(255, Color.alpha(color)),
                Math.min(255, Color.red(color) + amount),
                Math.min(255, Color.green(color) + amount),
                Math.min(255, Color.blue(color) + amount));
    }

}
