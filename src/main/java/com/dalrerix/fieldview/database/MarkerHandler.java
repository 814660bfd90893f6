/*
 * Builds content URIs that query markers inside a viewport rectangle, and points of interest at
 * one position within that rectangle, and reads the marker list through the inherited
 * getMarshalledList. Every coordinate is cast to int, which truncates toward zero, so a left edge
 * of 10.7 is sent as "10" and -3.9 as "-3".
 */
package com.dalrerix.fieldview.database;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;

import com.dalrerix.fieldview.model.Marker;
import com.dalrerix.fieldview.provider.uri.UriFactory;
import com.dalrerix.fieldview.util.typewriter.content.ContentValuesMarshaller;
import com.dalrerix.fieldview.view.zellige.deepzoom.ImagePoint;

import java.util.ArrayList;
import java.util.List;

public class MarkerHandler extends BaseHandler<Marker> {

    public MarkerHandler(Context context) {
        super(context);
    }

    /**
     * A null viewport returns an empty list without querying the provider, so callers never
     * receive null from this method.
     */
    public List<Marker> getMarkers(RectF viewportRect) {

        List<Marker> markers;

        if( viewportRect == null ) {
            markers = new ArrayList<>();
        } else {
            Uri uri = buildMarkerUri(viewportRect);
            markers = getMarshalledList(uri, Marker.class);
        }

        return markers;
    }

    /**
     * Appends the four truncated edges under the "markers" path in the order left, top, right,
     * bottom; the viewport must not be null.
     */
    public static Uri buildMarkerUri(RectF viewportRect) {

        int left = (int) viewportRect.left;
        int top = (int) viewportRect.top;
        int bottom = (int) viewportRect.bottom;
        int right = (int) viewportRect.right;

        return UriFactory.BASE_URI.buildUpon()
                .appendPath("markers")
                .appendQueryParameter("left", Integer.toString(left))
                .appendQueryParameter("top", Integer.toString(top))
                .appendQueryParameter("right", Integer.toString(right))
                .appendQueryParameter("bottom", Integer.toString(bottom)).build();
    }

    /**
     * Returns null when either argument is null. Otherwise the edges are added in the order left,
     * top, bottom, right, followed by the point as posX and posY under "poiAtPosition".
     */
    public static Uri buildAmalgamatedMarkerPoiListUri(RectF viewportRect,
                                                       ImagePoint imagePoint) {

        if (viewportRect == null || imagePoint == null) {
            return null;
        }

        int left = (int) viewportRect.left;
        int top = (int) viewportRect.top;
        int bottom = (int) viewportRect.bottom;
        int right = (int) viewportRect.right;

        return UriFactory.BASE_URI.buildUpon()
                .appendPath("poiAtPosition")
                .appendQueryParameter("left", Integer.toString(left))
                .appendQueryParameter("top", Integer.toString(top))
                .appendQueryParameter("bottom", Integer.toString(bottom))
                .appendQueryParameter("right", Integer.toString(right))
                .appendQueryParameter("posX",
                        Integer.toString((int) imagePoint.getX()))
                .appendQueryParameter("posY",
                        Integer.toString( (int) imagePoint.getY()))
                .build();
    }

    @Override
    public Class<Marker> getType() {
        return Marker.class;
    }

    @Override
    public ContentValuesMarshaller<Marker> getContentValuesMarshaller() {
        return null;
    }
}
