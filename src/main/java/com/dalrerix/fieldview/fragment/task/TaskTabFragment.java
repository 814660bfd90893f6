/*
 * Hosts the recent, library and details task tabs for one task type, and routes selections from
 * the first two into the details tab. newInstance stores the task type id as an int. onCreate
 * reads it, looks up the description through TaskTypeHandler and builds the TabManager, which
 * onCreateView fills with three tabs. While resumed, the fragment receives LibraryTask and
 * RecentTaskSelected bus events, switches to the details tab and hands the item to its
 * TaskDetailsFragment. The save and cancel options menu is enabled only while the details tab is
 * current.
 */
package com.dalrerix.fieldview.fragment.task;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;

import com.squareup.otto.Subscribe;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.LocationActivity;
import com.dalrerix.fieldview.database.TaskTypeHandler;
import com.dalrerix.fieldview.model.LibraryTask;
import com.dalrerix.fieldview.model.RecentTaskSelected;
import com.dalrerix.fieldview.util.BusProvider;
import com.dalrerix.fieldview.util.TabManager;

public class TaskTabFragment extends Fragment implements TabHost.OnTabChangeListener {

    public static final String KEY_TASK_TYPE_DESCRIPTION = "task_type_description";
    public static final String TAB_TAG_RECENT = "task_recent";
    public static final String TAB_TAG_LIBRARY = "task_library";
    public static final String TAB_TAG_DETAILS = "task_details";


    /**
     * onAttach casts the host to LocationActivity, so attaching to any other activity throws
     * ClassCastException.
     */
    private LocationActivity activity;
    private TabManager tabManager;
    private int taskTypeId;
    private String taskTypeDescription;


    public static TaskTabFragment newInstance(int taskTypeId) {
        TaskTabFragment fragment = new TaskTabFragment();

        Bundle args = new Bundle();
        // Stored as an int here, but getBundle puts it again as a long, because TaskRecentFragment
        // reads it with getLong.
        args.putInt("key_task_type_id", taskTypeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (LocationActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taskTypeId = getArguments().getInt("key_task_type_id");
        taskTypeDescription = getTaskTypeDescription();
        // The TabManager lives as long as the fragment and outlasts view recreation. It is bound
        // to each new view by handleCreateView and released by handleDestroyView.
        tabManager = new TabManager(getActivity(), getChildFragmentManager(), R.id.fragment_tabs_tab_content, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tabs_fragment, container, false);
        TabHost tabHost = tabManager.handleCreateView(rootView);

        // Each tab gets its own fresh bundle from getBundle, carrying the task type id and
        // description.
        tabManager.addTab(tabHost.newTabSpec(TAB_TAG_RECENT)
                        .setIndicator(getResources().getString(R.string.new_task_tab_recent)), TaskRecentFragment.class,
                getBundle());

        tabManager.addTab(tabHost.newTabSpec(TAB_TAG_LIBRARY)
                        .setIndicator(getResources().getString(R.string.new_task_tab_library)), TaskLibraryFragment.class,
                getBundle());

        tabManager.addTab(tabHost.newTabSpec(TAB_TAG_DETAILS)
                        .setIndicator(getResources().getString(R.string.new_task_tab_details)), TaskDetailsFragment.class,
                getBundle());

        return rootView;
    }

    private String getTaskTypeDescription() {
        return new TaskTypeHandler(getActivity()).get(taskTypeId).getDescription();
    }

    private Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putLong("key_task_type_id", taskTypeId);
        bundle.putString(KEY_TASK_TYPE_DESCRIPTION, taskTypeDescription);
        return bundle;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Passes restored state to the TabManager, pairing with handleSaveInstanceState in
        // onSaveInstanceState.
        tabManager.handleViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        tabManager.handleDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        tabManager.handleSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu first, so only the items from fragment_task appear while this menu is
        // active.
        menu.clear();
        inflater.inflate(R.menu.fragment_task, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save and cancel are handled only when the last tab is the details tab, whose fragment is
        // then cast. Every other case falls through to super.
        TabManager.TabInfo tabInfo = tabManager.getLastTab();
        if (tabInfo.tag.equals(TAB_TAG_DETAILS)) {
            TaskDetailsFragment taskDetailsFragment = (TaskDetailsFragment) tabInfo.fragment;

            int id = item.getItemId();

            if (id == R.id.action_save) {
                taskDetailsFragment.save();
                return true;
            }

            if (id == R.id.action_cancel) {
                taskDetailsFragment.goBack();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If the plan is showing when this fragment is destroyed, clears its POI overlay.
        if (activity.isPlanVisible()) {
            activity.getPlanFragment().clearPoiOverlay();
        }
    }

    @Subscribe
    public void recentTaskSelected(RecentTaskSelected recentTaskSelected) {
        // Switches tabs before calling getTaskFragment, so getLastTab reports the details tab. The
        // null check covers a fragment that is missing or of another type.
        tabManager.setCurrentTab(TAB_TAG_DETAILS);
        TaskDetailsFragment taskDetailsFragment = getTaskFragment();
        if (taskDetailsFragment != null) {
            taskDetailsFragment.recentTaskChange(recentTaskSelected.getRecentTask());
        }
    }

    @Subscribe
    public void libraryTaskSelected(LibraryTask libraryTask) {
        tabManager.setCurrentTab(TAB_TAG_DETAILS);
        TaskDetailsFragment taskDetailsFragment = getTaskFragment();
        if (taskDetailsFragment != null) {
            taskDetailsFragment.libraryTaskChange(libraryTask);
        }
    }

    /**
     * Returns null instead of throwing when the last tab's fragment is not a TaskDetailsFragment.
     * A null fragment also passes through the cast as null.
     */
    private TaskDetailsFragment getTaskFragment() {
        TabManager.TabInfo tabInfo = tabManager.getLastTab();
        try {
            return (TaskDetailsFragment) tabInfo.fragment;
        } catch (ClassCastException e) {
            return null;
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        if (tabId.equals(TAB_TAG_DETAILS)) {
            setHasOptionsMenu(true);
        } else {
            setHasOptionsMenu(false);
        }
    }
}
