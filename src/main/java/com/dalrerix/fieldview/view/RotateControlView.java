/*
 * Provides a row of three rotation icons (anticlockwise, centre, clockwise) that reports both taps
 * and drags to one registered RotateControlListener. Clicks on all three icons go through onClick,
 * while only the two outer icons also get onTouch, which tracks the finger and turns a move past
 * the system touch slop into a drag. The drag state and the touch-down point are kept in fields
 * between touch events, so a drag is only reported after an ACTION_DOWN has recorded its starting
 * point. getAngle is a static helper that turns two points into a heading in degrees.
 */
package com.dalrerix.fieldview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrerix.fieldview.R;

public class RotateControlView extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

    private ImageView imageViewAnticlockwise;
    private ImageView imageViewCenter;
    private ImageView imageViewClockwise;
    private LinearLayout linearLayout;

    private Boolean dragging = false;
    /**
     * Touch-down position in the touched icon's own coordinates; it is both the slop reference and
     * the first point passed to each drag callback.
     */
    private float downX;
    private float downY;

    /**
     * While null, clicks and drags are still tracked and icons still swap, but nothing is
     * reported.
     */
    private RotateControlListener rotateControlListener = null;

    public RotateControlView(Context context) {
        super(context);
        initializeLayouts(context);
    }

    private void initializeLayouts(Context context) {
        // Inflating with this view as the root attaches the layout's children here, and the
        // returned root is used below for lookups and as the left offset of drag coordinates.
        linearLayout = (LinearLayout) View.inflate(context, R.layout.view_rotate_control, this);
        imageViewAnticlockwise = linearLayout.findViewById(R.id.rotate_anticlockwise);
        imageViewCenter = linearLayout.findViewById(R.id.rotate_center);
        imageViewClockwise = linearLayout.findViewById(R.id.rotate_clockwise);
        imageViewAnticlockwise.setOnClickListener(this);
        imageViewCenter.setOnClickListener(this);
        imageViewClockwise.setOnClickListener(this);
        // The centre icon gets no touch listener, so it can only be clicked, never dragged, and
        // its highlighted icon is never set from onTouch.
        imageViewAnticlockwise.setOnTouchListener(this);
        imageViewClockwise.setOnTouchListener(this);
    }

    public RotateControlView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initializeLayouts(context);
    }

    public RotateControlView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initializeLayouts(context);
    }


    @Override
    public void onClick(View view) {
        if (rotateControlListener != null) {
            int viewId = view.getId();
            if (viewId == R.id.rotate_anticlockwise) {
                rotateControlListener.onAnticlockwiseClick();
            } else if (viewId == R.id.rotate_center) {
                rotateControlListener.onCenterClick();
            } else if (viewId == R.id.rotate_clockwise) {
                rotateControlListener.onClockwiseClick();
            }
        }
    }

    /**
     * Converts the slope between the points to degrees with atan, then shifts results for points
     * left of the centre so the range covers a full circle. Example: centre (0,0) and point (-1,1)
     * give atan(-1) = -45, and the left-lower branch adds 180 to give 135; the point (-1,-1) gives
     * 45 - 180 = -135. Equal x values produce an infinite slope and so ±90, and identical points
     * divide 0 by 0 and give NaN.
     */
    public static double getAngle(float centerX, float centerY, float newX, float newY) {
        double rad = Math.atan((newY - centerY) / (newX - centerX));
        double a = rad * 180 / Math.PI;
        if (newX < centerX) {
            if (newY > centerY) {
                a = a + 180;
            } else {
                a = a + -180;
            }
        }
        return a;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean callListener = false;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = motionEvent.getX();
                downY = motionEvent.getY();
                setIcon((ImageView) view, true);
                break;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    if (rotateControlListener != null) {
                        // Both points are shifted by the control's left edge and the icon's top,
                        // so the listener gets them in one frame shared by both icons; the first
                        // pair is always the touch-down point, not a computed centre.
                        rotateControlListener.onRotateDrag(linearLayout.getLeft() + downX, view.getTop() + downY, linearLayout.getLeft() + motionEvent.getX(), view.getTop() + motionEvent.getY());
                    }
                } else {
                    // The slop check is per axis. With a slop of 8, a move of 9 pixels in x alone
                    // starts a drag, while a move of 6 in x and 6 in y does not.
                    int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    if (Math.abs(motionEvent.getX() - downX) > slop || Math.abs(motionEvent.getY() - downY) > slop) {
                        dragging = true;
                        if (rotateControlListener != null) {
                            rotateControlListener.onStartRotateDrag(linearLayout.getLeft() + downX, view.getTop() + downY, linearLayout.getLeft() + motionEvent.getX(), view.getTop() + motionEvent.getY());
                        }
                    }
                }
                break;

            // Only ACTION_UP resets the drag flag and the icon, and each release restores the
            // normal drawable whether or not a drag happened.
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    callListener = true;
                }
                setIcon((ImageView) view, false);
                break;
        }
        return dragging || callListener;
    }

    /**
     * Chooses the drawable by the icon's id, with hot selecting the highlighted variant; an id
     * matching none of the three leaves the image unchanged.
     */
    private void setIcon(ImageView view, boolean hot) {
        if (hot) {
            int viewId = view.getId();
            if (viewId == R.id.rotate_anticlockwise) {
                view.setImageResource(R.drawable.ic_control_rotate_anticlockwise_hot);
            } else if (viewId == R.id.rotate_center) {
                view.setImageResource(R.drawable.ic_control_rotate_center_hot);
            } else if (viewId == R.id.rotate_clockwise) {
                view.setImageResource(R.drawable.ic_control_rotate_clockwise_hot);
            }
        } else {
            int viewId = view.getId();
            if (viewId == R.id.rotate_anticlockwise) {
                view.setImageResource(R.drawable.ic_control_rotate_anticlockwise);
            } else if (viewId == R.id.rotate_center) {
                view.setImageResource(R.drawable.ic_control_rotate_center);
            } else if (viewId == R.id.rotate_clockwise) {
                view.setImageResource(R.drawable.ic_control_rotate_clockwise);
            }
        }
    }

    public RotateControlListener getRotateControlListener() {
        return rotateControlListener;
    }

    public void setRotateControlListener(RotateControlListener rotateControlListener) {
        this.rotateControlListener = rotateControlListener;
    }

    /**
     * Receives the taps and drag reports from the view; the start callback fires once when the
     * slop is first exceeded, and the drag callback fires on every later move until release.
     */
    public interface RotateControlListener {
        public void onAnticlockwiseClick();

        public void onCenterClick();

        public void onClockwiseClick();

        public void onStartRotateDrag(float centerX, float centerY, float newX, float newY);

        public void onRotateDrag(float centerX, float centerY, float newX, float newY);
    }
}
