/*
 * Sends launch, foreground, background and kill events for one observed screen. Each event is
 * named after the screen's telemetry name and carries the screen's dimensions, and stop events
 * also carry a memory snapshot. The screen is held weakly, and the last name and dimensions read
 * from it are cached. As a result, callbacks that run after the screen is collected still send the
 * most recent values instead of failing.
 */
package com.dalrerix.fieldview.util.telemetry;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class TelemetryLifecycleObserver implements DefaultLifecycleObserver {

    /**
     * A weak reference, so registering this observer does not keep the observed object reachable.
     */
    private final WeakReference<TelemetryObservableLifecycle> observableRef;
    /**
     * The cache starts empty. If the observable is collected before any callback runs, events are
     * sent with an empty name, such as ".Launched", and no screen dimensions.
     */
    private String cachedName = "";
    private Map<String, String> cachedDimensions = new HashMap<>();

    TelemetryLifecycleObserver(@NonNull TelemetryObservableLifecycle observable){
        this.observableRef = new WeakReference<>(observable);
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        TelemetryEvents.Launch.TrackForViewOrActor(getObservableName(),
            getTelemetryDimensions());
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        TelemetryEvents.Foreground.TrackForViewOrActor(getObservableName(),
            getTelemetryDimensions());
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        // The memory map comes before the screen's dimensions, so the screen's values win on any
        // shared key.
        TelemetryEvents.Background.TrackForViewOrActor(
            getObservableName(),
            TelemetryHelper.getMemoryTelemetryDimensions(),
            getTelemetryDimensions());
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        TelemetryEvents.Kill.TrackForViewOrActor(getObservableName(),
            getTelemetryDimensions());
    }

    /**
     * Refreshes the cache on every call while the observable is alive, so the name follows any
     * changes the observable makes.
     */
    private String getObservableName(){
        TelemetryObservableLifecycle observable = getObservable();
        if (observable == null) {
            return cachedName;
        }
        cachedName = observable.getTelemetryName();
        return cachedName;
    }

    private Map<String, String> getTelemetryDimensions() {
        TelemetryObservableLifecycle observable = getObservable();
        if (observable == null) {
            return cachedDimensions;
        }
        cachedDimensions = observable.getTelemetryDimensions();
        return cachedDimensions;
    }

    private TelemetryObservableLifecycle getObservable() {
        return observableRef.get();
    }
}
