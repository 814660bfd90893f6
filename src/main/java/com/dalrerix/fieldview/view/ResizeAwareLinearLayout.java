/*
 * A LinearLayout that passes each size change to one optional listener after the framework has
 * handled it. The listener gets the new and the previous width and height in pixels.
 */
package com.dalrerix.fieldview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ResizeAwareLinearLayout extends LinearLayout {
    public ResizeAwareLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ResizeAwareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeAwareLinearLayout(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int currentWidth, int currentHeight, int oldWidth, int oldHeight) {
        // Calls the superclass first so the layout's own handling is done before the listener
        // runs.
        super.onSizeChanged(currentWidth, currentHeight, oldWidth, oldHeight);

        if (onSizeChangeListener != null) {
            onSizeChangeListener.onSizeChanged(currentWidth, currentHeight, oldWidth, oldHeight);
        }
    }

    /**
     * Only one listener is held. Setting another replaces it, and null stops the callbacks.
     */
    private onSizeChangeListener onSizeChangeListener;

    public void setOnSizeChangeListener(onSizeChangeListener onSizeChangeListener) {
        this.onSizeChangeListener = onSizeChangeListener;
    }

    public interface onSizeChangeListener {
        void onSizeChanged(int currentWidth, int currentHeight, int oldWidth, int oldHeight);
    }
}
