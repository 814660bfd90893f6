/*
 * Lists the current user's recent task usages for one task type, and posts a RecentTaskSelected on
 * the bus when a row is tapped. The task type id comes from the long argument "key_task_type_id",
 * which TaskTabFragment.getBundle supplies, or from setTaskTypeId. It is read in onAttach before
 * initLoader, so onCreateLoader can put it into the TASK_USAGE query together with the user id.
 * Each finished load puts a new adapter on the list view kept from onCreateView.
 */
package com.dalrerix.fieldview.fragment.task;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.adapter.RecentTaskListAdapter;
import com.dalrerix.fieldview.model.RecentTaskSelected;
import com.dalrerix.fieldview.model.TaskUsage;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.BusProvider;
import com.dalrerix.fieldview.util.typewriter.loader.TypedLoader;

import java.util.List;

public class TaskRecentFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<TaskUsage>> {

    private ListView listView;
    private long taskTypeId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // ListFragment expects the layout to contain a ListView with id android.R.id.list.
        View view = inflater.inflate(R.layout.fragment_recent_tasks, null);
        listView = (ListView) view.findViewById(android.R.id.list);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listView = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Without arguments, taskTypeId keeps its existing value: 0, or whatever setTaskTypeId
        // set.
        if (getArguments() != null) {
            taskTypeId = getArguments().getLong("key_task_type_id");
        }
        // Uses this instance's hashCode as the loader id.
        getLoaderManager().initLoader(hashCode(), null, this);
    }

    @Override
    public Loader<List<TaskUsage>> onCreateLoader(int id, Bundle args) {
        Uri.Builder builder = Uris.TASK_USAGE.buildUpon();
        // Filters the usages to the current user and the task type as query parameters.
        builder.appendQueryParameter("userId", String.valueOf(P2D2.getCurrentUser().getUserId()));
        builder.appendQueryParameter("taskTypeId", String.valueOf(taskTypeId));
        Loader loader = new TypedLoader<>(getActivity(), TaskUsage.class, builder.build(), null, null, null, null);
        // forceLoad starts loading as soon as the loader is created.
        loader.forceLoad();
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<List<TaskUsage>> loader, List<TaskUsage> taskUsages) {
        RecentTaskListAdapter recentTaskListAdapter = new RecentTaskListAdapter(getActivity(), taskUsages);
        listView.setAdapter(recentTaskListAdapter);
    }

    @Override
    public void onLoaderReset(Loader<List<TaskUsage>> loader) {
    }

    public void setTaskTypeId(long taskTypeId) {
        this.taskTypeId = taskTypeId;
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The wrapped usage is received by TaskTabFragment.recentTaskSelected, which opens the
        // details tab.
        TaskUsage taskUsage = (TaskUsage) l.getItemAtPosition(position);
        RecentTaskSelected recentTaskSelected = new RecentTaskSelected(taskUsage);
        BusProvider.getInstance().post(recentTaskSelected);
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

}
