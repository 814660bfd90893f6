/*
 * Shows a dialog that asks SyncUtils to start a sync when the service isn't running and the view
 * model hasn't recorded one, then follows that sync through broadcasts. Four receivers, registered
 * in onAttach, copy the broadcast extras into a SyncDialogViewModel. Observers added in onResume
 * turn its LiveData values into the dialog title, negative button text, log list, cancelability
 * and retry button visibility. When the complete broadcast arrives, the host activity is told
 * whether the sync succeeded, and rows from the news feed provider are added to the log. The view
 * model is created in onAttach, before onCreateDialog binds it, and the receivers are unregistered
 * in onDetach.
 */
package com.dalrerix.fieldview.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.LocationActivity;
import com.dalrerix.fieldview.adapter.dialog.SyncDialogLogAdapter;
import com.dalrerix.fieldview.databinding.FragmentSyncDialogBinding;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.SyncSettingsMissingBug;
import com.dalrerix.fieldview.util.SyncUtils;
import com.dalrerix.fieldview.viewmodel.dialog.SyncDialogViewModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SyncDialogFragment extends LogSharingDialogFragment {
  /**
   * Keys of the extras read from PROGRESS broadcasts.
   */
  private static final String SYNC_PROGRESS_STEP = "Step";
  private static final String SYNC_PROGRESS_DETAIL = "Detail";
  private static final String SYNC_PROGRESS_STEP_NAME = "StepName";
  private static final String SYNC_PROGRESS_STEP_NO = "StepNo";
  private static final String SYNC_PROGRESS_PERCENT_A = "PercentA";
  private static final String SYNC_PROGRESS_PERCENT_B = "PercentA";
  /**
   * Log broadcast extras; a level below SYNC_LOG_LEVEL_WARNING, for example 40, marks the sync as
   * failed, while 50 or higher only adds the line.
   */
  private static final String SYNC_LOG_LEVEL = "LogLevel";
  private static final int SYNC_LOG_LEVEL_WARNING = 50;
  private static final String SYNC_SYNC_LOG_MESSAGE = "Message";
  /**
   * A step name or detail equal to one of these values marks the sync as failed.
   */
  private static final String EXCEPTION_SYNC_STEP = "Sync Error";
  private static final String EXCEPTION_PROGRESS_DETAIL = "Done: Exception";
  /**
   * Default handed to getIntExtra, so an absent numeric extra reads as BAD_INT and leaves the view
   * model unchanged; a real value of -999 is ignored the same way.
   */
  private static final int BAD_INT = -999;
  public static final String SYNC_DIALOG_TAG = "sync_dialog";
  /**
   * Column read from each row of Uris.NEWSFEED_MESSAGES; each value is added to the log under
   * LINE_ITEM_MESSAGE_TAG.
   */
  public static final String MESSAGE_COLUMN = "message";
  public static final String LINE_ITEM_MESSAGE_TAG = "msg";

  /**
   * Created in onCreateDialog and cleared in onDestroyView; the receivers and observers read it.
   */
  private AlertDialog dialog;
  private SyncDialogViewModel viewModel;
  private SyncDialogLogAdapter adapter;

  public interface SyncDialogListener {
    /**
     * success is false once any failure marker was seen during the sync, including a cancel.
     */
    void OnSyncCompleted(boolean success);
  }

  /**
   * Returns the host activity cast to LocationActivity, or null when the fragment is not attached.
   */
  private SyncDialogListener getListener() {
    FragmentActivity activity = getActivity();
    if (activity != null) {
      return (LocationActivity) activity;
    } else {
      return null;
    }
  }

  /** Helpers to get the IntentFilters for the Broadcast Intent filter */
  private static IntentFilter buildIntentFilterFromActions(String... actions) {
    IntentFilter filter = new IntentFilter();
    // Only look for an action iff there are actions.
    if (actions != null && actions.length > 0) {
      for (String action : actions) {
        filter.addAction(action);
      }
    }
    return filter;
  }

  private IntentFilter completeIntentFilter = buildIntentFilterFromActions("com.dalrerix.fieldview.SyncService.COMPLETE");
  /**
   * Ends the syncing state and lets an outside touch close the dialog. The title becomes the
   * complete text unless it already holds the canceled text, so a canceled sync keeps its title; a
   * null title is left as it is.
   */
  private BroadcastReceiver completeBroadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      viewModel.setIsSyncing(false);
      dialog.setCanceledOnTouchOutside(true);
      if ((viewModel.getTitleMessage().getValue() != null) &&
          !viewModel.getTitleMessage().getValue().equals(context.getString(R.string.sync_canceled))) {
        viewModel.setTitleMessage(getString(R.string.sync_complete));
      }

      SyncDialogListener listener = getListener();
      if (listener != null) {
        // Success means hasException is null or false; after a cancel broadcast it is true, so
        // false is reported.
        listener.OnSyncCompleted(viewModel.getHasException().getValue() == null || !viewModel.getHasException().getValue());
      }

      viewModel.setButtonMessage(getString(R.string.close));
      if (getActivity() != null) {
        // Provider messages are added after the sync's own log lines.
        logMessages(getActivity(), viewModel);
      }
    }
  };

  private IntentFilter cancelIntentFilter = buildIntentFilterFromActions("com.dalrerix.fieldview.SyncService.CANCEL");
  /**
   * Flags an exception, so the retry button appears and completion reports failure. It also sets
   * the canceled title, which the complete receiver then keeps.
   */
  private BroadcastReceiver cancelBroadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      viewModel.setHasException(true);
      viewModel.setTitleMessage(context.getString(R.string.sync_canceled));
    }
  };

  /**
   * One receiver handles both new log lines and the replay of lines already logged.
   */
  private IntentFilter logIntentFilter = buildIntentFilterFromActions("com.dalrerix.fieldview.SyncService.LOG_MESSAGE",
      "com.dalrerix.fieldview.SyncService.EXISTING_LOG");
  private BroadcastReceiver logBroadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      int level = receiveSyncLogLevelExtra(intent);
      String message = receiveSyncLogMessageExtra(intent);
      // A broadcast without a level or with a null or empty message is dropped entirely.
      if (level != BAD_INT && message != null && !message.isEmpty()) {
        viewModel.putLogItem(message);
        if (level < SYNC_LOG_LEVEL_WARNING) {
          viewModel.setHasException(true);
        }
      }
    }
  };

  private static String receiveSyncLogMessageExtra(Intent intent) {
    return intent.getStringExtra(SYNC_SYNC_LOG_MESSAGE);
  }

  private static int receiveSyncLogLevelExtra(Intent intent) {
    return intent.getIntExtra(SYNC_LOG_LEVEL, BAD_INT);
  }

  private IntentFilter progressIntentFilter = buildIntentFilterFromActions("com.dalrerix.fieldview.SyncService.PROGRESS");
  private BroadcastReceiver progressBroadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Any progress broadcast puts the dialog back into the syncing state, which the isSyncing
      // observer turns into non-cancelable.
      viewModel.setIsSyncing(true);
      String progressStep = receiveProgressStepExtra(intent);
      String progressStepName = receiveProgressStepNameExtra(intent);
      String progressDetail = receiveProgressDetailExtra(intent);
      int progressStepNo = receiveProgressStepNoExtra(intent);
      int progressPercentA = receiveProgressPercentAExtra(intent);
      int progressPercentB = receiveProgressPercentBExtra(intent);
      // Each field is applied only when it is present and non-empty, so a partial update keeps the
      // earlier values of the others.
      if (progressStep != null && !progressStep.isEmpty()) {
        viewModel.setProgressStep(progressStep);
      }
      if (progressStepName != null && !progressStepName.isEmpty()) {
        viewModel.setProgressStepName(progressStepName);
        if (progressStepName.equals(EXCEPTION_SYNC_STEP)) {
          viewModel.setHasException(true);
        }
      }
      if (progressDetail != null && !progressDetail.isEmpty()) {
        viewModel.setProgressDetail(progressDetail);
        if (progressDetail.equals(EXCEPTION_PROGRESS_DETAIL)) {
          viewModel.setHasException(true);
        }
      }
      if (progressStepNo != BAD_INT) {
        viewModel.setProgressStepNo(progressStepNo);
      }
      if (progressPercentA != BAD_INT) {
        viewModel.setProgressPercentA(progressPercentA);
      }
      if (progressPercentB != BAD_INT) {
        viewModel.setProgressPercentB(progressPercentB);
      }
    }
  };

  private static String receiveProgressStepExtra(Intent intent) {
    return intent.getStringExtra(SYNC_PROGRESS_STEP);
  }

  private static String receiveProgressStepNameExtra(Intent intent) {
    return intent.getStringExtra(SYNC_PROGRESS_STEP_NAME);
  }

  private static int receiveProgressStepNoExtra(Intent intent) {
    return intent.getIntExtra(SYNC_PROGRESS_STEP_NO, BAD_INT);
  }

  private static String receiveProgressDetailExtra(Intent intent) {
    return intent.getStringExtra(SYNC_PROGRESS_DETAIL);
  }

  private static int receiveProgressPercentAExtra(Intent intent) {
    return intent.getIntExtra(SYNC_PROGRESS_PERCENT_A, BAD_INT);
  }

  private static int receiveProgressPercentBExtra(Intent intent) {
    return intent.getIntExtra(SYNC_PROGRESS_PERCENT_B, BAD_INT);
  }

  /**
   * Built once per instance; each holds only a weak reference to this fragment.
   */
  private final View.OnClickListener retryButtonListener = getRetryListener(this);
  private final View.OnClickListener cancelButtonListener = getCancelListener(this);

  /**
   * Retry takes the fragment manager before dismissing, then shows a new instance under the same
   * tag. That instance gets its own view model from the factory, with didSync unset, so its
   * onAttach starts a sync again if the service is not running.
   */
  private static View.OnClickListener getRetryListener(SyncDialogFragment dialog) {
    WeakReference<SyncDialogFragment> weakRef = new WeakReference<>(dialog);
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SyncDialogFragment fragment = weakRef.get();
        FragmentManager manager = fragment.getFragmentManager();
        fragment.dismiss();
        SyncDialogFragment f = new SyncDialogFragment();
        if (manager!= null) {
          f.show(manager, SYNC_DIALOG_TAG);
        }
      }
    };
  }

  /**
   * While syncing, the cancel button asks for confirmation; yes calls SyncUtils.doStopSync and
   * changes the button text. A null or false isSyncing dismisses the dialog at once.
   */
  private static View.OnClickListener getCancelListener(SyncDialogFragment dialog) {
    WeakReference<SyncDialogFragment> weakRef = new WeakReference<>(dialog);
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SyncDialogFragment theDialog = weakRef.get();
        if ((theDialog.viewModel.getIsSyncing().getValue() != null) && theDialog.viewModel.getIsSyncing().getValue()) {
          AlertDialog.Builder builder = new AlertDialog.Builder(theDialog.getContext());
          builder.setTitle(R.string.sync_cancel_message_text)
              .setNegativeButton(R.string.no, null)
              .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                  Context context = P2D2.getContext();
                  SyncUtils.doStopSync(context);
                  // The view model may have been cleared in onDestroyView by the time the
                  // confirmation is answered.
                  if (theDialog.viewModel != null) {
                    theDialog.viewModel.setButtonMessage(context.getString(R.string.cancelled));
                  }
                }
              }).create().show();

        } else {
          theDialog.dismiss();
        }
      }
    };
  }

  /**
   * Button listeners are null here and are set on the buttons themselves in onStart, where they
   * replace AlertDialog's default dismiss-on-click, so Retry and Cancel can keep the dialog open.
   */
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    adapter = new SyncDialogLogAdapter(getContext());
    FragmentSyncDialogBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_sync_dialog, null, false);
    binding.setViewModel(viewModel);
    binding.log.setAdapter(adapter);
    binding.log.setLayoutManager(new LinearLayoutManager(getContext()));
    binding.actionShare.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        shareLog();
      }
    });
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.syncing_project)
        .setView(binding.getRoot())
        .setPositiveButton(R.string.retry, null)
        .setNegativeButton(R.string.cancel, null);
    // Needed for the binding to observe the view model's LiveData.
    binding.setLifecycleOwner(this);
    dialog = builder.create();
    return dialog;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    dialog = null;
    adapter = null;
    viewModel = null;
  }

  /**
   * The view model is scoped to this fragment, and the factory runs only when none exists yet.
   * Receivers are registered before the sync is requested.
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    viewModel = new ViewModelProvider(this, getViewModelProviderFactory()).get(SyncDialogViewModel.class);
    registerBroadcastReceivers(context);
    syncIfNotSyncingOrSynced(context);
  }

  private void syncIfNotSyncingOrSynced (Context context) {
    // When handleMissingSyncSettings returns true, the dialog closes and no sync starts.
    if (SyncSettingsMissingBug.handleMissingSyncSettings(getContext())) {
      dismiss();
      return;
    }
    // For example, if the fragment is attached while the service is already running, no new sync
    // starts and the receivers just listen.
    if (!SyncUtils.isSyncServiceRunning(context) && ((viewModel.getDidSync().getValue() == null) || !viewModel.getDidSync().getValue())) {
      SyncUtils.doStartSync(context);
    }
  }

  /**
   * Each receiver only accepts broadcasts from senders that hold the
   * com.dalrerix.fieldview.BROADCAST permission, and it is exported so that such senders outside
   * this app can reach it.
   */
  private void registerBroadcastReceivers(Context context) {
    ContextCompat.registerReceiver(context, logBroadcastReceiver, logIntentFilter, "com.dalrerix.fieldview.BROADCAST", null, ContextCompat.RECEIVER_EXPORTED);
    ContextCompat.registerReceiver(context, completeBroadcastReceiver, completeIntentFilter, "com.dalrerix.fieldview.BROADCAST", null, ContextCompat.RECEIVER_EXPORTED);
    ContextCompat.registerReceiver(context, cancelBroadcastReceiver, cancelIntentFilter, "com.dalrerix.fieldview.BROADCAST", null, ContextCompat.RECEIVER_EXPORTED);
    ContextCompat.registerReceiver(context, progressBroadcastReceiver, progressIntentFilter, "com.dalrerix.fieldview.BROADCAST", null, ContextCompat.RECEIVER_EXPORTED);
  }

  /**
   * Seeds the new model: the preparing step name, the syncing title, a Cancel button label, zeroed
   * counters, isSyncing true and an empty log.
   */
  private ViewModelProvider.Factory getViewModelProviderFactory() {
    return new ViewModelProvider.Factory() {
        @SuppressWarnings("unchecked")
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
          SyncDialogViewModel model = new SyncDialogViewModel();
          model.setProgressStep("");
          model.setProgressStepName(getString(R.string.preparing));
          model.setProgressDetail("");
          model.setTitleMessage(getString(R.string.syncing_project));
          model.setButtonMessage(getString(R.string.cancel));
          model.setProgressStepNo(0);
          model.setProgressPercentA(0);
          model.setProgressPercentB(0);
          model.setIsSyncing(true);
          model.setLog(new ArrayList<>());
          return (T) model;
        }
      };
  }

  /**
   * The buttons exist only after super.onStart shows the dialog. Outside touches stay disabled
   * until the complete broadcast, and Retry stays hidden until an exception is flagged.
   */
  @Override
  public void onStart() {
    super.onStart();
    dialog.setCanceledOnTouchOutside(false);
    dialog.getButton(Dialog.BUTTON_NEGATIVE).setOnClickListener(cancelButtonListener);
    dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(retryButtonListener);
    dialog.getButton(Dialog.BUTTON_POSITIVE).setVisibility(View.GONE);
    dialog.getButton(Dialog.BUTTON_POSITIVE).setBackgroundColor(getResources().getColor(R.color.blue));
    dialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.white));
  }

  @Override
  public void onResume() {
    super.onResume();
    viewModel.getButtonMessage().observe(this, new Observer<String>() {
      @Override
      public void onChanged(String s) {
        dialog.getButton(Dialog.BUTTON_NEGATIVE).setText(s);
      }
    });
    viewModel.getTitleMessage().observe(this, new Observer<String>() {
      @Override
      public void onChanged(String t) {
        dialog.setTitle(t);
      }
    });
    viewModel.getLog().observe(this, new Observer<List<Pair<String, String>>>() {
      @Override
      public void onChanged(List<Pair<String, String>> list) {
        adapter.setLog(list);
      }
    });
    viewModel.getIsSyncing().observe(this, new Observer<Boolean>() {
      @Override
      public void onChanged(Boolean isSyncing) {
        if (isSyncing != null) {
          // The dialog can be canceled only when no sync is running.
          setCancelable(!isSyncing);
        }
      }
    });
    viewModel.getHasException().observe(this, new Observer<Boolean>() {
      @Override
      public void onChanged(Boolean hasException) {
        // Retry becomes visible once an exception is flagged, and nothing in this dialog hides it
        // again.
        if (hasException != null && hasException) {
          dialog.getButton(Dialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
        }
      }
    });
  }

  @Override
  public void onDetach() {
    // Unregisters from the same context the receivers were registered on in onAttach.
    if (getContext() != null) {
      getContext().unregisterReceiver(logBroadcastReceiver);
      getContext().unregisterReceiver(completeBroadcastReceiver);
      getContext().unregisterReceiver(cancelBroadcastReceiver);
      getContext().unregisterReceiver(progressBroadcastReceiver);
    }
    logBroadcastReceiver = null;
    completeBroadcastReceiver = null;
    cancelBroadcastReceiver = null;
    progressBroadcastReceiver = null;
    cancelIntentFilter = null;
    completeIntentFilter = null;
    logIntentFilter = null;
    progressIntentFilter = null;
    super.onDetach();
  }

  /**
   * Queries every row of the news feed messages and adds each message column value to the log.
   * getColumnIndexOrThrow throws if that column is missing, and an empty cursor adds nothing.
   */
  private static void logMessages (Activity activity, SyncDialogViewModel model) {
    ContentResolver resolver = activity.getContentResolver();
    if (resolver != null) {
      Cursor cursor = resolver.query(Uris.NEWSFEED_MESSAGES, null, null, null, null);
      if (cursor != null) {
        if (cursor.getCount() > 0) {
          cursor.moveToFirst();
          do {
            model.putLogItem(LINE_ITEM_MESSAGE_TAG, cursor.getString(cursor.getColumnIndexOrThrow(MESSAGE_COLUMN)));
          } while (cursor.moveToNext());
        }
        cursor.close();
      }
    }
  }

}
