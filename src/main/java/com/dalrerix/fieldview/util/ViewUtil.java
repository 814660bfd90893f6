/*
 * Static helpers that tie one Android view's layout or scroll position to another's. They can find
 * the FragmentActivity behind a Context, hold a view at the top of a scrolled area by changing its
 * top margin, copy a tracked view's height, width or height-as-top-padding onto another view after
 * each layout, and mirror scrolling between two horizontal scroll views. The size binders do not
 * apply the new value inside the layout callback. Instead each passes it to a small AsyncTask
 * whose onPostExecute runs later on the main thread. Each binder keeps no state beyond the final
 * views and values its listener captures.
 */
package com.dalrerix.fieldview.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentActivity;

public class ViewUtil {

    /**
     * Unwraps ContextWrapper layers recursively through getBaseContext until a FragmentActivity
     * turns up. Returns null for null input, or when it reaches a context that is not a wrapper,
     * such as the base of an Application.
     */
    public static FragmentActivity findFragmentActivityContext(Context ctx) {
        if (ctx instanceof FragmentActivity) {
            return (FragmentActivity) ctx;
        } else if (ctx instanceof ContextWrapper) {
            return findFragmentActivityContext(((ContextWrapper) ctx).getBaseContext());
        }
        return null;
    }

    /**
     * Adds to the scroll view's tree observer a listener that keeps viewToChange at the top of the
     * visible area once viewToTrack scrolls above it. Returns the listener so the caller can
     * remove it. viewToChange must have RelativeLayout.LayoutParams, or the cast throws.
     */
    public static ViewTreeObserver.OnScrollChangedListener bindViewMarginToStayOverSiblingViewInScrollViewFromRelativeLayout(
            final View viewToChange,
            final ScrollView scrollView,
            final View viewToTrack,
            final View viewToCompare) {
        // The margin at bind time is read once and restored whenever the tracked view is not above
        // the scroll top.
        final int topMargin = ((RelativeLayout.LayoutParams) viewToChange.getLayoutParams()).topMargin;

        ViewTreeObserver.OnScrollChangedListener listener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                Rect scroller = new Rect();
                scrollView.getDrawingRect(scroller);
                Rect viewToTrackRect = new Rect();
                viewToTrack.getHitRect(viewToTrackRect);
                Rect parentRect = new Rect();
                ViewGroup parent = ((ViewGroup) viewToTrack.getParent());
                if (parent != null) {
                    parent.getHitRect(parentRect);
                }
                // The tracked view's top within its parent plus the parent's top; with no parent,
                // parentRect stays all zeros. The result is compared with the drawing rect's top,
                // which is the scroll view's current scroll offset.
                int yOrigin = viewToTrackRect.top + parentRect.top;
                RelativeLayout.LayoutParams viewLayoutParameters = (RelativeLayout.LayoutParams) viewToChange.getLayoutParams();
                // Cap so viewToChange stays within viewToCompare's height, e.g. heights 800 and
                // 100 give a cap of 700.
                int maxMarginUp = viewToCompare.getHeight() - viewToChange.getHeight();
                int currentMargin = scroller.top - yOrigin;
                // Example with yOrigin 200: scroll top 500 gives margin 300; scroll top 1000 gives
                // 800, capped to 700; scroll top 150 restores the original margin.
                if (scroller.top > yOrigin) {
                    if (currentMargin <= maxMarginUp) {
                        viewLayoutParameters.topMargin = currentMargin;
                    } else {
                        viewLayoutParameters.topMargin = maxMarginUp;
                    }
                } else {
                    viewLayoutParameters.topMargin = topMargin;
                }
                // The same params object was changed in place; setting it again makes the view
                // take the new margin.
                viewToChange.setLayoutParams(viewLayoutParameters);
            }
        };
        scrollView.getViewTreeObserver().addOnScrollChangedListener(listener);

        return listener;

    }

    /**
     * After each layout of viewToTrack, copies its height into viewToChange's top padding. The
     * inequality check means a layout where they already match starts no task.
     */
    public static void bindViewTopPaddingToChangingViewHeight(final View viewToChange, final View viewToTrack) {
        viewToTrack.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (viewToTrack.getHeight() != viewToChange.getPaddingTop()) {
                    // The height read now is what gets applied later, even if the tracked view
                    // changes again before the task's onPostExecute runs.
                    new SetTopPaddingAfterMainThread(viewToTrack.getHeight()).execute(viewToChange);
                }
            }
        });
    }

    /**
     * Only the minimum height is set and compared, so viewToChange's real height can still be
     * larger.
     */
    public static void bindViewHeightToChangingViewHeight(final View viewToChange, final View viewToTrack) {
        viewToTrack.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (viewToTrack.getHeight() != viewToChange.getMinimumHeight()) {
                    new SetHeightAfterMainThread(viewToTrack.getHeight()).execute(viewToChange);
                }
            }
        });
    }

    /**
     * Width counterpart of the height binder, also compared against and applied as the minimum
     * width.
     */
    public static void bindViewWidthToChangingViewWidth(final View viewToChange, final View viewToTrack) {
        viewToTrack.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (viewToTrack.getWidth() != viewToChange.getMinimumWidth()) {
                    new SetWidthAfterMainThread(viewToTrack.getWidth()).execute(viewToChange);
                }
            }
        });
    }

    /**
     * Scrolls of leftView are copied to rightView. Move and up touches on rightView are passed to
     * leftView and consumed, so rightView follows through the mirroring. Other actions, including
     * down, return false and go to rightView's own handling.
     */
    public static void bindViewScrollingTogether(final HorizontalScrollView leftView,
                                                 final HorizontalScrollView rightView) {
        leftView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Copies the vertical offset as well as the horizontal one.
                rightView.scrollTo(leftView.getScrollX(), leftView.getScrollY());
            }
        });

        rightView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_UP:
                        leftView.onTouchEvent(event);
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * Does no background work: doInBackground returns the first view, and onPostExecute sets the
     * stored width as that view's minimum width on the main thread. execute needs at least one
     * view, or views[0] throws.
     */
    private static class SetWidthAfterMainThread extends AsyncTask<View, Void, View> {
        private int width;

        SetWidthAfterMainThread(int width) {
            this.width = width;
        }

        @Override
        protected View doInBackground(View... views) {
            return views[0];
        }

        @Override
        protected void onPostExecute(View view) {
            super.onPostExecute(view);
            view.setMinimumWidth(width);
        }
    }

    /**
     * Same pattern, applying the stored value as the minimum height.
     */
    private static class SetHeightAfterMainThread extends AsyncTask<View, Void, View> {
        private int height;

        SetHeightAfterMainThread(int height) {
            this.height = height;
        }

        @Override
        protected View doInBackground(View... views) {
            return views[0];
        }

        @Override
        protected void onPostExecute(View view) {
            super.onPostExecute(view);
            view.setMinimumHeight(height);
        }
    }

    /**
     * Same pattern; changes only the top padding and keeps the other three sides as they are when
     * it runs.
     */
    private static class SetTopPaddingAfterMainThread extends AsyncTask<View, Void, View> {
        private int padding;

        SetTopPaddingAfterMainThread(int padding) {
            this.padding = padding;
        }

        @Override
        protected View doInBackground(View... views) {
            return views[0];
        }

        @Override
        protected void onPostExecute(View view) {
            super.onPostExecute(view);
            view.setPadding(view.getPaddingLeft(), padding, view.getPaddingRight(), view.getPaddingBottom());
        }
    }

}
