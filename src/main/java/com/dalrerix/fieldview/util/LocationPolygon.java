/*
 * Tests whether a point lies inside the polygon formed by a location's calibration points, which
 * are read through TypedResolver for that location id.
 */
package com.dalrerix.fieldview.util;

import android.content.Context;
import android.graphics.PointF;

import com.dalrerix.fieldview.model.Calibration;
import com.dalrerix.fieldview.model.CalibrationPoint;
import com.dalrerix.fieldview.model.Polygon;
import com.dalrerix.fieldview.util.typewriter.content.TypedResolver;

import java.util.List;

public class LocationPolygon {
    public static boolean containsPoint(final Context context, final long locationId,final PointF point){
        TypedResolver typedResolver = new TypedResolver(context.getContentResolver());

        final List<CalibrationPoint> points = typedResolver.query(
                Calibration.calibrationPointsForLocation(locationId), CalibrationPoint.class);

        final int xpoints[] = new int[points.size()];
        final int ypoints[] = new int[points.size()];

        for(int i = 0; i < points.size(); i++){
            final CalibrationPoint p = points.get(i);
            // Positions are cast to int, truncating toward zero (10.9 becomes 10). The tested
            // point is truncated the same way before contains is called.
            xpoints[i] = (int) p.getPositionX();
            ypoints[i] = (int) p.getPositionY();
        }
        final Polygon polygon = new Polygon(xpoints,ypoints);

        return polygon.contains((int) point.x, (int) point.y);
    }
}
