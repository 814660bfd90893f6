/*
 * Shows the processes for one location element as a list and opens a task list for the process the
 * user taps. The element id comes from the creation arguments or from a Location posted on the
 * Otto bus. Either way, loadProcessList hands the id to a ProcessListForLocationLoader together
 * with the processListLoaded callback, which fills or refreshes the adapter. Location events reach
 * this fragment only between onResume and onPause, because it registers with the bus there.
 */
package com.dalrerix.fieldview.fragment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.squareup.otto.Subscribe;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.LocationActivity;
import com.dalrerix.fieldview.adapter.ProcessListAdapter;
import com.dalrerix.fieldview.loader.OnLoadFinished;
import com.dalrerix.fieldview.loader.ProcessListForLocationLoader;
import com.dalrerix.fieldview.model.Location;
import com.dalrerix.fieldview.model.Process;
import com.dalrerix.fieldview.util.BusProvider;
import com.dalrerix.fieldview.util.Resource;
import com.dalrerix.fieldview.util.telemetry.TelemetryHelper;
import com.dalrerix.fieldview.util.telemetry.TelemetryObservableLifecycle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProcessListFragment extends ListFragment implements TelemetryObservableLifecycle {

	private static final String KEY_ELEMENT_ID = "element_id";

	private long elementId;

	/**
	 * The first delivered list creates the adapter. Later lists, such as after a location change,
	 * reuse that adapter: they swap its list and notify it so the ListView redraws.
	 */
	private OnLoadFinished<List<Process>> processListLoaded = new
			OnLoadFinished<List<Process>>() {

		@Override
		public void loaded(List<Process> list) {
			if (getListAdapter() == null) {
				ProcessListAdapter listAdapter = new ProcessListAdapter(getActivity(), list);
				setListAdapter(listAdapter);
			} else {
				ProcessListAdapter adapter = (ProcessListAdapter) getListAdapter();
				adapter.setList(list);
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * The element id travels in the arguments Bundle so that onCreate can read it back.
	 */
	public static ProcessListFragment getInstance(long elementId) {
		ProcessListFragment fragment = new ProcessListFragment();
		Bundle extras = new Bundle();
		extras.putLong(KEY_ELEMENT_ID, elementId);
		fragment.setArguments(extras);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without arguments, elementId stays 0 and nothing is loaded until a Location event
		// arrives.
		if (getArguments() != null) {
			elementId = getArguments().getLong(KEY_ELEMENT_ID);
			// This runs before the view exists, which works because the callback only touches the
			// adapter.
			loadProcessList();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initListView();

		// Telemetry observation starts once the view exists, using the name and dimensions given
		// below.
		TelemetryHelper.observeFragment(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void initListView() {
		getListView().setDivider(new ColorDrawable(Resource.getColor(R.color.gray00)));
		getListView().setDividerHeight(1);
		setEmptyText("There are no processes at this location");
	}

	/**
	 * The event's element id replaces the current one, and the list reloads into the same adapter.
	 */
	@Subscribe
	public void onLocationChange(Location location) {
		elementId = location.getElementId();
		loadProcessList();
	}

	private void loadProcessList() {
		new ProcessListForLocationLoader(
				getActivity(),
				elementId,
				getLoaderManager(),
				processListLoaded);
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		// The position indexes the adapter's current list, so the clicked row maps to the Process
		// shown there.
		Process selectedProcess = ((ProcessListAdapter) getListAdapter()).getItem(position);
		ProcessTaskListFragment fragment = ProcessTaskListFragment
				.getInstance(selectedProcess.getProcessId(), selectedProcess.getDescription());
		// The cast in getLocationActivity requires the host to be a LocationActivity, or it throws
		// ClassCastException.
		getLocationActivity().displayFragmentInDetailContainer(fragment, ProcessTaskListFragment.FRAGMENT_TAG);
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
	public String getTelemetryName() {
		return "ProcessListFragment";
	}

	@Override
	public Map<String, String> getTelemetryDimensions() {
		// A new empty map is returned on each call, so no extra dimensions are reported.
		return new HashMap<String, String>();
	}

	private LocationActivity getLocationActivity() {
		return (LocationActivity) getActivity();
	}
}
