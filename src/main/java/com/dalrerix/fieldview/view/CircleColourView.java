/*
 * Draws a colour swatch: a filled circle with a 2-pixel outline in a darker shade of the fill. The
 * fill comes from the ColourPicker colour attribute or from setFillColour, and each change derives
 * the outline colour again through Colour.darken before redrawing.
 */
package com.dalrerix.fieldview.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.util.Colour;

/**
 * A basic circle view with fill and border.
 *
 */
public class CircleColourView extends View {

    private static final int DEFAULT_COLOUR = Color.BLACK;
    private int fillColour;
    private int strokeColour;

    public CircleColourView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleColourView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ColourPicker, defStyle, 0);
        // Falls back to black when the layout gives no colour.
        fillColour = typedArray.getColor(R.styleable.ColourPicker_colour, DEFAULT_COLOUR);
        strokeColour = Colour.darken(fillColour);
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The width and height are halved in integer arithmetic before becoming floats, so a
        // 41-pixel-wide view gets a centre x of 20.0.
        float cx = getWidth() / 2;
        float cy = getHeight() / 2;
        // The radius follows the width only and is cut by 2 so the 2-pixel stroke, centred on the
        // edge, stays inside the view; a 40-pixel width gives a radius of 18.
        float radius = (getWidth() / 2) - 2;

        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColour);

        Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(strokeColour);
        outlinePaint.setStrokeWidth(2);

        // The fill is drawn first so the outline lands on top of its edge.
        canvas.drawCircle(cx, cy, radius, fillPaint);
        canvas.drawCircle(cx, cy, radius, outlinePaint);
    }

    public void setFillColour(int fillColour) {
        this.fillColour = fillColour;
        strokeColour = Colour.darken(fillColour);
        invalidate();
    }


    public int getFillColour() {
        return fillColour;
    }

}
