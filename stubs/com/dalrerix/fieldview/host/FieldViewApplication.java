// Stands in for the managed host's application start-up: the Application that configures the app
// with the host stand-in (HostP2D2Sync and its container) before any screen opens, and starts the
// host's sync engine (HostSyncService).
package com.dalrerix.fieldview.host;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.dalrerix.fieldview.P2D2Sync;

import java.io.File;

public class FieldViewApplication extends Application {

    /**
     * The folder under the app's files dir that holds the project folders (MCS, MCS_2, ...).
     */
    public static final String BASE_FOLDER_NAME = "FieldView";

    /**
     * configureApp's last argument reaches P2D2.setup and then TelemetryHelper.initialize, which
     * uses it only as the App Center app secret (not as a folder, whatever its name and comment
     * say). An empty secret leaves App Center unconfigured: no telemetry goes to any server.
     */
    private static final String TELEMETRY_APP_SECRET = "";

    @Override
    public void onCreate() {
        super.onCreate();
        File baseFolder = new File(getFilesDir(), BASE_FOLDER_NAME);
        baseFolder.mkdirs();
        HostP2D2Sync host = new HostP2D2Sync(this, baseFolder);
        P2D2Sync.configureApp(this, new AppLifecycleOwner(), host, TELEMETRY_APP_SECRET);
        host.getSyncService().register();
    }

    /**
     * The app's process lifecycle, which the host runtime supplied: created with the app and in
     * the foreground (RESUMED) from then on.
     */
    static class AppLifecycleOwner implements LifecycleOwner {
        private final LifecycleRegistry registry = new LifecycleRegistry(this);

        AppLifecycleOwner() {
            registry.setCurrentState(Lifecycle.State.RESUMED);
        }

        @NonNull
        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    }
}
