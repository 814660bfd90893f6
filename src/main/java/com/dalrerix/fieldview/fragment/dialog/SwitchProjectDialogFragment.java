/*
 * Lists the local project folders and lets the user switch to one, start a new one or delete one,
 * and shows how full device storage is. Each time the fragment resumes it rebuilds the list by
 * opening each folder's SQLite database to read the project name, refreshes the storage bar and
 * registers a broadcast receiver; on pause it unregisters that receiver. Switching or starting a
 * project takes the shared DataProvider database offline, and the receiver then either restarts at
 * the login screen or kills the process, depending on which of two actions arrives. Deleting a
 * project goes through an optional sync-status warning, then a typed passcode, then a rename, then
 * a background recursive delete whose listener shows progress and reloads the list.
 */
package com.dalrerix.fieldview.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.dalrerix.fieldview.P2D2Sync;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.adapter.ProjectFileListAdapter;
import com.dalrerix.fieldview.model.ProjectFile;
import com.dalrerix.fieldview.model.SyncStatus;
import com.dalrerix.fieldview.provider.DataProvider;
import com.dalrerix.fieldview.util.DateTime;
import com.dalrerix.fieldview.util.IntentFactory;
import com.dalrerix.fieldview.util.RecursiveFileDeleteTask;
import com.dalrerix.fieldview.util.SimpleAlertBuilder;
import com.dalrerix.fieldview.util.ToastUtil;
import com.dalrerix.fieldview.util.file.BaseProjectFolderUtil;
import com.dalrerix.fieldview.util.telemetry.TelemetryDimensions;
import com.dalrerix.fieldview.util.telemetry.TelemetryEvents;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class SwitchProjectDialogFragment extends DialogFragment
{
	public static final String FRAGMENT_TAG = "switch_project_dialog_fragment";

	/**
	 * Used-space percentages, compared with a strict greater-than in initStorageStats: 81 to 100
	 * is red, 51 to 80 is orange, and 0 to 50 is blue, so exactly 80 stays orange.
	 */
	private static final int PERCENTAGE_USED_RED = 80;
	private static final int PERCENTAGED_USED_ORANGE = 50;

	private ListView list;
	private ProgressBar progressBar;
	private TextView progressBarText;

	/**
	 * Created in the delete listener's onStart and dismissed in its closeDialog; it stays null if
	 * the activity was already gone when the delete started.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Resolved once, when the fragment is constructed, from the app container; every folder
	 * lookup, rename, switch and database path in this fragment goes through it.
	 */
	private BaseProjectFolderUtil projectFolderUtil = P2D2Sync.getInstance().getContainer().Resolve(BaseProjectFolderUtil.class);

	private View.OnClickListener cancelClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			dismiss();
		}
	};

	private View.OnClickListener newProjectClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			confirmNewProject();
		}
	};

	private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
		{
			// The adapter holds ProjectFile items, so the cast matches what initProjectList put
			// into the list.
			final ProjectFile file = (ProjectFile) list.getItemAtPosition(position);
			confirmSwitchProject(file);
		}
	};

	private ProjectFileListAdapter.OnDeleteProjectClickListener onDeleteProjectClickListener = new ProjectFileListAdapter.OnDeleteProjectClickListener()
	{
		@Override
		public void onDeleteProjectClick(final ProjectFile file)
		{
			// The active project can't be deleted; the user gets only a toast.
			if (file.isSelected())
			{
				ToastUtil.show(getActivity(), R.string.project_delete_error_selected);
			}
			else
			{
				// A value of 0 means no warning is needed, and the passcode dialog opens directly.
				int message = 0;
				final SyncStatus syncStatus = projectFolderUtil.getLastSyncStatus(file.getFile());
				// With no stored sync status, no warning is shown.
				if (syncStatus != null)
				{
					if (syncStatus.getSuccess())
					{
						final Calendar lastSyncCal = DateTime.getCalendar(syncStatus.getDateTime(), "yyyy-MM-dd HH:mm:ss");
						final Calendar latsLoginCal = getLastLoginTime(file.getFile());
						// The warning appears when the last successful sync is not later than the
						// newest login. For example, a sync at 10:00 and a login at 10:30 gives a
						// warning. If getLastLoginTime returned null, Calendar.after(null) is
						// false, so the warning is shown as well.
						if (!lastSyncCal.after(latsLoginCal))
						{
							message = R.string.project_delete_last_sync_old;
						}
					}
					else
					{
						message = R.string.project_delete_last_sync_unsuccessful;
					}
				}

				// Both branches end in confirmDeleteProject; the warning only adds one more
				// confirmation before the passcode step.
				if (message != 0)
				{
					SimpleAlertBuilder.build(getActivity(), R.string.project_delete_confirm_title, message, new SimpleAlertBuilder.SimpleAlertPositiveListener()
					{
						@Override
						public void onPositiveClick()
						{
							confirmDeleteProject(file);
						}
					}).show();
				}
				else
				{
					confirmDeleteProject(file);
				}
			}
		}
	};

	/**
	 * Receives callbacks from RecursiveFileDeleteTask. Each callback checks getActivity() so that
	 * no dialog, string or toast is touched after the fragment has been detached.
	 */
	private RecursiveFileDeleteTask.OnDeleteFileListener onDeleteFileListener = new RecursiveFileDeleteTask.OnDeleteFileListener()
	{
		@Override
		public void onStart()
		{
			if (getActivity() != null)
			{
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setMessage(getString(R.string.project_deleting));
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		}

		@Override
		public void onCancelled()
		{
			// A cancelled delete is reported as a failure, so the progress dialog closes and the
			// failure toast is shown.
			onComplete(false);
		}

		@Override
		public void onComplete(final boolean success)
		{
			if (getActivity() != null)
			{
				closeDialog();
				// The list and the storage stats are rebuilt so that the deleted folder disappears
				// and the freed space shows up.
				initProjectList();
				initStorageStats();
				ToastUtil.show(getActivity(), success ? R.string.project_delete_success : R.string.project_delete_error_fail);
			}
		}

		private void closeDialog()
		{
			if (getActivity() != null)
			{
				if (progressDialog != null)
				{
					progressDialog.dismiss();
				}
			}
		}
	};

	/**
	 * Reacts to only two actions: DATABASE_CLOSED restarts the app at the login screen, and
	 * CLOSE_DATABASE_FAILED ends the process. It is registered only between onResume and onPause.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			final String action = intent.getAction();
			if ("com.dalrerix.fieldview.SyncService.DATABASE_CLOSED".equals(action))
			{
				restartApp();
			}
			else if ("com.dalrerix.fieldview.SyncService.CLOSE_DATABASE_FAILED".equals(action))
			{
				killProcess();
			}
		}
	};

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		// Only the views and listeners are set up here; the list contents and storage stats are
		// filled in onResume.
		final View view = inflater.inflate(R.layout.fragment_dialog_switch_project, container, false);

		view.findViewById(R.id.cancel).setOnClickListener(cancelClickListener);
		view.findViewById(R.id.new_project).setOnClickListener(newProjectClickListener);

		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		progressBarText = (TextView) view.findViewById(R.id.progress_bar_text);

		list = (ListView) view.findViewById(R.id.list);
		list.setEmptyView(view.findViewById(R.id.list_empty));
		list.setOnItemClickListener(listItemClickListener);

		return view;
	}

	private void confirmNewProject()
	{
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.project_switch_new_project_title)
				.setMessage(Html.fromHtml(getString(R.string.project_switch_new_project_message)))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(final DialogInterface dialog, final int id)
					{
						newProject();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(final DialogInterface dialog, final int id)
					{
						// Do nothing.
					}
				})
				.create()
				.show();
	}

	private void newProject()
	{
		// On success, telemetry is recorded and the project identity is cleared before the
		// database is taken offline. On failure, only a toast is shown.
		if (projectFolderUtil.newProject())
		{
			TelemetryEvents.New.TrackForViewOrActor("Project");
			TelemetryDimensions.clearProjectIdentity();
			onProjectSwitch();
		}
		else
		{
			showProjectSwitchError();
		}
	}

	private void confirmSwitchProject(final ProjectFile switchFile)
	{
		final String message = getString(R.string.project_switch_message, switchFile.getProjectName());
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.switch_project)
				.setMessage(Html.fromHtml(message))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(final DialogInterface dialog, final int id)
					{
						switchProject(switchFile);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(final DialogInterface dialog, final int id)
					{
						// Do nothing.
					}
				})
				.create()
				.show();
	}

	private void switchProject(final ProjectFile switchFile)
	{
		// renameError is handled as a switch that went ahead with a problem: the database is still
		// taken offline and the error toast is also shown. Results not listed here are ignored.
		switch (projectFolderUtil.switchProject(switchFile))
		{
			case renameError:
				onProjectSwitch();
				showProjectSwitchError();
				break;
			case success:
				onProjectSwitch();
				break;
			case error:
				showProjectSwitchError();
				break;
			default:
				break;
		}
	}

	private void showProjectSwitchError()
	{
		ToastUtil.show(getActivity(), R.string.project_switch_error);
	}

	private void onProjectSwitch()
	{
		// After this point, the next step arrives as one of the broadcasts handled by
		// broadcastReceiver.
		getContentProvider().takeDatabaseOffline();
	}

	/**
	 * Looks up the provider by its authority and casts the local instance. getLocalContentProvider
	 * returns null when the provider runs in another process, so this depends on DataProvider
	 * being in the same process.
	 */
	private DataProvider getContentProvider()
	{
		final ContentResolver contentResolver = getActivity().getContentResolver();
		final ContentProviderClient client = contentResolver.acquireContentProviderClient("com.dalrerix.fieldview.DataProvider");
		return (DataProvider) client.getLocalContentProvider();
	}

	private void initProjectList()
	{
		final List<ProjectFile> projects = getProjects();
		// A fresh adapter is built on every refresh instead of updating the existing one.
		final ProjectFileListAdapter adapter = new ProjectFileListAdapter(getActivity(), onDeleteProjectClickListener);
		adapter.addProjects(projects);
		list.setAdapter(adapter);
	}

	private void addProject(final List<ProjectFile> projects, final File projectFolder, String projectName)
	{
		String deviceName = projectFolderUtil.getDeviceName(projectFolder);

		// A folder is listed only if it has a project name or a device name. For example, a folder
		// with device name "Tab1" but no project row is listed as the unsynced-project label,
		// while a folder with neither is skipped.
		if (!TextUtils.isEmpty(projectName) || !TextUtils.isEmpty(deviceName))
		{
			if (TextUtils.isEmpty(projectName))
			{
				projectName = getContext().getResources().getString(R.string.unsynced_project);
			}

			// The active project lives in the "MCS" folder
			boolean selected = "MCS".equals(projectFolder.getName());
			projects.add(new ProjectFile(0, projectName, deviceName, projectFolder, selected, false));
		}
	}

	private List<ProjectFile> getProjects()
	{
		final List<ProjectFile> projects = new ArrayList<>();
		// A null folder array produces an empty list, which makes the list show its empty view.
		final File[] projectFolders = projectFolderUtil.getProjectFolders();
		if (projectFolders != null)
		{
			for (final File projectFolder : projectFolders)
			{
				// Selects the name of the project whose ID matches the device table's ProjectID.
				// The query runs synchronously, once per folder, on the calling thread.
				final String query = "SELECT Name FROM tbl_PRJ_Project WHERE ProjectID = (SELECT ProjectID FROM tbl_DVC_Device)";
				executeQuery(projectFolder, query, new DoSomethingWithCursor()
				{
					@Override
					public void doSomething(final Cursor cursor)
					{
						String projectName = null;
						if (cursor.moveToFirst())
						{
							projectName = cursor.getString(0);
						}

						addProject(projects, projectFolder, projectName);
					}

					@Override
					public void onError()
					{
						// If the database is missing or the query fails, the folder can still be
						// listed when a device name exists.
						addProject(projects, projectFolder, null);
					}
				});
			}
		}
		return projects;
	}

	private void initStorageStats()
	{
		final String path = Environment.getExternalStorageDirectory().getPath();
		final StatFs statFs = new StatFs(path);
		// Both factors are cast to long before multiplying so the result can't overflow an int.
		// For example, 2,000,000 blocks of 4096 bytes is about 8.2e9 bytes.
		final long freeBytes = (long) statFs.getFreeBlocks() * (long) statFs.getBlockSize();
		final long totalBytes = (long) statFs.getBlockCount() * (long) statFs.getBlockSize();

		final String free = Formatter.formatFileSize(getActivity(), freeBytes);
		final String total = Formatter.formatFileSize(getActivity(), totalBytes);

		String message = getString(R.string.device_storage_free, free, total);
		progressBarText.setText(Html.fromHtml(message));

		// Used share, truncated to a whole percent. For example, 100 GB total with 15 GB free
		// gives 85, which is red. A total of 0 yields NaN, which the int cast turns into 0, so the
		// bar is blue.
		final int progress = (int) (((double) (totalBytes - freeBytes) / (double) totalBytes) * 100);
		int drawable = R.drawable.progress_bar_blue;

		if (progress > PERCENTAGE_USED_RED)
		{
			drawable = R.drawable.progress_bar_red;
		}
		else if (progress > PERCENTAGED_USED_ORANGE)
		{
			drawable = R.drawable.progress_bar_orange;
		}

		progressBar.setProgress(progress);
		progressBar.setProgressDrawable(getResources().getDrawable(drawable));
	}

	private void confirmDeleteProject(final ProjectFile projectFile)
	{
		final View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_project_delete_confirm, null);
		final TextView passcodeView = (TextView) view.findViewById(R.id.passcode);

		final int min = 1000;
		final int max = 9999;
		// nextInt(8999) + 1000 gives a code from 1000 to 9998 that the user must type back. Input
		// is trimmed, and a mismatch only shows a toast, so nothing is deleted.
		final String passcode = String.valueOf(new Random().nextInt(max - min) + min);
		passcodeView.setText(passcode);

		final EditText passcodeInput = (EditText) view.findViewById(R.id.passcode_input);

		final Dialog alertDialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.project_delete_confirm_title)
				.setView(view)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(final DialogInterface dialog, final int id)
					{
						final String inputPasscode = passcodeInput.getText().toString().trim();
						if (passcode.equals(inputPasscode))
						{
							deleteProject(projectFile);
						}
						else
						{
							ToastUtil.show(getActivity(), R.string.project_delete_error_incorrect_passcode);
						}
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(final DialogInterface dialog, final int id)
					{
						// Do nothing.
					}
				})
				.create();

		// The window attributes are copied and applied after show() so the confirmation dialog
		// fills the screen.
		final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(alertDialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		alertDialog.show();
		alertDialog.getWindow().setAttributes(lp);
	}

	private void deleteProject(final ProjectFile projectFile)
	{
		// The folder is first moved to a path from getNextDeletableProjectFolderPath. The
		// ProjectFile is then pointed at the new location, so the task deletes the renamed folder.
		// If the rename fails, nothing happens and no message is shown.
		final String deletePath = projectFolderUtil.getNextDeletableProjectFolderPath();
		if (projectFolderUtil.rename(projectFile.getFile(), deletePath))
		{
			projectFile.setFile(new File(deletePath));
			(new RecursiveFileDeleteTask(onDeleteFileListener)).execute(projectFile.getFile());
		}
	}

	/**
	 * Returns the newest login StartTime, or null when the database is missing, has no rows, has
	 * an empty value, or the query fails. The one-element array lets the anonymous callback pass
	 * the result back.
	 */
	private Calendar getLastLoginTime(final File projectFile)
	{
		final String query = "SELECT StartTime FROM tbl_Log_Logins ORDER BY StartTime DESC LIMIT 1";
		final Calendar[] calendar = new Calendar[1];
		executeQuery(projectFile, query, new DoSomethingWithCursor()
		{
			@Override
			public void doSomething(final Cursor cursor)
			{
				if (cursor.moveToFirst())
				{
					final int index = cursor.getColumnIndexOrThrow("StartTime");
					final String startTime = cursor.getString(index);
					if (!TextUtils.isEmpty(startTime))
					{
						calendar[0] = DateTime.getCalendar(startTime, "yyyy-MM-dd HH:mm:ss");
					}
				}
			}

			@Override
			public void onError()
			{

			}
		});
		return calendar[0];
	}

	private void executeQuery(final File projectFile, final String query, final DoSomethingWithCursor doSomethingWithCursor)
	{
		// A missing database file goes straight to onError without opening anything.
		if (projectFolderUtil.getDatabaseFile(projectFile).exists())
		{
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try
			{
				// Flags 0 opens the database read-write. The callback's doSomething runs while the
				// cursor is open, so it must read everything it needs before returning.
				db = SQLiteDatabase.openDatabase(projectFolderUtil.getDatabasePath(projectFile), null, 0);
				cursor = db.rawQuery(query, null);
				doSomethingWithCursor.doSomething(cursor);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				doSomethingWithCursor.onError();
			}
			finally
			{
				// Close failures are only logged, so they never reach the callback.
				try
				{
					if (db != null && db.isOpen())
					{
						db.close();
					}

					if (cursor != null)
					{
						cursor.close();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			doSomethingWithCursor.onError();
		}
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// getDialog() is null when the fragment is embedded rather than shown as a dialog, and in
		// that case no title is set.
		if (getDialog() != null)
		{
			getDialog().setTitle(R.string.switch_project);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs on every resume, so returning to the dialog shows current folders and storage.
		initProjectList();
		initStorageStats();
		registerBroadcastReceiver();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		unregisterBroadcastReceiver();
	}

	private void registerBroadcastReceiver()
	{
		final IntentFilter filter = new IntentFilter();
		filter.addAction("com.dalrerix.fieldview.SyncService.DATABASE_CLOSED");
		filter.addAction("com.dalrerix.fieldview.SyncService.CLOSE_DATABASE_FAILED");
		// The receiver is not exported and requires the app's broadcast permission from senders.
		ContextCompat.registerReceiver(getActivity(), broadcastReceiver, filter, "com.dalrerix.fieldview.BROADCAST", null, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	private void unregisterBroadcastReceiver()
	{
		getActivity().unregisterReceiver(broadcastReceiver);
	}

	private void restartApp()
	{
		// The current activity is finished and the login activity is started from the intent
		// IntentFactory builds.
		final Intent intent = IntentFactory.getLoginActivity(true);
		getActivity().finish();
		getActivity().startActivity(intent);
	}

	private void killProcess()
	{
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Callback for executeQuery: doSomething receives the open cursor, and onError is called when
	 * the database file is missing or any exception occurs.
	 */
	private interface DoSomethingWithCursor
	{
		void doSomething(Cursor cursor);

		void onError();
	}
}
