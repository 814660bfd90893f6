// Stands in for the managed host's application start-up: the Application that configures the app
// with the host stand-in (HostP2D2Sync and its container) before any screen opens, and starts the
// host's sync engine (HostSyncService).
package com.dalrerix.fieldview.host;

import android.app.Application;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.dalrerix.fieldview.P2D2Sync;
import com.dalrerix.fieldview.receiver.SyncReceiver;
import com.dalrerix.fieldview.util.SyncUtils;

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
        registerSyncReceiver();
    }

    /**
     * The manifest gives receiver/SyncReceiver only the sync's COMPLETE; the sync's other news
     * (progress and log lines) reaches it from here, so P2D2's sync state turns SYNCING while a
     * sync runs, whichever screen started it.
     */
    private void registerSyncReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(HostSyncService.ACTION_PROGRESS);
        filter.addAction(HostSyncService.ACTION_LOG_MESSAGE);
        filter.addAction(HostSyncService.ACTION_EXISTING_LOG);
        ContextCompat.registerReceiver(this, new SyncReceiver(), filter, SyncUtils.BROADCAST_PERMISSION, null,
                ContextCompat.RECEIVER_NOT_EXPORTED);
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
