// Stands in for the managed host's sync service (the sync engine behind util/SyncUtils): on the
// START_SYNC broadcast it syncs the current project with the sync server its settings name
// (HostSyncServer on this machine), telling the app how it goes with the SyncService.* broadcasts
// and leaving the sync log and the sync status file behind; CANCEL_SYNC stops it.
package com.dalrerix.fieldview.host;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.dalrerix.fieldview.model.LogLevel;
import com.dalrerix.fieldview.model.SyncSettings;
import com.dalrerix.fieldview.model.SyncStatus;
import com.dalrerix.fieldview.util.Log;
import com.dalrerix.fieldview.util.SyncLogUtil;
import com.dalrerix.fieldview.util.SyncSettingsParser;
import com.dalrerix.fieldview.util.SyncUtils;
import com.dalrerix.fieldview.util.file.BaseFileStructure;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A sync runs on its own thread: it reads the project's sync settings, opens a session on the
 * server, has the data provider close the project's database (CLOSE_DATABASE, answered by
 * DATABASE_CLOSED or CLOSE_DATABASE_FAILED; a project without a database fails, as the server
 * stand-in sends no first download), stamps the server's time as the project's last sync,
 * reopens the database (OPEN_DATABASE) and ends with COMPLETE. Each log line goes to the log file
 * (SyncLogUtil.LOG_LATEST_SYNC, "time|level|source|message") and out as LOG_MESSAGE; the outcome
 * goes to the sync status file (SyncStatus keys). A START_SYNC while a sync runs only sends the
 * lines logged so far again, as EXISTING_LOG.
 */
public class HostSyncService extends BroadcastReceiver {

    private static final String ACTION_PREFIX = "com.dalrerix.fieldview.SyncService.";
    public static final String ACTION_PROGRESS = ACTION_PREFIX + "PROGRESS";
    public static final String ACTION_LOG_MESSAGE = ACTION_PREFIX + "LOG_MESSAGE";
    public static final String ACTION_EXISTING_LOG = ACTION_PREFIX + "EXISTING_LOG";
    public static final String ACTION_COMPLETE = ACTION_PREFIX + "COMPLETE";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";
    public static final String ACTION_CLOSE_DATABASE = ACTION_PREFIX + "CLOSE_DATABASE";
    public static final String ACTION_OPEN_DATABASE = ACTION_PREFIX + "OPEN_DATABASE";
    public static final String ACTION_DATABASE_CLOSED = ACTION_PREFIX + "DATABASE_CLOSED";
    public static final String ACTION_CLOSE_DATABASE_FAILED = ACTION_PREFIX + "CLOSE_DATABASE_FAILED";

    /** Progress extras, as SyncDialogFragment and SyncFragment read them. */
    public static final String EXTRA_STEP = "Step";
    public static final String EXTRA_STEP_NAME = "StepName";
    public static final String EXTRA_STEP_NO = "StepNo";
    public static final String EXTRA_DETAIL = "Detail";
    public static final String EXTRA_PERCENT_A = "PercentA";
    public static final String EXTRA_PERCENT_B = "PercentB";
    /** Log extras. */
    public static final String EXTRA_LOG_LEVEL = "LogLevel";
    public static final String EXTRA_MESSAGE = "Message";

    private static final int STEP_COUNT = 4;
    private static final String LOG_SOURCE = "HostSync";
    /** The progress the dialog counts as a failed run. */
    private static final String ERROR_STEP_NAME = "Sync Error";
    private static final String ERROR_DETAIL = "Done: Exception";
    private static final long DATABASE_CLOSE_TIMEOUT_SECONDS = 90;
    private static final int SERVER_TIMEOUT_MILLIS = 10000;

    private final Context context;
    private final BaseFileStructure fileStructure;
    private final List<String[]> logLines = new ArrayList<>();
    private volatile boolean running;
    private volatile boolean cancelRequested;

    public HostSyncService(Context context, BaseFileStructure fileStructure) {
        this.context = context.getApplicationContext();
        this.fileStructure = fileStructure;
    }

    /**
     * Listens for the app's START_SYNC and CANCEL_SYNC (sent with the app's BROADCAST permission).
     */
    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(SyncUtils.ACTION_START_SYNC);
        filter.addAction(SyncUtils.ACTION_CANCEL_SYNC);
        ContextCompat.registerReceiver(context, this, filter, SyncUtils.BROADCAST_PERMISSION, null,
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SyncUtils.ACTION_START_SYNC.equals(intent.getAction())) {
            if (running) {
                sendExistingLog();
                return;
            }
            running = true;
            cancelRequested = false;
            synchronized (logLines) {
                logLines.clear();
            }
            new Thread(this::sync, "host_sync").start();
        } else if (SyncUtils.ACTION_CANCEL_SYNC.equals(intent.getAction()) && running) {
            cancelRequested = true;
        }
    }

    private void sync() {
        boolean databaseClosed = false;
        try {
            startLogFile();
            SyncSettings settings = readSettings();
            if (settings == null) {
                fail("The project has no complete sync settings (device name, password and server)", false);
                return;
            }
            log(LogLevel.Info, "Sync started for device " + settings.getDeviceName());
            progress(1, "Connecting", settings.getServerAddress(), 0);
            String serverTime;
            try {
                serverTime = openSession(settings);
            } catch (IOException e) {
                fail("Could not sync with the server " + settings.getServerAddress() + ": " + e.getMessage(), false);
                return;
            }
            log(LogLevel.Info, "Connected to " + settings.getServerAddress());
            if (!fileStructure.getDatabaseFile().exists()) {
                // A first download of a project's database is not something this server offers.
                fail("The sync server has no project database to send to device " + settings.getDeviceName(), false);
                return;
            }
            if (cancelRequested) {
                finishCancelled(false);
                return;
            }

            progress(2, "Closing database", "", 25);
            if (!closeDatabase()) {
                fail("The project database could not be closed", true);
                return;
            }
            databaseClosed = true;
            if (cancelRequested) {
                finishCancelled(true);
                return;
            }

            progress(3, "Downloading", "Last sync time", 50);
            stampLastSync(serverTime);
            log(LogLevel.Info, "Last sync time set to " + serverTime + " (UTC)");

            progress(4, "Opening database", "", 90);
            finish(true, "", true);
            log(LogLevel.Info, "Sync complete");
            sendComplete();
        } catch (RuntimeException e) {
            Log.e("Host sync failed", e);
            fail("Sync failed: " + e, databaseClosed);
        }
    }

    /**
     * Null unless the settings name a device, a password and a server.
     */
    private SyncSettings readSettings() {
        try {
            SyncSettings settings = new SyncSettingsParser().parse();
            if (TextUtils.isEmpty(settings.getDeviceName()) || TextUtils.isEmpty(settings.getDevicePassword())
                    || TextUtils.isEmpty(settings.getServerAddress())) {
                return null;
            }
            return settings;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Posts the device's credentials to the server's session page; answers the server's time.
     */
    private String openSession(SyncSettings settings) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl(settings.getServerAddress())
                + HostSyncServer.SESSION_PATH).openConnection();
        try {
            connection.setConnectTimeout(SERVER_TIMEOUT_MILLIS);
            connection.setReadTimeout(SERVER_TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            String form = HostSyncServer.FIELD_DEVICE_NAME + "=" + URLEncoder.encode(settings.getDeviceName(), "UTF-8")
                    + "&" + HostSyncServer.FIELD_DEVICE_PASSWORD + "=" + URLEncoder.encode(settings.getDevicePassword(), "UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("the server answered " + status);
            }
            Properties answer = new Properties();
            try (InputStream in = connection.getInputStream()) {
                answer.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
            String serverTime = answer.getProperty(HostSyncServer.KEY_SERVER_TIME);
            if (TextUtils.isEmpty(serverTime)) {
                throw new IOException("the server sent no time");
            }
            return serverTime;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The OneBridgeServer value is a host name or "host:port"; a full http URL is taken as given.
     */
    static String serverUrl(String serverAddress) {
        String address = serverAddress.trim();
        if (address.endsWith("/")) {
            address = address.substring(0, address.length() - 1);
        }
        return address.startsWith("http://") || address.startsWith("https://") ? address : "http://" + address;
    }

    /**
     * Asks the data provider to close the database and waits for its answer.
     */
    private boolean closeDatabase() {
        final CountDownLatch answered = new CountDownLatch(1);
        final boolean[] closed = new boolean[1];
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                closed[0] = ACTION_DATABASE_CLOSED.equals(intent.getAction());
                answered.countDown();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DATABASE_CLOSED);
        filter.addAction(ACTION_CLOSE_DATABASE_FAILED);
        ContextCompat.registerReceiver(context, receiver, filter, SyncUtils.BROADCAST_PERMISSION, null,
                ContextCompat.RECEIVER_NOT_EXPORTED);
        try {
            send(new Intent(ACTION_CLOSE_DATABASE));
            return answered.await(DATABASE_CLOSE_TIMEOUT_SECONDS, TimeUnit.SECONDS) && closed[0];
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        } finally {
            context.unregisterReceiver(receiver);
        }
    }

    private void stampLastSync(String serverTime) {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(fileStructure.getDatabaseFilePath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        try {
            ContentValues values = new ContentValues();
            values.put("LastSync", serverTime);
            database.update("tbl_DVC_LastSync", values, null, null);
        } finally {
            database.close();
        }
    }

    private void finishCancelled(boolean reopenDatabase) {
        send(new Intent(ACTION_CANCEL));
        log(LogLevel.Warning, "Sync cancelled");
        finish(false, "Sync cancelled", reopenDatabase);
        sendComplete();
    }

    private void fail(String message, boolean reopenDatabase) {
        log(LogLevel.Error, message);
        Intent progress = progressIntent(STEP_COUNT, ERROR_STEP_NAME, ERROR_DETAIL, 100);
        send(progress);
        finish(false, message, reopenDatabase);
        sendComplete();
    }

    /**
     * Writes the status file and ends the run; the database is reopened only once the run counts
     * as over, since the app opens the real database only while no sync runs.
     */
    private void finish(boolean success, String message, boolean reopenDatabase) {
        writeStatus(success, message);
        running = false;
        if (reopenDatabase) {
            send(new Intent(ACTION_OPEN_DATABASE));
        }
    }

    private void sendComplete() {
        running = false;
        send(new Intent(ACTION_COMPLETE));
    }

    private void progress(int stepNo, String stepName, String detail, int percent) {
        send(progressIntent(stepNo, stepName, detail, percent));
    }

    private Intent progressIntent(int stepNo, String stepName, String detail, int percent) {
        Intent intent = new Intent(ACTION_PROGRESS);
        intent.putExtra(EXTRA_STEP, "Step " + stepNo + " of " + STEP_COUNT);
        intent.putExtra(EXTRA_STEP_NAME, stepName);
        intent.putExtra(EXTRA_STEP_NO, stepNo);
        intent.putExtra(EXTRA_DETAIL, detail);
        intent.putExtra(EXTRA_PERCENT_A, percent);
        intent.putExtra(EXTRA_PERCENT_B, percent);
        return intent;
    }

    private void log(LogLevel level, String message) {
        String time = now();
        synchronized (logLines) {
            logLines.add(new String[]{String.valueOf(level.toInt()), message});
        }
        appendLogFile(time + "|" + level.toInt() + "|" + LOG_SOURCE + "|" + message + "\n");
        send(logIntent(ACTION_LOG_MESSAGE, level.toInt(), message));
    }

    private void sendExistingLog() {
        List<String[]> lines;
        synchronized (logLines) {
            lines = new ArrayList<>(logLines);
        }
        for (String[] line : lines) {
            send(logIntent(ACTION_EXISTING_LOG, Integer.parseInt(line[0]), line[1]));
        }
    }

    private static Intent logIntent(String action, int level, String message) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_LOG_LEVEL, level);
        intent.putExtra(EXTRA_MESSAGE, message);
        return intent;
    }

    private void send(Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent, SyncUtils.BROADCAST_PERMISSION);
    }

    /**
     * A new run starts a new log.
     */
    private void startLogFile() {
        writeFile(new File(SyncLogUtil.LOG_LATEST_SYNC), "", false);
    }

    private void appendLogFile(String line) {
        writeFile(new File(SyncLogUtil.LOG_LATEST_SYNC), line, true);
    }

    private void writeStatus(boolean success, String message) {
        String status = SyncStatus.KEY_SUCCESS + "=" + success + "\n"
                + SyncStatus.KEY_DATE_TIME + "=" + now() + "\n"
                + SyncStatus.KEY_MESSAGE + "=" + message.replace("\\", "\\\\").replace("\n", " ") + "\n";
        writeFile(fileStructure.getSyncStatusFile(), status, false);
    }

    private static void writeFile(File file, String text, boolean append) {
        File folder = file.getParentFile();
        if (folder != null) {
            folder.mkdirs();
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.UTF_8)) {
            out.write(text);
        } catch (IOException e) {
            Log.e("Host sync could not write " + file, e);
        }
    }

    /**
     * Local time in the pattern the project screens parse sync times with.
     */
    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
