/*
 * A ScrollView that reports every scroll change to one listener, together with whether a finger
 * drag was in progress. The flag is set on ACTION_MOVE and cleared on ACTION_UP. As a result, a
 * drag reports true, while a fling that continues after the finger lifts, or a programmatic
 * scroll, reports false.
 */
package com.dalrerix.fieldview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

    private boolean isTouching = false;

    public interface OnScrollChangedListener {
        void onScrollChanged(ObservableScrollView scrollView, boolean scrollChangeFromGesture, int x, int y, int oldX, int oldY);
    }

    /**
     * Only one listener is held. Setting a new one replaces the old one, and null turns reporting
     * off.
     */
    private OnScrollChangedListener onScrollChangedListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);

        if (onScrollChangedListener != null) {
            // Passes the touch flag as it stands when the scroll happens.
            onScrollChangedListener.onScrollChanged(this, isTouching, x, y, oldX, oldY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Other actions leave the flag unchanged, so ACTION_DOWN alone does not mark a gesture
        // until the finger moves.
        switch(event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                isTouching = true;
                break;
            case MotionEvent.ACTION_UP:
                isTouching = false;
                break;
        }

        // The event still goes to ScrollView, so scrolling behaves as usual.
        return super.onTouchEvent(event);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        this.onScrollChangedListener = onScrollChangedListener;
    }
}
