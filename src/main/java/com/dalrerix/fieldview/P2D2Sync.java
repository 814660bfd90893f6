/*
 * Abstract base for the platform services the app relies on, reached through one static instance.
 * These include sync status, metadata handling, barcode scanning, validation and support tools.
 * configureApp stores the concrete instance and then runs P2D2.setup, so getInstance returns null
 * before that call.
 */
package com.dalrerix.fieldview;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

import com.dalrerix.fieldview.model.MediaChosenMetadata;
import com.dalrerix.fieldview.model.User;

public abstract class P2D2Sync {
    /**
     * Callback that receives the outcome of runValidator for a user.
     */
    public interface ValidationListener {
        void onValidationResult(User user, ValidationResult result);
    }

    public enum ValidationResult {
        Invalid,
        Unsupported,
        Valid;
    }

    /**
     * Set by configureApp, and each call replaces the previous instance.
     */
    private static P2D2Sync instance;

    protected P2D2Sync() {
    }

    public static void configureApp(Application app, LifecycleOwner lifecycleOwner, P2D2Sync p2D2Sync, String UTC_OffsetTimeZone) {
        P2D2Sync.setInstance(p2D2Sync);
        // The last argument is handed to P2D2.setup as its base filesystem folder.
        P2D2.setup(app, lifecycleOwner, UTC_OffsetTimeZone);
    }

    public abstract void forceCrash();

    public abstract void addGPSMetadata(MediaChosenMetadata metadata);

    /**
     * Resolves shared helpers by type; P2D2 uses it to locate a project's sync settings file.
     */
    public abstract FVResolvableContainer getContainer();

    public static P2D2Sync getInstance() {
        return P2D2Sync.instance;
    }

    public abstract String getSyncVersion();

    public abstract void initXamarin(Activity activity, Bundle savedInstanceState);

    public abstract boolean isOvernightSyncRunning();

    public abstract boolean isOvernightSyncRunningForSelectedProject();

    public abstract boolean isSupportToolsRunning(Context context);

    public abstract boolean isSyncRunning();

    public abstract byte[] preserveMetadata(Context context, Uri uri, byte[] data, MediaChosenMetadata metadata);

    public abstract byte[] preserveMetadata(Context context, byte[] source, byte[] target);

    public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    public abstract void openSupportTools(FragmentManager fragmentManager);

    public abstract void runValidator(FragmentActivity activity, User user, String value, ValidationListener listener);

    public abstract void scanBarcode(LifecycleOwner lifecycleOwner);

    private static void setInstance(P2D2Sync p2D2Sync) {
        P2D2Sync.instance = p2D2Sync;
    }

    public abstract void startHelpWebViewActivity(Context context);

    /**
     * Reports success or failure through the callback instead of a return value.
     */
    public abstract void unzipSampleDatabase(Context context, OnUnZipSampleDatabaseResult callback);
}
