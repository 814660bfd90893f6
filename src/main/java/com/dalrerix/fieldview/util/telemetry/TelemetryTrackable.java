/*
 * The name becomes the first part of event names, and the dimensions are merged into each event.
 */
package com.dalrerix.fieldview.util.telemetry;

import java.util.Map;

public interface TelemetryTrackable {
    String getTelemetryName();

    Map<String, String> getTelemetryDimensions();
}
