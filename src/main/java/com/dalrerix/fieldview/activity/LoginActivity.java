package com.dalrerix.fieldview.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dalrerix.fieldview.P2D2Sync;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.database.AppValidationHandler;
import com.dalrerix.fieldview.fragment.LogoFragment;
import com.dalrerix.fieldview.fragment.NewsFeedFragment;
import com.dalrerix.fieldview.fragment.PasswordFragment;
import com.dalrerix.fieldview.fragment.SyncFragment;
import com.dalrerix.fieldview.fragment.UsernameListFragment;
import com.dalrerix.fieldview.fragment.dialog.AboutDialogFragment;
import com.dalrerix.fieldview.fragment.dialog.SyncUpgradeDialogFragment;
import com.dalrerix.fieldview.interfaces.OnMessageAcknowledgedListener;
import com.dalrerix.fieldview.provider.database.DatabaseUtil;
import com.dalrerix.fieldview.util.FragmentUtil;
import com.dalrerix.fieldview.util.IntentFactory;
import com.dalrerix.fieldview.util.JavaLoginService;
import com.dalrerix.fieldview.util.SyncUtils;
import com.dalrerix.fieldview.util.ToastUtil;
import com.dalrerix.fieldview.util.file.BaseSimpleMigrationUtil;

/**
 * The sign-in screen, where BaseActivity sends anyone who is not signed in. The user picks a name
 * from the user list, enters a password (or a PIN) in the password pane, and PasswordFragment
 * signs in and opens LocationActivity. The sync button syncs the project; while it runs its
 * progress replaces the news feed, and afterwards the users, the logo and the news are read again.
 */
public class LoginActivity extends BaseActivity implements OnMessageAcknowledgedListener {

    /**
     * Must equal the action the sync service broadcasts when it finishes, or the sync button never
     * hears that the sync ended.
     */
    private static final String SYNC_COMPLETE = "com.dalrerix.fieldview.SyncService.COMPLETE";

    private TextView syncProgressTitle;
    private TextView syncProgressDetail;
    private View syncProgressContainer;
    private View newsFeedContainer;

    /**
     * Set while a sync runs, so the screen knows to read the project again when it ends.
     */
    private boolean syncInProgress;

    /**
     * Set while the project screen is open: on return the current project may be another one.
     */
    private boolean projectSwitchOpen;

    /**
     * The sync service's COMPLETE, handed to the sync button while this screen is in front.
     */
    private final BroadcastReceiver syncCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast can arrive before the sync button's view exists or after it is gone;
            // it is only passed on while the view is there.
            SyncFragment syncFragment = getSyncFragment();
            if (syncFragment != null && syncFragment.getView() != null) {
                syncFragment.onSyncComplete();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Done before setContentView, since the layout's fragments may read the database as they
        // are created.
        bringDatabaseOnlineIfIdle();
        setContentView(R.layout.activity_login);

        syncProgressTitle = findViewById(R.id.sync_progress_title);
        syncProgressDetail = findViewById(R.id.sync_progress_detail);
        syncProgressContainer = findViewById(R.id.login_sync_progress_container);
        newsFeedContainer = findViewById(R.id.login_news_feed_container);

        showSyncUpgradeIfNeeded();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so the pair always matches. The receiver is
        // not exported and needs the sync permission, so only senders holding it reach it.
        ContextCompat.registerReceiver(this, syncCompleteReceiver, new IntentFilter(SYNC_COMPLETE),
                SyncUtils.BROADCAST_PERMISSION, null, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Returns early because reloadProject already refreshes the password pane and the logo for
        // the project now current.
        if (projectSwitchOpen) {
            // The project screen takes the database offline when it switches or adds a project.
            projectSwitchOpen = false;
            bringDatabaseOnlineIfIdle();
            reloadProject();
            return;
        }
        updatePasswordFragment();
        // The logo is only read when there is a database and no sync holds it.
        if (DatabaseUtil.databaseExists() && !SyncUtils.isSyncRunning()) {
            LogoFragment logoFragment = getLogoFragment();
            if (logoFragment != null) {
                logoFragment.loadLogo();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must stay paired with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(syncCompleteReceiver);
    }

    /**
     * Opens the current project's database unless a sync has it.
     */
    private void bringDatabaseOnlineIfIdle() {
        if (DatabaseUtil.databaseExists() && !SyncUtils.isSyncRunning()) {
            DatabaseUtil.bringDatabaseOnlineIfNeeded(this);
        }
    }

    /**
     * A downloaded sync update waiting to be installed is offered first.
     */
    private void showSyncUpgradeIfNeeded() {
        // A null or empty path means no update is waiting.
        if (!TextUtils.isEmpty(SyncUtils.getP1SyncUpgradeApk(this))) {
            FragmentUtil.showDialog(getSupportFragmentManager(), new SyncUpgradeDialogFragment(), SyncUpgradeDialogFragment.FRAGMENT_TAG);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_login, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_switch_project) {
            // Switching is refused while a sync holds the database, and only allowed once the
            // folder migration has completed.
            if (SyncUtils.isSyncRunning()) {
                ToastUtil.show(this, R.string.login_error_sync_running);
            } else if (VerifyMigrationComplete()) {
                // Set before the project screen opens, so onResume on return reads the project
                // again.
                projectSwitchOpen = true;
                startActivity(IntentFactory.getSwitchProjectActivity());
            }
            return true;
        } else if (itemId == R.id.action_about) {
            FragmentUtil.showDialog(getSupportFragmentManager(), new AboutDialogFragment(), AboutDialogFragment.FRAGMENT_TAG);
            return true;
        } else if (itemId == R.id.action_help) {
            P2D2Sync.getInstance().startHelpWebViewActivity(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // region Fragments

    private UsernameListFragment getUsernameListFragment() {
        // Null when the layout has no such fragment or holds another type.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.login_username_list_fragment);
        return fragment instanceof UsernameListFragment ? (UsernameListFragment) fragment : null;
    }

    private PasswordFragment getPasswordFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.login_password_fragment);
        return fragment instanceof PasswordFragment ? (PasswordFragment) fragment : null;
    }

    private LogoFragment getLogoFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.login_logo_fragment);
        return fragment instanceof LogoFragment ? (LogoFragment) fragment : null;
    }

    private SyncFragment getSyncFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.login_sync_fragment);
        return fragment instanceof SyncFragment ? (SyncFragment) fragment : null;
    }

    private NewsFeedFragment getNewsFeedFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.login_news_feed_fragment);
        return fragment instanceof NewsFeedFragment ? (NewsFeedFragment) fragment : null;
    }

    /**
     * Called when a user is picked: the password pane shows the password field or the PIN button
     * that user signs in with.
     */
    public void updatePasswordFragment() {
        PasswordFragment passwordFragment = getPasswordFragment();
        // Before its view exists the pane has no widgets to update, so the call is skipped.
        if (passwordFragment != null && passwordFragment.getView() != null) {
            passwordFragment.updateAuthWidgetForUser();
        }
    }

    @Override
    public void onMessageAcknowledged(long messageId) {
        PasswordFragment passwordFragment = getPasswordFragment();
        // Forwarded even when the pane has no view.
        if (passwordFragment != null) {
            passwordFragment.onMessageAcknowledged(messageId);
        }
    }

    // endregion

    // region Sync

    /**
     * True, with a message, when the project database is missing, out of date or incomplete, so
     * nobody can sign in before a sync.
     */
    public boolean checkIfSyncRequired() {
        boolean syncRequired;
        // A missing database needs a sync without being validated.
        if (!DatabaseUtil.databaseExists()) {
            syncRequired = true;
        } else {
            AppValidationHandler appValidationHandler = new AppValidationHandler(this);
            // Either an incompatible version or a failed validity check requires a sync.
            syncRequired = !appValidationHandler.isDatabaseVersionCompatible() || !appValidationHandler.isDatabaseValid();
        }
        if (syncRequired) {
            ToastUtil.show(this, R.string.login_error_please_sync);
        }
        return syncRequired;
    }

    /**
     * Runs the host's one-off folder migration if it is still due; false when it is due and did
     * not complete.
     */
    public boolean VerifyMigrationComplete() {
        BaseSimpleMigrationUtil migrationUtil = P2D2Sync.getInstance().getContainer().Resolve(BaseSimpleMigrationUtil.class);
        // No registered migration util counts as a completed migration.
        if (migrationUtil == null || !migrationUtil.getSimpleMigrationRequired()) {
            return true;
        }
        return migrationUtil.doSimpleMigration();
    }

    /**
     * A sync has started: its progress replaces the news feed, and the user list is emptied while
     * the database is away.
     */
    public void toggleSyncProgress() {
        // Remembered so toggleNewsFeed knows a sync ran and reads the project again.
        syncInProgress = true;
        syncProgressContainer.setVisibility(View.VISIBLE);
        newsFeedContainer.setVisibility(View.GONE);
        UsernameListFragment usernameListFragment = getUsernameListFragment();
        if (usernameListFragment != null && usernameListFragment.getView() != null) {
            usernameListFragment.clearUserList();
        }
    }

    /**
     * No sync is running: the news feed shows again, and after a sync the users, logo and news are
     * read from the new database.
     */
    public void toggleNewsFeed() {
        syncProgressContainer.setVisibility(View.GONE);
        newsFeedContainer.setVisibility(View.VISIBLE);
        // Without a sync having run, only the panes are swapped and nothing is read again.
        if (!syncInProgress) {
            return;
        }
        syncInProgress = false;
        reloadProject();
    }

    /**
     * The users, the logo and the news are read again from the current database.
     */
    private void reloadProject() {
        UsernameListFragment usernameListFragment = getUsernameListFragment();
        if (usernameListFragment != null && usernameListFragment.getView() != null) {
            usernameListFragment.resetUserList();
        }
        LogoFragment logoFragment = getLogoFragment();
        if (logoFragment != null && logoFragment.getView() != null) {
            // After switching to a project that has no database yet, the previous project's logo
            // is cleared instead of loaded.
            if (DatabaseUtil.databaseExists()) {
                logoFragment.loadLogo();
            } else {
                logoFragment.resetLogo();
            }
        }
        NewsFeedFragment newsFeedFragment = getNewsFeedFragment();
        if (newsFeedFragment != null && newsFeedFragment.getView() != null) {
            newsFeedFragment.restartLoader();
        }
        updatePasswordFragment();
    }

    public void updateSyncTextStep(String step, String detail) {
        syncProgressTitle.setText(step);
        syncProgressDetail.setText(detail);
        // With no detail the line is hidden rather than left blank.
        syncProgressDetail.setVisibility(TextUtils.isEmpty(detail) ? View.GONE : View.VISIBLE);
    }

    // endregion

    /**
     * Opens the user's settings on the server's web site, where a mobile PIN can be set.
     */
    public void openWebUserSettings() {
        JavaLoginService loginService = P2D2Sync.getInstance().getContainer().Resolve(JavaLoginService.class);
        // A missing login service or base URL shows the same message as a missing browser.
        String baseUrl = loginService != null ? loginService.GetCurrentBaseUrl() : null;
        if (TextUtils.isEmpty(baseUrl)) {
            ToastUtil.show(this, R.string.login_error_no_browser);
            return;
        }
        Intent intent = IntentFactory.getViewUrlIntent(this, baseUrl, true);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(this, R.string.login_error_no_browser);
        }
    }

    @Override
    public String getTelemetryName() {
        return "LoginActivity";
    }

    @Override
    protected boolean isLoginRequired() {
        // This is the screen users who are not signed in are sent to, so it cannot require a
        // sign-in itself.
        return false;
    }
}
