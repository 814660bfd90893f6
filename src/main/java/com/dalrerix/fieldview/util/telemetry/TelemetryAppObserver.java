/*
 * Turns lifecycle callbacks of the owner passed to TelemetryHelper.initialize into events with the
 * fixed prefix "App", such as "App.Launched" on create and "App.Foreground" on resume.
 */
package com.dalrerix.fieldview.util.telemetry;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class TelemetryAppObserver implements LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onAppLaunched() {
        TelemetryEvents.Launch.TrackForViewOrActor("App");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onAppForegrounded() {
        TelemetryEvents.Foreground.TrackForViewOrActor("App");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        // Only the stop event adds data of its own: a snapshot of device and native heap memory,
        // merged over the session dimensions.
        TelemetryEvents.Background.TrackForViewOrActor("App", TelemetryHelper.getMemoryTelemetryDimensions());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onAppKilled() {
        TelemetryEvents.Kill.TrackForViewOrActor("App");
    }
}
