// Stands in for the managed host's P2D2Sync implementation (peer cybezo/P2D2SyncInterface): the
// host services the app calls through P2D2Sync.getInstance(): the container, the password
// validator, the barcode scanner, the help page, the sample project, the sync engine
// (HostSyncService), and plain answers where the host stood for a device or a support tool.
package com.dalrerix.fieldview.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

import com.dalrerix.fieldview.FVResolvableContainer;
import com.dalrerix.fieldview.OnUnZipSampleDatabaseResult;
import com.dalrerix.fieldview.P2D2Sync;
import com.dalrerix.fieldview.database.UserHandler;
import com.dalrerix.fieldview.model.BarcodeResult;
import com.dalrerix.fieldview.model.MediaChosenMetadata;
import com.dalrerix.fieldview.model.User;
import com.dalrerix.fieldview.util.IntentFactory;
import com.dalrerix.fieldview.util.Log;
import com.dalrerix.fieldview.util.file.BaseFileStructure;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HostP2D2Sync extends P2D2Sync {

    /**
     * System property naming the help page; the page is served from this machine by default.
     */
    public static final String HELP_URL_PROPERTY = "fieldview.host.helpUrl";
    public static final String DEFAULT_HELP_URL = "http://localhost:8080/help/";

    private static String nextBarcode;

    private final Context context;
    private final HostContainer container;
    private final HostSyncService syncService;

    /**
     * @param context    the application
     * @param baseFolder the folder the project folders (MCS, MCS_2, ...) live in
     */
    public HostP2D2Sync(Context context, File baseFolder) {
        this.context = context.getApplicationContext();
        this.container = new HostContainer(this.context, baseFolder);
        this.syncService = new HostSyncService(this.context, container.Resolve(BaseFileStructure.class));
    }

    /**
     * The sync engine, which answers the app's START_SYNC and CANCEL_SYNC once registered.
     */
    public HostSyncService getSyncService() {
        return syncService;
    }

    /**
     * The code the next scanBarcode call answers with, as if the device scanner had read it; null
     * answers as a cancelled scan. Used once.
     */
    public static synchronized void setNextBarcode(String barcode) {
        nextBarcode = barcode;
    }

    private static synchronized String takeNextBarcode() {
        String barcode = nextBarcode;
        nextBarcode = null;
        return barcode;
    }

    /**
     * Thrown on purpose: this is the crash the About screen asks for.
     */
    @Override
    public void forceCrash() {
        throw new RuntimeException("Crash forced from the app");
    }

    /**
     * No location source on this host: the metadata keeps what it has.
     */
    @Override
    public void addGPSMetadata(MediaChosenMetadata metadata) {
    }

    @Override
    public FVResolvableContainer getContainer() {
        return container;
    }

    /**
     * The sync engine ships with the app, so it has the app's version name.
     */
    @Override
    public String getSyncVersion() {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The host runtime needs no per-activity start-up here.
     */
    @Override
    public void initXamarin(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public boolean isOvernightSyncRunning() {
        return false;
    }

    @Override
    public boolean isOvernightSyncRunningForSelectedProject() {
        return false;
    }

    @Override
    public boolean isSupportToolsRunning(Context context) {
        return false;
    }

    @Override
    public boolean isSyncRunning() {
        return syncService.isRunning();
    }

    /**
     * No photo metadata is rewritten: the data comes back unchanged.
     */
    @Override
    public byte[] preserveMetadata(Context context, Uri uri, byte[] data, MediaChosenMetadata metadata) {
        return data;
    }

    /**
     * No photo metadata is copied: the target comes back unchanged.
     */
    @Override
    public byte[] preserveMetadata(Context context, byte[] source, byte[] target) {
        return target;
    }

    /**
     * The host asks for no permissions of its own.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * There are no support tools on this host.
     */
    @Override
    public void openSupportTools(FragmentManager fragmentManager) {
    }

    /**
     * Compares the typed value with the user's stored credential in the project database and
     * answers Valid or Invalid through the listener, on the calling thread. Users with a user
     * account sign in with their mobile PIN (checked against MobilePinHash), the others with their
     * password (checked against Password, or OfflinePassword when Password is empty). A stored
     * credential matches when it equals the typed value or its SHA-256 hex digest.
     */
    @Override
    public void runValidator(FragmentActivity activity, User user, String value, ValidationListener listener) {
        ValidationResult result = ValidationResult.Invalid;
        try {
            User storedUser = new UserHandler(activity).get(user.getUserId());
            if (storedUser != null && value != null && !value.isEmpty()) {
                String stored = storedUser.hasUserAccount()
                        ? storedUser.getMobilePinHash()
                        : (isEmpty(storedUser.getPassword()) ? storedUser.getOfflinePassword() : storedUser.getPassword());
                if (!isEmpty(stored) && (stored.equals(value) || stored.equalsIgnoreCase(sha256Hex(value)))) {
                    result = ValidationResult.Valid;
                }
            }
        } catch (RuntimeException e) {
            Log.e("Password validation failed", e);
        }
        listener.onValidationResult(user, result);
    }

    /**
     * Answers at once with the code given to setNextBarcode, the way the device scanner's result
     * reaches the app: to the screen that asked, when it handles barcode results.
     */
    @Override
    public void scanBarcode(LifecycleOwner lifecycleOwner) {
        BarcodeResult result = new BarcodeResult(takeNextBarcode());
        if (lifecycleOwner instanceof BarcodeResult.IBarcodeResultHandler) {
            ((BarcodeResult.IBarcodeResultHandler) lifecycleOwner).onBarcodeResult(result);
        }
    }

    /**
     * Opens the app's web view on the help page (system property fieldview.host.helpUrl, by
     * default a page on this machine).
     */
    @Override
    public void startHelpWebViewActivity(Context context) {
        Intent intent = IntentFactory.getHelpWebViewActivity(System.getProperty(HELP_URL_PROPERTY, DEFAULT_HELP_URL));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Installs the sample project as the current project (see SampleProjectInstaller) and reports
     * the outcome to the callback before returning.
     */
    @Override
    public void unzipSampleDatabase(Context context, OnUnZipSampleDatabaseResult callback) {
        boolean success = new SampleProjectInstaller(context, container).install();
        if (callback != null) {
            callback.onUnZipSampleDatabaseResult(success);
        }
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private static String sha256Hex(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
