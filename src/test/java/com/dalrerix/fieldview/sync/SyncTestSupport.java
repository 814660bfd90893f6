package com.dalrerix.fieldview.sync;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.dalrerix.fieldview.AppDriver;
import com.dalrerix.fieldview.P2D2Sync;
import com.dalrerix.fieldview.activity.LoginActivity;
import com.dalrerix.fieldview.host.HostSyncServer;
import com.dalrerix.fieldview.host.LauncherActivity;
import com.dalrerix.fieldview.util.SyncSettingsParser;
import com.dalrerix.fieldview.util.SyncUtils;
import com.dalrerix.fieldview.util.file.BaseFileStructure;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Project files as a sync leaves them, and the device state the sync screens read. */
final class SyncTestSupport {

    /**
     * Written as DeviceName in the settings; screens and logs are compared against it.
     */
    static final String DEVICE = "Tablet 7";

    private SyncTestSupport() {
    }

    static BaseFileStructure files() {
        // Paths resolve through the sync container, so they follow the current project.
        return P2D2Sync.getInstance().getContainer().Resolve(BaseFileStructure.class);
    }

    /** The current project's sync settings, pointing at this machine's sync server. */
    static void pointProjectAtSyncServer() throws IOException {
        writeSyncSettings(HostSyncServer.getAddress());
    }

    static void writeSyncSettings(String server) throws IOException {
        try (FileWriter out = new FileWriter(SyncSettingsParser.getDefaultSyncSettingsFilePath())) {
            // Values go into the XML unescaped, so DEVICE and server must hold no quotes,
            // ampersands or angle brackets.
            out.write("<configuration><appSettings><add key=\"DeviceName\" value=\"" + DEVICE + "\" />"
                    + "<add key=\"DevicePassword\" value=\"secret\" />"
                    + "<add key=\"OneBridgeServer\" value=\"" + server + "\" /></appSettings></configuration>");
        }
    }

    static void writeSyncStatus(boolean success) throws IOException {
        try (FileWriter out = new FileWriter(files().getSyncStatusFile())) {
            // Tests check only the "Success=" prefix and the message line; the message is left
            // empty here.
            out.write("Success=" + success + "\nDateTime=2030-01-01 10:00:00\nMessage=\n");
        }
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Free (or not) space on the volume the projects live in. */
    static void storageFreeMegabytes(int megabytes) {
        // 256 blocks of 4 KB make 1 MB: 50 MB is 12800 free blocks. The volume holds 1048576
        // blocks, 4 GB, so megabytes above 4096 exceed it.
        int blocks = megabytes * 256; // 4 KB blocks
        ShadowStatFs.registerStats(files().getBaseDir(), 4 * 1024 * 256, blocks, blocks);
    }

    /** The user grants what the sync asks for (PermissionUtil reads the package manager). */
    static void grantSyncPermissions() {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Copied into a list because the package's array cannot grow.
        List<String> permissions = new ArrayList<>(Arrays.asList(info.requestedPermissions));
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        permissions.add(Manifest.permission.POST_NOTIFICATIONS);
        info.requestedPermissions = permissions.toArray(new String[0]);
        // Flags run parallel to permissions; every entry, old ones too, is marked granted.
        info.requestedPermissionsFlags = new int[permissions.size()];
        Arrays.fill(info.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
    }

    /** The sign-in screen reached from the launcher, with its controller (to pause and resume). */
    static ActivityController<LoginActivity> launchLogin() throws ReflectiveOperationException {
        // Clears what an earlier sign-in left, so each launch starts like a new process.
        AppDriver.freshProcess();
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // The launcher forwards to sign-in; its intent is reused so extras carry over.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        AppDriver.idle();
        return login;
    }

    /** Lets a started sync run to its end (the database close alone takes the provider 5 s). */
    static void awaitSync() {
        // At most 100 idles; a sync still running after that is not reported here.
        for (int i = 0; i < 100 && SyncUtils.isSyncRunning(); i++) {
            AppDriver.idle();
        }
        // One more idle delivers the screen updates posted as the sync ends.
        AppDriver.idle();
    }

    static Intent nextStarted(Activity from) {
        AppDriver.idle();
        // Idling first lets queued starts reach the shadow before it is read.
        return shadowOf(from).getNextStartedActivity();
    }
}
