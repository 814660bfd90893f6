/*
 * Base activity that keeps screens behind login and reacts to overnight-sync and clock messages
 * from a JavaMvxMessenger resolved from P2D2Sync's container. onCreate restores state, sends the
 * user to login if needed, and subscribes to three messages that stay active until onDestroy. Each
 * onResume adds, and each onPause removes, a subscription that blocks the UI with a non-cancelable
 * progress dialog while a sync runs for the selected project. isBackgrounded and
 * needsPostSyncRefresh hold back a login check that arrives while paused until the next onResume.
 */
package com.dalrerix.fieldview.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.P2D2Sync;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.util.BaseOvernightSyncUtil;
import com.dalrerix.fieldview.util.IntentFactory;
import com.dalrerix.fieldview.util.JavaMvxMessenger;
import com.dalrerix.fieldview.util.JavaMvxSubscriptionToken;
import com.dalrerix.fieldview.util.Log;
import com.dalrerix.fieldview.util.ToastUtil;
import com.dalrerix.fieldview.util.telemetry.TelemetryEvents;
import com.dalrerix.fieldview.util.telemetry.TelemetryHelper;
import com.dalrerix.fieldview.util.telemetry.TelemetryObservableLifecycle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Auto subscription / unsubscription and other functionality for Activities.
 */
public abstract class BaseActivity extends FragmentActivity implements TelemetryObservableLifecycle {

    /**
     * True from onPause until the next onResume; the sync and clock handlers read it to decide
     * whether to check login now or later.
     */
    protected boolean isBackgrounded;

    /**
     * Messenger subscription tokens. The refresh, end-editing and clock tokens live from onCreate
     * to onDestroy, blockForSyncing from onResume to onPause, and unblockAfterSyncing from
     * blockUser until unblockUser or onDestroy.
     */
    private JavaMvxSubscriptionToken blockForSyncingToken,
            clockInconsistencyToken,
            endEditingBeforeSyncingToken,
            refreshAfterSyncingToken,
            unblockAfterSyncingToken;
    /**
     * Set when a sync-completed or clock message arrives while backgrounded; onResume consumes it
     * and runs the login check, always with the login_required_logged_out message, even for the
     * clock case.
     */
    private boolean needsPostSyncRefresh;

    /**
     * Kept so that blockUser can see a dialog already showing and not stack a second one.
     */
    private AlertDialog blockingDialog;

    /**
     * Subclasses return true to get state restore and the login redirect; CommsTestActivity
     * returns false and skips both.
     */
    protected abstract boolean isLoginRequired();

    /**
     * Default has no extra dimensions; a new empty map is returned on each call.
     */
    @Override public Map<String, String> getTelemetryDimensions() {
        return new HashMap<>();
    }

    @Override public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // The UI-hidden level is not tracked
        if (level != TRIM_MEMORY_UI_HIDDEN) {
            // Adds the trim level to the memory dimensions and records them under this activity's
            // telemetry name.
            HashMap<String, String> memoryTelemetryDimensions = TelemetryHelper.getMemoryTelemetryDimensions();
            memoryTelemetryDimensions.put("Trim level", String.valueOf(level));
            TelemetryEvents.Memory.TrackForViewOrActor(this.getTelemetryName(), memoryTelemetryDimensions);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // State is restored before the login check below, so an activity whose restored state has
        // a logged-in user stays open instead of being sent to login.
        restoreStateIfNeeded();
        super.onCreate(savedInstanceState);
        P2D2Sync.getInstance().initXamarin(this, savedInstanceState);
        // If the user is still logged out, this finishes the activity and starts login, but
        // onCreate does not return early. Telemetry and the refresh subscriptions are still set
        // up, and onDestroy later tears them down.
        loadLoginScreenIfUserNotLoggedIn(R.string.login_required_logged_out);
        TelemetryHelper.observeActivity(this);
        setupRefreshSubscriptions();
    }

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results go to P2D2Sync first, then to the framework.
        P2D2Sync.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Restores the static application state if login is required and the user is not logged in.
     */
    private void restoreStateIfNeeded() {
        if (this.isLoginRequired() && !P2D2.isUserLoggedIn()) {
            P2D2.restoreState(this);
        }
    }

    /**
     * Redirects from an activity to the LoginActivity if the user is no longer logged in.
     * @param loggedOutMessage is the message to display if we kick the user from this activity back to login.
     */
    private void loadLoginScreenIfUserNotLoggedIn(int loggedOutMessage) {
        if (this.isLoginRequired() && !P2D2.isUserLoggedIn()) {
            Log.v("CLOCKINCONSISTENT:" + getLocalClassName() + ".loadLoginScreenIfUserNotLoggedIn.LoadLogin");
            // finish only marks the activity to close; the login activity is still started and the
            // toast shown with this activity as context.
            this.finish();
            loadLoginAndClearActivityStack();
            ToastUtil.show(this, loggedOutMessage);
        }
    }

    private void loadLoginAndClearActivityStack() {
        // The intent comes from IntentFactory with the argument true.
        Intent intent = IntentFactory.getLoginActivity(true);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isBackgrounded = false;
        // Replays a login check held back while backgrounded; for example, a sync that finished
        // while paused logs the user out here on return.
        if (needsPostSyncRefresh) {
            loadLoginScreenIfUserNotLoggedIn(R.string.login_required_logged_out);
            needsPostSyncRefresh = false;
        }
        // Runs on every resume, paired with the teardown in onPause, so a sync start only blocks a
        // visible activity.
        setupBlockingSubscriptions();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isBackgrounded = true;
        // Only the blocking subscription is removed; the refresh subscriptions remain, and their
        // handlers see isBackgrounded as true.
        tearDownBlockingSubscriptions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tearDownAllSubscriptions();
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Resolves BaseOvernightSyncUtil from the container and opens its QA screen over this
     * activity.
     */
    protected void OpenOverNightSyncQAScreen() {
        P2D2Sync.getInstance()
                .getContainer().Resolve(BaseOvernightSyncUtil.class)
                .OpenQAScreen(this);
    }

    private void setupRefreshSubscriptions() {
        JavaMvxMessenger messenger =
                P2D2Sync.getInstance()
                        .getContainer().Resolve(JavaMvxMessenger.class);

        refreshAfterSyncingToken = messenger.subscribeOnMainThread("OvernightSyncSelectedProjectCompletedMessage", this::refreshAfterSyncing);
        // The sync-start message also drives blockUser through setupBlockingSubscriptions, so
        // while resumed both closing dialogs and blocking happen for one message.
        endEditingBeforeSyncingToken = messenger.subscribeOnMainThread("OvernightSyncStartingSelectedProjectMessage", this::endEditingBeforeSyncing);
        clockInconsistencyToken = messenger.subscribeOnMainThread("ClockInconsistencyDetectedMessage", this::refreshAfterClockInconsistency);
    }

    private void setupBlockingSubscriptions() {
        // Covers a sync that started while this activity was paused or not yet created, whose
        // start message it did not receive.
        if (P2D2Sync.getInstance().isOvernightSyncRunningForSelectedProject()) {
            blockUser();
        }
        blockForSyncingToken = P2D2Sync.getInstance()
                .getContainer().Resolve(JavaMvxMessenger.class)
                .subscribeOnMainThread("OvernightSyncStartingSelectedProjectMessage", this::blockUser);
    }

    private void tearDownBlockingSubscriptions() {

        if(blockForSyncingToken != null){
            blockForSyncingToken.unsubscribe();
        }
    }

    private void tearDownAllSubscriptions() {
        tearDownBlockingSubscriptions();

        // Null if blockUser never ran.
        if(unblockAfterSyncingToken != null){
            unblockAfterSyncingToken.unsubscribe();
        }
        if(refreshAfterSyncingToken != null){
            refreshAfterSyncingToken.unsubscribe();
        }
        if(endEditingBeforeSyncingToken != null){
            endEditingBeforeSyncingToken.unsubscribe();
        }
        if(clockInconsistencyToken != null){
            clockInconsistencyToken.unsubscribe();
        }
    }

    /**
     * Static so it works with any FragmentActivity. Null entries are skipped, and
     * dismissAllowingStateLoss lets dismissal go ahead even after the activity's state has been
     * saved.
     */
    public static void closeDialogs(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        if(fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment instanceof DialogFragment) {
                    ((DialogFragment) fragment).dismissAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Handler for the sync-completed message: checks login now if visible, or flags it for
     * onResume.
     */
    public void refreshAfterSyncing() {
        if (isBackgrounded) {
            needsPostSyncRefresh = true;
        } else {
            loadLoginScreenIfUserNotLoggedIn(R.string.login_required_logged_out);
        }
    }

    /**
     * Same deferral as refreshAfterSyncing, but an immediate redirect shows the
     * clock-inconsistency message.
     */
    public void refreshAfterClockInconsistency() {
        if (isBackgrounded) {
            Log.v("CLOCKINCONSISTENT:" + getLocalClassName() + ".refreshAfterClockInconsistency.IsBackgrounded");
            needsPostSyncRefresh = true;
        } else {
            Log.v("CLOCKINCONSISTENT:" + getLocalClassName() + ".refreshAfterClockInconsistency.!IsBackgrounded");
            loadLoginScreenIfUserNotLoggedIn(R.string.clock_inconsistent_logged_out);
        }
    }

    /**
     * Closes DialogFragments only; blockingDialog is a plain AlertDialog and is not affected.
     */
    public void endEditingBeforeSyncing() {
        BaseActivity.closeDialogs(this);
    }

    private void blockUser() {
        // Returning here also avoids a second unblock subscription for the same sync.
        if (blockingDialog != null && blockingDialog.isShowing()) {
            return;
        }
        // Subscribed before showing, so the completion message dismisses this dialog.
        unblockAfterSyncingToken = P2D2Sync.getInstance()
                .getContainer().Resolve(JavaMvxMessenger.class)
                .subscribeOnMainThread("OvernightSyncSelectedProjectCompletedMessage", this::unblockUser);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Non-cancelable, so back presses and outside taps cannot close it; only unblockUser does.
        builder.setCancelable(false)
                .setView(R.layout.fragment_dialog_progress_ui_blocker);

        blockingDialog = builder.create();
        // Must be called before show, because the window's features are fixed once it is shown.
        blockingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        blockingDialog.show();
    }

    private void unblockUser() {
        // The reference is kept after dismiss; isShowing then returns false, so the next blockUser
        // builds a new dialog.
        if (blockingDialog != null) {
            blockingDialog.dismiss();
        }

        if(unblockAfterSyncingToken != null){
            unblockAfterSyncingToken.unsubscribe();
        }
    }
}
