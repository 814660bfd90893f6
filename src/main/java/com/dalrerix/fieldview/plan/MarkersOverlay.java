/*
 * Draws the plan's markers as bitmaps whose bottom centre sits on each marker's plan location, and
 * turns taps on them into selection callbacks. draw paints every marker, then paints the selected
 * one again on top of the others. tap picks the first marker whose enlarged box holds the point
 * and reports it through the callback. Selection is held both in selectedMarker and in each
 * Marker's own selected flag. A task ID given to setSelectedMarkerTaskId becomes a real selection
 * during the next draw, and a marker matching the cut task ID gets a separate highlighted icon.
 */
package com.dalrerix.fieldview.plan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.interfaces.OnMarkerSelected;
import com.dalrerix.fieldview.interfaces.Tappable;
import com.dalrerix.fieldview.model.Marker;
import com.dalrerix.fieldview.util.Resource;
import com.dalrerix.fieldview.view.zellige.TiledImageView;
import com.dalrerix.fieldview.view.zellige.deepzoom.ImagePoint;
import com.dalrerix.fieldview.view.zellige.deepzoom.Overlay;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class MarkersOverlay implements Overlay, Tappable {

    private static final String MARKER_LABEL_MORE = "+";
    private static final int MARKER_LABEL_MORE_THRESHOLD = 9;
    /**
     * When true, draw outlines the hit box of the last tapped marker in blue.
     */
    private static boolean DEBUG_SELECTED_MARKER_TAP_AREA = false;

    private final WeakReference<Context> context;
    private final OnMarkerSelected callback;
    private List<Marker> markers = Collections.emptyList();
    /**
     * The last marker selected by a tap or by a pending task ID. It stays set after deselection,
     * so its isSelected flag tells whether it is still selected.
     */
    private Marker selectedMarker;
    /**
     * Pending selection by task ID. drawMarkers consumes it and resets it to null once a marker
     * with that ID is drawn.
     */
    private String selectedMarkerTaskId;
    private String cutMarkerTaskId;
    /**
     * Hit box of the last marker picked by tap, in image coordinates. Only the debug outline reads
     * it.
     */
    private RectF selectedMarkerRect;


    public MarkersOverlay(Context context, OnMarkerSelected callback) {
        this.context = new WeakReference<Context>(context);
        this.callback = callback;

    }

    @Override
    public void draw(Canvas canvas, TiledImageView view) {
        float[] values = initMatrixValues(view);
        canvas.save();
        // drawMarkers must run before drawSelectedMarker, because it may turn a pending task ID
        // into selectedMarker, which the second pass then draws on top.
        drawMarkers(canvas, view, values);
        drawSelectedMarker(canvas, view, values);
        drawDebugArea(canvas);
        canvas.restore();
    }


    private float[] initMatrixValues(TiledImageView view) {
        float[] values = new float[9];
        view.getTransformationMatrix().getValues(values);
        return values;
    }


    private void drawMarkers(Canvas canvas, TiledImageView view, float[] values) {
        Matrix matrix = new Matrix();
        for(int i = 0; i < markers.size(); i++) {
            Marker item = markers.get(i);
            Bitmap marker = getMarkerBitmap(item);
            matrix.reset();
            // When the view matrix holds only scale and translation, pre-translating its inverse
            // by the view's own translation cancels that translation and leaves only the inverse
            // scale. Subtracting half the width and the full height moves the bitmap's bottom
            // centre to the origin, and postTranslate then puts that tip at the plan point.
            view.getTransformationMatrix().invert(matrix);
            matrix.preTranslate(values[2] - marker.getWidth() / 2, values[5] - marker.getHeight());
            matrix.postTranslate(item.getPlanLocationX(), item.getPlanLocationY());
            canvas.drawBitmap(marker, matrix, new Paint());

            // The pending ID is cleared on the first match, so only the first marker in list order
            // with that task ID becomes selected.
            if(item.getTaskID().equals(selectedMarkerTaskId)) {
                selectedMarker = item;
                item.setSelected(true);
                selectedMarkerTaskId = null;
            }
        }
    }


    private void drawSelectedMarker(Canvas canvas, TiledImageView view, float[] values) {
        if(selectedMarker != null && selectedMarker.isSelected()) {
            Matrix matrix = new Matrix();
            // The selected marker is redrawn with its normal icon, so a cut marker shows its plain
            // icon on top while it is selected.
            Bitmap selectedMarkerBitmap = makeMarker(selectedMarker);
            matrix.reset();
            view.getTransformationMatrix().invert(matrix);
            matrix.preTranslate(values[2] - selectedMarkerBitmap.getWidth() / 2, values[5] - selectedMarkerBitmap.getHeight());
            matrix.postTranslate(selectedMarker.getPlanLocationX(), selectedMarker.getPlanLocationY());
            canvas.drawBitmap(selectedMarkerBitmap, matrix, new Paint());
        }
    }


    private void drawDebugArea(Canvas canvas) {
        if (DEBUG_SELECTED_MARKER_TAP_AREA && (selectedMarkerRect != null)) {
            Paint paint = new Paint();
            paint.setColor(Color.BLUE);
            paint.setStrokeWidth(3);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            canvas.drawRect(selectedMarkerRect, paint);
        }
    }


    /**
     * Cut highlighting takes precedence over the single or grouped icon.
     */
    private Bitmap getMarkerBitmap(Marker marker) {
        return markerIsBeingCut(marker) ? highlightMarkerToBeCut(marker) : makeMarker(marker);
    }


    private boolean markerIsBeingCut(Marker marker) {
        return cutMarkerTaskId != null && cutMarkerTaskId.equals(marker.getTaskID());
    }


    private Bitmap makeMarker(Marker marker) {
        return marker.isSingle() ? makeMarkerForOnePOI(marker) : makeMarkerForMultiplePOI(marker);
    }


    private Bitmap makeMarkerForOnePOI(Marker marker) {
        return MarkerIconRenderer.makeIconForOnePOI(context.get(), marker, marker.getMarkerLetter());
    }


    private Bitmap makeMarkerForMultiplePOI(Marker marker) {
        return MarkerIconRenderer.makeIconForPOICount(context.get(), marker, getMarkerLabel(marker));
    }


    private Bitmap highlightMarkerToBeCut(Marker marker) {
        return MarkerIconRenderer.makeIconForMarkerToBeCut(context.get(), marker, marker.getMarkerLetter());
    }


    private String getMarkerLabel(Marker marker) {
        // Counts up to the threshold show as digits, for example 9 shows "9", while 10 or more
        // shows "+".
        return marker.getPoiCount() > MARKER_LABEL_MORE_THRESHOLD ? MARKER_LABEL_MORE : Integer.toString(marker.getPoiCount());
    }


    @Override
    public boolean tap(ImagePoint point, TiledImageView view) {
        boolean selectedMarkerTapped = false;
        // This is recorded before the old marker is cleared, so a tap on empty space can still
        // report that the previous choice was deselected.
        boolean wasSelected = selectedMarker != null ? selectedMarker.isSelected() : false;
        if (selectedMarker != null) {
            selectedMarker.setSelected(false);
        }
        Matrix matrix = new Matrix();
        float[] values = initMatrixValues(view);

        // The hit box is the unselected marker drawable enlarged by 1.2. A 40x50 drawable gives a
        // 48x60 box, and the int cast drops any fraction.
        Drawable marker = Resource.getDrawable(R.drawable.ic_marker_unselected);
        int markerHeight = marker.getIntrinsicHeight();
        int markerWidth = marker.getIntrinsicWidth();
        int scaledMarkerHeight = (int) (markerHeight * 1.2);
        int scaledMarkerWidth = (int) (markerWidth * 1.2);

        for (int i = 0; i < markers.size(); i++) {
            Marker item = markers.get(i);
            // Every marker is cleared, even after a hit, so at most one stays selected.
            item.setSelected(false);
            // The first match in list order wins, and later overlapping markers are not tested.
            if (!selectedMarkerTapped) {
                RectF rect = new RectF(0, 0, scaledMarkerWidth, scaledMarkerHeight);
                matrix.reset();
                view.getTransformationMatrix().invert(matrix);

                // Translate so that (0,0) becomes the middle bottom corner of the marker
                matrix.preTranslate(values[2] - scaledMarkerWidth / 2, values[5] - scaledMarkerHeight);

                // Translate so that (0,0) becomes the marker's location on the plan
                matrix.postTranslate(item.getPlanLocationX(), item.getPlanLocationY());

                // Check to see if the point that was tapped is in the bounding box of the marker
                matrix.mapRect(rect);
                if (rect.contains(point.getX(), point.getY())) {
                    selectedMarker = item;
                    selectedMarker.setSelected(true);

                    selectedMarkerRect = rect;
                    selectedMarkerTapped = true;
                }


            }
        }

        // Returns true on a new selection, reporting the marker's coordinates, or when a
        // previously selected marker is deselected, reporting the tapped point. Otherwise it
        // returns false, including when nothing was or is selected.
        if (selectedMarker != null) {
            if (selectedMarker.isSelected()) {
                ImagePoint p = new ImagePoint(selectedMarker.getCoordinates().x, selectedMarker.getCoordinates().y);
                callback.onSelected(selectedMarker, p);
                return true;
            } else if (wasSelected) {
                callback.onDeselect(selectedMarker, point);
                return true;
            }
        }
        return false;
    }


    public void clearSelectedMarker() {
        clearSelectedMarker(true);
    }


    /**
     * With singlesOnly true the selected marker is always deselected. With false only a single-POI
     * marker is, so a grouped marker stays selected. The no-argument form passes true.
     */
    public void clearSelectedMarker(boolean singlesOnly) {
        if (selectedMarker != null) {
            if( singlesOnly || (!singlesOnly && selectedMarker.isSingle()) ) {
                selectedMarker.setSelected(false);
            }
        }
    }


    public void clearCutMarkerTaskId() {
        cutMarkerTaskId = null;
    }


    public List<Marker> getMarkers() {
        return markers;
    }


    public Marker getSelectedMarker() {
        return selectedMarker;
    }


    public String getSelectedMarkerTaskId() {
        return selectedMarkerTaskId;
    }


    public void setCutMarkerTaskId(String cutMarkerTaskId) {
        this.cutMarkerTaskId = cutMarkerTaskId;
    }


    public void setMarkers(List<Marker> markers) {
        // The list is kept by reference and read on every draw and tap.
        this.markers = markers;
    }


    public void setSelectedMarkerTaskId(String selectedMarkerTaskId) {
        this.selectedMarkerTaskId = selectedMarkerTaskId;
    }
}
