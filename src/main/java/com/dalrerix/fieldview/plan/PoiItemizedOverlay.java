/*
 * Keeps a list of POI icons and draws each bitmap with its bottom centre on the icon's image
 * position, undoing the view's scale. It also checks screen taps against the icons' boxes. Icons
 * are added one at a time and removed only all together by clear, and the copy-on-write list lets
 * draw iterate while icons are added or cleared. onTap only writes log lines, including the index
 * of each icon box that contains the tap.
 */
package com.dalrerix.fieldview.plan;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.dalrerix.fieldview.util.Log;
import com.dalrerix.fieldview.view.zellige.TiledImageView;
import com.dalrerix.fieldview.view.zellige.deepzoom.ImagePoint;
import com.dalrerix.fieldview.view.zellige.deepzoom.Overlay;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PoiItemizedOverlay implements Overlay {

    private List<PoiIcon> poiIcons = new CopyOnWriteArrayList<>();

    public void addPoiIcon(PoiIcon poiIcon){
        poiIcons.add(poiIcon);
    }

    @Override
    public void draw(Canvas canvas, TiledImageView view) {
        canvas.save();
        float[] values = new float[9];
        Matrix mat = new Matrix();
        view.getTransformationMatrix().invert(mat);
        view.getTransformationMatrix().getValues(values);

        for (PoiIcon icon : poiIcons) {
            mat.reset();
            // The placement works as in MarkersOverlay: the inverse view scale is applied, the
            // bitmap's bottom centre moves to the origin, and then moves to the icon's position.
            view.getTransformationMatrix().invert(mat);
            mat.preTranslate(values[2] - icon.getBitmap().getWidth()/2, values[5] - icon.getBitmap().getHeight());
            mat.postTranslate(icon.getX(), icon.getY());

            canvas.drawBitmap(icon.getBitmap(), mat, new Paint());
        }
        canvas.restore();
    }

    public void onTap(TiledImageView view, float x, float y) {
        float dx = x;
        float dy = y;

        // Screen pixels become image coordinates here. A null result skips all checks.
        ImagePoint touchPoint = view.getImagePointFromPixels(dx, dy);
        if (null != touchPoint) {
            RectF rect;

            // The scan runs from the last added icon down and skips icons without a point. The box
            // starts at the icon's position and extends by the bitmap's width to the right and its
            // height downward.
            for (int i = poiIcons.size() - 1; i >= 0; i--) {
                PoiIcon icon = poiIcons.get(i);
                if (icon.getPoint() != null) {

                    float left = icon.getX();
                    float right = icon.getX() + icon.getBitmap().getWidth();
                    float top = icon.getY();
                    float bottom = icon.getY() + icon.getBitmap().getHeight();

                    rect = new RectF(left, top, right, bottom);
                    rect.contains(touchPoint.getX(), touchPoint.getY());
                    if (right >= touchPoint.getX() && left <= touchPoint.getX() &&
                            bottom >= touchPoint.getY() && top <= touchPoint.getY()) {
                        Log.e("PoiItemizedOverlay","Found marker on index position "+ i);
                    }

                }
            }
            Log.e("PoiItemizedOverlay","No poi icon tapped");
        }
    }
    public void clear(){
        poiIcons.clear();
    }
}
