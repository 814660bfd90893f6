package com.dalrerix.fieldview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping between pages can be switched off, e.g. while a page pans a zoomed
 * image or when pages are reached through tabs only. setCurrentItem still changes the page.
 */
public class DeactivatableViewPager extends ViewPager {

    /**
     * Starts active.
     */
    private boolean active = true;

    public DeactivatableViewPager(Context context) {
        super(context);
    }

    public DeactivatableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void activate() {
        active = true;
    }

    public void deactivate() {
        active = false;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While inactive the pager never intercepts, so touches reach the page's own children.
        return active && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While inactive the pager consumes no touches.
        return active && super.onTouchEvent(event);
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        // Also blocks paging by arrow and tab keys while inactive.
        return active && super.executeKeyEvent(event);
    }
}
