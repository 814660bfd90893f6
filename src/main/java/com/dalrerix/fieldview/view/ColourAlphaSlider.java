/*
 * Shows a horizontal alpha slider for one colour: a checkerboard pattern under a gradient that
 * runs from the fully opaque colour at the left edge to fully transparent at the right. The colour
 * is held as hue, saturation and value plus a separate alpha, so moving the tracker changes only
 * the alpha. The base slider class supplies the bounds, density and border paint, and calls back
 * here to convert between tracker position and alpha. Each tracker move reports the combined
 * colour to the registered listener.
 */
package com.dalrerix.fieldview.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.fragment.ImageAnnotateFragment;

/**
 * A view that shows a horizontal bar that ranges from
 * the opaque colour to fully transparent, meant to be an alpha slider.
 *
 */
public class ColourAlphaSlider extends AbsDrawingSlider {

    private int DEFAULT_COLOUR = Color.BLACK;

    private float hue = 360.0F, saturation, value;
    private int alpha = 255;

    private Shader alphaShader;
    private Paint alphaPaint;
    private AlphaPatternDrawable alphaPattern;

    private ImageAnnotateFragment.OnColourSelectedListener onColourSelectedListener;

    public ColourAlphaSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColourAlphaSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ColourPicker, defStyle, 0);
        int colour = typedArray.getColor(R.styleable.ColourPicker_colour, DEFAULT_COLOUR);
        typedArray.recycle();

        initColour(colour);
        initPaints();
    }

    private void initColour(int colour) {
        float[] hsv = new float[3];
        // Splitting into HSV lets the gradient be rebuilt from the same hue, saturation and value
        // at any alpha.
        Color.colorToHSV(colour, hsv);
        // Alpha is read separately because colorToHSV drops it.
        alpha = Color.alpha(colour);
        hue = hsv[0];
        saturation = hsv[1];
        value = hsv[2];
    }

    private void initPaints() {
        alphaPaint = new Paint();
        // The checkerboard square size is 5 density-independent pixels, scaled by the base class
        // density.
        alphaPattern = new AlphaPatternDrawable((int) (5 * density));
    }

    @Override
    protected void drawSlider(Canvas canvas) {
        // The order matters: the border goes down first, then the pattern, then the translucent
        // gradient, so the checkerboard shows through wherever alpha is low.
        drawBorder(canvas);
        drawPattern(canvas);
        drawColour(canvas);
    }

    private void drawBorder(Canvas canvas) {
        // The border rectangle reaches one pixel past the slider area on each side, around the
        // region the pattern and gradient then cover.
        RectF expandedBounds = new RectF(bounds.left - 1, bounds.top - 1, bounds.right + 1, bounds.bottom + 1);
        canvas.drawRect(expandedBounds, borderPaint);
    }

    private void drawPattern(Canvas canvas) {
        // pattern
        Rect r = new Rect(Math.round(bounds.left), Math.round(bounds.top), Math.round(bounds.right),
                Math.round(bounds.bottom));
        // Drawable bounds take integers, so the float bounds are rounded first.
        alphaPattern.setBounds(r);
        alphaPattern.draw(canvas);
    }

    private void drawColour(Canvas canvas) {
        float[] hsvWithMaxAlpha = new float[]{hue, saturation, value};
        int col = Color.HSVToColor(hsvWithMaxAlpha);
        // The right-hand end of the gradient uses the same hue, saturation and value with alpha 0.
        int transparent = Color.HSVToColor(0, hsvWithMaxAlpha);
        // The gradient runs horizontally along the top edge, and CLAMP keeps the end colours
        // beyond both ends.
        alphaShader = new LinearGradient(bounds.left, bounds.top, bounds.right, bounds.top, col, transparent, Shader.TileMode.CLAMP);
        alphaPaint.setShader(alphaShader);
        canvas.drawRect(bounds, alphaPaint);
    }

    public void setColour(int colour) {
        initColour(colour);
        invalidate();
    }

    public int getCurrentColour() {
        // The stored alpha is applied here, so listeners get the slider's alpha rather than the
        // opaque gradient colour.
        return Color.HSVToColor(alpha, new float[]{hue, saturation, value});
    }

    @Override
    protected void updateSliderValueFromTrackerPosition(int trackerPos) {
        // alpha has changed, inform the listener of the new colour
        alpha = pointToAlpha(trackerPos);
        if (onColourSelectedListener != null) {
            int currentColour = getCurrentColour();
            onColourSelectedListener.onColourSelected(currentColour);
        }
    }

    private int pointToAlpha(int trackerPos) {
        // Position 0 maps to 255 and the full width to 0; with a width of 200, position 100 gives
        // 255 - 25500 / 200 = 255 - 127 = 128.
        return 0xFF - (trackerPos * 0xFF / (int) bounds.width());
    }

    @Override
    protected Point getTrackerPositionFromSliderValue() {
        return alphaToPoint(alpha);
    }

    private Point alphaToPoint(int alpha) {
        final RectF r = bounds;
        final float w = r.width();

        Point p = new Point();
        // This is the inverse mapping, offset by the left edge: with a width of 200, alpha 128
        // gives 200 - 100.4 = 99.6, truncated to left + 99.
        p.x = (int) (w - (alpha * w / 0xFF) + r.left);
        p.y = (int) r.top;

        return p;
    }

    public void setOnColourSelectedListener(ImageAnnotateFragment.OnColourSelectedListener onColourSelectedListener) {
        this.onColourSelectedListener = onColourSelectedListener;
    }

}
