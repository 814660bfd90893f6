/*
 * Builds a fresh high-accuracy location request that asks for updates every 3000 milliseconds.
 * Each call returns a new instance, so callers can modify it independently.
 */
package com.dalrerix.fieldview.util;

import com.google.android.gms.location.LocationRequest;

public class LocationRequestFactory {
    private static final int REQUEST_INTERVAL_MILLIS = 3000;
    private static final int REQUEST_PRIORITY = LocationRequest.PRIORITY_HIGH_ACCURACY;

    private LocationRequestFactory(){
    }

    public static LocationRequest newInstance(){
        final LocationRequest request = LocationRequest.create();
        request.setInterval(REQUEST_INTERVAL_MILLIS);
        request.setPriority(REQUEST_PRIORITY);
        return request;
    }
}
