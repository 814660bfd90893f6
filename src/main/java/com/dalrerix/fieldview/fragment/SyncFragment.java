/*
 * Runs the sync button on the login screen. A click passes through a chain of early-return checks,
 * then either starts a sync, asks to cancel the running one, or sends the user elsewhere. Sync
 * status lives in the global `P2D2` sync state, which this fragment and the broadcast receiver
 * both read and write. Progress broadcasts are received only between `onResume` and `onPause`, and
 * their text is forwarded to the `LoginActivity`. On each resume the layout is rebuilt from
 * whether the sync service is running. `onCreate` must run before any UI method, because it sets
 * the activity and the animation that the show, hide and text methods use.
 */
package com.dalrerix.fieldview.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.P2D2Sync;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.LoginActivity;
import com.dalrerix.fieldview.provider.database.DatabaseUtil;
import com.dalrerix.fieldview.util.IntentFactory;
import com.dalrerix.fieldview.util.PermissionUtil;
import com.dalrerix.fieldview.util.SyncSettingsMissingBug;
import com.dalrerix.fieldview.util.SyncUtils;
import com.dalrerix.fieldview.util.ToastUtil;
import com.dalrerix.fieldview.util.UpgradeUtil;
import com.dalrerix.fieldview.util.file.BaseFileStructure;

public class SyncFragment extends Fragment implements SyncUtils.IStartSync
{
    /**
     * Extra keys read from PROGRESS broadcast intents in the receiver below.
     */
    private static final String SYNC_PROGRESS_DETAIL = "Detail";
    private static final String SYNC_PROGRESS_STEP = "Step";
    private static final String SYNC_PROGRESS_STEP_NAME = "StepName";
    /**
     * Bundle key for the progress title, written in `onSaveInstanceState` and read back in
     * `onActivityCreated`.
     */
    private static final String SYNC_PROGRESS_TITLE_STATE = "sync_progress_title";

    public static final BaseFileStructure FILE_STRUCTURE =
        P2D2Sync.getInstance().getContainer().Resolve(BaseFileStructure.class);

    private ImageView syncIconAnimatedImageView;
    private ImageView syncIconStaticImageView;
    private Animation rotationAnimation;
    /**
     * Lets `startAnimation` and `stopAnimation` act only when the state actually changes.
     * `onPause` resets it, so the `showSync` call from `onResume` starts the rotation again.
     */
    private boolean isAnimationRunning = false;
    private TextView syncButtonText;
    private LoginActivity loginActivity;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The host must be a `LoginActivity`; any other host throws `ClassCastException` here.
        loginActivity = (LoginActivity) getActivity();
        initAnimation();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        syncIconAnimatedImageView = null;
        syncIconStaticImageView = null;
        rotationAnimation = null;
        syncButtonText = null;
        loginActivity = null;
    }

    private void initAnimation()
    {
        rotationAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_rotate);
        // An infinite repeat keeps the icon spinning until `stopAnimation` clears it.
        rotationAnimation.setRepeatCount(Animation.INFINITE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // With `attachToRoot` true, `inflate` returns the container itself, so the listeners and
        // `findViewById` calls below act on the container.
        View view = inflater.inflate(R.layout.fragment_sync, container, true/*attachToRoot*/);
        view.setOnClickListener(viewClickListener);
        view.setOnLongClickListener(viewLongClickListener);

        syncIconAnimatedImageView = view.findViewById(R.id.sync_icon_animated);
        syncIconStaticImageView = view.findViewById(R.id.sync_icon_static);
        syncButtonText = view.findViewById(R.id.sync_button_text);

        return view;
    }

    private final View.OnClickListener viewClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            onSyncViewClick();
        }
    };

    // Long clicks are consumed without any action
    private final View.OnLongClickListener viewLongClickListener = new View.OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View v)
        {
            return true;
        }
    };

    /**
     * The order of the checks matters. Permissions come first. A click during CANCELING is
     * ignored. A click during SYNCING only offers cancel, so the upgrade, storage and database
     * checks apply only to a new sync.
     */
    public void onSyncViewClick()
    {
        // Check/Request all sync permissions if needed
        if (PermissionUtil.RequestSyncPermissionsIfNeeded(getActivity()))
        {
            return;
        }

        // Do not allow a new sync if a cancelation is already in progress
        if (P2D2.getSyncState() == P2D2.SyncState.CANCELING)
        {
            return;
        }

        // When clicking on running sync, user needs to confirm canceling it.
        if (P2D2.getSyncState() == P2D2.SyncState.SYNCING)
        {
            cancelSync();
            return;
        }

        // Check for upgrade and prompt if needed. Do not continue, if true.
        if (UpgradeUtil.updateIfNeeded(getActivity()) == true)
        {
            return;
        }

        // Check if there is storage available to sync data to before starting a new sync.
        if (!SyncUtils.isMinimumFreeStorageSpaceAvailable())
        {
            // The dialog gets this fragment as its `IStartSync`, so if the user accepts, the sync
            // can still begin through `startSync`.
            SyncUtils.confirmSyncOnLowStorageSpaceAvailable(getActivity(), this);
            return;
        }

        if (SyncUtils.checkForSampleDatabase())
        {
            ToastUtil.show(getContext(), R.string.sync_sample_database);
            return;
        }
        else if (!SyncSettingsMissingBug.hasSyncSettings() && !DatabaseUtil.databaseExists())
        {
            ToastUtil.show(getContext(), R.string.database_not_found);
            LoginActivity loginActivity = (LoginActivity) getActivity();
            if (!loginActivity.VerifyMigrationComplete())
            {
                return;
            }

            Intent intent = IntentFactory.getSwitchProjectActivity();
            startActivity(intent);
            return;
        }
        else if (DatabaseUtil.databaseExists() &&
            SyncSettingsMissingBug.handleMissingSyncSettings(getContext()))
        {
            return;
        }

        // If there are no sync issues, start the sync
        startSync();
    }

    @Override
    public void startSync()
    {
        // `showSync` sets the state to SYNCING before the service is asked to start, so a second
        // click goes to the cancel branch instead of starting again.
        showSync();
        SyncUtils.doStartSync(getActivity());
        // Placeholder text; later PROGRESS broadcasts replace it.
        updateSyncTextStep(getString(R.string.sync_starting), "");
    }

    private void showSync()
    {
        P2D2.setSyncState(P2D2.SyncState.SYNCING);
        loginActivity.toggleSyncProgress();
        syncIconAnimatedImageView.setVisibility(View.VISIBLE);
        syncIconStaticImageView.setVisibility(View.GONE);
        syncButtonText.setText(R.string.sync_press_to_cancel_sync);
        startAnimation();
    }

    private void cancelSync()
    {
        // Yes only relabels the button and calls `doStopSync`. This method does not change the
        // `P2D2` state itself. The receiver and `ensureCorrectStateOfLayout` react to CANCELING.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
            .setTitle(R.string.sync_cancel_dialog_title)
            .setMessage(R.string.sync_cancel_message_text)
            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    syncButtonText.setText(R.string.sync_canceling);
                    SyncUtils.doStopSync(getActivity());
                }
            })
            .setNeutralButton(R.string.no, null) //dismiss and do nothing
            .create();

        alertDialog.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // `savedInstanceState` is null on first creation, so the saved title is restored only
        // after recreation.
        if (savedInstanceState != null)
        {
            updateSyncTextStep(savedInstanceState.getString(SYNC_PROGRESS_TITLE_STATE),"");
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registered here and unregistered in `onPause`, so progress that arrives while paused is
        // never shown. `ensureCorrectStateOfLayout` covers that gap.
        registerReceiver();

        // App might have been resumed in the middle of a sync, so let's restore the ui to the state
        // it should be in.
        ensureCorrectStateOfLayout();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        getActivity().unregisterReceiver(syncProgressBroadcastReceiver);
        stopAnimation();
    }

    private void registerReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dalrerix.fieldview.SyncService.LOG_MESSAGE");
        intentFilter.addAction("com.dalrerix.fieldview.SyncService.PROGRESS");
        intentFilter.addAction("com.dalrerix.fieldview.SyncService.EXISTING_LOG");
        // Only senders holding the given permission can deliver to this receiver. The null handler
        // means `onReceive` runs on the main thread.
        ContextCompat.registerReceiver(getActivity(), syncProgressBroadcastReceiver, intentFilter, "com.dalrerix.fieldview.BROADCAST", null, ContextCompat.RECEIVER_EXPORTED);
    }

    private final BroadcastReceiver syncProgressBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only PROGRESS is acted on; any other action that reaches the receiver is ignored.
            if ("com.dalrerix.fieldview.SyncService.PROGRESS".equals(intent.getAction()))
            {
                String step = intent.getStringExtra(SYNC_PROGRESS_STEP);
                String stepName = intent.getStringExtra(SYNC_PROGRESS_STEP_NAME);
                String detail = intent.getStringExtra(SYNC_PROGRESS_DETAIL);
                // Example: step "3" and name "Upload" give "3 (Upload)". A missing step extra is
                // null and concatenates to "null (Upload)".
                step += " (" + stepName + ")";
                onSyncProgressUpdate(step, detail);

                // Check if the user has canceled the sync
                if (P2D2.getSyncState() == P2D2.SyncState.CANCELING)
                {
                     SyncUtils.sendSyncCancelIntent(context);
                }
            }
        }
    };

    private void onSyncProgressUpdate(String title, String message)
    {
        updateSyncTextStep(title, message);
    }

    // The sync is done, so reset the layout back and make the sync button start to stand still
    public void onSyncComplete()
    {
        hideSync();
        updateSyncTextStep(getString(R.string.sync_press_to_sync), "");
    }

    // this is used to reset the layout to show the correct icons and sync/cancel state if the sync is still happening in the background
    public void ensureCorrectStateOfLayout()
    {
        // If the sync service is not running and the state is not SYNCING, show the idle layout.
        if (!SyncUtils.isSyncServiceRunning(getActivity()) && P2D2.getSyncState() != P2D2.SyncState.SYNCING)
        {
            hideSync();
            updateSyncTextStep(getString(R.string.sync_press_to_sync), "");
        }
        // If the service is still running.
        else
        {
            // Captured before `showSync`, because `showSync` overwrites the state with SYNCING;
            // the lines below put CANCELING back.
            boolean canceling = P2D2.getSyncState() == P2D2.SyncState.CANCELING;
            showSync();
            updateSyncTextStep(getString(R.string.sync_running), "");
            if (canceling)
            {
                P2D2.setSyncState(P2D2.SyncState.CANCELING);
                syncButtonText.setText(R.string.sync_canceling);
            }
        }

    }

    private void updateSyncTextStep(String step, String detail)
    {
        // Needs `loginActivity`, which is set in `onCreate` and cleared in `onDestroyView`.
        loginActivity.updateSyncTextStep(step, detail);
    }

    private void startAnimation()
    {
        if (!isAnimationRunning)
        {
            isAnimationRunning = true;
            syncIconAnimatedImageView.startAnimation(rotationAnimation);
        }
    }

    private void stopAnimation()
    {
        if (isAnimationRunning)
        {
            isAnimationRunning = false;
            syncIconAnimatedImageView.clearAnimation();
        }
    }

    private void hideSync()
    {
        loginActivity.toggleNewsFeed();
        stopAnimation();
        syncIconAnimatedImageView.setVisibility(View.GONE);
        syncIconStaticImageView.setVisibility(View.VISIBLE);
        syncButtonText.setText(R.string.sync_press_to_sync);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Reads the title from the activity's layout rather than this fragment's view.
        TextView tv = getActivity().findViewById(R.id.sync_progress_title);
        String title = tv.getText().toString();
        outState.putString(SYNC_PROGRESS_TITLE_STATE, title);
        super.onSaveInstanceState(outState);
    }

}
