/*
 * Drives the project switcher from the sign-in screen against two installed projects: a synced one
 * with settings and a sync status, and a sample unzipped after it. The first test switches to the
 * synced project, deletes the sample with the passcode its dialog shows, then signs in and checks
 * the synced settings are used. The second checks the warning and the refusal of a wrong passcode
 * after a failed sync. The third checks that a recorded upgrade file is handed to the installer at
 * sign-in.
 */
package com.dalrerix.fieldview.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrerix.fieldview.AppDriver;
import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.P2D2Sync;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.LocationActivity;
import com.dalrerix.fieldview.activity.LoginActivity;
import com.dalrerix.fieldview.activity.SwitchProjectActivity;
import com.dalrerix.fieldview.fragment.dialog.SyncUpgradeDialogFragment;
import com.dalrerix.fieldview.model.ProjectFile;
import com.dalrerix.fieldview.util.PreferenceUtil;
import com.dalrerix.fieldview.util.SyncUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ProjectSwitchJobTest {


    @Test
    public void switchesToTheOtherProjectRemovesTheFirstAndSignsIn() throws Exception {
        installTwoProjects(true);
        ActivityController<LoginActivity> login = SyncTestSupport.launchLogin();

        SwitchProjectActivity projects = openProjects(login);
        ListView list = projects.findViewById(R.id.list);
        assertEquals(2, list.getCount());
        // The sample unzipped last is selected in row 0, so row 1 is the synced project, whose
        // descriptor starts with the device name and a bullet separator.
        assertTrue(project(list, 0).isSelected());
        String descriptor = ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.text2)).getText().toString();
        assertTrue(descriptor, descriptor.startsWith(SyncTestSupport.DEVICE + " \u2022 "));

        // Picking row 1 and confirming switches projects and finishes the switcher; resuming the
        // login controller brings the sign-in screen back before the list is opened again.
        list.performItemClick(null, 1, 0);
        AppDriver.pressOk();
        AppDriver.idle();
        assertTrue(projects.isFinishing());
        login.resume();
        AppDriver.idle();

        // After the switch the synced project is listed first, so row 1 is now the sample, whose
        // folder must be gone once the delete succeeds.
        projects = openProjects(login);
        list = projects.findViewById(R.id.list);
        assertEquals(SyncTestSupport.DEVICE, project(list, 0).getDescriptor());
        File sample = project(list, 1).getFile();
        list.getAdapter().getView(1, null, list).findViewById(R.id.delete).performClick();
        // Null makes the helper type the passcode the dialog itself displays, so the delete goes
        // through.
        typePasscode(null);
        assertEquals(projects.getString(R.string.project_delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getCount());
        assertFalse(sample.exists());
        projects.finish();
        login.resume();
        AppDriver.idle();

        AppDriver.typePassword(login.get(), AppDriver.USER, AppDriver.PASSWORD);
        // Sign-in can raise more than one dialog; OK is pressed while pressOk returns true, idling
        // after each answer.
        while (AppDriver.pressOk()) {
            AppDriver.idle();
        }
        AppDriver.start(AppDriver.next(login.get(), LocationActivity.class), LocationActivity.class);
        assertTrue(P2D2.isUserLoggedIn());
        assertEquals(SyncTestSupport.DEVICE, P2D2.parseSyncSettings(null).getDeviceName());
        assertFalse(SyncUtils.checkForSampleDatabase());
    }

    @Test
    public void warnsBeforeRemovingAProjectWhoseSyncFailedAndKeepsItOnAWrongPasscode() throws Exception {
        // False records a failed last sync on the synced project, which puts a warning in front of
        // its passcode dialog.
        installTwoProjects(false);
        ActivityController<LoginActivity> login = SyncTestSupport.launchLogin();
        SwitchProjectActivity projects = openProjects(login);
        ListView list = projects.findViewById(R.id.list);

        list.getAdapter().getView(1, null, list).findViewById(R.id.delete).performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(projects.getString(R.string.project_delete_last_sync_unsuccessful), shadowOf(warning).getMessage().toString());
        // OK on the warning leads to the passcode dialog, where a code other than the one shown is
        // typed and refused, so the folder must remain.
        AppDriver.pressOk();
        typePasscode("0000");
        assertEquals(projects.getString(R.string.project_delete_error_incorrect_passcode), ShadowToast.getTextOfLatestToast());
        assertTrue(project(list, 1).getFile().isDirectory());
    }

    @Test
    public void offersAWaitingSyncUpgradeAtSignIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getFilesDir(), "P1Sync.apk");
        apk.createNewFile();
        // commit writes the upgrade preference synchronously, so the sign-in screen launched next
        // already sees the file path.
        PreferenceUtil.getSharedPrefs().edit().putString(SyncUtils.PREF_P1SYNC_UPGRADE_APK, apk.getPath()).commit();

        LoginActivity login = SyncTestSupport.launchLogin().get();
        SyncUpgradeDialogFragment upgrade = (SyncUpgradeDialogFragment) login.getSupportFragmentManager()
                .findFragmentByTag(SyncUpgradeDialogFragment.FRAGMENT_TAG);
        // The upgrade button must start an install intent for that file, given as a file provider
        // URI under its files path.
        upgrade.getView().findViewById(R.id.button_upgrade).performClick();

        Intent install = SyncTestSupport.nextStarted(login);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals(Uri.parse("content://com.dalrerix.fieldview.fileprovider/files/P1Sync.apk"), install.getData());
    }

    /** A project synced before (settings and a sync status), then the sample installed beside it. */
    private static void installTwoProjects(boolean lastSyncSucceeded) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The first unzip, plus the settings and status written onto it, makes the synced project;
        // the second unzip then adds the sample beside it.
        P2D2Sync.getInstance().unzipSampleDatabase(app, null);
        SyncTestSupport.pointProjectAtSyncServer();
        SyncTestSupport.writeSyncStatus(lastSyncSucceeded);
        P2D2Sync.getInstance().unzipSampleDatabase(app, null);
    }

    private static SwitchProjectActivity openProjects(ActivityController<LoginActivity> login) {
        // Pausing the login screen before starting the captured intent mirrors it going to the
        // background as the switcher opens.
        login.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_switch_project));
        login.pause();
        return AppDriver.start(AppDriver.next(login.get(), SwitchProjectActivity.class), SwitchProjectActivity.class);
    }

    private static ProjectFile project(ListView list, int position) {
        return (ProjectFile) list.getItemAtPosition(position);
    }

    /** Types the passcode the delete dialog shows, or the one given. */
    private static void typePasscode(String passcode) {
        // The latest dialog is the passcode prompt; the code it displays is read back so it can be
        // typed unchanged.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String shown = ((TextView) dialog.findViewById(R.id.passcode)).getText().toString();
        ((EditText) dialog.findViewById(R.id.passcode_input)).setText(passcode == null ? shown : passcode);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }
}
