/*
 * Acts as the entry point that sends telemetry through App Center analytics and crash reporting.
 * initialize starts the service, fills the session dimensions and registers the app observer.
 * observeActivity and observeFragment attach a TelemetryLifecycleObserver to a screen's lifecycle.
 * Both observers and TelemetryEvents end up in TrackEvent, which merges the session dimensions
 * with per-event data. The class also adds exception reporting, a main-thread check (PoisonPill),
 * elapsed-time tracking (StopWatch) and memory snapshots that are used on every stop event.
 */
package com.dalrerix.fieldview.util.telemetry;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Debug;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.P2D2Sync;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.database.DeviceHandler;
import com.dalrerix.fieldview.model.Version;
import com.dalrerix.fieldview.util.Log;
import com.dalrerix.fieldview.util.UpgradeUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class TelemetryHelper {
    /**
     * Starts App Center with Crashes and Analytics, then seeds the versions, a placeholder user
     * "unknown", the device type and the installer. The placeholder stays until setUserIdentity
     * replaces it. The method then registers the crash listener and attaches the app-level
     * observer to the given lifecycle owner.
     */
    public static void initialize(@NonNull Application application,
                                  @NonNull LifecycleOwner lifecycleOwner,
                                  @NonNull String appSecret) {

        // Start AppCenter up
        AppCenter.start(application, appSecret, Crashes.class, Analytics.class);

        // Set sync & ui version
        TelemetryDimensions.setVersion(P2D2Sync.getInstance().getSyncVersion(), Version.getAppVersion(application).toString());

        // Set user to unknown
        TelemetryDimensions.setUserIdentity("unknown");

        // Set device type
        TelemetryDimensions.setDeviceType(application.getResources().getBoolean(R.bool.isPhone));

        // Set installer
        TelemetryDimensions.setInstaller(UpgradeUtil.getInstallerPackageName());

        // Set crash listener
        Crashes.setListener(new TelemetryCrashListener());

        // Start listening to app lifecycle
        if (lifecycleOwner == null)
            Log.e("TelemetryHelper was not initialized for null lifeCycleOwner");
        else
            observeApp(lifecycleOwner);

    }

    public static void observeActivity(Activity observableActivity) {
        // Only activities that implement TelemetryObservableLifecycle are observed. Any other
        // activity is skipped without a log entry.
        if (observableActivity instanceof TelemetryObservableLifecycle)
            observe((TelemetryObservableLifecycle) observableActivity);
    }

    public static void observeFragment(Fragment observableFragment) {
        // Needs the fragment's view to exist, so the call belongs in onViewCreated or later.
        // Before that point the method only logs an error.
        if (observableFragment instanceof TelemetryObservableLifecycle && observableFragment.getView() != null)
            observe(new TelemetryObservableLifecycle() {
                @Override
                public String getTelemetryName() {
                    return ((TelemetryObservableLifecycle) observableFragment).getTelemetryName();
                }

                @Override
                public Map<String, String> getTelemetryDimensions() {
                    return ((TelemetryObservableLifecycle) observableFragment).getTelemetryDimensions();
                }

                @Override
                public Lifecycle getLifecycle() {
                    return observableFragment.getViewLifecycleOwner().getLifecycle();
                }
            });
        else
            Log.e("Telemetry for fragment failed, move call to onViewCreated or ensure fragment extends TelemetryObservableLifecycle");
    }

    private static void observe(@NonNull TelemetryObservableLifecycle observable) {
        // Each call registers a new observer. Observing the same object twice therefore sends each
        // lifecycle event twice.
        observable.getLifecycle().addObserver(new TelemetryLifecycleObserver(observable));
    }

    private static void observeApp(@NonNull LifecycleOwner lifeCycleOwner) {
        lifeCycleOwner.getLifecycle().addObserver(new TelemetryAppObserver());
    }

    public static void TrackEvent(String telemetryName) {
        // Sends the shared session map itself, with no per-event data.
        Analytics.trackEvent(telemetryName,
                TelemetryDimensions.SessionDimensions);

        debugLogTelemetry(telemetryName, new HashMap<String, String>());
    }

    public static void TrackEvent(String telemetryName, Map<String, String> metaData) {
        // Session values are copied first and the metadata second, so metadata wins on a shared
        // key. For example, a session "User"="unknown" combined with metadata "User"="7" is sent
        // as "7". Only the metadata is passed to the debug log.
        Map<String, String> allData = new HashMap<>();
        allData.putAll(TelemetryDimensions.SessionDimensions);
        allData.putAll(metaData);

        Analytics.trackEvent(telemetryName,
                allData);

        debugLogTelemetry(telemetryName, metaData);
    }

    @SuppressWarnings("rawtypes")
    public static void reportException(Class className, Throwable throwable) {
        // Keeps the text after the last dot of the class's toString. For example, "class
        // com.example.SyncTask" becomes "SyncTask", and a nested class gives "Outer$Inner".
        String[] typeName = className.toString().split("\\.");
        String helperName = typeName[typeName.length - 1];

        reportException(helperName, throwable);
    }

    @SuppressWarnings("rawtypes")
    public static void reportException(Class className, Throwable throwable, String metaData) {
        // Passes the full toString of the class, such as "class com.example.SyncTask", as the name
        // rather than only its last segment.
        reportException(className.toString(), throwable, metaData);
    }

    private static void reportException(String viewOrActorName, Throwable throwable, String metaData) {
        Map<String, String> exceptionDimensions = TelemetryDimensions.fromException(throwable);
        // The metadata goes under the "Metadata" key, which none of the keys from fromException
        // share.
        exceptionDimensions.put(TelemetryDimensions.METADATA_KEY, metaData);
        String[] typeName = throwable.getClass().toString().split("\\.");
        // Takes the short exception type name the same way. For example, java.io.IOException
        // thrown from "SyncTask" is tracked as "SyncTask.Raise.IOException".
        String exceptionName = typeName[typeName.length - 1];
        TelemetryEvents.Exception.TrackForViewOrActorAndTarget(viewOrActorName, exceptionName, exceptionDimensions);
    }

    public static void reportException(String viewOrActorName, Throwable throwable) {
        Map<String, String> exceptionDimensions = TelemetryDimensions.fromException(throwable);
        String[] typeName = throwable.getClass().toString().split("\\.");
        String exceptionName = typeName[typeName.length - 1];
        TelemetryEvents.Exception.TrackForViewOrActorAndTarget(viewOrActorName, exceptionName, exceptionDimensions);
    }

    public static void forceCrash() {
        P2D2Sync.getInstance().forceCrash();
    }

    /**
     * Flags work done on the main thread. In strict mode the offending call fails. Otherwise the
     * call is logged and reported, and execution continues.
     */
    public static class PoisonPill {
        public static String STRICT_EXTRA_KEY = "strict_poison_pill";
        private static boolean _strict = false;
        public static void initFromIntent(Intent intent){
            // When the intent lacks the extra, the current mode is used as the default, so the
            // setting stays unchanged.
            boolean strict = intent.getBooleanExtra(STRICT_EXTRA_KEY, _strict);
            setStrict(strict);
        }

        public static void setStrict(boolean strict){
            _strict = strict;
            if(_strict)
                Log.d("Poison Pill", "Poison pill set strict");
            else
                Log.d("Poison Pill", "Poison pill set nonstrict");
        }

        public static void execute(Class caller, String message) {
            // Only calls on the main thread do anything. Calls from other threads return without
            // logging.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                Log.e("Poison pill called on main thread: " + message);

                if (_strict){
                    // Strict mode throws to the caller, so the logging and report below are
                    // skipped.
                    throw new RuntimeException("Poison pill called on main thread: " + message);
                }

                try {
                    // Throwing and catching gives an exception with a filled-in stack trace, so
                    // the report's "Stack Trace" shows where execution was called from.
                    throw new RuntimeException("Poison pill called on main thread: " + message);
                } catch (Exception ex) {
                    Log.e("Poison Pill", ex);
                    TelemetryHelper.reportException(caller, ex, message);
                }
            }
        }
    }

    private static void debugLogTelemetry(String telemetryName, Map<String, String> metaData) {
    }

    /**
     * Measures wall-clock time from construction and sends it as an "ElapsedTime" dimension, such
     * as "1250ms". The name and dimensions come from the trackable, which is read each time an
     * event is sent.
     */
    public static class StopWatch {

        private final long _startTime;
        /**
         * The weak reference keeps the watch from holding the trackable alive. Once the trackable
         * is collected, the name becomes "unknown" and the dimensions become empty.
         */
        private final WeakReference<TelemetryTrackable> _trackableRef;

        public StopWatch(TelemetryTrackable trackable) {
            _startTime = System.currentTimeMillis();
            _trackableRef = new WeakReference<>(trackable);
        }

        public String getTelemetryName() {
            TelemetryTrackable trackable = _trackableRef.get();
            if(trackable == null){
                return "unknown";
            }

            return trackable.getTelemetryName();
        }

        public Map<String, String> getTelemetryDimensions() {
            TelemetryTrackable trackable = _trackableRef.get();
            if(trackable == null){
                return new HashMap<>();
            }

            return trackable.getTelemetryDimensions();
        }

        public long getElapsedTime() {
            return System.currentTimeMillis() - _startTime;
        }

        public void trackElapsedTime() {
            String objectName = this.getTelemetryName();
            // Copies the trackable's map, so adding ElapsedTime leaves the trackable's own map
            // unchanged.
            final Map<String, String> TelemetryDimensions = new HashMap<>(this.getTelemetryDimensions());
            TelemetryDimensions.put("ElapsedTime", this.getElapsedTime() + "ms");
            TelemetryEvents.StopWatchCheck.
                TrackForViewOrActor(objectName, TelemetryDimensions);
        }

        public void trackElapsedTime(TelemetryEvents trackEvent) {
            String objectName = this.getTelemetryName();
            final Map<String, String> TelemetryDimensions = new HashMap<>(this.getTelemetryDimensions());
            TelemetryDimensions.put("ElapsedTime", this.getElapsedTime() + "ms");
            // For example, trackEvent Finish on a watch named "Report" sends
            // "Report.Finish.StopWatchCheck".
            trackEvent.
                TrackForViewOrActorAndTarget(objectName, TelemetryEvents.StopWatchCheck.toString(), TelemetryDimensions);
        }

        public void trackElapsedTime(TelemetryEvents trackEvent, TelemetryTrackable caller) {
            trackElapsedTime(trackEvent, caller.getTelemetryName());
        }

        public void trackElapsedTime(TelemetryEvents trackEvent, Object caller) {
            // Uses the runtime class's simple name. Anonymous classes have an empty simple name.
            trackElapsedTime(trackEvent, caller.getClass().getSimpleName());
        }

        public void trackElapsedTime(TelemetryEvents trackEvent, String caller) {
            String objectName = this.getTelemetryName();
            final Map<String, String> TelemetryDimensions = new HashMap<>(this.getTelemetryDimensions());
            TelemetryDimensions.put("ElapsedTime", this.getElapsedTime() + "ms");
            // For example, Finish with caller "Loader" on a watch named "Report" sends
            // "Report.Finish.Loader.StopWatchCheck".
            trackEvent.
                TrackForViewOrActorAndTarget(objectName, caller + "." + TelemetryEvents.StopWatchCheck, TelemetryDimensions);
        }
    }

    /**
     * Takes a fresh memory snapshot on each call. TelemetryAppObserver and
     * TelemetryLifecycleObserver call this on every stop event.
     */
    public static HashMap<String, String> getMemoryTelemetryDimensions() {
        HashMap<String, String> dimensionsMap = new HashMap<>();

        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        Context context = P2D2.getContext();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(outInfo);

        // 1048576 is 1024 × 1024 bytes per MiB, and integer division truncates. For example,
        // 3221225472 bytes gives "3072 MiB", and 1572864 bytes gives "1 MiB". The totalMem field
        // is stored under "Device memory available" and availMem under "Device memory free".
        dimensionsMap.put("Device memory available", String.valueOf(outInfo.totalMem / 1048576L) + " MiB");
        dimensionsMap.put("Device memory free", String.valueOf(outInfo.availMem / 1048576L) + " MiB");
        // These two values come from the native heap via Debug, not from the Java heap.
        dimensionsMap.put("Heap memory available", String.valueOf(Debug.getNativeHeapSize() / 1048576L) + " MiB");
        dimensionsMap.put("Heap memory free", String.valueOf(Debug.getNativeHeapFreeSize() / 1048576L) + " MiB");
        dimensionsMap.put("Low system memory", String.valueOf(outInfo.lowMemory));
        return dimensionsMap;
    }

    /**
     * Loads the device asynchronously, so the identity dimensions appear only on events sent after
     * the callback has run.
     */
    public static void setUserId(Context context) {
        DeviceHandler deviceHandler = new DeviceHandler(context);
        deviceHandler.getDeviceAsync(
            device -> {
                if(device != null) {
                    String deviceName = device.getDeviceName();
                    // An empty device name skips the App Center user id, but the device id and
                    // name dimensions are still recorded.
                    if (!TextUtils.isEmpty(deviceName))
                        AppCenter.setUserId(deviceName);

                    TelemetryDimensions.setDeviceIdentity(device.getDeviceId(), device.getDeviceName());
                }
            });
    }
}
