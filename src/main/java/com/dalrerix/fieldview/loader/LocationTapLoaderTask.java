/*
 * Finds which location a tap hits and loads that location's details in the background. It queries
 * every location rectangle that contains the tap point, then makes two passes over the rows to
 * choose one element id. The first pass accepts either a calibrated location whose polygon holds
 * the tap, or an uncalibrated one whose bounds fit inside the viewport. If that finds nothing, a
 * backward pass falls back. The chosen id is then fetched as a detailed Location, and the cursor
 * is always closed.
 */
package com.dalrerix.fieldview.loader;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;

import com.dalrerix.fieldview.model.Calibration;
import com.dalrerix.fieldview.model.Location;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.LocationPolygon;
import com.dalrerix.fieldview.util.typewriter.content.TypedResolver;

public class LocationTapLoaderTask extends AbsDataLoaderTask<Location> {

    /**
     * Marks that no row has been chosen; real element ids are expected to be greater than -1.
     */
    private static final int EMPTY_LOCATION_ID = -1;
    private final RectF viewport;
    private final PointF tap;

    public LocationTapLoaderTask(Context context, RectF viewport, PointF tap,
                                 OnLoadFinished<Location> caller) {
        super(context, caller);
        this.viewport = viewport;
        this.tap = tap;
    }

    @Override
    protected Location doInBackground(Void... voids) {
        // One RectF is reused for every row to avoid allocating per row.
        RectF bounds = new RectF();
        Cursor cursor = null;
        Location bestLocation = null;
        try {

            cursor = context.get().getContentResolver()
                    .query(Calibration.locationRectsThatContainPoint(tap),
                            null, null, null, null);
            long bestLocationID = EMPTY_LOCATION_ID;

            boolean foundLocation = false;
            // moveToNext runs before the flag is checked, so after a match the cursor moves once
            // more. Later code only uses the cursor again when nothing matched, so this extra step
            // has no effect.
            while (cursor.moveToNext() && !foundLocation) {
                long elementID = cursor.getLong(cursor.getColumnIndexOrThrow("ElementID"));
                int calibrationCount = cursor.getInt(cursor.getColumnIndexOrThrow("CalibrationCount"));
                mapCursorToRect(cursor, bounds);

                // Calibrated locations are tested against their polygon, not their rectangle, so a
                // tap in the rectangle but outside the shape is skipped.
                if (calibrationCount > 0 && LocationPolygon.containsPoint(
                        context.get(), elementID, tap)) {
                    foundLocation = true;
                    bestLocationID = elementID;
                } else if (calibrationCount == 0
                        && viewport.contains(bounds)) {
                    foundLocation = true;
                    bestLocationID = elementID;
                }
            }

            // Fallback pass from the last row back to the first; moveToLast is false on an empty
            // cursor, so no rows means no result.
            if (bestLocationID == EMPTY_LOCATION_ID && cursor.moveToLast()) {
                do {
                    long elementID = cursor.getLong(cursor.getColumnIndexOrThrow("ElementID"));
                    int calibrationCount = cursor.getInt(cursor.getColumnIndexOrThrow("CalibrationCount"));

                    // The first pass already rejected every calibrated row whose polygon held the
                    // tap. This pass therefore picks the last uncalibrated row, and otherwise the
                    // first row, so any non-empty cursor yields an id.
                    if (cursor.isFirst()
                            || calibrationCount == 0
                            || (calibrationCount > 0 &&
                            LocationPolygon.containsPoint(context.get(), elementID, tap))) {
                        bestLocationID = elementID;
                        break;
                    }
                } while (cursor.moveToPrevious());
            }

            if (bestLocationID > EMPTY_LOCATION_ID) {
                // For example, id 42 gives LOCATIONS/42?detail=true.
                Uri detailUri = ContentUris.withAppendedId(Uris.LOCATIONS, bestLocationID)
                        .buildUpon()
                        .appendQueryParameter("detail", "true")
                        .build();
                bestLocation =
                        new TypedResolver(context.get().getContentResolver())
                                .get(detailUri, Location.class);
            }

        } finally {
            // Runs even when a query or column lookup throws, so the cursor is not left open.
            if (cursor != null) cursor.close();
        }
        return bestLocation;
    }

    /**
     * The column values are read as integers, so fractional coordinates in the rows would be
     * truncated.
     */
    private void mapCursorToRect(Cursor cursor, RectF bounds) {
        bounds.set(cursor.getInt(cursor.getColumnIndexOrThrow("MinX")),
                cursor.getInt(cursor.getColumnIndexOrThrow("MinY")),
                cursor.getInt(cursor.getColumnIndexOrThrow("MaxX")),
                cursor.getInt(cursor.getColumnIndexOrThrow("MaxY")));
    }


}
