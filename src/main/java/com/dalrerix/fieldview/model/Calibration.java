package com.dalrerix.fieldview.model;

import android.content.ContentUris;
import android.graphics.PointF;
import android.net.Uri;

import com.dalrerix.fieldview.provider.uri.Uris;

/**
 * Provider URIs for a plan's calibration data: the bounding rectangles of locations on the current
 * plan image (tbl_GEO_ElementRect) and the polygon points that outline them
 * (tbl_GEO_ElementCalibration).
 */
public class Calibration {

    /**
     * Holds only static URI builders and is never instantiated.
     */
    private Calibration() {
    }

    /**
     * The bounding rectangle (MinX, MinY, MaxX, MaxY) of one location.
     */
    public static Uri locationRectForLocation(long elementId) {
        // The element id is appended as the last path segment; for id 42 that segment is "42".
        return ContentUris.withAppendedId(Uris.LOCATION_RECT, elementId);
    }

    /**
     * Rectangles on the current plan image that contain the point, calibrated and smallest first.
     * The point goes in the pointX and pointY query parameters that PlanSql reads.
     */
    public static Uri locationRectsThatContainPoint(PointF point) {
        // PlanSql reads these exact parameter names, so renaming them here alone breaks the query.
        // A point of 12.5f gives "12.5".
        return Uris.LOCATION_RECTS_THAT_CONTAIN_POINT.buildUpon()
                .appendQueryParameter("pointX", String.valueOf(point.x))
                .appendQueryParameter("pointY", String.valueOf(point.y))
                .build();
    }

    /**
     * The calibration points of one location.
     */
    public static Uri calibrationPointsForLocation(long elementId) {
        return ContentUris.withAppendedId(Uris.CALIBRATION_POINTS_FOR_LOCATION, elementId);
    }

    /**
     * The calibration points of every child of the location calibrated on the current plan image,
     * grouped by element, each with its workflow colour.
     */
    public static Uri calibrationPointsForAllChildLocations(long elementId) {
        return ContentUris.withAppendedId(Uris.CALIBRATION_POINTS_FOR_CHILD_LOCATIONS, elementId);
    }
}
