package com.dalrerix.fieldview.view.imagezoomview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * The library's zoomable image view, telling a listener when a pager around it may page: only
 * while the image is at its minimum zoom, so that a zoomed image pans instead of paging.
 */
public class ImageViewTouch extends it.sephiroth.android.library.imagezoom.ImageViewTouch {

    public interface IsPageableListener {
        void enablePaging();

        void disablePaging();
    }

    private IsPageableListener isPageableListener;
    /**
     * Null means the listener has not been told yet, so its first update is always reported.
     */
    private Boolean pageable;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewTouch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The listener is told each time zooming or a new image changes whether paging is allowed.
     */
    public void setIsPageableListener(IsPageableListener isPageableListener) {
        this.isPageableListener = isPageableListener;
        // A new listener is told the current state on the next zoom or image change, even if that
        // state is unchanged.
        pageable = null;
    }

    @Override
    protected void onZoom(float scale) {
        super.onZoom(scale);
        updatePageable(scale);
    }

    @Override
    protected void onZoomAnimationCompleted(float scale) {
        super.onZoomAnimationCompleted(scale);
        updatePageable(scale);
    }

    @Override
    protected void onDrawableChanged(Drawable drawable) {
        super.onDrawableChanged(drawable);
        // A new image may come with a new scale, so paging is checked again.
        updatePageable(getScale());
    }

    private void updatePageable(float scale) {
        if (isPageableListener == null) {
            return;
        }
        // A scale within MIN_SCALE_DIFF of the minimum zoom still counts as the minimum.
        boolean nowPageable = scale <= getMinScale() + MIN_SCALE_DIFF;
        // Only changes are reported, not every zoom step.
        if (pageable == null || pageable != nowPageable) {
            pageable = nowPageable;
            if (nowPageable) {
                isPageableListener.enablePaging();
            } else {
                isPageableListener.disablePaging();
            }
        }
    }
}
