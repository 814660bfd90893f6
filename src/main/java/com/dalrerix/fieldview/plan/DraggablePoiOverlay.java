/*
 * Draws one POI icon over a TiledImageView and lets a touch drag it across the image, working in
 * image coordinates. setPoiIcon must come first: with no icon, draw paints nothing and every touch
 * is refused. Each onTouch stores the map scale, and isWithinBounds uses it to size the hit box.
 * While isDragging is set, every touch counts as a hit until the finger lifts. On ACTION_UP the
 * new position becomes the drop point and is posted on the event bus.
 */
package com.dalrerix.fieldview.plan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.interfaces.Draggable;
import com.dalrerix.fieldview.util.BusProvider;
import com.dalrerix.fieldview.view.zellige.TiledImageView;
import com.dalrerix.fieldview.view.zellige.deepzoom.ImagePoint;
import com.dalrerix.fieldview.view.zellige.deepzoom.Overlay;

public class DraggablePoiOverlay implements Overlay, Draggable {
    private final Bitmap bitmap;
    private PoiIcon poiIcon;
    private boolean isDragging;
    private ImagePoint mDropPoint;
    /**
     * Set at the start of every onTouch, before isWithinBounds reads it. It starts at 1.0, which
     * means no scaling.
     */
    private double mScale;

    public DraggablePoiOverlay()
    {
        bitmap = BitmapFactory.decodeResource(P2D2.getContext().getResources(), R.drawable.ic_marker_selected);
        isDragging = false;
        mScale = 1.0;
    }

    /**
     * poiIcon must not be null here, since getPoint is called on it. The drop point starts as the
     * icon's own point until a drag ends.
     */
    public void setPoiIcon(PoiIcon poiIcon){
        this.poiIcon = poiIcon;
        mDropPoint = poiIcon.getPoint();
    }

    @Override
    public void draw(Canvas canvas, TiledImageView osmv) {
        if(poiIcon!=null)
        {
            // Save canvas to start restore later
            canvas.save();

            // Matrix Setup
            final float[] matrixValues = new float[9];
            // The bitmap is drawn through the inverted view transformation. It is shifted left by
            // half its width and up by its full height, then moved to the icon's image
            // coordinates.
            Matrix tempMatrix = new Matrix();

            // Invert the transformation matrix into tempMatrix
            osmv.getTransformationMatrix().invert(tempMatrix);

            // Update matrixValues
            osmv.getTransformationMatrix().getValues(matrixValues);

            // Reset tempMatrix to default positions
            tempMatrix.reset();

            // Copy the inverse of the transformation matrix to tempMatrix
            osmv.getTransformationMatrix().invert(tempMatrix);

            tempMatrix.preTranslate(matrixValues[2]-(poiIcon.getBitmap().getWidth()/2), matrixValues[5]-poiIcon.getBitmap().getHeight()); // Adjusting for Marker location to line up with bottom center
            tempMatrix.postTranslate(poiIcon.getX(), poiIcon.getY()); // Translating by the object's coordinates
            canvas.drawBitmap(poiIcon.getBitmap(), tempMatrix, new Paint());

            // This restores the original canvas
            canvas.restore();
        }
    }

    //TODO: Work on collision detection
    private boolean isWithinBounds(float x, float y){
        if(poiIcon == null) {
            return false;
        }

        final int pinWidth = poiIcon.getBitmap().getWidth();
        final int pinHeight = poiIcon.getBitmap().getHeight();

        final double scale = mScale;

        //Need to sub this in for real dimensions
        float right = poiIcon.getX() + (int)(pinWidth/scale);
        // The box reaches width/scale on each side of the icon's x and height/scale above and
        // below its y. For example, a 40x60 pin at scale 2 gives ±20 across and ±30 down. right
        // and top are cut to whole numbers first.
        float left = poiIcon.getX() - (float)(pinWidth/2.0F * (2.0 / scale));
        float top = poiIcon.getY() - (int)(pinHeight/scale);
        float bottom = poiIcon.getY() + (float)(pinHeight/2.0F * (2.0 / scale));

        //Check if touch event is within bounds
        boolean leftOfRight = x <= right;
        final boolean rightOfLeft = (x >= left);
        final boolean belowTop = (y >= top);
        final boolean aboveBottom = (y <= bottom);

        if(isDragging || (leftOfRight && rightOfLeft && belowTop && aboveBottom)){
            //While dragging, keep taking touch events even outside the bounds
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event, ImagePoint point, double mapScale, float angle) {
        mScale = mapScale;

        // The pin's pixel height is turned into image units and rotated by angle, which Math.sin
        // and Math.cos read as radians. For a 40-pixel pin at scale 2 and angle 0, offsetX is 0
        // and offsetY is 20, so the icon sits 20 units above the finger.
        float dropPinOffsetY = getOffsetY() / (float) mapScale;

        double offsetX = -dropPinOffsetY * Math.sin(angle); //Hypotenuse * Sine
        double offsetY = dropPinOffsetY * Math.cos(angle);  //Hypotenuse * Cosine

        // mScale has already been updated, so the hit test uses this touch's scale.
        if(!isWithinBounds(point.getX(), point.getY())) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // On press the icon moves by the offset from its current place rather than to the
                // finger. It then stays under the finger on later moves.
                poiIcon.setX((float)(poiIcon.getX() - offsetX));
                poiIcon.setY((float)(poiIcon.getY() - offsetY));
                isDragging = true;
                return true;

            case MotionEvent.ACTION_MOVE:
                poiIcon.setX((float)(point.getX() - offsetX));
                poiIcon.setY((float)(point.getY() - offsetY));
                return true;

            case MotionEvent.ACTION_UP:
                poiIcon.setX((float)(point.getX() - offsetX));
                poiIcon.setY((float)(point.getY() - offsetY));
                mDropPoint = new ImagePoint(poiIcon.getX(), poiIcon.getY());
                isDragging = false;
                // Other code learns the new position from this post. getDropPoint returns the same
                // ImagePoint.
                BusProvider.getInstance().post(mDropPoint);
                return false;

            // Any other action leaves the icon and isDragging unchanged.
            default:
                return false;
        }
    }

    private float getOffsetY(){
        // Returns 0 when there is no icon, so onTouch can compute offsets before the null check in
        // isWithinBounds.
        if(poiIcon == null) {
            return 0;
        }
        return poiIcon.getBitmap().getHeight();
    }

    private boolean isWithinBounds(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * After this, draw paints nothing and isWithinBounds refuses every touch, whatever isDragging
     * holds.
     */
    public void clearPoiIcon() {
        poiIcon = null;
        mDropPoint = null;
    }

    /**
     * Null until setPoiIcon is called, and again after clearPoiIcon.
     */
    public ImagePoint getDropPoint(){
        return mDropPoint;
    }
}
