package com.dalrerix.fieldview.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.P2D2Sync;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.database.ProjectHandler;
import com.dalrerix.fieldview.provider.database.DatabaseUtil;
import com.dalrerix.fieldview.util.file.BaseFileStructure;

import java.io.File;
import java.util.Calendar;

/**
 * The app's side of the sync: asking the sync service (run by the host) to start or cancel, and
 * the checks made before a sync. The service answers with the SyncService.* broadcasts that
 * SyncDialogFragment, SyncFragment and SyncReceiver listen for. All broadcasts stay inside the
 * app and need the app's BROADCAST permission.
 */
public class SyncUtils {

    /** Asks the sync service to sync the current project. */
    public static final String ACTION_START_SYNC = "com.dalrerix.fieldview.SyncService.START_SYNC";
    /** Asks the sync service to stop the running sync; it answers with SyncService.CANCEL. */
    public static final String ACTION_CANCEL_SYNC = "com.dalrerix.fieldview.SyncService.CANCEL_SYNC";
    /** Opens the host's document upload screen; the caller's extras describe the upload. */
    public static final String ACTION_UPLOAD_DOCUMENT = "com.dalrerix.fieldview.UPLOAD_DOCUMENT";
    /**
     * Receivers must hold this permission to get the broadcasts sent by sendBroadcast below.
     */
    public static final String BROADCAST_PERMISSION = "com.dalrerix.fieldview.BROADCAST";

    /**
     * Preference keys under which the sync keeps the path of a downloaded upgrade package.
     */
    public static final String PREF_P2D2_UPGRADE_APK = "p2d2_upgrade_apk";
    public static final String PREF_P1SYNC_UPGRADE_APK = "p1sync_upgrade_apk";

    /**
     * Below this much free space on the project storage the user is asked before syncing.
     */
    public static final long MINIMUM_FREE_STORAGE_BYTES = 100L * 1024 * 1024;

    /**
     * Implemented by screens that can start a sync once the user agrees to go ahead.
     */
    public interface IStartSync {
        /**
         * Called only from the positive button of the low-storage dialog, never when the user
         * cancels.
         */
        void startSync();
    }

    /**
     * Time since the last sync. The default (hours -1) means the time is not known.
     */
    public static class SyncTime {
        public int days = 0;
        /**
         * Both fields are overwritten by getTimeSinceLastSync, so -1 here is seen only on an
         * instance nobody filled.
         */
        public int hours = -1;
    }

    /**
     * Covers the current sync only; isSyncServiceRunning also counts an overnight sync of the
     * selected project.
     */
    public static boolean isSyncRunning() {
        return P2D2Sync.getInstance().isSyncRunning();
    }

    /**
     * Whether the sync service is at work now, for the current or an overnight sync.
     */
    public static boolean isSyncServiceRunning(Context context) {
        P2D2Sync sync = P2D2Sync.getInstance();
        return sync.isSyncRunning() || sync.isOvernightSyncRunningForSelectedProject();
    }

    public static void doStartSync(Context context) {
        sendBroadcast(context, ACTION_START_SYNC);
    }

    /**
     * Marks the sync as being cancelled and asks the service to stop; progress broadcasts that
     * still arrive repeat the request (see sendSyncCancelIntent).
     */
    public static void doStopSync(Context context) {
        // The state is set before the broadcast so that anything reading it after the request
        // already sees CANCELING.
        P2D2.setSyncState(P2D2.SyncState.CANCELING);
        sendSyncCancelIntent(context);
    }

    public static void sendSyncCancelIntent(Context context) {
        sendBroadcast(context, ACTION_CANCEL_SYNC);
    }

    private static void sendBroadcast(Context context, String action) {
        Intent intent = new Intent(action);
        // Limiting the broadcast to this package keeps it inside the app, together with the
        // permission on the next line.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent, BROADCAST_PERMISSION);
    }

    /**
     * Opens the host's upload screen with the caller's extras.
     */
    public static void startUploadActivity(Context context, Intent intent) {
        // Any action the caller set is replaced, and only activities in this package can match.
        intent.setAction(ACTION_UPLOAD_DOCUMENT);
        intent.setPackage(context.getPackageName());
        // Starting an activity from a context that is not an Activity needs NEW_TASK, or Android
        // throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("No upload screen found", e);
            ToastUtil.show(context, R.string.failed_to_upload);
        }
    }

    /**
     * The sample project is installed by the host without sync settings, while a synced project
     * always has them; so a database with no settings file is the sample.
     */
    public static boolean checkForSampleDatabase() {
        return DatabaseUtil.databaseExists() && !new File(SyncSettingsParser.getDefaultSyncSettingsFilePath()).exists();
    }

    public static String getSyncVersion(Context context) {
        return P2D2Sync.getInstance().getSyncVersion();
    }

    /**
     * The app's version name, "" when it cannot be read.
     */
    public static String getP2D2Version(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName can be null when the package declares none.
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Path of a downloaded app upgrade package, "" when there is none.
     */
    public static String getP2D2UpgradeApk(Context context) {
        return getUpgradeApk(PREF_P2D2_UPGRADE_APK);
    }

    /**
     * Path of a downloaded sync upgrade package, "" when there is none.
     */
    public static String getP1SyncUpgradeApk(Context context) {
        return getUpgradeApk(PREF_P1SYNC_UPGRADE_APK);
    }

    /**
     * A stored path whose file has gone counts as no package.
     */
    private static String getUpgradeApk(String key) {
        SharedPreferences preferences = PreferenceUtil.getSharedPrefs();
        String path = preferences.getString(key, "");
        // isFile also turns away a directory at the stored path.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return "";
        }
        return path;
    }

    /**
     * Time since the project's last sync (tbl_DVC_LastSync, UTC), or null when the project has
     * no last sync time.
     */
    public static SyncTime getTimeSinceLastSync() {
        String lastSync = new ProjectHandler(P2D2.getContext()).getLastSync();
        if (TextUtils.isEmpty(lastSync)) {
            return null;
        }
        Calendar lastSyncTime = DateTimeUtil.getCalendar(lastSync, DateTimeUtil.getDatabaseDateTimeFormat(), DateTimeUtil.getUtcTimeZone());
        // A value that does not parse in the database format is treated like a missing one.
        if (lastSyncTime == null) {
            return null;
        }
        // Division truncates toward zero, so a last sync time later than now gives zero or
        // negative fields.
        long elapsedMillis = System.currentTimeMillis() - lastSyncTime.getTimeInMillis();
        // Whole hours, rounded down: 90 minutes gives 1.
        long elapsedHours = elapsedMillis / (60L * 60 * 1000);

        SyncTime syncTime = new SyncTime();
        // For example, 50 hours gives days 2 and hours 2.
        syncTime.days = (int) (elapsedHours / 24);
        syncTime.hours = (int) (elapsedHours % 24);
        return syncTime;
    }

    public static boolean isMinimumFreeStorageSpaceAvailable() {
        // At least 104,857,600 bytes; exactly that amount passes.
        return getStorageStats().getAvailableBytes() >= MINIMUM_FREE_STORAGE_BYTES;
    }

    /**
     * Tells the user how little space is left and starts the sync only if they still want it.
     */
    public static void confirmSyncOnLowStorageSpaceAvailable(Context context, final IStartSync startSync) {
        StatFs stats = getStorageStats();
        // formatFileSize gives locale-aware units such as "95 MB" for the message.
        String free = Formatter.formatFileSize(context, stats.getAvailableBytes());
        String total = Formatter.formatFileSize(context, stats.getTotalBytes());

        new AlertDialog.Builder(context)
                .setTitle(R.string.login_error_disk_space_full)
                .setMessage(context.getString(R.string.device_storage_free, free, total))
                .setPositiveButton(R.string.sync_action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startSync.startSync();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * The space on the volume the projects live in (the folder exists once the host has set up
     * its files), read the way the project screen reads it.
     */
    private static StatFs getStorageStats() {
        File baseDir = P2D2Sync.getInstance().getContainer().Resolve(BaseFileStructure.class).getBaseDir();
        // StatFs throws on a path that does not exist, so the app's own files folder is measured
        // until the base folder is there.
        return new StatFs((baseDir.exists() ? baseDir : P2D2.getContext().getFilesDir()).getPath());
    }
}
