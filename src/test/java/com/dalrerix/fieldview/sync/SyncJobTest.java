/*
 * Runs whole syncs through the app's screens in Robolectric, from the main screen's menu and from
 * the sign-in screen's sync panel. Each test writes the project's sync settings and registers free
 * storage, starts the sync, reads its progress while it is still at its second step, then lets it
 * finish. It then checks the sync state, the dialog or panel, and the status file the sync writes.
 * Other tests cover cancelling, an unreachable server, and the refusals and low-space question
 * that come before a sync starts. Helpers fetch the sync dialog and gather view texts.
 */
package com.dalrerix.fieldview.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dalrerix.fieldview.AppDriver;
import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.LocationActivity;
import com.dalrerix.fieldview.activity.LoginActivity;
import com.dalrerix.fieldview.database.ProjectHandler;
import com.dalrerix.fieldview.fragment.dialog.SyncDialogFragment;
import com.dalrerix.fieldview.model.AssetFormAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncJobTest {


    @Test
    public void syncsFromTheMainScreenThenListsAndSharesTheLog() throws Exception {
        LocationActivity main = AppDriver.signIn();
        SyncTestSupport.pointProjectAtSyncServer();
        // 2048 MB free keeps the sync past the low-space question, which the last test raises with
        // 50 MB.
        SyncTestSupport.storageFreeMegabytes(2048);

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_sync));
        // One idle pass starts the sync but leaves it at its second step, so the dialog can be
        // read mid-run.
        AppDriver.idle();
        AlertDialog dialog = syncDialog(main);
        assertEquals(P2D2.SyncState.SYNCING, P2D2.getSyncState());
        assertEquals("2 - Closing database", text(dialog, R.id.sync_step));

        // Once finished, the dialog becomes a completion dialog whose negative button reads Close,
        // and the status file begins with a success line.
        SyncTestSupport.awaitSync();
        assertEquals(P2D2.SyncState.STOPPED, P2D2.getSyncState());
        assertEquals(main.getString(R.string.sync_complete), shadowOf(dialog).getTitle().toString());
        assertEquals(main.getString(R.string.close), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Sync complete"));
        assertTrue(SyncTestSupport.read(SyncTestSupport.files().getSyncStatusFile()).startsWith("Success=true"));

        // Closing removes the sync dialog fragment; the sync log then opens as its own dialog
        // fragment, ending with the completion line.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag(SyncDialogFragment.SYNC_DIALOG_TAG));
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_sync_log));
        AppDriver.idle();
        DialogFragment logDialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("sync_log_dialog_fragment");
        ListView lines = logDialog.getDialog().findViewById(android.R.id.list);
        assertEquals("Sync complete", lines.getItemAtPosition(lines.getCount() - 1).toString());

        logDialog.getDialog().findViewById(R.id.action_share).performClick();
        // The share action starts a chooser, so the share intent is read from its EXTRA_INTENT
        // extra; the log line it carries names the HostSync source.
        Intent share = SyncTestSupport.nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("|60|HostSync|Sync complete"));
    }

    @Test
    public void syncsFromTheSignInScreen() throws Exception {
        LoginActivity login = SyncTestSupport.launchLogin().get();
        SyncTestSupport.pointProjectAtSyncServer();
        SyncTestSupport.storageFreeMegabytes(2048);
        // The sign-in route checks granted permissions, so the phone-state and notification grants
        // are added before the sync is started there.
        SyncTestSupport.grantSyncPermissions();

        // Clicking the sync fragment's root view starts the sync; progress then shows in a
        // container on the sign-in screen, titled with the step count.
        login.getSupportFragmentManager().findFragmentById(R.id.login_sync_fragment).getView().performClick();
        AppDriver.idle();
        assertEquals(P2D2.SyncState.SYNCING, P2D2.getSyncState());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_sync_progress_container).getVisibility());
        assertEquals("Step 2 of 4 (Closing database)", ((TextView) login.findViewById(R.id.sync_progress_title)).getText().toString());

        // When the sync stops the progress container hides, the news feed returns, the button text
        // resets and the list holds two entries.
        SyncTestSupport.awaitSync();
        assertEquals(P2D2.SyncState.STOPPED, P2D2.getSyncState());
        assertEquals(View.GONE, login.findViewById(R.id.login_sync_progress_container).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_news_feed_container).getVisibility());
        assertEquals(login.getString(R.string.sync_press_to_sync), ((TextView) login.findViewById(R.id.sync_button_text)).getText().toString());
        assertEquals(2, ((ListView) login.findViewById(android.R.id.list)).getCount());
    }

    @Test
    public void cancelsARunningSync() throws Exception {
        LocationActivity main = AppDriver.signIn();
        SyncTestSupport.pointProjectAtSyncServer();
        SyncTestSupport.storageFreeMegabytes(2048);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_sync));
        AppDriver.idle();
        AlertDialog dialog = syncDialog(main);

        // The negative button during a run asks for confirmation; OK cancels, and awaitSync lets
        // the cancelled sync wind down.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.pressOk();
        SyncTestSupport.awaitSync();

        // A cancelled sync keeps its dialog with the canceled title and a visible positive button,
        // and writes the cancel message to the status file.
        assertEquals(main.getString(R.string.sync_canceled), shadowOf(dialog).getTitle().toString());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(P2D2.SyncState.STOPPED, P2D2.getSyncState());
        assertTrue(SyncTestSupport.read(SyncTestSupport.files().getSyncStatusFile()).contains("Message=Sync cancelled"));
        assertNotNull(new ProjectHandler(main).getCurrentProject()); // the database is back
    }

    @Test
    public void reportsAServerThatDoesNotAnswer() throws Exception {
        LocationActivity main = AppDriver.signIn();
        // Port 1 on the loopback address has no sync server, so the sync ends at its error step
        // with a failed status.
        SyncTestSupport.writeSyncSettings("127.0.0.1:1");
        SyncTestSupport.storageFreeMegabytes(2048);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_sync));
        // No idle comes first because awaitSync idles at least once after its loop, which also
        // opens the dialog.
        SyncTestSupport.awaitSync();

        AlertDialog dialog = syncDialog(main);
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals("4 - Sync Error", text(dialog, R.id.sync_step));
        assertTrue(SyncTestSupport.read(SyncTestSupport.files().getSyncStatusFile()).startsWith("Success=false"));
    }

    @Test
    public void refusesTheSampleAMidActionSyncAndAsksOnLowStorage() throws Exception {
        LocationActivity main = AppDriver.signIn();
        // Before any sync settings are written, the sync is refused with the sample-database
        // toast.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_sync));
        assertEquals(main.getString(R.string.sync_sample_database), ShadowToast.getTextOfLatestToast());

        SyncTestSupport.pointProjectAtSyncServer();
        // A pending asset form action blocks the sync; it is set through a static call, so finally
        // clears it to keep it from reaching later steps and tests.
        P2D2.setAssetFormAction(new AssetFormAction(20));
        try {
            main.onOptionsItemSelected(new RoboMenuItem(R.id.action_sync));
            assertEquals(main.getString(R.string.sync_mid_action), ShadowToast.getTextOfLatestToast());
        } finally {
            P2D2.clearAssetFormAction();
        }

        // With 50 MB free the sync first asks about disk space; answering no must leave no sync
        // dialog behind.
        SyncTestSupport.storageFreeMegabytes(50);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_sync));
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.login_error_disk_space_full), shadowOf(question).getTitle().toString());
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag(SyncDialogFragment.SYNC_DIALOG_TAG));
    }

    private static AlertDialog syncDialog(LocationActivity main) {
        // The sync dialog is found by its fragment tag and read as the AlertDialog the tests
        // inspect.
        DialogFragment fragment = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(SyncDialogFragment.SYNC_DIALOG_TAG);
        return (AlertDialog) fragment.getDialog();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Collects the text of every TextView in the tree, depth first; buttons and edit fields count
     * because they extend TextView, and other leaf views add nothing.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
