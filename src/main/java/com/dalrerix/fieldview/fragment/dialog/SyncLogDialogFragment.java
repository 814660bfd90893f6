/*
 * Displays the latest sync log file in a list and keeps it current. loadLogAndStartObserving reads
 * the whole file through SyncLogUtil, stores the offset it reached in filePosition and starts a
 * FileObserver on the file. A MODIFY event posts onLogFileUpdated, which reads on from
 * filePosition, appends each line and scrolls to the end. A DELETE_SELF event switches to a
 * directory observer that waits for the file to reappear and then reloads everything. FileObserver
 * callbacks run off the main thread, so all list work is posted through handler, and both
 * observers stop in onDestroy.
 */
package com.dalrerix.fieldview.fragment.dialog;

import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.adapter.SyncLogAdapter;
import com.dalrerix.fieldview.model.SyncLogItem;
import com.dalrerix.fieldview.util.SyncLogUtil;
import com.dalrerix.fieldview.util.SyncLogUtilResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Shows the latest sync log file and follows new lines as the file grows, reloading it all when
 * the file is recreated after a delete.
 */
public class SyncLogDialogFragment extends LogSharingDialogFragment implements View.OnClickListener {
  public static final String FRAGMENT_TAG = "sync_log_dialog_fragment";

  private ListView list;
  private TextView empty;
  private Handler handler;
  private FileObserver observer;
  private FileObserver logFileCreationObserver;
  private SyncLogAdapter listAdapter;
  /**
   * Offset just past the last line added to the list; -1 until the first load sets it from
   * SyncLogUtilResult.
   */
  private long filePosition = -1;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    getDialog().setTitle(R.string.sync_log_title);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    handler = new Handler();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    LinearLayout rootLayout = setRootLayout(inflater, container);
    initializeComponents(rootLayout);
    loadLogAndStartObserving();
    // Replaces the handler made in onCreate with one bound explicitly to the main looper.
    this.handler = new Handler(Looper.getMainLooper());
    return rootLayout;
  }

  private LinearLayout setRootLayout(LayoutInflater inflater, ViewGroup container) {
    return (LinearLayout) inflater.inflate(R.layout.fragment_sync_log_dialog, container);
  }

  private void initializeComponents(LinearLayout rootLayout) {
    list = (ListView) rootLayout.findViewById(android.R.id.list);
    empty = (TextView) rootLayout.findViewById(android.R.id.empty);
    rootLayout.findViewById(R.id.action_share).setOnClickListener(this);
  }

  /**
   * If/when the Sync Log file is updated, update the ListView and ensure
   * we are viewing the final item in the list.
   */
  private Runnable onLogFileUpdated = new Runnable() {
    @Override
    public void run() {
      int index = 0;
      FileInputStream inputStream = null;
      BufferedReader reader = null;
      try {
        inputStream = new FileInputStream(SyncLogUtil.LOG_LATEST_SYNC);
        while (index < filePosition) {
          index += inputStream.skip(filePosition);
        }

        reader = new BufferedReader(new InputStreamReader(inputStream));
        String newLine = reader.readLine();
        while (newLine != null)
        {
          // Store the position so we can load the next bunch of lines.
          filePosition += newLine.length() + 2;

          // Add the new log line to the list.
          SyncLogItem logItem = new SyncLogItem(newLine);
          listAdapter.add(logItem);
          SyncLogUtil.formatLine(newLine);

          // Check if there are more lines to add.
          newLine = reader.readLine();
        }

        // Display all the new entries added to the list.
        listAdapter.notifyDataSetChanged();

        // After all the list items are added, scroll to the bottom.
        scrollToEnd();
      }
      catch (FileNotFoundException e1) {
      } catch (IOException e) {
      } finally {
        if (inputStream != null) {
          try {
            inputStream.close();
          } catch (IOException e) {
          }
        }

        if (reader != null) {
          try {
            reader.close();
          } catch (IOException e) {
          }
        }
      }
    }
  };

  /**
   * If/when the Sync Log file is recreated, reload the sync log.
   */
  private Runnable onLogFileRecreated = new Runnable() {
    @Override
    public void run() {
      // The directory watcher is stopped first, so a later create event in the same directory does
      // not trigger another full reload.
      if (logFileCreationObserver != null) {
        logFileCreationObserver.stopWatching();
        logFileCreationObserver = null;
      }
      loadLogAndStartObserving();
    }
  };

  /**
   * Watches the log file's parent directory for a CREATE or MOVED_TO event naming the file. The
   * exists check after startWatching catches a file that came back before watching began.
   */
  private void waitForLogFileRecreated() {
    final File logFile = new File(SyncLogUtil.LOG_LATEST_SYNC);
    if (logFileCreationObserver != null) {
      logFileCreationObserver.stopWatching();
    }
    logFileCreationObserver = new FileObserver(logFile.getParent(), FileObserver.CREATE | FileObserver.MOVED_TO) {
      @Override
      public void onEvent(int event, String path) {
        // Events can arrive after the fragment is removed; they are ignored so nothing touches a
        // detached list.
        if (!isAdded()) return;
        if (logFile.getName().equals(path)) {
          handler.post(onLogFileRecreated);
        }
      }
    };
    logFileCreationObserver.startWatching();
    if (logFile.exists()) {
      handler.post(onLogFileRecreated);
    }
  }

  /**
   * Load all the information in the log file into the list.
   */
  private void loadLogAndStartObserving() {
    // The old observer is stopped and replaced before loading. The new one starts only after the
    // adapter is set, so an update is never posted before the list has an adapter.
    setUpFileObserverToWatchDirectoryOnSDCard();
    SyncLogUtilResult result = SyncLogUtil.loadFileIntoList();
    filePosition = result.FilePosition;
    initializeListView(result.LogItemList);
    observer.startWatching();
    scrollToEnd();
  }

  private void setUpFileObserverToWatchDirectoryOnSDCard() {
    if (observer != null) {
      observer.stopWatching();
    }
    // MODIFY triggers an incremental read, while DELETE_SELF hands over to the directory watcher,
    // because this observer cannot see the file come back.
    observer = new FileObserver(SyncLogUtil.LOG_LATEST_SYNC, FileObserver.MODIFY | FileObserver.DELETE_SELF) {
      @Override
      public void onEvent(int event, String path) {
        if (!isAdded()) return;

        Log.d("SYNCLOGOBSERVER", "Event "+event+" ["+SyncLogUtil.LOG_LATEST_SYNC+path+"]");
        switch(event) {
          case FileObserver.MODIFY:
            Log.v("SYNCLOGOBSERVER", "onLogFileUpdated()");
            handler.post(onLogFileUpdated);
            break;

          case FileObserver.DELETE_SELF:
            Log.v("SYNCLOGOBSERVER", "onLogFileMoved()");
            waitForLogFileRecreated();
        }
      }
    };
  }

  private void initializeListView(List<SyncLogItem> items) {
    listAdapter = new SyncLogAdapter(getActivity(), items);
    list.setAdapter(listAdapter);
    list.setEmptyView(empty);
  }

  private void scrollToEnd() {
    // Selecting the last position scrolls the list to the newest line.
    list.setSelection(listAdapter.getCount() - 1);
  }

  @Override
  public void onDestroy() {
    // Stops both observers so neither posts work after the fragment is gone.
    super.onDestroy();
    if (observer != null)
    {
      observer.stopWatching();
    }
    if (logFileCreationObserver != null)
    {
      logFileCreationObserver.stopWatching();
    }
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.action_share) {
      shareLog();
    }
  }
}
