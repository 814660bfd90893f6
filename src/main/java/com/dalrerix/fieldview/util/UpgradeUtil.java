package com.dalrerix.fieldview.util;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.model.Killswitch;
import com.dalrerix.fieldview.model.Version;

import java.util.List;

public class UpgradeUtil {
    public static String getInstallerPackageName() {
        Context context = P2D2.getContext();
        PackageManager pm = context.getPackageManager();
        String app = context.getPackageName();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                return pm.getInstallSourceInfo(app).getInstallingPackageName();
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }

        return pm.getInstallerPackageName(app);
    }

    public static boolean wasInstalledFromAmazon() {
        Context ctx = P2D2.getContext();
        String installer = getInstallerPackageName();

        if (ctx.getResources().getString(R.string.google_play_installer).equals(installer)) {
            // From Google play
            return false;
        } else if (ctx.getResources().getString(R.string.amazon_installer).equals(installer)) {
            // From Amazon
            return true;
        } else {
            // This is the default
            return false;
        }
    }

    public static String getMarketName() {
        int resId;

        if (wasInstalledFromAmazon()) {
            resId = R.string.amazon_market;
        } else {
            resId = R.string.play_market;
        }

        return P2D2.getContext().getResources().getString(resId);
    }

    public static Uri getMarketUri() {
        String url;

        if (wasInstalledFromAmazon()) {
            url = P2D2.getContext().getResources().getString(R.string.store_url_formatter_amazon);
        } else {
            url = P2D2.getContext().getResources().getString(R.string.store_url_formatter_google);
        }

        String pkgName = "com.dalrerix.fieldview";
        return Uri.parse(String.format(url, pkgName));
    }

    public static boolean updateIfNeeded(Context context) {
        if (SyncUtils.isSyncRunning()) {
            return false;
        }

        boolean updated = false;

        if (shouldUpdateApp(context)) {
            updateApp(context);
            updated = true;
        }

        return updated;
    }

    public static boolean clientIsKillswitched(Context context) {
        Killswitch killswitch = Killswitch.get();
        if (killswitch == null) {
            return false;
        }

        Version currentVersion = Version.getAppVersion(context);
        Version minVersion = killswitch.getMinVersion();
        List<Version> unsupportedVersions = killswitch.getUnsupportedUiVersions();

        if (minVersion.isNewerThan(currentVersion) || currentVersion.isContainedIn(unsupportedVersions)){
            upgradeAppFromKillswitch(context);

            return true;
        }

        return false;
    }

    private static void upgradeAppFromKillswitch(Context context) {

        final String appName = context.getResources().getString(R.string.app_name);
        final String marketName = UpgradeUtil.getMarketName();
        final String messageFormatter;
        final String titleFormatter;

        titleFormatter = context.getResources().getString(R.string.upgrade_title_formatter);
        messageFormatter = context.getResources().getString(R.string.killswitch_message_formatter);


        askUserToUpdate(
                context,
                String.format(titleFormatter, appName),
                String.format(messageFormatter, appName, marketName));

    }

    private static boolean shouldUpdateApp(Context context) {
        // If schema version is newer than application version, we need to
        // update the application
        Version appVersion = Version.getAppVersion(context);
        Version schemaVersion = Version.getSchemaVersion(context);

        Version appMajorMinor = appVersion.getMajorMinor();
        Version schemaMajorMinor = schemaVersion.getMajorMinor();

        return appMajorMinor.isOlderThan(schemaMajorMinor);
    }

    private static void updateApp(Context context) {
        final String appName = context.getResources().getString(R.string.app_name);
        final String marketName = UpgradeUtil.getMarketName();
        final String messageFormatter;
        final String titleFormatter;

        titleFormatter = context.getResources().getString(R.string.upgrade_title_formatter);
        messageFormatter = context.getResources().getString(R.string.upgrade_message_formatter);

        askUserToUpdate(
                context,
                String.format(titleFormatter, appName),
                String.format(messageFormatter, appName, marketName));
    }

    private static void askUserToUpdate(final Context context, String title, String message) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(message);
        dialog.setTitle(title);
        dialog.setCancelable(true);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppInMarket(context);
            }
        });
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.create().show();
    }

    public static void openAppInMarket(Context context) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(getMarketUri());
        Resources r = context.getResources();

        // Verify that the intent will resolve to an activity
        if (context.getPackageManager().queryIntentActivities(goToMarket, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            context.startActivity(goToMarket);
        } else {
            ToastUtil.show(context, r.getString(R.string.market_required));
        }
    }

    public static class KillSwitchBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.dalrerix.fieldview.SyncService.KILLSWITCH_SYNC".equals(action)){
                upgradeAppFromKillswitch(context);
            }
        }
    }

    public static boolean oldClientOrSyncInstalled(Context context){
        return oldClientInstalled(context) || oldSyncInstalled(context) || separateSyncInstalled(context);
    }

    private static boolean oldClientInstalled(Context context){
        return appInstalled(context, "net.uk.mobilecomputing.p2d2");
    }

    private static boolean oldSyncInstalled(Context context){
        return appInstalled(context, "net.uk.mobilecomputing.p1sync");
    }

    public static boolean separateSyncInstalled(Context context){
        return appInstalled(context, "com.dalrerix.fieldview.sync");
    }

    private static boolean appInstalled(Context context, String packageName){
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return true;
    }

    public static void migrateToStore(Context context){
        if (SyncUtils.isSyncRunning()) {
            ToastUtil.show(context, R.string.wait_for_sync);
        } else if (oldClientInstalled(context)){
            uninstallSideloadClient(context);
        } else if (oldSyncInstalled(context)){
            uninstallSideloadSync(context);
        } else if (separateSyncInstalled(context)){
            uninstallSeperateSync(context);
        }
    }

    private static void uninstallSideloadClient(Context context){
        String oldVersionName = context.getResources().getString(R.string.client_app_name);

        String title = context.getResources().getString(R.string.uninstall_title_formatter);
        title = String.format(title, oldVersionName);

        String message = context.getResources().getString(R.string.uninstall_message_formatter);
        message = String.format(message, oldVersionName);

        askUserToUninstall(context, "net.uk.mobilecomputing.p2d2", title, message);
    }

    private static void uninstallSeperateSync(Context context){
        String syncName = context.getResources().getString(R.string.sync_app_name);

        String title = context.getResources().getString(R.string.uninstall_title_formatter);
        title = String.format(title, syncName);

        String message = context.getResources().getString(R.string.uninstall_message_formatter);
        message = String.format(message, syncName);

        askUserToUninstall(context, "com.dalrerix.fieldview.sync", title, message);
    }

    private static void uninstallSideloadSync(Context context){
        String syncName = context.getResources().getString(R.string.sync_app_name);

        String title = context.getResources().getString(R.string.uninstall_title_formatter);
        title = String.format(title, syncName);

        String message = context.getResources().getString(R.string.uninstall_message_formatter);
        message = String.format(message, syncName);

        askUserToUninstall(context, "net.uk.mobilecomputing.p1sync", title, message);
    }

    private static void askUserToUninstall(final Context context, final String appId, String title, String message){
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(message);
        dialog.setTitle(title);
        dialog.setCancelable(true);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                uninstallApp(context, appId);
            }
        });
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.create().show();
    }

    private static void uninstallApp(Context context, String packageName){
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
