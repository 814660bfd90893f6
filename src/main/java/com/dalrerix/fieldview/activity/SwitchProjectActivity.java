/*
 * Lists the device's local project folders, plus downloadable onboarding projects when the user
 * holds a valid login token, and lets the user switch, create, download or delete projects. A
 * background task reads each folder's SQLite database and then posts the results to a fresh list
 * adapter on the UI thread. Switching, creating or downloading asks the data provider to take the
 * database offline. A broadcast receiver, registered only while the activity is resumed, then
 * either finishes the activity, opens settings, or kills the process. The activity also handles
 * region selection, login and logout against an identity server, and shows device storage usage.
 */
package com.dalrerix.fieldview.activity;

import android.app.Activity;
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
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StatFs;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalrerix.fieldview.P2D2Sync;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.adapter.ProjectFileListAdapter;
import com.dalrerix.fieldview.model.IdentityServer;
import com.dalrerix.fieldview.model.ProjectFile;
import com.dalrerix.fieldview.model.SyncStatus;
import com.dalrerix.fieldview.provider.DataProvider;
import com.dalrerix.fieldview.util.DateTimeUtil;
import com.dalrerix.fieldview.util.IntentFactory;
import com.dalrerix.fieldview.util.JavaDeviceSelfOnboardingService;
import com.dalrerix.fieldview.util.JavaLoginService;
import com.dalrerix.fieldview.util.OnDeleteFileListener;
import com.dalrerix.fieldview.util.SimpleAlertBuilder;
import com.dalrerix.fieldview.util.ToastUtil;
import com.dalrerix.fieldview.util.file.BaseFileStructure;
import com.dalrerix.fieldview.util.file.BaseProjectFolderUtil;
import com.dalrerix.fieldview.util.telemetry.TelemetryDimensions;
import com.dalrerix.fieldview.util.telemetry.TelemetryEvents;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class SwitchProjectActivity extends Activity
{
    /**
     * Region dialog entries come from this set in iteration order. The chosen index is mapped back
     * through the same-ordered string array built in selectRegion.
     */
    private final Set<IdentityServer> SYNC_SERVERS = IdentityServer.getAll();
    /**
     * Stays NONE until the background task in onCreate resolves the server from the login
     * service's base URL. While it is NONE, pressing login opens the region picker first.
     */
    private IdentityServer currentIdentityServer = IdentityServer.NONE;
    /**
     * Matched in onActivityResult to recognise the result of loginService.Authenticate.
     */
    private static final int AUTHENTICATION_REQUESTCODE = 4800;

    /**
     * Resolved once, when the class is loaded, from the application container and shared by every
     * instance. projectFolderUtil below is resolved per instance instead.
     */
    private static final JavaDeviceSelfOnboardingService onboardingService = P2D2Sync.getInstance().getContainer().Resolve(JavaDeviceSelfOnboardingService.class);
    public static final  BaseFileStructure              fileStructure     = P2D2Sync.getInstance().getContainer().Resolve(BaseFileStructure.class);
    private static final JavaLoginService               loginService      = P2D2Sync.getInstance().getContainer().Resolve(JavaLoginService.class);
    private              BaseProjectFolderUtil projectFolderUtil        = P2D2Sync.getInstance().getContainer().Resolve(BaseProjectFolderUtil.class);

    /**
     * Usage thresholds in whole percent, compared with a strict greater-than. 50 stays blue, 51 to
     * 80 is orange, and 81 or more is red.
     */
    private static final int PERCENTAGED_USED_ORANGE = 50;
    private static final int PERCENTAGE_USED_RED = 80;
    private View loginButton;
    private View logoutButton;
    private View             listEmptyMessage;
    private View             listEmptyProgress;
    private ProgressBar      progressBar;
    private TextView         progressBarText;
    private ProgressDialog   progressDialog;
    private Dialog           onboardProgressDialog;
    /**
     * Set when login is pressed with no region chosen. The region dialog listener reads it, calls
     * login and clears it.
     */
    private Boolean          loginFlag              = false;
    /**
     * Set only after newProject succeeds in creating a folder. The broadcast receiver reads it to
     * choose between opening settings and finishing, and the onboarding click reads it to decide
     * whether to dismiss its progress dialog.
     */
    private boolean          newProjectFlag         = false;
    /**
     * -1 means no onboarding project. openSettings attaches it as an extra only when it is greater
     * than zero.
     */
    private long             onboardingProjectId    = -1;
    private ListView         list;

    /**
     * The listener holds the activity through a WeakReference, so the listener itself does not
     * keep the activity reachable.
     */
    private static View.OnClickListener getLoginOnClickListener(SwitchProjectActivity activity)
    {
        final WeakReference<SwitchProjectActivity> activityRef = new WeakReference<>(activity);
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                activityRef.get().loginIfRegionSelected();
            }
        };
    }

    /**
     * With no region selected, loginFlag defers the login until a region is picked in the dialog
     * that selectRegion shows.
     */
    private void loginIfRegionSelected(){
        if(this.getCurrentSyncServer() == IdentityServer.NONE){
            loginFlag = true;
            selectRegion();
        }else {
            login();
        }
    }

    /**
     * The result comes back through onActivityResult with AUTHENTICATION_REQUESTCODE. Nothing
     * happens while the server is still NONE.
     */
    private void login(){
        if (this.getCurrentSyncServer() != IdentityServer.NONE) {
            loginService.Authenticate(this, this.getCurrentSyncServer().getServerAddress(), AUTHENTICATION_REQUESTCODE);
        }
    }

    /**
     * Logging out rebuilds the list, which now skips the onboarding projects because isLoggedIn is
     * false, and swaps the login and logout buttons. The button views are held weakly, like the
     * activity.
     */
    private static View.OnClickListener getLogoutOnClickListener(SwitchProjectActivity activity, View loginButton, View logoutButton)
    {
        final WeakReference<SwitchProjectActivity> activityRef = new WeakReference<>(activity);
        final WeakReference<View> loginButtonRef               = new WeakReference<>(loginButton);
        final WeakReference<View> logoutButtonRef              = new WeakReference<>(logoutButton);

        return new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                SwitchProjectActivity activity = activityRef.get();
                View loginButtonView = loginButtonRef.get();
                View logoutButtonView = logoutButtonRef.get();
                loginService.Logout();
                activity.initProjectList();
                loginButtonView.setVisibility(View.VISIBLE);
                logoutButtonView.setVisibility(View.GONE);
            }
        };
    }

    private static View.OnClickListener getNewProjectClickListener(SwitchProjectActivity activity)
    {
        final WeakReference<SwitchProjectActivity> activityRef = new WeakReference<>(activity);
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                SwitchProjectActivity activity = activityRef.get();
                if (activity != null)
                {
                    activity.confirmNewProject();
                }
            }
        };
    }

    /**
     * Asks for confirmation before creating a project. Only OK reaches newProject.
     */
    private void confirmNewProject()
    {
        new AlertDialog.Builder(this)
                .setTitle(R.string.project_switch_new_project_title)
                .setMessage(Html.fromHtml(getString(R.string.project_switch_new_project_message)))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        newProject();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // do nothing
                    }
                })
                .create()
                .show();
    }

    private void newProject()
    {
        newProject(-1);
    }

    /**
     * If the folder utility cannot create the project, an error toast is shown and newProjectFlag
     * stays false. The onboarding click path checks that flag. The flag and the onboarding id must
     * be set before onProjectSwitch, because the DATABASE_CLOSED broadcast reads both.
     */
    private void newProject(long projectId)
    {
        if (!projectFolderUtil.newProject())
        {
            showProjectSwitchError();
            return;
        }

        TelemetryEvents.New.TrackForViewOrActor("Project");
        TelemetryDimensions.clearProjectIdentity();

        newProjectFlag = true;
        setOnboardingProjectId(projectId);
        onProjectSwitch();
    }

    /**
     * The clicked item takes one of three paths. An eligible onboardable project asks to download
     * and creates a new project with its id. An ineligible one only shows a toast. A local project
     * goes through the switch confirmation.
     */
    private static AdapterView.OnItemClickListener getListItemClickListener(SwitchProjectActivity activity)
    {
        final WeakReference<SwitchProjectActivity> activityRef = new WeakReference<>(activity);
        return new ListView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int i, long id)
            {
                SwitchProjectActivity activity = activityRef.get();

                // Get the selected ProjectFile
                final ProjectFile newProject = (ProjectFile) activity.list.getItemAtPosition(i);

                if (newProject.isOnboardable())
                {
                    if (newProject.isOnboardEligible())
                    {
                        // show popup confirming download
                        SimpleAlertBuilder.build(activity, newProject.getProjectName(),
                                activity.getResources().getString(R.string.self_onboard_confirm_download_title),
                                new SimpleAlertBuilder.SimpleAlertPositiveListener()
                                {
                                    @Override
                                    public void onPositiveClick()
                                    {
                                        // show progress dialog
                                        Dialog progressDialog = new Dialog(activity);
                                        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        progressDialog.setContentView(R.layout.onboard_progress_dialog);
                                        progressDialog.setCancelable(false);
                                        progressDialog.show();
                                        // Kept on the activity so that onDestroy can dismiss it.
                                        // The dialog cannot be cancelled and otherwise stays up
                                        // until the activity finishes after the database closes.
                                        activity.onboardProgressDialog = progressDialog;

                                        // make new project after showing progress dialog
                                        activity.newProject(newProject.getProjectId());
                                        // When newProject fails it returns without setting the
                                        // flag, so the dialog is dismissed here and the error
                                        // toast is left visible.
                                        if (!activity.newProjectFlag)
                                        {
                                            progressDialog.dismiss();
                                        }
                                    }
                                }).show();
                    }
                    else
                    {
                        ToastUtil.show(activity, R.string.auto_download_not_eligible);
                    }
                }
                else
                {
                    activity.confirmSwitchProject(newProject);
                }
            }
        };
    }

    /**
     * Tapping the project that is already selected does nothing. Any other project is switched
     * only after the user confirms with OK.
     */
    private void confirmSwitchProject(final ProjectFile projectFile)
    {
        if (projectFile.isSelected())
        {
            // do nothing if trying to select the same project
            return;
        }

        // Tell the user what project is switching to.
        String message = getString(R.string.project_switch_message, projectFile.getProjectName());
        new AlertDialog.Builder(this)
                .setTitle(R.string.projects)
                .setMessage(Html.fromHtml(message))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        switchProject(projectFile);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // do nothing
                    }
                })
                .create()
                .show();
    }

    private void switchProject(ProjectFile projectFile)
    {
        // On renameError the database is still taken offline before the error toast is shown. A
        // plain error only shows the toast and leaves the database online.
        switch (projectFolderUtil.switchProject(projectFile))
        {
            case renameError:
                // Even on error, take the database offline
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

        // note: no UI refresh at this point - instead refresh on onResume.
    }

    private void showProjectSwitchError()
    {
        ToastUtil.show(this, R.string.project_switch_error);
    }

    /**
     * Asynchronous: the outcome arrives later as the DATABASE_CLOSED or CLOSE_DATABASE_FAILED
     * broadcast handled by the receiver below.
     */
    private void onProjectSwitch()
    {
        // Tell the provider to take the database offline; the broadcast receiver reacts once it's closed.
        DataProvider dataProvider = getContentProvider();
        dataProvider.takeDatabaseOffline();
    }

    /**
     * Acquires a client by the provider's authority, takes the in-process provider object and
     * releases the client. The cast only works because the provider runs locally in this process.
     */
    private DataProvider getContentProvider()
    {
        ContentResolver resolver = getContentResolver();
        ContentProviderClient client = resolver.acquireContentProviderClient("com.dalrerix.fieldview.DataProvider");
        DataProvider dataProvider = (DataProvider) client.getLocalContentProvider();
        client.release();
        return dataProvider;
    }

    /**
     * A new adapter is created on every call, so earlier entries are dropped rather than
     * duplicated. Folder databases are read off the UI thread, and the progress view is shown
     * until the posted results arrive.
     */
    private void initProjectList()
    {
        final ProjectFileListAdapter adapter = new ProjectFileListAdapter(this, getOnDeleteProjectClickListener(this));
        list.setAdapter(adapter);

        listEmptyMessage.setVisibility(View.GONE);
        listEmptyProgress.setVisibility(View.VISIBLE);

        final Context context = this;
        AsyncTask.execute(new Runnable()
        {
            @Override
            public void run()
            {
                final List<ProjectFile> projects = getLocalProjects();
                ifLoggedInRetrieveAndAddOnboardingProjectsToListView(context, adapter, projects);
            }
        });
    }

    private void addProjectsToListView(ProjectFileListAdapter adapter, List<ProjectFile> projects)
    {
        adapter.addProjects(projects);
    }

    /**
     * Runs on the AsyncTask worker thread, so each adapter and view change is posted to the UI
     * thread through the list view. A null list means onDestroy has already run. A null result
     * from GetProjects is treated as a failure: a retry toast is shown and only the device
     * projects are listed.
     */
    private void ifLoggedInRetrieveAndAddOnboardingProjectsToListView(final Context context, final ProjectFileListAdapter adapter,
                                                                      final List<ProjectFile> deviceProjects)
    {
        final ListView listView = list;
        if (listView == null)
        {
            return;
        }
        if (isLoggedIn())
        {
            final List<JavaDeviceSelfOnboardingService.DeviceSelfOnboardingProject> apiProjects = onboardingService.GetProjects();
            if (apiProjects == null)
            {
                listView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ToastUtil.show(context, R.string.self_onboard_error_retry);
                        addProjectsToListView(adapter, deviceProjects);
                        replaceProgressWithEmptyMessage();
                    }
                });
            }
            else
            {
                listView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        addProjectsToListView(adapter, deviceProjects);
                        adapter.addOnboardingProjects(apiProjects);
                        replaceProgressWithEmptyMessage();
                    }
                });
            }
        }
        else
        {
            listView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    addProjectsToListView(adapter, deviceProjects);
                    replaceProgressWithEmptyMessage();
                }
            });
        }
    }

    /**
     * Reached from posted runnables that can run after onDestroy has nulled the views, hence the
     * null check before swapping progress for the message.
     */
    void replaceProgressWithEmptyMessage()
    {
        if (listEmptyMessage == null)
        {
            return;
        }
        listEmptyMessage.setVisibility(View.VISIBLE);
        listEmptyProgress.setVisibility(View.GONE);
    }

    /**
     * A folder is listed only if its database gave a project name or it has a device name. For
     * example, a null name with device name "Tab7" is listed under the unsynced_project label. A
     * folder whose name is exactly "MCS" is flagged as the main folder.
     */
    private void addProject(List<ProjectFile> files, File file, String projectName, long projectId)
    {
        String deviceName = projectFolderUtil.getDeviceName(file);
        if (!TextUtils.isEmpty(projectName) || !TextUtils.isEmpty(deviceName))
        {
            projectName = TextUtils.isEmpty(projectName) ? getResources().getString(R.string.unsynced_project) : projectName;
            boolean mainFolder = "MCS".equals(file.getName());
            files.add(new ProjectFile(projectId, projectName, deviceName, file, mainFolder, false));
        }
    }

    /**
     * Each folder's query returns the project whose id matches the device table. If no row comes
     * back, or the query fails, the name is null and the id is -1. Such a folder then survives in
     * addProject only through its device name.
     */
    private List<ProjectFile> getLocalProjects()
    {
        // Get project files by reading from each project folder in the base directory.
        final List<ProjectFile> projects = new ArrayList<>();
        File[] files = projectFolderUtil.getProjectFolders();

        if (files != null)
        {
            for (final File projectFolder : files)
            {
                String query = "SELECT Name, ProjectID FROM tbl_PRJ_Project WHERE ProjectID = " +
                                     "(SELECT ProjectID FROM tbl_DVC_Device)";

                executeQuery(projectFolder, query, new DoSomethingWithCursor()
                {
                    @Override
                    public void doSomething(Cursor cursor)
                    {
                        String projectName = null;
                        long projectId = -1;
                        if (cursor.moveToFirst())
                        {
                            projectName = cursor.getString(0);
                            projectId = cursor.getLong(1);
                        }
                        addProject(projects, projectFolder, projectName, projectId);
                    }

                    @Override
                    public void onError()
                    {
                        addProject(projects, projectFolder, null, -1);
                    }
                });
            }
        }

        return projects;
    }

    /**
     * The sizes come from StatFs on the base directory. For example, a capacity of 64 GB with 16
     * GB free gives a usage of 75, so the bar turns orange.
     */
    private void initStorageStats()
    {
        final StatFs stat         = new StatFs(fileStructure.getBaseDir().getPath());
        final long   bytesFree    = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        final long   bytesCapcity = stat.getBlockCountLong() * stat.getBlockSizeLong();
        final String strFree      = Formatter.formatFileSize(this, bytesFree);
        final String strCapacity  = Formatter.formatFileSize(this, bytesCapcity);
        final String text         = getString(R.string.device_storage_free, strFree, strCapacity);

        progressBarText.setText(Html.fromHtml(text));

        // Truncated toward zero by the int cast, so 80.9 percent counts as 80 and stays orange.
        final int usage = (int) (((double) (bytesCapcity - bytesFree) / (double) bytesCapcity) * 100);
        int color = R.drawable.progress_bar_blue;
        if (usage > PERCENTAGE_USED_RED)
        {
            color = R.drawable.progress_bar_red;
        }
        else if (usage > PERCENTAGED_USED_ORANGE)
        {
            color = R.drawable.progress_bar_orange;
        }
        progressBar.setProgress(usage);
        progressBar.setProgressDrawable(getResources().getDrawable(color));
    }

    /**
     * Refuses to delete the selected project. An unsuccessful last sync, or one that is not newer
     * than the last login, produces an extra warning dialog before the passcode step. With no sync
     * status on record, the flow goes straight to the passcode step.
     */
    private static ProjectFileListAdapter.OnDeleteProjectClickListener getOnDeleteProjectClickListener(SwitchProjectActivity activity)
    {
        final WeakReference<SwitchProjectActivity> activityRef = new WeakReference<>(activity);
        return new ProjectFileListAdapter.OnDeleteProjectClickListener()
        {
            @Override
            public void onDeleteProjectClick(final ProjectFile projectFile)
            {
                SwitchProjectActivity activity = activityRef.get();
                if (activity == null)
                {
                    return;
                }

                // The current project can't be deleted
                if (projectFile.isSelected())
                {
                    ToastUtil.show(activity, R.string.project_delete_error_selected);
                    return;
                }

                // Stop and prompt with an explanation if the last sync failed
                // or is not newer than the last login
                int messageId = 0;
                SyncStatus lastSync = activity.projectFolderUtil.getLastSyncStatus(projectFile.getFile());
                if (lastSync != null)
                {
                    if (!lastSync.getSuccess())
                    {
                        messageId = R.string.project_delete_last_sync_unsuccessful;
                    }
                    else
                    {
                        Calendar lastSynced = DateTimeUtil.getCalendar(lastSync.getDateTime(), "yyyy-MM-dd HH:mm:ss");
                        Calendar lastLogin = activity.getLastLoginTime(projectFile.getFile());

                        // Calendar.after returns false for a null argument. So when no login time
                        // could be read, a successful sync still triggers the old-sync warning.
                        if (lastSynced == null || !lastSynced.after(lastLogin))
                        {
                            messageId = R.string.project_delete_last_sync_old;
                        }
                    }
                }

                if (messageId != 0)
                {
                    SimpleAlertBuilder.build(activity, R.string.project_delete_confirm_title, messageId, new SimpleAlertBuilder.SimpleAlertPositiveListener()
                    {
                        @Override
                        public void onPositiveClick()
                        {
                            activity.confirmDeleteProject(projectFile);
                        }
                    }).show();
                }
                else
                {
                    activity.confirmDeleteProject(projectFile);
                }
            }
        };
    }

    /**
     * The dialog shows a random code that the user must type back before the folder utility
     * deletes the project. The result is reported through the listener from
     * getOnDeleteFileListener.
     */
    private void confirmDeleteProject(final ProjectFile projectFile)
    {
        // warn the user and prompt for a passcode as an additional confirmation step
        final LayoutInflater factory           = LayoutInflater.from(this);
        final View           deleteDialogView  = factory.inflate(R.layout.view_project_delete_confirm, null);
        final TextView       passcodeTextView  = (TextView) deleteDialogView.findViewById(R.id.passcode);
        // nextInt(8999) yields 0 to 8998, so the code ranges from 1000 to 9998.
        final String         passcode          = String.valueOf(new Random().nextInt(8999) + 1000); // random 4-digit number
        passcodeTextView.setText(passcode);

        final EditText passcodeInput = (EditText) deleteDialogView.findViewById(R.id.passcode_input);
        final WeakReference<SwitchProjectActivity> thatRef = new WeakReference<>(this);

        Dialog dialog = new AlertDialog.Builder(this)
                                .setTitle(R.string.project_delete_confirm_title)
                                .setView(deleteDialogView)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        SwitchProjectActivity activity = thatRef.get();
                                        if (activity != null)
                                        {
                                            String input = passcodeInput.getText().toString().trim();
                                            // The input is trimmed and then compared exactly. On a
                                            // mismatch the dialog still closes with a toast, and
                                            // the user has to start the delete again.
                                            if (passcode.equals(input))
                                            {
                                                OnDeleteFileListener listener = getOnDeleteFileListener(activity);
                                                projectFolderUtil.deleteProject(projectFile, listener);
                                            }
                                            else
                                            {
                                                ToastUtil.show(activity, R.string.project_delete_error_incorrect_passcode);
                                            }
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        // do nothing
                                    }
                                }).create();

        // The window attributes are copied from the dialog and widened to fill the screen. They
        // are applied after show so that they take effect on the displayed window.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * onStart shows a progress dialog that cannot be cancelled. onComplete dismisses it, reloads
     * the list and the storage stats, and shows a toast for success or failure. onCancelled is
     * reported as a failed completion.
     */
    private static OnDeleteFileListener getOnDeleteFileListener(SwitchProjectActivity activity)
    {
        final WeakReference<SwitchProjectActivity> activityRef = new WeakReference<>(activity);

        return new OnDeleteFileListener()
        {
            @Override
            public void onStart()
            {
                SwitchProjectActivity activity = activityRef.get();
                if(activity != null)
                {
                    activity.progressDialog = new ProgressDialog(activity);
                    activity.progressDialog.setMessage(activity.getString(R.string.project_deleting));
                    activity.progressDialog.setIndeterminate(true);
                    activity.progressDialog.setCancelable(false);
                    activity.progressDialog.show();
                }
            }

            @Override
            public void onComplete(boolean succeeded)
            {
                SwitchProjectActivity activity = activityRef.get();
                if(activity != null)
                {
                    // Dismisses through the activity's progressDialog field. onStart sets that
                    // field, and onDestroy nulls it.
                    closeDialog();
                    activity.initProjectList();
                    activity.initStorageStats();

                    int messageId = succeeded ? R.string.project_delete_success : R.string.project_delete_error_fail;
                    ToastUtil.show(activity, messageId);
                }
            }

            @Override
            public void onCancelled()
            {
                onComplete(false);
            }

            private void closeDialog()
            {
                SwitchProjectActivity activity = activityRef.get();
                if(activity != null && activity.progressDialog != null)
                {
                    activity.progressDialog.dismiss();
                }
            }
        };
    }

    /**
     * A one-element array carries the result out of the anonymous callback. The value stays null
     * when the database is missing, the query fails, no row exists, or StartTime is empty.
     */
    private Calendar getLastLoginTime(File projectFolder)
    {
        final Calendar[] lastLoginTime = new Calendar[1];

        executeQuery(projectFolder, "SELECT StartTime FROM tbl_Log_Logins ORDER BY StartTime DESC LIMIT 1", new DoSomethingWithCursor()
        {
            @Override
            public void doSomething(Cursor cursor)
            {
                if(cursor.moveToFirst())
                {
                    String startTimeStr = cursor.getString(cursor.getColumnIndexOrThrow("StartTime"));
                    if (!TextUtils.isEmpty(startTimeStr))
                    {
                        lastLoginTime[0] = DateTimeUtil.getCalendar(startTimeStr, "yyyy-MM-dd HH:mm:ss");
                    }
                }
            }

            @Override
            public void onError()
            { }
        });
        return lastLoginTime[0];
    }

    /**
     * The callback runs synchronously, so callers can read what it stored as soon as this method
     * returns. A missing database file calls onError without opening anything. Any exception,
     * including one thrown inside doSomething, is printed and also reported through onError.
     */
    private void executeQuery(File projectFolder, String query, DoSomethingWithCursor runnable)
    {
        if (projectFolderUtil.getDatabaseFile(projectFolder).exists())
        {
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try
            {
                // Each query opens its own connection to that folder's database and closes it in
                // finally, so no connection is left open between folders.
                database = SQLiteDatabase.openDatabase(projectFolderUtil.getDatabasePath(projectFolder), null, SQLiteDatabase.OPEN_READWRITE);
                cursor = database.rawQuery(query, null);
                runnable.doSomething(cursor);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                runnable.onError();
            }
            finally
            {
                try
                {
                    if (database != null && database.isOpen())
                    {
                        database.close();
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
            runnable.onError();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK the buttons switch to the logged-in state. Any code other than RESULT_OK or
        // the no-browser code falls through to a generic login error toast.
        if (requestCode == AUTHENTICATION_REQUESTCODE) {
            if (resultCode == RESULT_OK)
            {
                loginButton.setVisibility(View.GONE);
                logoutButton.setVisibility(View.VISIBLE);
            } else if (resultCode == 1) // No browser available
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.login_error);
                builder.setMessage(R.string.login_error_no_browser);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
            else {
                ToastUtil.show(this, R.string.login_error);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.switch_project_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The region item is restyled every time the menu is prepared. invalidateOptionsMenu in
     * onCreate forces this once the server is known.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem item = menu.findItem(R.id.region_select);
        styleRegionSwitchMenuItem(item);
        return super.onPrepareOptionsMenu(menu);
    }

    private void styleRegionSwitchMenuItem(MenuItem item){
        // The HTML entities decode to three non-breaking spaces that indent the title. The whole
        // title is then coloured gray, and the icon is tinted the same colour.
        String menuItemText = Html.fromHtml("&#160;&#160;&#160;").toString();
        menuItemText += getString(R.string.region) + ": ";
        int regionTextColor = ContextCompat.getColor(this, R.color.gray01);
        menuItemText += " " + getCurrentSyncServer().getServerDescription();
        SpannableString spannableString = new SpannableString(menuItemText);
        spannableString.setSpan(new ForegroundColorSpan(regionTextColor), 0, spannableString.length(), 0);
        item.setTitle(spannableString);
        item.getIcon().setColorFilter(regionTextColor, PorterDuff.Mode.SRC_ATOP);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The super call still runs for every item, including the region item.
        if(item.getItemId() == R.id.region_select){
            selectRegion(item);
        }
        return super.onOptionsItemSelected(item);
    }

    private void selectRegion() {
        selectRegion(null);
    }

    /**
     * The item is null when this is reached from the login path, so no menu restyling follows. A
     * logged-in user gets no dialog, so the region cannot change during a session. The location
     * list is built on a worker thread and the dialog is posted to the UI thread.
     */
    private void selectRegion(final MenuItem item) {
        final WeakReference<SwitchProjectActivity> thatRef = new WeakReference<>(this);
        AsyncTask.execute(() -> {
            if (isLoggedIn()) {
                return;
            }

            final String[] servers = new String[SYNC_SERVERS.size()];
            int countServers = 0;
            for (final IdentityServer syncServer : SYNC_SERVERS) {
                servers[countServers++] = syncServer.getServerLocation();
            }
            final ListView listView = list;
            if (listView == null) {
                return;
            }
            listView.post(() -> {
                SwitchProjectActivity activity = thatRef.get();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                alertDialogBuilder.setTitle(R.string.select_a_region)
                        .setIcon(R.drawable.ic_map)
                        .setItems(servers, activity.getRegionSelectListener(servers, activity, item));

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            });
        });
    }

    /**
     * The clicked index i selects from the same servers array shown in the dialog. A pending login
     * from loginFlag runs right after the region is set, and the flag is then cleared.
     */
    private DialogInterface.OnClickListener getRegionSelectListener(final String[] servers, SwitchProjectActivity activity,
                                                                    final MenuItem item){
        final WeakReference<SwitchProjectActivity> activityRef = new WeakReference<>(activity);
        final WeakReference<MenuItem> menuItemRef = new WeakReference<>(item);

        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                SwitchProjectActivity activity = activityRef.get();
                MenuItem item = menuItemRef.get();
                activity.setCurrentSyncServerByLocation(servers[i]);
                if(item != null){
                    activity.styleRegionSwitchMenuItem(item);
                }
                if(activity.loginFlag){
                    activity.login();
                    activity.loginFlag = false;
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Empty project folders are removed before the list is ever built.
        projectFolderUtil.deleteEmptyProjectFolders();

        setContentView(R.layout.activity_switch_project);

        loginButton = findViewById(R.id.login);
        logoutButton = findViewById(R.id.logout);

        loginButton.setOnClickListener(getLoginOnClickListener(this));

        // findViewById on a view also matches the view itself, so this sets the listener on
        // logoutButton.
        logoutButton.findViewById(R.id.logout)
                .setOnClickListener(getLogoutOnClickListener(this, loginButton, logoutButton));

        final WeakReference<SwitchProjectActivity> thatRef = new WeakReference<>(this);
        // The current server and the token check are resolved on a worker thread. The button
        // visibility change is then posted back to the UI thread and skipped if onDestroy has
        // nulled the buttons.
        AsyncTask.execute(() -> {
            SwitchProjectActivity activity = thatRef.get();
            IdentityServer syncServer = IdentityServer.fromAddress(loginService.GetCurrentBaseUrl());
            activity.setCurrentSyncServer(syncServer);
            activity.invalidateOptionsMenu();
            final boolean isLoggedIn = loginService.HasValidToken();
            final View button = activity.loginButton;
            if (button == null) {
                return;
            }
            button.post(() -> {
                if (activity.loginButton == null) {
                    return;
                }
                activity.loginButton.setVisibility(isLoggedIn ? View.GONE : View.VISIBLE);
                activity.logoutButton.setVisibility( isLoggedIn? View.VISIBLE : View.GONE);
            });
        });

        findViewById(R.id.new_project).setOnClickListener(getNewProjectClickListener(this));

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBarText = (TextView) findViewById(R.id.progress_bar_text);

        listEmptyMessage = findViewById(R.id.list_empty_message);
        listEmptyProgress = findViewById(R.id.list_empty_progress);
        list = (ListView) findViewById(R.id.list);
        // The ListView shows this view automatically whenever the adapter has no items.
        list.setEmptyView(findViewById(R.id.list_empty));
        list.setOnItemClickListener(getListItemClickListener(this));

        setTitle(R.string.projects);
    }

    /**
     * The list and storage stats are refreshed on every resume, including after a delete or on
     * returning from another screen. The receiver is registered only between onResume and onPause,
     * so broadcasts that arrive while the activity is paused are not handled here.
     */
    @Override
    public void onResume()
    {
        super.onResume();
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

    /**
     * The views are nulled so that posted runnables and background tasks hit their null checks and
     * return instead of touching a dead activity. onboardProgressDialog is dismissed because it
     * cannot be cancelled.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        list.setAdapter(null);
        if (onboardProgressDialog != null)
        {
            onboardProgressDialog.dismiss();
        }

        logoutButton.setOnClickListener(null);
        loginButton.setOnClickListener(null);

        progressBar = null;
        progressBarText = null;
        list = null;
        progressDialog = null;
        loginButton = null;
        logoutButton = null;
        listEmptyMessage = null;
        listEmptyProgress = null;
    }

    /**
     * Created when the instance is built. The same receiver object is registered in onResume and
     * unregistered in onPause.
     */
    private BroadcastReceiver broadcastReceiver = getBroadcastReceiver(this);

    private void registerBroadcastReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dalrerix.fieldview.SyncService.DATABASE_CLOSED");
        filter.addAction("com.dalrerix.fieldview.SyncService.CLOSE_DATABASE_FAILED");

        // Exported, but only senders holding the given broadcast permission can deliver to it.
        ContextCompat.registerReceiver(this, broadcastReceiver, filter,
                "com.dalrerix.fieldview.BROADCAST", /* scheduler */ null, ContextCompat.RECEIVER_EXPORTED);
    }

    private void unregisterBroadcastReceiver()
    {
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * DATABASE_CLOSED opens settings for a new project, carrying the onboarding id, and resets the
     * flag and the id. Otherwise it simply finishes, so the previous screen resumes with the
     * switched project. CLOSE_DATABASE_FAILED ends the whole process.
     */
    private static BroadcastReceiver getBroadcastReceiver(SwitchProjectActivity activity)
    {
        final WeakReference<SwitchProjectActivity> activityRef = new WeakReference<>(activity);

        return new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                SwitchProjectActivity activity = activityRef.get();
                if (activity != null)
                {
                    String action = intent.getAction();

                    if ("com.dalrerix.fieldview.SyncService.DATABASE_CLOSED".equals(action))
                    {
                        if(activity.newProjectFlag)
                        {
                            activity.openSettings(activity.getOnboardingProjectId());
                            activity.setOnboardingProjectId(-1);
                            activity.newProjectFlag = false;
                        }
                        else
                        {
                            activity.finish();
                        }
                    }
                    else if ("com.dalrerix.fieldview.SyncService.CLOSE_DATABASE_FAILED".equals(action))
                    {
                        activity.killProcess();
                    }
                }
            }
        };
    }

    /**
     * The plain new-project path passes -1, so no extra is added. An onboarding download passes
     * its project id, which is greater than zero.
     */
    private void openSettings(long onboardingProjectId)
    {
        Intent intent = IntentFactory.getSettingsActivity();
        if (onboardingProjectId > 0)
        {
            intent.putExtra("onboardingProjectId", onboardingProjectId);
        }
        finish();
        startActivity(intent);
    }

    /**
     * Ends the app's own process immediately. No cleanup from onPause or onDestroy runs.
     */
    private void killProcess()
    {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void setCurrentSyncServerByLocation(String location){
        IdentityServer sync = IdentityServer.fromLocation(location);
        setCurrentSyncServer(sync);
    }

    public void setCurrentSyncServerByByAddress(String address){
        IdentityServer sync = IdentityServer.fromAddress(address);
        setCurrentSyncServer(sync);
    }

    public boolean isLoggedIn(){
        return SwitchProjectActivity.loginService.HasValidToken();
    }

    public IdentityServer getCurrentSyncServer(){
        return this.currentIdentityServer;
    }

    protected long getOnboardingProjectId()
    {
        return onboardingProjectId;
    }

    public void setCurrentSyncServer(IdentityServer currentIdentityServer) {
        this.currentIdentityServer = currentIdentityServer;
    }

    protected void setOnboardingProjectId(long onboardingProjectId)
    {
        this.onboardingProjectId = onboardingProjectId;
    }

    //
    //  Interfaces
    //
    private interface DoSomethingWithCursor
    {
        /**
         * Receives the cursor while the database is still open. It must read everything it needs
         * before returning.
         */
        void doSomething(Cursor cursor);

        /**
         * Called when the database file is missing or when any exception escapes the open, the
         * query or doSomething.
         */
        void onError();
    }
}
