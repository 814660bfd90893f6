/*
 * Draws a transparency checkerboard. onBoundsChange paints the squares into a bitmap the size of
 * the bounds, and draw only copies that bitmap through a paint that carries the alpha and colour
 * filter set on this drawable.
 */
package com.dalrerix.fieldview.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Checkerboard of light grey and white squares, drawn under a colour so its transparency shows.
 * The pattern is rendered once into a bitmap whenever the bounds change.
 */
public class AlphaPatternDrawable extends Drawable {

    private static final int LIGHT_SQUARE_COLOUR = 0xFFFFFFFF;
    private static final int DARK_SQUARE_COLOUR = 0xFFCBCBCB;

    private final int rectangleSize;
    private final Paint paint = new Paint();
    private final Paint paintWhite = new Paint();
    private final Paint paintGray = new Paint();
    private Bitmap bitmap;

    /**
     * @param rectangleSize side of each square in pixels.
     */
    public AlphaPatternDrawable(int rectangleSize) {
        // Kept at least 1, since a zero or negative step would never move the loops in
        // generatePatternBitmap forward.
        this.rectangleSize = Math.max(1, rectangleSize);
        paintWhite.setColor(LIGHT_SQUARE_COLOUR);
        paintGray.setColor(DARK_SQUARE_COLOUR);
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            // A null source rectangle draws the whole bitmap into the bounds; while the bounds are
            // empty there is no bitmap and nothing is drawn.
            canvas.drawBitmap(bitmap, null, getBounds(), paint);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        generatePatternBitmap();
    }

    private void generatePatternBitmap() {
        Rect bounds = getBounds();
        // createBitmap does not accept a zero or negative size, so the old bitmap is dropped
        // instead.
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            bitmap = null;
            return;
        }
        bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Rect square = new Rect();
        // Each row starts with the opposite colour to the row above, so colours alternate both
        // across and down; e.g. size 10 on 25x25 bounds gives 3x3 squares, the last row and column
        // clipped to 5 pixels.
        boolean verticalStartWhite = true;
        for (int top = 0; top < bounds.height(); top += rectangleSize) {
            boolean isWhite = verticalStartWhite;
            for (int left = 0; left < bounds.width(); left += rectangleSize) {
                square.set(left, top, left + rectangleSize, top + rectangleSize);
                canvas.drawRect(square, isWhite ? paintWhite : paintGray);
                isWhite = !isWhite;
            }
            verticalStartWhite = !verticalStartWhite;
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
