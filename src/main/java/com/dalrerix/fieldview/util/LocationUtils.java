/*
 * Location helpers: checks whether the GPS provider is on and maps a compass heading to one of
 * eight 45-degree sectors.
 */
package com.dalrerix.fieldview.util;

import android.content.Context;
import android.location.LocationManager;

public class LocationUtils {
    private LocationUtils() {
    }

    public static boolean isGpsEnabled(final Context context) {
        final LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // Reports false when the location service is unavailable instead of throwing.
        return locationManager != null ? locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) : false;
    }

    public enum Direction {
        NORTH("N", "North"),
        NORTH_EAST("NE", "North-East"),
        EAST("E", "East"),
        SOUTH_EAST("SE", "South-East"),
        SOUTH("S", "South"),
        SOUTH_WEST("SW", "South-West"),
        WEST("W", "West"),
        NORTH_WEST("NW", "North-West");

        /**
         * Abbreviation and full name of each direction.
         */
        public final String shortTitle;
        public final String longTitle;

        Direction(final String shortTitle, final String longTitle) {
            this.shortTitle = shortTitle;
            this.longTitle = longTitle;
        }
    }

    /**
     * Each sector spans 45 degrees centred on its direction, with an exclusive lower bound and an
     * inclusive upper bound: 22.5 gives NORTH, 22.6 gives NORTH_EAST and 350 gives NORTH. Headings
     * above 337.5, including 360 and more, and all negative values fall into NORTH's test. Only
     * NaN matches no branch, and it returns null.
     */
    public static Direction getDirection(float heading) {
        Direction direction = null;

        if (heading > 337.5F || heading <= 22.5F) {
            direction = Direction.NORTH;
        } else if (heading > 22.5F && heading <= 67.5F) {
            direction = Direction.NORTH_EAST;
        } else if (heading > 67.5F && heading <= 112.5F) {
            direction = Direction.EAST;
        } else if (heading > 112.5F && heading <= 157.5F) {
            direction = Direction.SOUTH_EAST;
        } else if (heading > 157.5F && heading <= 202.5F) {
            direction = Direction.SOUTH;
        } else if (heading > 202.5F && heading <= 247.5F) {
            direction = Direction.SOUTH_WEST;
        } else if (heading > 247.5F && heading <= 292.5F) {
            direction = Direction.WEST;
        } else if (heading > 292.5F && heading <= 337.5F) {
            direction = Direction.NORTH_WEST;
        }
        return direction;
    }
}
