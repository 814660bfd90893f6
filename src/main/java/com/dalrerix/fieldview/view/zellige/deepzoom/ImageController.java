/*
 * Zooms a TiledImageView by changing its transformation matrix. Each request is posted to the
 * view's Handler, so it runs later on the view's thread. The posted work scales about the viewport
 * centre, notifies viewport listeners and invalidates the image.
 */
package com.dalrerix.fieldview.view.zellige.deepzoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;

import com.dalrerix.fieldview.view.zellige.TiledImageView;

public class ImageController {

    private static final float ZOOM_IN_FACTOR = 1.2f;
    private static final float ZOOM_OUT_FACTOR = 0.8f;
    private static final float ZOOM_TO_SPAN_FACTOR = 0.9f;

    private final TiledImageView view;

    public ImageController(TiledImageView view) {
        this.view = view;
    }

    public void zoomIn() {
        postZoom(ZOOM_IN_FACTOR);
    }

    public void zoomOut() {
        postZoom(ZOOM_OUT_FACTOR);
    }

    public void zoomToSpan(final RectF visibleRect) {
        post(new Runnable() {
            @Override
            public void run() {
                // setRectToRect overwrites the whole matrix so visibleRect fills the viewport,
                // centred with its aspect ratio kept. The 0.9 zoom that follows shrinks this by a
                // tenth, so a span fitted to 1000 px ends 900 px wide.
                view.getTransformationMatrix().setRectToRect(visibleRect,
                        view.getViewportSize(), Matrix.ScaleToFit.CENTER);
                zoom(ZOOM_TO_SPAN_FACTOR, view.getViewportSize());
            }
        });
    }

    private void postZoom(final float zoomFactor) {
        post(new Runnable() {
            @Override
            public void run() {
                zoom(zoomFactor, view.getViewportSize());
            }
        });
    }

    /**
     * Requests are dropped silently when the view is null or has no Handler, as happens while it
     * is not attached to a window.
     */
    private void post(Runnable zoomRunnable) {
        if (view == null) {
            return;
        }
        Handler handler = view.getHandler();
        if (handler != null) {
            handler.post(zoomRunnable);
        }
    }

    private void zoom(float zoomFactor, RectF viewport) {
        float focusX = viewport.centerX();
        float focusY = viewport.centerY();
        Matrix viewMatrix = view.getTransformationMatrix();
        viewMatrix.postScale(zoomFactor, zoomFactor, focusX, focusY);
        view.dispatchViewportChangeToListeners();
        view.invalidateImage();
    }
}
