/*
 * Runs the main location screen: a tab-synchronised ViewPager of pages, a breadcrumb strip, and a
 * detail container on the right whose fragments are swapped through the fragment back stack. Menu
 * actions, barcode scans and other activities (camera, gallery, forms, dashboard) all feed back
 * into that container. Results that need fragment transactions are stored as a single PendingWork
 * and run from onResumeFragments, once the fragments have resumed. Shared state includes the P2D2
 * form stack, which startFormActivity pushes and handleFormActivityResult pops, the
 * updateCountsOnReturnFromForm flag, and tags of self-registered fragments that are resolved
 * through the FragmentManager on each lookup. Resume runs sync-state checks, and a completed sync
 * re-validates the user and may force a logout.
 */
package com.dalrerix.fieldview.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.squareup.otto.Produce;
import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.P2D2Sync;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.adapter.LocationViewPagerAdapter;
import com.dalrerix.fieldview.database.AppValidationHandler;
import com.dalrerix.fieldview.database.ProjectHandler;
import com.dalrerix.fieldview.database.UserHandler;
import com.dalrerix.fieldview.fragment.AddPoiFragment;
import com.dalrerix.fieldview.fragment.AssetListFragment;
import com.dalrerix.fieldview.fragment.BreadcrumbDropdownFragment;
import com.dalrerix.fieldview.fragment.BreadcrumbFragment;
import com.dalrerix.fieldview.fragment.ClipboardFragment;
import com.dalrerix.fieldview.fragment.LocationPathFragment;
import com.dalrerix.fieldview.fragment.POIListFragment;
import com.dalrerix.fieldview.fragment.PoiTypeListFragment;
import com.dalrerix.fieldview.fragment.ProcessListFragment;
import com.dalrerix.fieldview.fragment.ProcessTaskListFragment;
import com.dalrerix.fieldview.fragment.SearchDialogFragment;
import com.dalrerix.fieldview.fragment.SummaryFragment;
import com.dalrerix.fieldview.fragment.TaskTypeListFragment;
import com.dalrerix.fieldview.fragment.dialog.AboutDialogFragment;
import com.dalrerix.fieldview.fragment.dialog.FilterDialogFragment;
import com.dalrerix.fieldview.fragment.dialog.FilterTileDialogFragment;
import com.dalrerix.fieldview.fragment.dialog.MessagesDialogFragment;
import com.dalrerix.fieldview.fragment.dialog.SyncDialogFragment;
import com.dalrerix.fieldview.fragment.dialog.SyncLogDialogFragment;
import com.dalrerix.fieldview.fragment.form.FormAddActionPanelFragment;
import com.dalrerix.fieldview.fragment.plan.PlanFragment;
import com.dalrerix.fieldview.fragment.task.TaskDetailsFragment;
import com.dalrerix.fieldview.fragment.task.WorkViewFragment;
import com.dalrerix.fieldview.interfaces.IndeterminateProgressIndicator;
import com.dalrerix.fieldview.interfaces.OnBackPressedListener;
import com.dalrerix.fieldview.interfaces.OnFilterSetListener;
import com.dalrerix.fieldview.interfaces.OnMessageAcknowledgedListener;
import com.dalrerix.fieldview.interfaces.PendingWork;
import com.dalrerix.fieldview.model.BarcodeResult;
import com.dalrerix.fieldview.model.FormResult;
import com.dalrerix.fieldview.model.FormStackItem;
import com.dalrerix.fieldview.model.Location;
import com.dalrerix.fieldview.model.POIType;
import com.dalrerix.fieldview.model.PhotoFile;
import com.dalrerix.fieldview.model.PointOfInterest;
import com.dalrerix.fieldview.model.Project;
import com.dalrerix.fieldview.model.TaggedFragment;
import com.dalrerix.fieldview.model.User;
import com.dalrerix.fieldview.model.event.SnapshotCancelEvent;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.BarcodeManager;
import com.dalrerix.fieldview.util.BasePendoUtil;
import com.dalrerix.fieldview.util.BusProvider;
import com.dalrerix.fieldview.util.CameraUtils;
import com.dalrerix.fieldview.util.FragmentUtil;
import com.dalrerix.fieldview.util.GalleryUtils;
import com.dalrerix.fieldview.util.IntentFactory;
import com.dalrerix.fieldview.util.PermissionUtil;
import com.dalrerix.fieldview.util.SimpleAlertBuilder;
import com.dalrerix.fieldview.util.SyncUtils;
import com.dalrerix.fieldview.util.SystemMessageUtil;
import com.dalrerix.fieldview.util.ToastUtil;
import com.dalrerix.fieldview.util.UpgradeUtil;
import com.dalrerix.fieldview.util.UploadHandler;
import com.dalrerix.fieldview.util.UriUtils;
import com.dalrerix.fieldview.view.DeactivatableViewPager;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the callback target for filter changes, progress display, sync dialog completion, system
 * message acknowledgement, uploads, barcode results and low-storage sync confirmation, so helpers
 * and fragments call back into this activity.
 */
public class LocationActivity extends BaseLocationActivity implements OnFilterSetListener, IndeterminateProgressIndicator, SyncDialogFragment.SyncDialogListener, OnMessageAcknowledgedListener, UploadHandler.IHasUploadHandler, BarcodeResult.IBarcodeResultHandler, SyncUtils.IStartSync {

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, so each must
     * stay distinct from the others.
     */
    private static final int REQUEST_CAMERA_TAKE_PICTURE_TASK = 1;
    private static final int REQUEST_FORM_ACTIVITY = 4;
    private static final int REQUEST_GALLERY_TASK = 8;
    private static final int REQUEST_DASHBOARD_ACTIVITY = 9;
    /**
     * Upload results arrive under this code and are passed straight to uploadHandler rather than
     * handled here.
     */
    private static final int REQUEST_UPLOAD_RESULT = 1000;
    /**
     * Bundle keys shared by onSaveInstanceState and restoreState; both must use the same string
     * for a value to come back.
     */
    private static final String KEY_STATE_TASK_PHOTO_URI = "task_photo_uri";
    private static final String KEY_STATE_DETAIL_CONTAINER_VISIBILITY = "detail_container_visbility";
    private static final String KEY_PLAN_FRAGMENT_TAG = "plan_fragment_tag";
    /**
     * Tags of fragments that register themselves through the setters below; the matching getters
     * return null while a tag is still empty.
     */
    private String locationPathFragmentTag = "";
    private String planFragmentTag = "";
    private String workViewFragmentTag = "";
    /**
     * Supplies the pager pages and tab titles; its context is cleared in onDestroy.
     */
    private LocationViewPagerAdapter viewPagerAdapter;
    /**
     * Views from activity_location held weakly; initComponents fills them and onDestroy clears and
     * nulls them.
     */
    private WeakReference<View> contentView;
    private WeakReference<View> detailContainer;
    private WeakReference<View> locationContainer;
    private ActionBar actionBar;
    private WeakReference<DeactivatableViewPager> viewPager;
    /**
     * Where the camera was told to write the photo; kept in saved state so handleTaskCameraResult
     * still finds it if the activity is recreated while the camera is in front.
     */
    private Uri taskPhotoUri;
    /**
     * Set by every startFormActivity call and consumed by handleFormActivityResult, which
     * refreshes location counts once and resets it to false.
     */
    private boolean updateCountsOnReturnFromForm;
    /**
     * Null until the options menu is created, which is why setFilterIconState checks it.
     */
    private MenuItem filterMenuItem;
    private UploadHandler uploadHandler;
    private AppValidationHandler appValidationHandler;
    /**
     * Single slot for deferred work: a later assignment replaces an earlier one that has not run
     * yet, and handlePendingWork runs it at most once.
     */
    private PendingWork pendingWork;

    /**
     * Shown as the sync menu title until AsyncFetchSyncMessageTask replaces it with a
     * time-since-sync label.
     */
    private String syncMessage = "Sync";

    private MenuItem assignedToMeMenuItem;

    private WeakReference<View> locationBlockerOverlay;
    /**
     * Read first by onBackPressed so Back cancels a snapshot before doing anything else;
     * cancelSnapshot sets it false.
     */
    public boolean isTakingSnapshot = false;
    public boolean isFormAddActionalPanelDisplayed = false;

    @Override
    protected void onDestroy() {
        // Drops the held views and menu references before the platform tears the activity down;
        // the adapter is released after super.onDestroy.
        viewPager = null;
        actionBar = null;
        filterMenuItem = null;
        this.contentView.clear();
        this.contentView = null;
        this.detailContainer.clear();
        this.detailContainer = null;
        this.locationContainer.clear();
        this.locationContainer = null;
        this.locationBlockerOverlay.clear();
        this.locationBlockerOverlay = null;

        super.onDestroy();

        viewPagerAdapter.clearContext();
        viewPagerAdapter = null;
    }

    /**
     * Fragments are restored by the FragmentManager after recreation, so this check stops a second
     * BreadcrumbFragment being added on top of the restored one.
     */
    private void addBreadcrumbFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentById(R.id.breadcrumb_parent) instanceof BreadcrumbFragment) {
            return;
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.breadcrumb_parent, new BreadcrumbFragment());
        fragmentTransaction.commit();
    }

    @Override
    public void finish() {
        // Pager pages and breadcrumb fragments are detached before the activity finishes.
        resetFragments();
        super.finish();
    }

    private void resetFragments() {
        if (this.viewPager != null && this.viewPager.get() != null) {
            // Removing the adapter makes the pager drop the page fragments it created.
            this.viewPager.get().setAdapter(null);
        }
        resetBreadcrumbFragments();
    }

    /**
     * Removes every BreadcrumbFragment currently attached in one transaction; the transaction is
     * committed even when none matched.
     */
    private void resetBreadcrumbFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof BreadcrumbFragment) {
                fragmentTransaction.remove(fragment);
            }
        }
        fragmentTransaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the window feature must be requested before setContentView, views must be
        // found before restoreState sets the detail container visibility, and the action bar must
        // exist before the pager listener and tabs that use it.
        super.onCreate(savedInstanceState);
        initWindowFeatures();
        setContentView(R.layout.activity_location);
        initWindow();
        initComponents();
        initActionBar();
        initViewPager();
        initActionBarTabs();
        addBreadcrumbFragment();
        restoreState(savedInstanceState);
        uploadHandler = new UploadHandler(this);
        appValidationHandler = new AppValidationHandler(this);

    }

    private void initWindowFeatures() {
        // Enables the title-bar spinner that displayProgressIndicator and hideProgressIndicator
        // toggle.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    }

    private void initWindow() {
        setProgressBarIndeterminateVisibility(false);
    }

    private void initComponents() {
        this.contentView = new WeakReference<>(findViewById(R.id.container));
        this.detailContainer = new WeakReference<>(findViewById(R.id.detail_container));
        this.locationContainer = new WeakReference<>(findViewById(R.id.location_container));
        this.locationBlockerOverlay = new WeakReference<>(findViewById(R.id.location_blocker_overlay));
    }

    private void initActionBar() {
        actionBar = getActionBar();
        // Uses the platform ActionBar in tab navigation mode; initActionBarTabs adds one tab per
        // pager page.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    }

    private void initViewPager() {
        viewPagerAdapter = new LocationViewPagerAdapter(this, getSupportFragmentManager());
        DeactivatableViewPager viewPager = findViewById(R.id.pager);
        this.viewPager = new WeakReference<>(viewPager);
        viewPager.setAdapter(viewPagerAdapter);
        // Keeps up to two pages on each side of the current one attached, so switching between
        // nearby tabs does not recreate their fragments.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(getViewPagerChangeListener(actionBar, this));
        viewPager.deactivate();
    }

    /**
     * Static and holding only weak references, so the listener keeps neither the activity nor its
     * action bar alive. It mirrors page changes onto the tabs, while getTabListener mirrors tab
     * changes onto the pager.
     */
    private static ViewPager.OnPageChangeListener getViewPagerChangeListener(ActionBar actionBar, LocationActivity activity) {
        WeakReference<ActionBar> weakActionBar = new WeakReference<>(actionBar);
        WeakReference<LocationActivity> weakActivity = new WeakReference<>(activity);
        return new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                weakActionBar.get().setSelectedNavigationItem(position);
                // Page 1 is the page setActionBarTabToPlan selects; leaving for any other page
                // dismisses an open form add panel.
                if (position != 1) {
                    weakActivity.get().removeAddFormFragment();
                }
            }
        };
    }

    /**
     * Dismisses the panel by running the activity's own onBackPressed, so it goes through the same
     * ordered back handling as the hardware Back key.
     */
    public void removeAddFormFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        boolean isFormPanelDisplayed = fragments.stream().anyMatch(fragment -> fragment instanceof FormAddActionPanelFragment);
        if (isFormPanelDisplayed) {
            onBackPressed();
        }
    }

    private void initActionBarTabs() {
        if (viewPagerAdapter == null) {
            return;
        }
        // One tab per adapter page, titled with that page's title; each tab gets its own listener
        // over the shared weak pager reference.
        for (int i = 0; i < viewPagerAdapter.getCount(); i++) {
            ActionBar actionBar = this.actionBar;
            actionBar.addTab(actionBar
                    .newTab()
                    .setText(viewPagerAdapter.getPageTitle(i))
                    .setTabListener(getTabListener(viewPager)));
        }
    }

    public void setActionBarTabToPlan() {
        DeactivatableViewPager vp = viewPager.get();
        if (vp != null) {
            // Selects page 1 with the default animated scroll, whereas tab taps switch pages
            // without animation.
            vp.setCurrentItem(1);
        }
    }

    /**
     * Static so the listener holds the pager only through the weak reference; if the pager has
     * been collected, tab selection does nothing.
     */
    private static ActionBar.TabListener getTabListener(WeakReference<DeactivatableViewPager> weakViewPager) {
        return new ActionBar.TabListener() {
            public void onTabReselected(ActionBar.Tab tab,
                                        android.app.FragmentTransaction ft) {
            }

            public void onTabSelected(ActionBar.Tab tab,
                                      android.app.FragmentTransaction ft) {
                DeactivatableViewPager vp = weakViewPager.get();
                if (vp != null) {
                    vp.setCurrentItem(tab.getPosition(), false);
                }
            }

            public void onTabUnselected(ActionBar.Tab tab,
                                        android.app.FragmentTransaction ft) {
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Bus registration is paired with the unregister in onPause, so this activity only
        // receives events and answers producers while resumed.
        BusProvider.getInstance().register(this);

        P2D2Sync p2d2Sync = P2D2Sync.getInstance();

        // While an overnight sync runs for the selected project, neither the sync dialog nor the
        // last-sync check applies. Otherwise a running sync re-shows its dialog, and an invalid
        // last sync forces the logout dialog.
        if (!p2d2Sync.isOvernightSyncRunningForSelectedProject()) {
            if (p2d2Sync.isSyncRunning()) {
                showSyncDialog();
            } else if (!appValidationHandler.isLastSyncValid()) {
                LogOutUser(getString(R.string.login_error_please_sync), getString(R.string.login_error_no_recent_sync));
            }
        }
        // Refreshes the time-since-sync label on every resume.
        fetchSyncMessage();

    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // onActivityResult runs before the activity resumes, so work queued there that commits
        // fragment transactions is run here, after the fragments have resumed.
        handlePendingWork();
    }

    private void handlePendingWork() {
        if (pendingWork != null) {
            pendingWork.doWork();
            // Cleared after running so the same work is not repeated on the next resume.
            pendingWork = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Otto producer: when a Location subscriber registers, the bus calls this for the current
     * value. The root or an element id of 0 yields null, and Otto delivers no initial event for a
     * null result.
     */
    @Produce
    public Location produceCurrentLocation() {
        Location location = getCurrentLocation();
        return (location != null && location.getElementId() != 0) ? location : null;
    }

    public Location getCurrentLocation() {
        LocationPathFragment fragment = getLocationPathFragment();
        // Falls back to Location.getRoot when no LocationPathFragment has registered yet.
        return fragment != null ? fragment.getCurrentLocation() : Location.getRoot();
    }

    public void showBreadcrumbDropdownFragment(long selectedFolderId, long prevParentFolderId, int numAvailableDropdownItems, int selectedLocationOrder) {
        // Pops any existing dropdown entry first so at most one dropdown sits on the back stack;
        // the new entry is named so it can be popped by name later.
        removeBreadcrumbDropdownFragmentFromBackstack();
        Fragment breadcrumbDropdownFragment = BreadcrumbDropdownFragment.getInstance(selectedFolderId, prevParentFolderId, numAvailableDropdownItems, selectedLocationOrder);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.breadcrumb_dropdown_fragment_container, breadcrumbDropdownFragment)
                .addToBackStack("breadcrumb_dropdown_fragment")
                .commit();
    }

    /**
     * Removal uses commitAllowingStateLoss so the dropdown can be closed even after state is
     * saved; the back stack pop that follows is skipped in that case.
     */
    public void removeBreadcrumbDropdownFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment breadcrumbDropdownFragment = fragmentManager.findFragmentById(R.id.breadcrumb_dropdown_fragment_container);
        if (breadcrumbDropdownFragment != null) {
            fragmentManager.beginTransaction().remove(breadcrumbDropdownFragment).commitAllowingStateLoss();
            removeBreadcrumbDropdownFragmentFromBackstack();
        }
    }

    /**
     * Pops the named entry inclusively, so it and any entries above it go. Popping after state is
     * saved would throw, hence the isStateSaved check.
     */
    private void removeBreadcrumbDropdownFragmentFromBackstack() {
        boolean isBCFragVisible = isBreadcrumbDropdownFragmentVisible();
        boolean isStateSaved = getSupportFragmentManager().isStateSaved();
        if (isBCFragVisible && !isStateSaved) {
            getSupportFragmentManager().popBackStack("breadcrumb_dropdown_fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public boolean isBreadcrumbDropdownFragmentVisible() {
        return getSupportFragmentManager().findFragmentById(R.id.breadcrumb_dropdown_fragment_container) != null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_location, menu);
        // Must run after inflation because it looks up the filter item in the inflated menu.
        initFilterMenuItems(menu);


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again after each invalidateOptionsMenu, which is how the label set by
        // AsyncFetchSyncMessageTask reaches the menu.
        MenuItem syncItem = menu.findItem(R.id.action_sync);
        if (syncItem != null) {
            syncItem.setTitle(getSyncMessage());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private void fetchSyncMessage() {
        new AsyncFetchSyncMessageTask().execute(this);
    }

    /**
     * Reads the time since last sync off the main thread and applies the label on the main thread.
     * The activity passes through doInBackground unchanged so onPostExecute can use it; if
     * getTimeSinceLastSync returns null, the default SyncTime created here is used.
     */
    private static class AsyncFetchSyncMessageTask extends AsyncTask<LocationActivity, Void, LocationActivity> {
        SyncUtils.SyncTime timeSinceSync = new SyncUtils.SyncTime();

        @Override
        protected LocationActivity doInBackground(LocationActivity... args) {
            SyncUtils.SyncTime syncTime = SyncUtils.getTimeSinceLastSync();
            timeSinceSync = syncTime == null ? timeSinceSync : syncTime;
            return args[0];
        }

        @Override
        protected void onPostExecute(LocationActivity locationActivity) {
            if (locationActivity == null) return;
            Resources res = locationActivity.getResources();
            String lastSyncMessage;
            // Days win over hours. For example, days 3 gives the formatter 3 and the day suffix.
            // Days 0 and hours 5 gives 5 and the hour suffix. A negative hour count falls back to
            // the plain sync_action label.
            if (timeSinceSync.days > 0) {
                lastSyncMessage = String.format(res.getString(R.string.sync_action_formatter), timeSinceSync.days, res.getString(R.string.last_sync_label_day_suffix));
            } else if (timeSinceSync.hours >= 0) {
                lastSyncMessage = String.format(res.getString(R.string.sync_action_formatter), timeSinceSync.hours, res.getString(R.string.last_sync_label_hour_suffix));
            } else {
                lastSyncMessage = res.getString(R.string.sync_action);
            }
            locationActivity.setSyncMessage(lastSyncMessage);
            locationActivity.invalidateOptionsMenu();
        }
    }

    /**
     * Only switches to the "on" icon when a filter is applied; otherwise the icon from the
     * inflated menu stays.
     */
    private void initFilterMenuItems(Menu menu) {
        filterMenuItem = menu.findItem(R.id.action_filter);

        if (P2D2.getFilter().isFilterApplied()) {
            filterMenuItem.setIcon(R.drawable.ic_action_filter_on);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // When updateIfNeeded reports that an update is needed, the sync log dialog is not shown.
        if (itemId == R.id.action_sync_log) {
            boolean needToUpdate = UpgradeUtil.updateIfNeeded(LocationActivity.this);
            if (needToUpdate) {
                return super.onOptionsItemSelected(item);
            }
            showSyncLogDialogFragment();
        } else if (itemId == R.id.action_add_task) {
            toggleAddPoiFragmentVisibility();
        } else if (itemId == R.id.action_view_summary) {
            toggleSummaryFragmentVisibility();
        } else if (itemId == R.id.action_clipboard) {
            toggleClipboardFragmentVisibility();
        } else if (itemId == R.id.action_sync) {
            onUserRequestSync();
        } else if (itemId == R.id.action_filter) {
            showFilterDialog();
        } else if (itemId == R.id.action_scanner) {
            initiateBarcodeScan();
        } else if (itemId == R.id.action_dashboard) {
            startDashboardActivity();
        } else if (itemId == R.id.action_feedback) {
            startActivity(IntentFactory.getFeedbackWebViewActivity());
        } else if (itemId == R.id.action_help) {
            P2D2Sync.getInstance().startHelpWebViewActivity(this);
        } else if (itemId == R.id.action_messages) {
            showMessagesDialog();
        } else if (itemId == R.id.action_search) {
            showSearchDialog();
        } else if (itemId == R.id.action_about) {
            showAboutDialog();
        } else if (itemId == R.id.action_take_snapshot) {
            // Relies on a registered PlanFragment; getPlanFragment returns null while
            // planFragmentTag is empty.
            PlanFragment planFragment = getPlanFragment();
            planFragment.takeSnapshot();
        } else if (itemId == R.id.action_cancel_snapshot) {
            cancelSnapshot();
        }
        // Every handled item still falls through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    private void showSyncLogDialogFragment() {
        SyncLogDialogFragment dialog = new SyncLogDialogFragment();
        FragmentUtil.showDialog(getSupportFragmentManager(), dialog, "sync_log_dialog_fragment");
    }

    /**
     * Checks run in order and the first match wins: a sample database or an action in progress
     * shows a toast and stops. Low storage asks for confirmation and passes this activity as
     * IStartSync, so confirming comes back through startSync.
     */
    private void onUserRequestSync() {
        if (SyncUtils.checkForSampleDatabase()) {
            ToastUtil.show(this, R.string.sync_sample_database);
            return;
        }
        if (P2D2.hasAction()) {
            ToastUtil.show(this, R.string.sync_mid_action);
            return;
        }
        if (!SyncUtils.isMinimumFreeStorageSpaceAvailable()) {
            SyncUtils.confirmSyncOnLowStorageSpaceAvailable(this, this);
        } else {
            showSyncDialog();
        }
    }

    /**
     * Callback from SyncUtils after the user confirms syncing on low storage.
     */
    @Override
    public void startSync() {
        showSyncDialog();
    }

    /**
     * Looks up the dialog by tag so that calls from onResume, the menu and startSync never stack a
     * second sync dialog. The back stack is cleared and the detail container hidden before a new
     * one is shown.
     */
    public void showSyncDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        String tag = "sync_dialog";
        Fragment active = fragmentManager.findFragmentByTag(tag);
        if (active == null) {
            clearFragmentBackStack();
            hideDetailContainer();

            SyncDialogFragment syncDialogFragment = new SyncDialogFragment();
            syncDialogFragment.show(fragmentManager, tag);
        }
    }

    private void startDashboardActivity() {
        Intent dashboardIntent = IntentFactory.getDashboardActivity();
        // The result comes back in handleDashboardActivityResult through
        // REQUEST_DASHBOARD_ACTIVITY.
        startActivityForResult(dashboardIntent, REQUEST_DASHBOARD_ACTIVITY);
    }

    /**
     * Pops inclusively back to the first entry, emptying the whole stack; for entries A, B, C it
     * pops A's id and all three go. Skipped when the stack is empty or state is saved, since
     * popping then would throw.
     */
    public void clearFragmentBackStack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        if (backStackEntryCount > 0 && !fragmentManager.isStateSaved()) {
            FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(0);
            int id = entry.getId();
            fragmentManager.popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public void popFragmentBackStack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Queues a pop of the top entry only; it runs asynchronously.
        fragmentManager.popBackStack();
    }

    private void toggleAddPoiFragmentVisibility() {
        // Either fragment class counts as shown, so the menu item hides the container whether
        // AddPoiFragment or the type list it leads to is on top.
        toggleDetailFragmentVisibility(new AddPoiFragment(), AddPoiFragment.class, PoiTypeListFragment.class);
    }

    private void toggleSummaryFragmentVisibility() {
        toggleDetailFragmentVisibility(new SummaryFragment(), SummaryFragment.class, POIListFragment.class);
    }

    private void toggleClipboardFragmentVisibility() {
        toggleDetailFragmentVisibility(new ClipboardFragment(), ClipboardFragment.class);
    }

    /**
     * The back stack pop is only queued, so isFragmentVisible still sees the fragment that was on
     * top and the call toggles against what the user was looking at. The caller's new fragment is
     * used only when showing.
     */
    private void toggleDetailFragmentVisibility(Fragment fragment, Class<?>... classes) {
        clearFragmentBackStack();
        if (isFragmentVisible(classes)) {
            hideDetailContainer();
        } else {
            displayFragmentInDetailContainer(fragment);
        }
    }

    private boolean isFragmentVisible(Class<?>... classes) {
        // A hidden container counts as nothing shown, whatever fragment is still attached.
        if (!isDetailContainerVisible()) {
            return false;
        }
        Fragment currentFragment = getCurrentDetailFragment();
        if (currentFragment != null) {
            for (Class<?> clazz : classes) {
                // isAssignableFrom also matches subclasses of the listed classes.
                if (clazz.isAssignableFrom(currentFragment.getClass())) {
                    return true;
                }
            }
        }
        return false;
    }


    public boolean isDetailContainerVisible() {
        // Only VISIBLE counts; INVISIBLE and GONE both read as hidden.
        return this.detailContainer != null && this.detailContainer.get().getVisibility() == View.VISIBLE;
    }

    public Fragment getCurrentDetailFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Whatever fragment is currently attached in the detail container, or null when it is
        // empty.
        return fragmentManager.findFragmentById(R.id.detail_container);
    }

    public void displayFragmentInDetailContainer(Fragment fragment) {
        // Overload chain: the tag defaults to null and the container is shown with the location
        // check.
        displayFragmentInDetailContainer(fragment, null);
    }

    public void displayFragmentInDetailContainer(Fragment fragment, String tag) {
        displayFragmentInDetailContainer(fragment, tag, true);
    }

    /**
     * Each call adds one back stack entry named after the tag, so Back returns to the previous
     * detail fragment, and restoreFragmentVisible can find the entry by the same tag. A null tag
     * makes an unnamed entry.
     */
    public void displayFragmentInDetailContainer(Fragment fragment, String tag, boolean showDetailContainer) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.detail_container, fragment, tag);
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.commit();
        if (showDetailContainer) {
            showDetailContainer();
        }
        // Showing a new detail fragment always brings the location column back if the container
        // had been expanded.
        if (isDetailContainerExpanded()) {
            setDetailContainerExpanded(false);
        }
    }

    public void showDetailContainer() {
        showDetailContainer(true);
    }

    /**
     * Shifts the workflow half a screen width off to the right while the detail container is shown,
     * and restores it when the detail container is closed.
     */
    private void updateWorkViewWorkflowVisibility(boolean isVisible) {
        // Callers pass false when the detail container is shown and true when it is hidden.
        if (getWorkViewFragment() == null) {
            return;
        }

        View workView = getWorkViewFragment().GetRecyclerView();

        // The cast requires the recycler view's parent to be a LinearLayout.
        LinearLayout.LayoutParams workViewLayoutParams = (LinearLayout.LayoutParams) workView.getLayoutParams();
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // Uses the system display width. On a 1080 px wide display the right margin becomes -540
        // when called with false and 0 when called with true.
        int workViewWidthPixels = isVisible ? 0 : (int) ((displayMetrics.widthPixels * -0.5));

        workViewLayoutParams.setMargins(0, 0, workViewWidthPixels, 0);

        workView.setLayoutParams(workViewLayoutParams);
    }

    /**
     * When the check is requested and no location is selected, only a toast appears and the
     * container keeps its current visibility.
     */
    public void showDetailContainer(boolean checkLocationSelected) {
        if (checkLocationSelected && !hasLocationBeenSelected()) {
            showNoLocationSelectedMessage();
        } else {
            this.detailContainer.get().setVisibility(View.VISIBLE);
            scrollToRightmostLocation();
            updateWorkViewWorkflowVisibility(false);
        }
    }

    private boolean hasLocationBeenSelected() {
        Location currentLocation = getCurrentLocation();
        // Element id 0 is treated as no selection, the same test produceCurrentLocation uses.
        return currentLocation != null && currentLocation.getElementId() != 0;
    }

    /**
     * Full close: empties the back stack, hides the container, restores the work view margin and
     * clears any selected marker on the plan.
     */
    public void hideDetailContainer() {
        clearFragmentBackStack();
        this.detailContainer.get().setVisibility(View.GONE);
        updateWorkViewWorkflowVisibility(true);
        PlanFragment planFragment = getPlanFragment();
        if (planFragment != null) {
            planFragment.clearSelectedMarker();
        }
    }

    /**
     * Basic variants change only visibility, with no back stack change, location check or work
     * view shift.
     */
    public void showDetailContainerBasic() {
        this.detailContainer.get().setVisibility(View.VISIBLE);
    }

    public void hideDetailContainerBasic() {
        this.detailContainer.get().setVisibility(View.GONE);
    }

    private void scrollToRightmostLocation() {
        LocationPathFragment locationPathFragment = getLocationPathFragment();
        if (locationPathFragment == null) return;
        // Scrolls the path so the deepest selected location stays in view once the detail
        // container takes space.
        locationPathFragment.scrollToEnd();
    }

    private void showNoLocationSelectedMessage() {
        ToastUtil.show(this, R.string.select_location);
    }

    private void showFilterDialog() {
        FilterDialogFragment dialog = new FilterDialogFragment();
        FragmentUtil.showDialog(getSupportFragmentManager(), dialog, "filter_dialog_fragment");
    }

    private void initiateBarcodeScan() {
        BarcodeManager.initiateScan(this);
    }

    private void showMessagesDialog() {
        MessagesDialogFragment dialog = new MessagesDialogFragment();
        FragmentUtil.showDialog(getSupportFragmentManager(), dialog, "messages_dialog_fragment");
    }

    private void showAboutDialog() {
        AboutDialogFragment dialog = new AboutDialogFragment();
        FragmentUtil.showDialog(getSupportFragmentManager(), dialog, "about_dialog_fragment");
    }

    private void showSearchDialog() {
        // Blocked by the same in-progress action check and toast as a user-requested sync.
        if (P2D2.hasAction()) {
            ToastUtil.show(this, R.string.sync_mid_action);
            return;
        }
        SearchDialogFragment dialog = new SearchDialogFragment();
        FragmentUtil.showDialog(getSupportFragmentManager(), dialog, "SearchDialog");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Saves container visibility, photo URI and plan tag. The location path and work view tags
        // are not saved, so those fragments must register again after recreation.
        int detailContainerVisibility = this.detailContainer.get().getVisibility();
        outState.putInt(KEY_STATE_DETAIL_CONTAINER_VISIBILITY, detailContainerVisibility);

        outState.putParcelable(KEY_STATE_TASK_PHOTO_URI, taskPhotoUri);
        outState.putString(KEY_PLAN_FRAGMENT_TAG, planFragmentTag);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // getInt returns 0 for a missing key, and 0 is View.VISIBLE.
            int detailContainerVisibility = savedInstanceState.getInt(KEY_STATE_DETAIL_CONTAINER_VISIBILITY);
            this.detailContainer.get().setVisibility(detailContainerVisibility);
            taskPhotoUri = savedInstanceState.getParcelable(KEY_STATE_TASK_PHOTO_URI);
            planFragmentTag = savedInstanceState.getString(KEY_PLAN_FRAGMENT_TAG);
        }
    }

    public void reloadWorkView() {
        WorkViewFragment workViewFragment = getWorkViewFragment();
        if (workViewFragment != null) {
            // Scrolls the work view to the top before reloading its data.
            workViewFragment.scrollTopAndLoadData();
        }
    }

    @Override
    public void onFilterSet() {
        // Updates the icon first, then reloads both the location lists and the work view.
        setFilterIconState(true);
        reloadData();
    }

    @Override
    public void onFilterReset() {
        setFilterIconState(false);
        reloadData();
    }

    public void setFilterIconState(boolean filtered) {
        if (filterMenuItem != null) {
            int filterDrawableResourceId = filtered
                    ? R.drawable.ic_action_filter_on
                    : R.drawable.ic_action_filter;
            filterMenuItem.setIcon(filterDrawableResourceId);
        }
    }

    public void refreshLocationLists() {
        // Overload defaults: fullRefresh true and reloadTree true. The dashboard result uses
        // (true, false), and a return from a form uses (false), which becomes (false, true).
        refreshLocationLists(true);
    }

    public void refreshLocationLists(boolean fullRefresh) {
        refreshLocationLists(fullRefresh, true);
    }

    public void refreshLocationLists(boolean fullRefresh, boolean reloadTree) {
        LocationPathFragment locationPathFragment = getLocationPathFragment();
        if (locationPathFragment != null) {
            locationPathFragment.refreshLocationTree(fullRefresh, reloadTree);
        }
    }

    @Override
    public void displayProgressIndicator() {
        // Drives the title-bar spinner enabled in initWindowFeatures.
        setProgressBarIndeterminateVisibility(true);
    }

    @Override
    public void hideProgressIndicator() {
        setProgressBarIndeterminateVisibility(false);
    }

    /**
     * Fragments are found by tag on each call rather than held, so a fragment recreated by the
     * FragmentManager with the same tag is still found. The cast assumes the tag belongs to a
     * LocationPathFragment.
     */
    public LocationPathFragment getLocationPathFragment() {
        if (locationPathFragmentTag.isEmpty()) {
            return null;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        return (LocationPathFragment) fragmentManager.findFragmentByTag(locationPathFragmentTag);
    }

    /**
     * Called by the fragment itself to register its tag with the activity.
     */
    public void setLocationPathFragment(LocationPathFragment locationPathFragment) {
        locationPathFragmentTag = locationPathFragment.getTag();
    }

    public void setPlanFragment(PlanFragment planFragment) {
        this.planFragmentTag = planFragment.getTag();
    }

    public PlanFragment getPlanFragment() {
        if (planFragmentTag.isEmpty()) {
            return null;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        return (PlanFragment) fragmentManager.findFragmentByTag(planFragmentTag);
    }

    public void setWorkViewFragment(WorkViewFragment workViewFragment) {
        this.workViewFragmentTag = workViewFragment.getTag();
    }

    public WorkViewFragment getWorkViewFragment() {
        if (workViewFragmentTag.isEmpty()) {
            return null;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        return (WorkViewFragment) fragmentManager.findFragmentByTag(workViewFragmentTag);
    }

    public boolean isPlanVisible() {
        PlanFragment planFragment = getPlanFragment();
        // All three must hold: the fragment is registered, it reports itself visible, and a
        // current element image id is set.
        return planFragment != null && planFragment.isVisibleToUser() && P2D2.getCurrentElementImageID() != 0;
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Request codes not listed here go only to the superclass, which routes results of
        // requests started from fragments.
        switch (requestCode) {
            case (REQUEST_CAMERA_TAKE_PICTURE_TASK):
                handleTaskCameraResult(requestCode, resultCode, data);
                break;
            case (REQUEST_FORM_ACTIVITY):
                handleFormActivityResult(requestCode, resultCode, data);
                break;
            case (REQUEST_GALLERY_TASK):
                handleTaskGalleryResult(requestCode, resultCode, data);
                break;
            case (REQUEST_UPLOAD_RESULT):
                uploadHandler.HandleUploadResult(requestCode, resultCode, data);
                break;
            case (REQUEST_DASHBOARD_ACTIVITY):
                handleDashboardActivityResult(requestCode, resultCode, data);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBarcodeResult(BarcodeResult barcodeResult) {
        // The current detail fragment gets the first chance at a scan; only when it does not
        // implement the handler does BarcodeManager process it.
        if (onAssetDetailsFieldBarcodeScanned(barcodeResult)) {
            return;
        }

        BarcodeManager barcodeManager = new BarcodeManager(this);
        barcodeManager.handleResult(barcodeResult);
    }

    public void navigateToElementId(long elementId) {
        // Assumes a LocationPathFragment is registered; there is no null check here.
        getLocationPathFragment().navigateToElementId(elementId);
    }

    public boolean onAssetDetailsFieldBarcodeScanned(BarcodeResult barcodeResult) {
        boolean scanHandled = false;
        Fragment detailFragment = getCurrentDetailFragment();
        if (detailFragment instanceof BarcodeResult.IBarcodeResultHandler) {
            ((BarcodeResult.IBarcodeResultHandler) detailFragment).onBarcodeResult(barcodeResult);
            scanHandled = true;
        }
        return scanHandled;
    }

    public void onLocationBarcodeScanned(Location location) {
        LocationPathFragment locationPathFragment = getLocationPathFragment();
        if (locationPathFragment != null) {
            // Without a registered path fragment the scan cannot be shown, so the failure toast
            // appears instead.
            locationPathFragment.loadPathToLocation(location.getElementId(), true);
        } else {
            showBarcodeScanFailedMessage();
        }
    }

    public void onAssetBarcodeScanned(Location asset) {
        LocationPathFragment locationPathFragment = getLocationPathFragment();
        if (locationPathFragment != null) {
            // Navigates to the asset's parent location. The asset list is queued under the
            // "asset_list" tag, the same tag restoreAssetListFragmentVisible looks for, and it
            // opens on the next onResumeFragments.
            locationPathFragment.loadPathToLocation(asset.getParentId(), true);
            TaggedFragment fragment = new TaggedFragment();
            fragment.setFragment(AssetListFragment.getInstance(asset.getElementId()));
            fragment.setTag("asset_list");
            this.pendingWork = loadFragmentInOnResume(fragment);
        } else {
            showBarcodeScanFailedMessage();
        }
    }

    /**
     * Default overload: the deferred work empties the back stack first.
     */
    private PendingWork loadFragmentInOnResume(final TaggedFragment taggedFragment) {
        return loadFragmentInOnResume(taggedFragment, true);
    }

    private PendingWork loadFragmentInOnResume(final TaggedFragment taggedFragment, final boolean clearBackStack) {
        return new PendingWork() {

            public void doWork() {
                if (clearBackStack) {
                    clearFragmentBackStack();
                }
                // The fragment is added without showing the container, and the container is then
                // shown without the location check, so it opens even when no location is selected.
                displayFragmentInDetailContainer(taggedFragment.getFragment(), taggedFragment.getTag(), false);
                showDetailContainer(false);
            }
        };
    }

    private void showBarcodeScanFailedMessage() {
        ToastUtil.show(this, R.string.barcode_scan_fail);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera is started only when the result is an accepted camera permission; other
        // permission results are ignored here.
        if (PermissionUtil.cameraPermissionAccepted(requestCode, permissions, grantResults)) {
            startCameraForTask();
        }
    }

    public void startCameraForTask() {
        // The returned URI is kept because the camera result intent is not used to find the photo.
        taskPhotoUri = CameraUtils.startCameraActivity(this, this, REQUEST_CAMERA_TAKE_PICTURE_TASK);
    }

    public void startGalleryForTask() {
        GalleryUtils.startGalleryActivity(this, REQUEST_GALLERY_TASK);
    }

    private void handleTaskCameraResult(int requestCode, int resultCode, Intent data) {
        // Posting is deferred to onResumeFragments, after onResume has registered with the bus
        // again. The URI is read when the work runs, not when the result arrives.
        if (resultCode == Activity.RESULT_OK && taskPhotoUri != null) {
            pendingWork = new PendingWork() {
                public void doWork() {
                    postTaskPhoto(taskPhotoUri, true);
                }
            };
        }
    }

    private void postTaskPhoto(Uri photoUri, boolean isFromCamera) {
        PhotoFile photoInfo = new PhotoFile(photoUri, isFromCamera);
        // Subscribers get the URI together with a flag telling a camera photo from a gallery pick.
        BusProvider.getInstance().post(photoInfo);
    }

    private void handleTaskGalleryResult(int requestCode, int resultCode, final Intent data) {
        // A cancelled pick returns silently, while a pick that yields no list shows a toast.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        List<Uri> photoInfoList = GalleryUtils.getImagesFromGalleryIntentData(this, data);

        if (photoInfoList != null) {
            // Reversed before posting, so for a returned list [a, b, c] the photos are posted in
            // the order c, b, a.
            Collections.reverse(photoInfoList);
            for (Uri photoInfo : photoInfoList) {
                postTaskPhoto(photoInfo, false);
            }
        } else {
            ToastUtil.show(this, R.string.image_gallery_could_not_load);
        }
    }

    private void handleDashboardActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only RESULT_FIRST_USER with extras counts as a tile selection; any other result leaves
        // the screen unchanged.
        boolean isResponseValid = resultCode == Activity.RESULT_FIRST_USER && (data != null && data.getExtras() != null);
        if (!isResponseValid) {
            return;
        }

        // Refreshes counts without reloading the tree before the filter tile dialog is queued.
        refreshLocationLists(true, false);

        pendingWork = new PendingWork() {

            @Override
            public void doWork() {
                // Skips the dialog when the content view is gone or has not been laid out yet
                // (width 0).
                if (contentView == null || contentView.get() == null || contentView.get().getWidth() <= 0) {
                    return;
                }
                FilterTileDialogFragment dialog = FilterTileDialogFragment.getInstance(data.getExtras());
                FragmentUtil.showDialog(getSupportFragmentManager(), dialog, "filter_tile_dialog_fragment");
            }
        };
    }

    private void handleFormActivityResult(int requestCode, int resultCode, Intent data) {
        FormResult formResult = null;
        boolean processedPendingActions = false;

        // A pending form action takes precedence; when one is handled, the form stack is not
        // popped here and counts are not refreshed.
        if (data != null) {
            formResult = (FormResult) data.getSerializableExtra("FORM_RESULT");
            processedPendingActions = handlePendingFormActionsFromResult(formResult);
        }

        if (!processedPendingActions) {
            //If not processed a pending action, check for form forward request before refreshing lists
            FormStackItem.Origin itemOrigin = handleFormStackFromResult(formResult);
            // A FORM origin means the next form has already been started and another form result
            // will arrive, so the count refresh waits for that one.
            boolean forwardedForm = itemOrigin == FormStackItem.Origin.FORM; //indicates we will receive a different formResult lower in the stack
            if (!forwardedForm && this.updateCountsOnReturnFromForm) {
                refreshLocationLists(false);
                this.updateCountsOnReturnFromForm = false;
            }
        }
    }

    @Override
    protected void onPostResume() {
        // Show the clipboard if it was requested while this activity was in the background.
        super.onPostResume();
        // onResumeFragments runs inside super.onPostResume, so any pending work has already run
        // before the clipboard is shown. The flag is reset first so the clipboard opens only once
        // per request.
        if (P2D2.getShowClipboardOnReturn()) {
            P2D2.setShowClipboardOnReturn(false);
            displayFragmentInDetailContainer(new ClipboardFragment());
        }
    }

    /**
     * Returns true for any non-null action type, even one with no case in the switch, which makes
     * the caller skip the form stack handling.
     */
    private boolean handlePendingFormActionsFromResult(FormResult formResult) {
        if (formResult == null || formResult.getActionType() == null) {
            return false;
        }

        switch (formResult.getActionType()) {
            case NEW_TASK:
                startTaskAction();
                break;
            case NEW_FORM:
                String nextFormId = formResult.getActionId();
                startFormAction(nextFormId);
                break;
            case VIEW_FORM:
                String formId = formResult.getActionId();
                viewFormAction(formId);
                break;
            case VIEW_TASK:
                String taskId = formResult.getActionId();
                viewTaskAction(taskId);
                break;
        }

        return true;
    }

    private FormStackItem.Origin handleFormStackFromResult(FormResult formResult) {
        // Always pops the top item, even when there is no result or the ids do not match, so each
        // returned form consumes one stack entry.
        FormStackItem item = P2D2.getFormStack().pop();
        String formResultId = formResult != null ? formResult.getFormId() : null;
        return handleFormStackItem(formResultId, item);
    }

    private FormStackItem.Origin handleFormStackItem(String formResultId, final FormStackItem item) {
        // An empty result id, or one that differs from the popped item's form id, gives null. For
        // result "F1" over a top item "F2", nothing is restored and the popped item is dropped.
        if (TextUtils.isEmpty(formResultId)) {
            return null;
        } else if (item == null || !formResultId.equals(item.getFormId())) {
            return null;
        }

        //If there is a stack item, check its origin to see where to load the correct fragment after form is completed
        FormStackItem.Origin origin = item.getOrigin();
        if (origin == null) {
            return null;
        }

        // Each origin except FORM queues work for onResumeFragments, where fragment transactions
        // can run. A later assignment to pendingWork would replace this work before it runs.
        switch (origin) {
            case LOCATION:
                pendingWork = new PendingWork() {
                    @Override
                    public void doWork() {
                        restoreFormListFragmentVisible();
                    }
                };
                break;
            case ASSET:
                pendingWork = new PendingWork() {
                    @Override
                    public void doWork() {
                        restoreAssetListFragmentVisible();
                    }
                };
                break;
            case PROCESS_TASK:
                pendingWork = new PendingWork() {
                    @Override
                    public void doWork() {
                        // The process id and name are read from the item's origin ids at positions
                        // 1 and 2 when the work runs; restoreProcessTaskListFragmentVisible
                        // ignores a non-positive id or an empty name.
                        long processId = item.getNumericOriginId(1);
                        String processName = item.getOriginId(2);
                        restoreProcessTaskListFragmentVisible(processId, processName);
                    }
                };
                break;
            case FORM:
                //See if a form has requested originating forms be forwarded to a follow-up form
                FormStackItem nextStackItem = P2D2.getFormStack().peek();
                //Unlike the other forms of navigation, the next form can be started immediately since
                //there are no fragment transactions
                if (nextStackItem != null) {
                    // Passing null pushes nothing, so the peeked item stays on top and is popped
                    // when this next form returns.
                    startFormActivity(nextStackItem.getFormId(), true, null);
                }
                break;
            case PLAN:
                pendingWork = new PendingWork() {
                    @Override
                    public void doWork() {
                        hideDetailContainer();
                    }
                };
                break;
        }

        return origin;
    }

    private void restoreFormListFragmentVisible() {
        // Rebuilds summary then form list so that Back from the list lands on the summary.
        restoreFragmentVisible("poi_list_fragment", new OnFragmentNotInBackStack() {
            @Override
            public void populateBackStack() {
                clearFragmentBackStack();
                displayFragmentInDetailContainer(new SummaryFragment(), "summary_fragment");
                displayFragmentInDetailContainer(POIListFragment.getFormListFragment(), "poi_list_fragment");
            }
        });
    }

    public void restoreAssetListFragmentVisible() {
        // Pending asset task and form actions and the blocker overlay are cleared before the list
        // is restored.
        clearAssetAction();
        restoreFragmentVisible("asset_list", new OnFragmentNotInBackStack() {

            public void populateBackStack() {
                clearFragmentBackStack();
                displayFragmentInDetailContainer(new AssetListFragment(), "asset_list");
            }
        });
    }

    public void restoreProcessTaskListFragmentVisible(final long processId, final String processName) {
        // The process task action is cleared even when the populate step below returns without
        // doing anything.
        P2D2.clearProcessTaskAction();
        restoreFragmentVisible("process_task_list", new OnFragmentNotInBackStack() {

            public void populateBackStack() {
                if (processId <= 0 || TextUtils.isEmpty(processName)) {
                    return;
                }
                clearFragmentBackStack();
                displayFragmentInDetailContainer(new ProcessListFragment());
                displayFragmentInDetailContainer(ProcessTaskListFragment.getInstance(processId, processName), "process_task_list");
            }
        });
    }

    /**
     * Back stack entry names equal fragment tags because displayFragmentInDetailContainer uses the
     * tag for both. An empty container is populated; a top fragment with the tag is left alone;
     * otherwise entries above the named one are popped at once, non-inclusively, and the stack is
     * populated only when no such entry exists.
     */
    private void restoreFragmentVisible(String fragmentTag, OnFragmentNotInBackStack onFragmentNotInBackStack) {
        Fragment currentFragment = getCurrentDetailFragment();
        if (currentFragment == null) {
            onFragmentNotInBackStack.populateBackStack();
            return;
        }
        if (!fragmentTag.equals(currentFragment.getTag())) {
            boolean found = getSupportFragmentManager().popBackStackImmediate(fragmentTag, 0);
            if (!found) {
                onFragmentNotInBackStack.populateBackStack();
            }
        }
    }

    /**
     * Checks run in order and the first failure shows the logout dialog: last sync invalid,
     * project changed, user missing, locked, inactive or not a PPC user, then offline password or
     * PIN hash changed. Only when all pass are the stored user and data updated.
     */
    @Override
    public void OnSyncCompleted(boolean isSuccess) {
        //Check for mobile pin/active status/PPC Assignment:
        User myselectedUser = P2D2.getCurrentUser();
        Project myOldProject = P2D2.getProject();
        User dbUser = new UserHandler(this).get(myselectedUser.getUserId());
        ProjectHandler projectHandler = new ProjectHandler(this);
        Project dbProject = projectHandler.getCurrentProject();
        // First check for a valid last sync
        if (!appValidationHandler.isLastSyncValid())
            LogOutUser(getString(R.string.login_error_please_sync), getString(R.string.login_error_no_recent_sync));
        else if (dbProject == null || dbProject.getProjectId() != myOldProject.getProjectId())
            LogOutUser(getString(R.string.project_switched));
        else if (dbUser == null || dbUser.getUserId() != myselectedUser.getUserId() || dbUser.isLocked() || dbUser.isActive() == false || dbUser.isPpcUser() == false)
            LogOutUser(getString(R.string.login_error_user_locked));
        else if (!TextUtils.equals(dbUser.getOfflinePassword(), myselectedUser.getOfflinePassword()) || !TextUtils.equals(dbUser.getMobilePinHash(), myselectedUser.getMobilePinHash()))
            LogOutUser(getString(R.string.password_changed));
        else {
            // The progress dialog is shown and dismissed within this same call, around the
            // synchronous update.
            Dialog dialog = ShowUserUpdateDialog();
            updateUserAndReloadData(dbUser);
            dialog.dismiss();
        }
        // Runs whatever the outcome, so the label reflects the sync that just finished.
        fetchSyncMessage();
    }

    private void updateUserAndReloadData(User dbUser) {
        // Appends the user id to the rights URI, so user 42 updates the rights entry ending in
        // /42, before the user is swapped in and data reloaded.
        Uri allowedActions = ContentUris.withAppendedId(Uris.UPDATE_RIGHTS, dbUser.getUserId());
        getContentResolver().update(allowedActions, null, null, null);
        P2D2.setCurrentUser(this, dbUser);
        reloadData();
        // Unread system messages for the updated user are shown after the reload.
        if (SystemMessageUtil.doesUserHaveUnreadMessages(getContentResolver(), dbUser)) {
            SystemMessageUtil.displaySystemMessages(getSupportFragmentManager(), dbUser);
        }

    }

    private void reloadData() {
        refreshLocationLists();
        reloadWorkView();
    }

    @Override
    public void refreshAfterSyncing() {
        super.refreshAfterSyncing();
        reloadData();
        fetchSyncMessage();
    }


    private Dialog ShowUserUpdateDialog() {
        // Not cancelable by Back or outside touch, so it stays up until the caller dismisses it.
        AlertDialog aNewDlg = new AlertDialog.Builder(this)
                .setView(new ProgressBar(this)).setTitle(getString(R.string.updating_project))
                .create();
        aNewDlg.setCancelable(false);
        aNewDlg.setCanceledOnTouchOutside(false);
        aNewDlg.show();
        return aNewDlg;
    }

    /**
     * Overload with no secondary text; a null message leaves the dialog with only a title.
     */
    public void LogOutUser(String messageID) {
        LogOutUser(messageID, null);
    }

    public void LogOutUser(String messageID, String secondary) {
        // Not cancelable, so the only way out is OK, which runs the shared exit listener: it ends
        // the session, clears the current user id and finishes.
        AlertDialog aNewDlg = new AlertDialog.Builder(this)
                .setTitle(messageID).setMessage(secondary)
                .setPositiveButton(R.string.ok, getExitDialogListener(this))
                .create();
        aNewDlg.setCancelable(false);
        aNewDlg.setCanceledOnTouchOutside(false);
        aNewDlg.show();
    }


    @Override
    public void onMessageAcknowledged(long userId) {
        // Re-checks after each acknowledgement, so the next unread message, if any, is shown in
        // turn.
        if (SystemMessageUtil.doesUserHaveUnreadMessages(getContentResolver(), P2D2.getCurrentUser())) {
            SystemMessageUtil.displaySystemMessages(getSupportFragmentManager(), P2D2.getCurrentUser());
        }
    }

    public void openResult(String elementId) {
        // Ids with the form prefix open the form activity; any other id opens task details in the
        // detail container.
        boolean resultIsFormTemplate = elementId.startsWith(PointOfInterest.FORM_ID_PREFIX);
        if (resultIsFormTemplate) {
            startFormActivity(elementId);
        } else {
            openTask(elementId);
        }
    }

    private void startTaskAction() {
        Fragment fragment = new TaskTypeListFragment();
        TaggedFragment taggedFragment = new TaggedFragment(fragment);
        // Deferred without clearing the back stack, so Back returns to whatever detail fragment
        // was under the type list.
        pendingWork = loadFragmentInOnResume(taggedFragment, false);
        ToastUtil.show(this, R.string.form_task_action);
    }

    private void startFormAction(String elementId) {
        // Only positive template ids start a form. The new stack item refers to the form on top of
        // the stack, so peek must return an item here.
        long formTemplateId = UriUtils.toLong(elementId);
        if (formTemplateId > 0) {
            Intent formIntent = IntentFactory.getFormActivityForTemplate(formTemplateId, true);
            FormStackItem nextStackItem = new FormStackItem(FormStackItem.Origin.FORM, P2D2.getFormStack().peek().getFormId());
            startFormActivity(formIntent, true, nextStackItem);
        }
    }

    /**
     * Runs at once rather than deferred, after emptying the back stack, and shows the container
     * without the location check.
     */
    public void openTask(String elementId) {
        Fragment detailsFragment = TaskDetailsFragment.getInstance(elementId);
        TaggedFragment taggedFragment = new TaggedFragment(detailsFragment);
        clearFragmentBackStack();
        displayFragmentInDetailContainer(taggedFragment.getFragment(), taggedFragment.getTag(), false);
        showDetailContainer(false);
    }

    private void viewTaskAction(String taskTypeId) {
        if (TextUtils.isEmpty(taskTypeId)) {
            return;
        }
        // The id is passed to TaskDetailsFragment like any other task element id; the details open
        // on the next onResumeFragments with the back stack cleared.
        Fragment fragment = TaskDetailsFragment.getInstance(taskTypeId);
        TaggedFragment taggedFragment = new TaggedFragment(fragment);
        pendingWork = loadFragmentInOnResume(taggedFragment);
    }

    private void viewFormAction(String formId) {
        if (TextUtils.isEmpty(formId)) {
            return;
        }

        // Like startFormAction, links the viewed form to the form currently on top of the stack,
        // which must be non-empty here.
        FormStackItem nextStackItem = new FormStackItem(formId, FormStackItem.Origin.FORM, P2D2.getFormStack().peek().getFormId());
        startFormActivity(formId, nextStackItem);
    }

    public boolean isDetailContainerExpanded() {
        if (this.locationContainer == null) {
            return false;
        }
        // Expanded means the location column is GONE, which leaves the detail container the whole
        // width.
        return locationContainer.get().getVisibility() == View.GONE;
    }

    public void setDetailContainerExpanded(boolean expand) {
        if (this.locationContainer == null) return;

        View locationContainerView = locationContainer.get();
        if (locationContainerView != null) {
            locationContainerView.setVisibility(expand ? View.GONE : View.VISIBLE);
        }
    }

    public void popFragmentBackStack(String stackName) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Pops down to the named entry without removing it, leaving it on top.
        fragmentManager.popBackStack(stackName, 0);
    }

    /**
     * Every form overload funnels into the Intent version; this one does not refresh counts on
     * return.
     */
    public void startFormActivity(String formId) {
        startFormActivity(formId, new FormStackItem(formId));
    }

    public void startFormActivity(String formId, FormStackItem nextStackItem) {
        Intent intent = IntentFactory.getFormActivityForId(formId);
        startFormActivity(intent, false, nextStackItem);
    }

    public void startFormActivity(String formId, boolean updateCountsOnReturnFromForm) {
        Intent intent = IntentFactory.getFormActivityForId(formId);
        startFormActivity(intent, updateCountsOnReturnFromForm, new FormStackItem(formId));
    }

    public void startFormActivity(String formId, boolean updateCountsOnReturnFromForm, FormStackItem nextStackItem) {
        Intent intent = IntentFactory.getFormActivityForId(formId);
        startFormActivity(intent, updateCountsOnReturnFromForm, nextStackItem);
    }

    /**
     * Template-based overloads refresh counts on return. The ones with a position record a PLAN
     * origin with the current element id, so handleFormStackItem closes the detail container
     * afterwards.
     */
    public void startFormTemplateActivity(long formTemplateId, FormStackItem nextStackItem) {
        Intent intent = IntentFactory.getFormActivityForTemplate(formTemplateId);
        startFormActivity(intent, true, nextStackItem);
    }

    public void startFormTemplateActivity(String formTemplateId) {
        Intent intent = IntentFactory.getFormActivityForTemplate(formTemplateId);
        FormStackItem nextStackItem = new FormStackItem(FormStackItem.Origin.NONE, String.valueOf(P2D2.getCurrentElementID()));
        startFormActivity(intent, true, nextStackItem);
    }

    public void startFormTemplateActivity(String formTemplateId, long assetId, Location location, float posX, float posY) {
        Intent intent = IntentFactory.getFormActivityForTemplate(formTemplateId, assetId, location, posX, posY);
        FormStackItem nextStackItem = new FormStackItem(FormStackItem.Origin.PLAN, String.valueOf(P2D2.getCurrentElementID()));
        startFormActivity(intent, true, nextStackItem);
    }

    public void startFormTemplateActivity(long formTemplateId, long assetId, Location location, float posX, float posY) {
        Intent intent = IntentFactory.getFormActivityForTemplate(formTemplateId, assetId, location, posX, posY);
        FormStackItem nextStackItem = new FormStackItem(FormStackItem.Origin.PLAN, String.valueOf(P2D2.getCurrentElementID()));
        startFormActivity(intent, true, nextStackItem);
    }

    public void startFormTemplateActivity(long formTemplateId, String parentFormId) {
        Intent intent = IntentFactory.getFormActivityForTemplate(formTemplateId, parentFormId);
        FormStackItem nextStackItem = new FormStackItem(FormStackItem.Origin.NONE, String.valueOf(P2D2.getCurrentElementID()));
        startFormActivity(intent, true, nextStackItem);
    }

    /**
     * The flag is overwritten on each call, so only the most recent form start decides whether
     * counts refresh. A null item pushes nothing, leaving the stack's top for the form that
     * returns.
     */
    public void startFormActivity(Intent intent, boolean updateCountsOnReturnFromForm, FormStackItem nextStackItem) {
        this.updateCountsOnReturnFromForm = updateCountsOnReturnFromForm;
        if (nextStackItem != null) {
            P2D2.getFormStack().push(nextStackItem);
        }
        startActivityForResult(intent, REQUEST_FORM_ACTIVITY);
    }

    public void showLocationBlockerOverlay(final String overlayMsg,final View.OnClickListener cancelAction) {
        TextView tv = (TextView) locationBlockerOverlay.get().findViewById(R.id.location_blocker_overlay_text);
        tv.setText(overlayMsg);
        Button btn = (Button) locationBlockerOverlay.get().findViewById(R.id.location_blocker_overlay_cancel);
        // A fresh listener replaces the previous one on each call; the overlay is hidden before
        // the optional cancel action runs.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideLocationBlockerOverlay();
                if (cancelAction != null) cancelAction.onClick(view);
            }
        });
        locationBlockerOverlay.get().setVisibility(View.VISIBLE);
    }

    public void hideLocationBlockerOverlay() {
        locationBlockerOverlay.get().setVisibility(View.GONE);
    }

    private void cancelSnapshot() {
        // The flag is reset before the cancel event is posted on the bus.
        isTakingSnapshot = false;
        SnapshotCancelEvent event = new SnapshotCancelEvent();
        BusProvider.getInstance().post(event);
    }

    @Override
    public void onBackPressed() {
        // Order decides what Back does: cancel a snapshot, confirm exit when no detail is shown,
        // confirm leaving a task action, swap a lone form list for the summary, let the detail
        // fragment consume it, and otherwise pop the back stack.
        if (isTakingSnapshot)
            cancelSnapshot();
        else if (!isDetailContainerVisible())
            showExitConfirmationDialog();
        else if (isUserBackingOutOfTaskAction())
            confirmCancelTaskAction();
        else if (isFormListVisibleWithNoBackStack()) {
            clearFragmentBackStack();
            displayFragmentInDetailContainer(new SummaryFragment(), "summary_fragment");
        } else if (detailFragmentHandleBackButtonPress()) {
            return;
        } else {
            super.onBackPressed();
            // The count is read right after the pop; when the last entry was popped, the now empty
            // container is closed.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                if (isDetailContainerVisible()) {
                    hideDetailContainer();
                }
            } else {
                // Back onto the asset list while an asset task or form action is pending cancels
                // that action and hides its overlay.
                if (isUserReturningFromCancelledAssetAction()) {
                    clearAssetAction();
                }
            }
        }
    }

    /**
     * A detail fragment implementing OnBackPressedListener consumes Back by returning true.
     */
    private boolean detailFragmentHandleBackButtonPress() {
        Fragment currentDetailFragment = getCurrentDetailFragment();
        if (currentDetailFragment != null && currentDetailFragment instanceof OnBackPressedListener) {
            return ((OnBackPressedListener) currentDetailFragment).onBackPressed();
        }
        return false;
    }

    private boolean isUserReturningFromCancelledAssetAction() {
        return isFragmentVisible(AssetListFragment.class) && (P2D2.getAssetTaskAction() != null || P2D2.getAssetFormAction() != null);
    }

    public void clearAssetAction() {
        P2D2.clearAssetTaskAction();
        P2D2.clearAssetFormAction();
        hideLocationBlockerOverlay();
    }

    private boolean isUserBackingOutOfTaskAction() {
        // Applies only while a form action is pending and the task type list is on top.
        return P2D2.getFormAction() != null && getCurrentDetailFragment() instanceof TaskTypeListFragment;
    }

    private void confirmCancelTaskAction() {
        SimpleAlertBuilder.build(this,
                R.string.form_action_cancel_dialog_title,
                R.string.form_action_cancel_dialog_message,
                new SimpleAlertBuilder.SimpleAlertPositiveListener() {
                    @Override
                    public void onPositiveClick() {
                        // Reopens the originating form with no stack item, so nothing is pushed.
                        // The form id is read before the form action is cleared.
                        String formId = P2D2.getFormAction().getForm().getFormId();
                        startFormActivity(formId, null);
                        P2D2.clearFormAction();
                    }
                }).show();
    }

    private boolean isFormListVisibleWithNoBackStack() {
        boolean formListVisibleWithNoBackStack = false;
        if (getCurrentDetailFragment() instanceof POIListFragment) {
            POIListFragment poiListFragment = (POIListFragment) getCurrentDetailFragment();
            int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
            // A form list that is the only back stack entry would otherwise close the container on
            // Back, so onBackPressed shows the summary instead.
            if (POIType.FORM == poiListFragment.getPoiType() && backStackCount == 1) {
                formListVisibleWithNoBackStack = true;
            }
        }
        return formListVisibleWithNoBackStack;
    }

    /**
     * Shared by the logout dialog and the exit confirmation; the activity is held weakly so the
     * dialog listener does not keep it alive.
     */
    private static DialogInterface.OnClickListener getExitDialogListener(LocationActivity locationActivity) {
        WeakReference<LocationActivity> locationActivityWeakReference = new WeakReference<>(locationActivity);
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                LocationActivity locationActivity = locationActivityWeakReference.get();
                BasePendoUtil basePendoUtil = P2D2Sync.getInstance().getContainer().Resolve(BasePendoUtil.class);
                basePendoUtil.endSession();
                P2D2.clearCurrentUserId(locationActivity);
                locationActivity.finish();
            }
        };
    }

    private void showExitConfirmationDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.exit_dialog_title);
        alertDialog.setMessage(R.string.exit_dialog_message);
        alertDialog.setPositiveButton(R.string.yes, getExitDialogListener(this));
        // A null listener means Cancel just dismisses the dialog.
        alertDialog.setNegativeButton(R.string.cancel, null);
        alertDialog.create().show();
    }


    private String getSyncMessage() {
        return syncMessage;
    }

    private void setSyncMessage(String syncMessage) {
        this.syncMessage = syncMessage;
    }

    public String getTelemetryName() {
        return "LocationActivity";
    }


    public UploadHandler getUploadHandler() {
        return this.uploadHandler;
    }


    /**
     * Always true, so this screen requires a logged-in user.
     */
    protected boolean isLoginRequired() {
        return true;
    }

    @Override
    public boolean isNewRecord() {
        return false;
    }

    /**
     * Callback restoreFragmentVisible uses to rebuild the detail back stack when the wanted
     * fragment is not on it.
     */
    private interface OnFragmentNotInBackStack {
        void populateBackStack();
    }
}
