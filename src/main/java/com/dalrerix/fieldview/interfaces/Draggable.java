package com.dalrerix.fieldview.interfaces;

import android.view.MotionEvent;
import android.view.View;

import com.dalrerix.fieldview.view.zellige.deepzoom.ImagePoint;

/**
 * Adds an onTouch variant that also carries the drag offset from where dragging started, plus the
 * current scale and rotation.
 */
public interface Draggable extends View.OnTouchListener {
    /**
     * When on touch is called, we always return false or true. For elements that are draggable
     * we want to just know how far an item is dragged from when we initially started dragging. We
     * can send delta matrix along with this for other things to know too, in case that's necessary
     * for onTouch events.
     */
    boolean onTouch(View view, MotionEvent motionEvent, ImagePoint deltaVector, double scale, float rotationInDegrees);
}
