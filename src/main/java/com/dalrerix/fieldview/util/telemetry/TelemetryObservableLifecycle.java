/*
 * Defines what TelemetryHelper can observe: a lifecycle owner that also supplies a telemetry name
 * and dimensions.
 */
package com.dalrerix.fieldview.util.telemetry;

import androidx.lifecycle.LifecycleOwner;

public interface TelemetryObservableLifecycle extends LifecycleOwner, TelemetryTrackable {
}
