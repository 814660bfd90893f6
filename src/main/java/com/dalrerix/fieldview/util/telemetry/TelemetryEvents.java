/*
 * Each constant holds a short code. The tracking methods join an optional view or actor name, the
 * code and an optional target with dots, then hand the name to TelemetryHelper.TrackEvent, which
 * adds the session dimensions. For example, Launch.TrackForViewOrActor("Main") sends
 * "Main.Launched", and Exception.TrackForViewOrActorAndTarget("Main", "IOException") sends
 * "Main.Raise.IOException".
 */
package com.dalrerix.fieldview.util.telemetry;

import java.util.HashMap;
import java.util.Map;

public enum TelemetryEvents {
    // ViewOrActor Events
    Launch("Launched"),
    Foreground("Foreground"),
    Background("Background"),
    Kill("Kill"),

    // Target Events
    Attach("Attach"),
    Attempt("Attempt"),
    Failed("Failed"),
    Successful("Successful"),
    Switch("Switch"),
    New("New"),
    Start("Start"),
    Cancel("Cancel"),
    Finish("Finish"),
    /**
     * The code is "Raise", so reported exceptions appear under names like
     * "Screen.Raise.IllegalStateException".
     */
    Exception("Raise"),
    Rooted("Rooted"),
    Memory("TrimMemory"),

    // Stop Watch Events
    StopWatchStart("StopWatchStart"),
    /* Track an optional point in time for the stop watch */
    StopWatchCheck("StopWatchCheck");

    private String code;

    private TelemetryEvents(String code) {
        this.code = code;
    }

    public void Track() {
        TelemetryHelper.TrackEvent(code);
    }

    public void Track(Map<String, String> dimensions) {
        TelemetryHelper.TrackEvent(code, dimensions);
    }

    public void TrackForViewOrActor(String viewOrActor) {
        TelemetryHelper.TrackEvent(viewOrActor + "." + code);
    }

    public void TrackForViewOrActor(String viewOrActor, Map<String, String> dimensions) {
        TelemetryHelper.TrackEvent(viewOrActor + "." + code, dimensions);
    }

    /**
     * Maps are merged in argument order, so a later map wins on a shared key. A call with exactly
     * one map resolves to the fixed-arity overload above, not to this one.
     */
    public void TrackForViewOrActor(String viewOrActor, Map<String, String>... dimensions) {
        Map<String, String> combinedDimensions = new HashMap<String, String>();

        for (Map<String, String> dimensionSet : dimensions)
            combinedDimensions.putAll(dimensionSet);

        TelemetryHelper.TrackEvent(viewOrActor + "." + code, combinedDimensions);
    }

    public void TrackForViewOrActorAndTarget(String viewOrActor, String target) {
        TelemetryHelper.TrackEvent(viewOrActor + "." + code + "." + target);
    }

    public void TrackForViewOrActorAndTarget(String viewOrActor, String target, Map<String, String> dimensions) {
        TelemetryHelper.TrackEvent(viewOrActor + "." + code + "." + target, dimensions);
    }

    public void TrackForTarget(String target) {
        TelemetryHelper.TrackEvent(code + "." + target);
    }

    public void TrackForTarget(String target, Map<String, String> dimensions) {
        TelemetryHelper.TrackEvent(code + "." + target, dimensions);
    }

    /**
     * Returns the code, which StopWatch relies on when it builds names that contain
     * "StopWatchCheck".
     */
    @Override
    public String toString() {
        return code;
    }
}
