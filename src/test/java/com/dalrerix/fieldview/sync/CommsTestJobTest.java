/*
 * Follows a new project from the login screen through project switching, sync settings and both
 * connection test modes. Each screen is reached by starting the intent the previous screen
 * launched, found with AppDriver.next or SyncTestSupport.nextStarted. The saved device name and
 * server address then appear in the comms test output. The output is read as the list adapter's
 * items, turned into strings, and checked by position or by a heading line.
 */
package com.dalrerix.fieldview.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.dalrerix.fieldview.AppDriver;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.CommsTestActivity;
import com.dalrerix.fieldview.activity.LoginActivity;
import com.dalrerix.fieldview.activity.SwitchProjectActivity;
import com.dalrerix.fieldview.host.HostCommsTestContentProvider;
import com.dalrerix.fieldview.host.HostSyncServer;
import com.dalrerix.fieldview.host.HostSyncSettingsActivity;
import com.dalrerix.fieldview.util.SyncSettingsParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommsTestJobTest {

    @Test
    public void makesANewProjectSetsItUpAndTestsItsSyncServer() throws Exception {
        ActivityController<LoginActivity> login = SyncTestSupport.launchLogin();
        login.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_switch_project));
        // The login activity is paused before the switch-project activity is started from the
        // intent it launched.
        login.pause();
        SwitchProjectActivity projects = AppDriver.start(AppDriver.next(login.get(), SwitchProjectActivity.class), SwitchProjectActivity.class);
        projects.findViewById(R.id.new_project).performClick();
        // Confirms the dialog that the new-project button opens.
        AppDriver.pressOk();

        // The new project is an empty MCS; the sample waits in MCS_2. Its settings screen opens.
        assertFalse(SyncTestSupport.files().getDatabaseFile().exists());
        assertTrue(new File(SyncTestSupport.files().getBaseDir(), "MCS_2/Database/Priority1.sdf").isFile());
        HostSyncSettingsActivity settings = AppDriver.start(SyncTestSupport.nextStarted(projects), HostSyncSettingsActivity.class);
        // The server field starts with the host sync server's address, and only the device name
        // and password are typed in.
        assertEquals(HostSyncServer.getAddress(), ((EditText) settings.findViewById(R.id.host_settings_server)).getText().toString());
        ((EditText) settings.findViewById(R.id.host_settings_device_name)).setText(SyncTestSupport.DEVICE);
        ((EditText) settings.findViewById(R.id.host_settings_device_password)).setText("secret");
        settings.findViewById(R.id.host_settings_save).performClick();
        // Saving writes the settings file to the default path that SyncSettingsParser reports.
        assertTrue(new File(SyncSettingsParser.getDefaultSyncSettingsFilePath()).isFile());

        settings.findViewById(R.id.host_settings_comms_test).performClick();
        // The provider is registered by hand only when the package manager cannot resolve its
        // authority, so a manifest declaration is not registered twice.
        if (RuntimeEnvironment.getApplication().getPackageManager().resolveContentProvider(HostCommsTestContentProvider.AUTHORITY, 0) == null) {
            // Until the manifest declares the host's comms test provider.
            Robolectric.setupContentProvider(HostCommsTestContentProvider.class, HostCommsTestContentProvider.AUTHORITY);
        }
        CommsTestActivity comms = AppDriver.start(AppDriver.next(settings, CommsTestActivity.class), CommsTestActivity.class);
        shadowOf(comms).clickMenuItem(R.id.action_start);
        AppDriver.idle();
        List<String> lines = lines(comms);
        // In the first mode, the pass line is the third output line and the completion string is
        // the fourth. Only the prefix is compared, because the reply time varies.
        assertTrue(lines.toString(), lines.get(2).startsWith("Connection test passed: " + HostSyncServer.getAddress() + " answered in "));
        assertEquals(comms.getString(R.string.comms_test_test_complete), lines.get(3));

        // Navigation item 1 selects the second test mode, and starting it again replaces the
        // output list.
        comms.getActionBar().setSelectedNavigationItem(1);
        shadowOf(comms).clickMenuItem(R.id.action_start);
        AppDriver.idle();
        lines = lines(comms);
        assertTrue(lines.toString(), lines.contains("Sync settings: device " + SyncTestSupport.DEVICE + ", server " + HostSyncServer.getAddress()));
        assertTrue(lines.toString(), lines.get(lines.indexOf("== Sync Server Connection ==") + 1).startsWith("Connected to " + HostSyncServer.getAddress()));
        assertEquals(comms.getString(R.string.comms_test_test_complete), lines.get(lines.size() - 1));
    }

    /**
     * Every adapter item is converted with String.valueOf, so items that are not strings still
     * appear, and a null item becomes "null".
     */
    private static List<String> lines(CommsTestActivity comms) {
        ListView list = comms.findViewById(android.R.id.list);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            lines.add(String.valueOf(list.getItemAtPosition(i)));
        }
        return lines;
    }
}
