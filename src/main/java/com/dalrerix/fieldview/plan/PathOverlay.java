/*
 * Fills each stored path with a faint red and then outlines it. With no colour given the outline
 * is red at 2 pixels; otherwise it uses the given colour, with a width that grows with the image's
 * zoom level count.
 */
package com.dalrerix.fieldview.plan;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import com.dalrerix.fieldview.view.zellige.TiledImageView;
import com.dalrerix.fieldview.view.zellige.deepzoom.Overlay;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PathOverlay implements Overlay {
    private List<PathColorPair> paths = Collections.emptyList();
    /**
     * These paints are static and shared by every instance, and draw reconfigures
     * baseOverlayStrokePaint for each coloured path.
     */
    public static Paint overlayPaint;
    private static Paint overlayStrokePaint;
    private static Paint baseOverlayStrokePaint;
    private float lineWidthZoomDivisor = 1700f;
    static {
        overlayPaint = new Paint();
        overlayPaint.setStyle(Paint.Style.FILL);
        overlayPaint.setColor(Color.RED);
        overlayPaint.setAlpha(20);
        overlayStrokePaint = new Paint();
        overlayStrokePaint.setColor(Color.RED);
        overlayStrokePaint.setStrokeWidth(2);
        overlayStrokePaint.setStyle(Paint.Style.STROKE);
        overlayStrokePaint.setAntiAlias(false);
        baseOverlayStrokePaint = new Paint();
        baseOverlayStrokePaint.setStyle(Paint.Style.STROKE);
        baseOverlayStrokePaint.setAntiAlias(false);
    }


    @Override
    public void draw(Canvas canvas, TiledImageView view) {
        for(PathColorPair pathColorPair : paths) {
            canvas.drawPath(pathColorPair.path, overlayPaint);
            if(TextUtils.isEmpty(pathColorPair.color)) {
                canvas.drawPath(pathColorPair.path, overlayStrokePaint);
            }else{
                // With 12 levels the width is 4096 / 1700, about 2.41 pixels, while 10 levels give
                // 0.6 and fall back to the 2-pixel floor. Color.parseColor throws
                // IllegalArgumentException for a string it cannot parse.
                double maxZoom = Math.pow(2, view.getLevelCount());
                float strokeWidth = (float)Math.max(2, maxZoom / lineWidthZoomDivisor);
                baseOverlayStrokePaint.setStrokeWidth(strokeWidth);
                baseOverlayStrokePaint.setColor(Color.parseColor(pathColorPair.color));
                canvas.drawPath(pathColorPair.path, baseOverlayStrokePaint);
            }
        }
    }

    public void setPath(List<PathColorPair> pathColorPairs){
        // The caller's list is copied, so later changes to it do not reach draw.
        paths = new CopyOnWriteArrayList<>(pathColorPairs);
    }

}
