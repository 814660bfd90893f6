/*
 * Shows a list of points of interest loaded through a loader from a content URI, and lets the user
 * change the workflow status of several rows at once. An instance is built either with a fixed
 * URI, which loads at once, or with a base URI plus a POI type. In the second case it waits for
 * Location events on the Otto bus, appends the location id to the base URI, reloads, and saves
 * that id across recreation. In multi-choice mode the contextual action bar looks up each selected
 * item's target workflow detail and checks the user's rights. It then collects signatures through
 * a dialog when any item needs them, applies the updates through PointOfInterestHandler, posts the
 * last updated POI on the bus and reloads the list. Bus delivery is limited to the resumed state
 * by registering in onResume and unregistering in onPause.
 */
package com.dalrerix.fieldview.fragment;

import android.app.Activity;
import android.content.ContentUris;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.squareup.otto.Subscribe;
import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.LocationActivity;
import com.dalrerix.fieldview.adapter.POIListAdapter;
import com.dalrerix.fieldview.database.PointOfInterestHandler;
import com.dalrerix.fieldview.database.UserRightHandler;
import com.dalrerix.fieldview.database.WorkflowHandler;
import com.dalrerix.fieldview.fragment.dialog.SignatureDialogFragment;
import com.dalrerix.fieldview.fragment.task.TaskDetailsFragment;
import com.dalrerix.fieldview.interfaces.OnPoiWorkflowTemplateDetailSelectedListener;
import com.dalrerix.fieldview.interfaces.OnSignaturesSetListener;
import com.dalrerix.fieldview.interfaces.OnWorkflowChangeListener;
import com.dalrerix.fieldview.model.FormStackItem;
import com.dalrerix.fieldview.model.Location;
import com.dalrerix.fieldview.model.POIType;
import com.dalrerix.fieldview.model.PointOfInterest;
import com.dalrerix.fieldview.model.Workflow;
import com.dalrerix.fieldview.model.WorkflowTemplateDetail;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.BusProvider;
import com.dalrerix.fieldview.util.FragmentUtil;
import com.dalrerix.fieldview.util.ListUtils;
import com.dalrerix.fieldview.util.Resource;
import com.dalrerix.fieldview.util.SimpleAlertBuilder;
import com.dalrerix.fieldview.util.ToastUtil;
import com.dalrerix.fieldview.util.telemetry.TelemetryHelper;
import com.dalrerix.fieldview.util.telemetry.TelemetryObservableLifecycle;
import com.dalrerix.fieldview.util.typewriter.loader.TypedLoader;
import com.dalrerix.fieldview.view.Signatory;
import com.dalrerix.fieldview.view.WorkflowTemplateWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class POIListFragment extends BaseListFragment implements
		LoaderManager.LoaderCallbacks<List<PointOfInterest>>,
		TelemetryObservableLifecycle {

	public static final String FRAGMENT_TAG = "poi_list_fragment";

	public static final String KEY_BASE_URI = "base_uri";
	public static final String KEY_URI = "uri";
	public static final String KEY_LOCATION_ID = "location_id";
	public static final String KEY_MULTI_CHOICE_ENABLED = "multi_choice_enabled";
	public static final String KEY_POI_TYPE = "poi_type";

	/**
	 * Taken from this instance's hashCode, so it stays fixed for the fragment's life; loadList
	 * destroys and re-creates the loader under this id every time.
	 */
	private final int LOADER_ID = hashCode();
	private ActionMode actionMode;

	/**
	 * The attached host, cast to LocationActivity; row clicks use it to show task details or start
	 * a form.
	 */
	private LocationActivity activity;
	/**
	 * True only when the fragment was built without a fixed URI; it gates both reacting to
	 * Location events and saving the location id in the instance state.
	 */
	private boolean shouldRefreshOnLocationChange;
	private boolean multiChoiceEnabled;
	/**
	 * thisLocationId is the location whose list was last requested, and lastLocationId is the one
	 * the current adapter shows; onLoadFinished compares them to choose between a new adapter and
	 * reusing the old one.
	 */
	private long thisLocationId;
	private long lastLocationId;

	private Uri uri;
	private Uri baseUri;
	private POIType poiType;

	private UserRightHandler userRightHandler;

	/**
	 * Task lists allow multi-selection, so they get the status-changing action bar.
	 */
	public static POIListFragment getTaskListFragment() {
		return from(Uris.TASK_LIST, POIType.TASK, true);
	}

	/**
	 * Form lists are single-choice, so the batch status actions never appear for them.
	 */
	public static POIListFragment getFormListFragment() {
		return from(Uris.FORM_LIST, POIType.FORM, false);
	}

	/**
	 * KEY_URI is left out on purpose, so initArgs takes the location-driven branch and nothing
	 * loads until a location id is known.
	 */
	private static POIListFragment from(Uri baseUri, POIType poiType,
			boolean multiChoiceEnabled) {
		POIListFragment fragment = new POIListFragment();

		Bundle args = new Bundle();
		args.putParcelable(KEY_BASE_URI, baseUri);
		args.putSerializable(KEY_POI_TYPE, poiType);
		args.putBoolean(KEY_MULTI_CHOICE_ENABLED, multiChoiceEnabled);

		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Only the URI is stored, so getBoolean defaults multi-choice to false and poiType stays null;
	 * plural strings then fall back to the generic item form, and the telemetry name is
	 * "POIListFragment".
	 */
	public static POIListFragment getInstance(Uri uri) {
		POIListFragment fragment = new POIListFragment();

		Bundle args = new Bundle();
		args.putParcelable(KEY_URI, uri);

		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host must be a LocationActivity, or this cast throws ClassCastException on attach.
		this.activity = (LocationActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initArgs();

		// A missing id reads as the default -1, and so does a location that was never set (0), so
		// both are skipped by the > 0 test; in that case the list stays unloaded until a Location
		// event arrives.
		if (shouldRefreshOnLocationChange && savedInstanceState != null) {
			long locationId = savedInstanceState.getLong(KEY_LOCATION_ID, -1);
			if (locationId > 0) {
				thisLocationId = locationId;
				uri = getUri(locationId);
				loadList();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (shouldRefreshOnLocationChange) {
			outState.putLong(KEY_LOCATION_ID, thisLocationId);
		}
	}

	/**
	 * With no arguments every field keeps its default, so shouldRefreshOnLocationChange is false
	 * and no load is started.
	 */
	private void initArgs() {
		if (getArguments() != null) {
			uri = getArguments().getParcelable(KEY_URI);
			multiChoiceEnabled = getArguments().getBoolean(
					KEY_MULTI_CHOICE_ENABLED);

			if (uri == null) {
				baseUri = getArguments().getParcelable(KEY_BASE_URI);
				poiType = (POIType) getArguments().getSerializable(KEY_POI_TYPE);
				shouldRefreshOnLocationChange = true;
			} else {
				shouldRefreshOnLocationChange = false;
				// A fixed-URI instance starts its load here, during onCreate, before any view
				// exists.
				loadList();
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ListView listView = getListView();
		listView.setDivider(new ColorDrawable(Resource.getColor(R.color.gray00)));
		listView.setDividerHeight(1);

		if (multiChoiceEnabled) {
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
			listView.setMultiChoiceModeListener(multiChoiceModeListener);
		}

		// Quantity 2 selects the plural wording, as in "no tasks", for the empty-list text.
		setEmptyText(getString(R.string.poi_list_empty, getPoiTypeQuantityString(2)));
		TelemetryHelper.observeFragment(this);
	}

	private AbsListView.MultiChoiceModeListener multiChoiceModeListener = new AbsListView.MultiChoiceModeListener() {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Kept so that cancelActionMode can end the bar on pause, on a location change or
			// after a fully successful update.
			actionMode = mode;
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.fragment_poi_list, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the framework the menu was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			int itemId = item.getItemId();
			if (itemId == R.id.poi_complete) {
				confirmUpdateSelectedItemsToCompleteStatus();
				return true;
			}

			if (itemId == R.id.poi_closed) {
				confirmUpdateSelectedItemsToClosedStatus();
				return true;
			}

			if (itemId == R.id.poi_select_all) {
				selectAllItems();
				return true;
			}

			return false;
		}

		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position,
				long id, boolean checked) {

			// The title is rebuilt from the live checked count each time. For example, 3 checked
			// tasks give the count 3 and the task plural for quantity 3.
			int checkedItemCount = getListView().getCheckedItemCount();

			mode.setTitle(getString(R.string.poi_count_selected,
					checkedItemCount, getPoiTypeQuantityString(checkedItemCount)));
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {

		}
	};

	private void confirmUpdateSelectedItemsToCompleteStatus() {
		// The selection is captured before the dialog opens, so the positive click acts on the
		// rows that were checked when it was shown.
		final List<PointOfInterest> selectedItems = getSelectedItems();

		String title = getString(
				R.string.poi_confirm_update_selected_items_complete_title,
				getPoiTypeQuantityString(selectedItems.size()));
		String message = getString(
				R.string.poi_confirm_update_selected_items_complete_message,
				getPoiTypeQuantityString(selectedItems.size()));

		SimpleAlertBuilder.build(getActivity(), title, message,
				new SimpleAlertBuilder.SimpleAlertPositiveListener() {
					@Override
					public void onPositiveClick() {
						updateSelectedItemsWorkflows(selectedItems,
								completeWorkflowDetailMarshaller);
					}
				}).show();
	}

	private void confirmUpdateSelectedItemsToClosedStatus() {
		final List<PointOfInterest> selectedItems = getSelectedItems();

		String title = getString(
				R.string.poi_confirm_update_selected_items_closed_title,
				getPoiTypeQuantityString(selectedItems.size()));
		String message = getString(
				R.string.poi_confirm_update_selected_items_closed_message,
				getPoiTypeQuantityString(selectedItems.size()));

		SimpleAlertBuilder.build(getActivity(), title, message,
				new SimpleAlertBuilder.SimpleAlertPositiveListener() {
					@Override
					public void onPositiveClick() {
						updateSelectedItemsWorkflows(selectedItems,
								closedWorkflowDetailMarshaller);
					}
				}).show();
	}

	/**
	 * Walks the adapter's list by index and keeps the rows whose checked flag is set;
	 * SparseBooleanArray.get returns false for positions that were never toggled.
	 */
	private List<PointOfInterest> getSelectedItems() {
		List<PointOfInterest> items = getPoiListAdapter().getList();
		List<PointOfInterest> selectedItems = new ArrayList<PointOfInterest>();

		SparseBooleanArray checkedItemsBooleans = getListView()
				.getCheckedItemPositions();

		for (int i = 0; i < items.size(); i++) {
			if (checkedItemsBooleans.get(i)) {
				selectedItems.add(items.get(i));
			}
		}
		return selectedItems;
	}

	/**
	 * Splits the batch into the rows the user may change and the rows to skip. validPois and
	 * workflowTemplateDetails are filled together, so index i of one matches index i of the other.
	 * A single row that needs a signature sends the whole valid batch through the signature
	 * dialog. When no row passes the check, the update still runs with empty lists and reports
	 * zero items.
	 */
	private void updateSelectedItemsWorkflows(List<PointOfInterest> pois,
			WorkflowDetailMarshaller workflowDetailRetriever) {
		boolean getSignatures = false;
		List<PointOfInterest> validPois = new ArrayList<PointOfInterest>();
		List<WorkflowTemplateDetail> workflowTemplateDetails = new ArrayList<WorkflowTemplateDetail>();
		List<Integer> notUpdatedPositions = new ArrayList<Integer>();

		for (int i = 0; i < pois.size(); i++) {
			PointOfInterest poi = pois.get(i);
			WorkflowTemplateDetail workflowTemplateDetail = workflowDetailRetriever
					.getWorkflowTemplateDetail(poi);

			if (userHasRightsToChangeStatus(poi, workflowTemplateDetail)) {
				if (workflowTemplateDetail.isSignatureRequired()) {
					getSignatures = true;
				}

				validPois.add(poi);
				workflowTemplateDetails.add(workflowTemplateDetail);
			} else {
				// This stores the row position in the ListView, which highlightInvalidPositions
				// later uses to keep the skipped rows checked.
				notUpdatedPositions.add(getPoiListAdapter().getList().indexOf(poi));
			}
		}

		if (getSignatures) {
			// The listener carries the three lists into the dialog; a cancelled dialog does
			// nothing, so the selection and the action bar stay as they were.
			SignatureDialogFragment dialog = SignatureDialogFragment
					.getInstance(getOnSignaturesSetListener(validPois,
							workflowTemplateDetails, notUpdatedPositions));
			FragmentUtil.showDialog(getFragmentManager(), dialog,
					"signature_dialog_fragment");
		} else {
			updateWorkflowTemplateDetails(validPois, workflowTemplateDetails,
							notUpdatedPositions);
		}
	}

	private boolean userHasRightsToChangeStatus(PointOfInterest poi,
			WorkflowTemplateDetail workflowTemplateDetail) {
		// Created on first use and reused for later checks in this fragment.
		if (userRightHandler == null) {
			userRightHandler = new UserRightHandler(getActivity());
		}

		return userRightHandler.getTaskRight(poi,
				workflowTemplateDetail.getWorkflowTemplateId(),
				workflowTemplateDetail.getDescription());
	}

	private OnSignaturesSetListener getOnSignaturesSetListener(
			final List<PointOfInterest> validPois,
			final List<WorkflowTemplateDetail> workflowTemplateDetails,
			final List<Integer> notUpdatedPositions) {

		return new OnSignaturesSetListener() {
			@Override
			public void onSignaturesSet(List<Signatory> signatories) {
				updateWorkflowTemplateDetailsWithSignatures(validPois,
						workflowTemplateDetails, signatories, notUpdatedPositions);
			}

			@Override
			public void onSignaturesCancelled() {
				// Don't care, user cancelled operation
			}
		};
	}

	/**
	 * Looks up, from the POI's workflow template id, the detail that represents the complete
	 * status; a new WorkflowHandler is built on each call.
	 */
	private WorkflowTemplateDetail getCompleteWorkflowTemplateDetail(
			PointOfInterest poi) {
		WorkflowHandler workflowHandler = new WorkflowHandler(getActivity());
		return workflowHandler.getCompleteWorkflowTemplateDetail(poi
				.getWorkflowTemplateId());
	}

	private WorkflowTemplateDetail getClosedWorkflowTemplateDetail(
			PointOfInterest poi) {
		WorkflowHandler workflowHandler = new WorkflowHandler(getActivity());
		return workflowHandler.getClosedWorkflowTemplateDetail(poi
				.getWorkflowTemplateId());
	}

	private void updateWorkflowTemplateDetails(List<PointOfInterest> selectedItems,
                                              List<WorkflowTemplateDetail> workflowTemplateDetails,
                                              List<Integer> notUpdatedPositions) {
		// The lists must be index-parallel; if the sizes differ, nothing is updated, reloaded or
		// reported.
		if (selectedItems.size() != workflowTemplateDetails.size()) {
			return;
		}

		// After the loop this holds the last updated POI, so a single bus event goes out per
		// batch, and none when the list is empty.
		PointOfInterest poi = null;
		PointOfInterestHandler poiHandler = new PointOfInterestHandler(getActivity());

		for (int i = 0; i < selectedItems.size(); i++) {
			poi = selectedItems.get(i);
			poiHandler.updateWorkflow(poi, workflowTemplateDetails.get(i),
					getChildFragmentManager());
		}

		if (poi != null) {
			BusProvider.getInstance().post(poi);
		}

		// The count reported is the number of rows actually updated, not the number selected.
		itemsUpdatedSuccessfully(selectedItems.size(), notUpdatedPositions);
	}

	/**
	 * The same flow as updateWorkflowTemplateDetails, except that the one set of signatories from
	 * the dialog is shared by every row whose status needs a signature.
	 */
	private void updateWorkflowTemplateDetailsWithSignatures(
			List<PointOfInterest> validPois,
			List<WorkflowTemplateDetail> workflowTemplateDetails,
			List<Signatory> signatories, List<Integer> notUpdatedPositions) {
		if (validPois.size() != workflowTemplateDetails.size()) {
			return;
		}

		PointOfInterest poi = null;
		PointOfInterestHandler poiHandler = new PointOfInterestHandler(getActivity());

		for (int i = 0; i < validPois.size(); i++) {
			poi = validPois.get(i);
			WorkflowTemplateDetail workflowTemplateDetail = workflowTemplateDetails
					.get(i);

			// Only a status that requires a signature goes through the signature path, as in the
			// check that triggered the dialog above.
			if (workflowTemplateDetails.get(i).getSignatureRequired() == 1) {
				poiHandler.updateWorkflowWithSignatures(poi,
						workflowTemplateDetail, signatories,
						getChildFragmentManager());
			} else {
				poiHandler.updateWorkflow(poi, workflowTemplateDetail,
						getChildFragmentManager());
			}
		}

		if (poi != null) {
			BusProvider.getInstance().post(poi);
		}

		itemsUpdatedSuccessfully(validPois.size(), notUpdatedPositions);
	}

	/**
	 * Always reloads. If no rows were skipped, it ends the action bar and reports the update
	 * count. Otherwise the bar stays open with only the skipped rows checked. For example, with 5
	 * rows selected and 2 lacking rights, 3 are updated, the 2 stay checked and the message
	 * reports 2.
	 */
	private void itemsUpdatedSuccessfully(int itemCount,
                                        List<Integer> notUpdatedPositions) {
		loadList();

		if (ListUtils.isEmpty(notUpdatedPositions)) {
			cancelActionMode();
			displayUpdateSuccessMessage(itemCount);
		} else {
			highlightInvalidPositions(notUpdatedPositions);
			displayInvalidPositionsMessage(notUpdatedPositions.size());
		}
	}

	private void displayUpdateSuccessMessage(int itemCount) {
		String message = getString(R.string.poi_count_updated,
				itemCount,
				getPoiTypeQuantityString(itemCount));
		ToastUtil.show(getActivity(), message);
	}

	private void highlightInvalidPositions(List<Integer> invalidPositions) {
		ListView listView = getListView();

		// Every row is set explicitly, so rows that were updated are unchecked and only the
		// positions in the list stay checked.
		for (int i = 0; i < listView.getCount(); i++) {
			listView.setItemChecked(i, invalidPositions.contains(i));
		}
	}

	private void displayInvalidPositionsMessage(int invalidItemsCount) {
		String message = getString(R.string.poi_invalid_items_selected,
				invalidItemsCount,
				getPoiTypeQuantityString(invalidItemsCount));
		ToastUtil.show(getActivity(), message);
	}

	private String getPoiTypeQuantityString(int itemCount) {
		// Picks the plural resource by POI type; a null type, as in getInstance, uses the generic
		// item plurals.
		int plurals = (poiType == POIType.TASK) ? R.plurals.plural_task :
				(poiType == POIType.FORM) ? R.plurals.plural_form : R.plurals.plural_item;

		return getResources().getQuantityString(plurals, itemCount);
	}

	private void selectAllItems() {
		ListView listView = getListView();

		// Each setItemChecked call fires onItemCheckedStateChanged, so the action bar title
		// follows the growing count.
		for (int i = 0; i < getListAdapter().getCount(); i++) {
			listView.setItemChecked(i, true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// While paused the fragment gets no Location events; a location change in that time is
		// missed until a later event arrives.
		BusProvider.getInstance().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		BusProvider.getInstance().unregister(this);

		// Ends any open selection bar so it does not survive the pause.
		cancelActionMode();
	}

	/**
	 * These two strategies choose the target status for updateSelectedItemsWorkflows: complete
	 * here, closed below.
	 */
	private WorkflowDetailMarshaller completeWorkflowDetailMarshaller = new WorkflowDetailMarshaller() {
		@Override
		public WorkflowTemplateDetail getWorkflowTemplateDetail(PointOfInterest poi) {
			return getCompleteWorkflowTemplateDetail(poi);
		}
	};


	private WorkflowDetailMarshaller closedWorkflowDetailMarshaller = new WorkflowDetailMarshaller() {
		@Override
		public WorkflowTemplateDetail getWorkflowTemplateDetail(PointOfInterest poi) {
			return getClosedWorkflowTemplateDetail(poi);
		}
	};

	private interface WorkflowDetailMarshaller {
		WorkflowTemplateDetail getWorkflowTemplateDetail(PointOfInterest poi);
	}

	/**
	 * Handles a status picked from a single row's widget; after PointOfInterestHandler applies it,
	 * the listener below posts the POI and reloads.
	 */
	private OnPoiWorkflowTemplateDetailSelectedListener onPoiWorkflowTemplateDetailSelectedListener = new OnPoiWorkflowTemplateDetailSelectedListener() {
		@Override
		public void onPoiWorkflowTemplateDetailSelected(PointOfInterest poi,
														WorkflowTemplateDetail workflowTemplate,
														WorkflowTemplateWidget workflowTemplateWidget) {
			new PointOfInterestHandler(getActivity()).handleWorkflowChange(
					getFragmentManager(), poi, workflowTemplate,
					workflowTemplateWidget, getOnWorkflowChangeListener(poi));
		}
	};

	private OnWorkflowChangeListener getOnWorkflowChangeListener(
			final PointOfInterest poi) {
		return new OnWorkflowChangeListener() {
			@Override
			public void onWorkflowChange(Workflow workflow) {
				BusProvider.getInstance().post(poi);
				loadList();
			}
		};
	}

	/**
	 * Otto calls this for each posted Location while the fragment is registered; fixed-URI
	 * instances ignore it because baseUri is null.
	 */
	@Subscribe
	public void locationChange(Location location) {
		if (baseUri != null && shouldRefreshOnLocationChange) {
			loadPoiListForLocation(location);
		}
	}

	/**
	 * The action bar is ended because checked positions would refer to the previous location's
	 * rows; the list is hidden until onLoadFinished shows it again.
	 */
	private void loadPoiListForLocation(Location location) {
		thisLocationId = location.getElementId();
		uri = getUri(thisLocationId);
		setListShown(false);
		cancelActionMode();
		loadList();
	}

	/**
	 * Appends the id as the last path segment; for example, id 42 adds "/42" to the base URI.
	 */
	private Uri getUri(long locationId) {
		return ContentUris.withAppendedId(baseUri, locationId);
	}

	/**
	 * Destroying first is needed because initLoader alone would return the existing loader, which
	 * still queries the old URI.
	 */
	private void loadList() {
		Loader<List<PointOfInterest>> loader = getLoaderManager()
				.getLoader(LOADER_ID);
		if (loader != null) {
			getLoaderManager().destroyLoader(LOADER_ID);
		}

		getLoaderManager().initLoader(LOADER_ID, null, this);
	}

	@Override
	public Loader<List<PointOfInterest>> onCreateLoader(int id, Bundle args) {
		Loader<List<PointOfInterest>> loader = new TypedLoader<PointOfInterest>(
				getActivity(), PointOfInterest.class, uri, null, null, null, null);
		// Starts the query immediately instead of waiting for the loader to be started.
		loader.forceLoad();
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<List<PointOfInterest>> loader,
                               List<PointOfInterest> pois) {
		// A new adapter is built when there is none yet or when the location changed since the
		// last load. For a reload of the same location the adapter keeps its object and only its
		// data is swapped, so the ListView keeps the row check state that
		// highlightInvalidPositions set.
		if (getListAdapter() == null || thisLocationId != lastLocationId) {
			setListAdapter(new POIListAdapter(getActivity(), getLoaderManager(), pois,
							onPoiWorkflowTemplateDetailSelectedListener));
		} else {
			POIListAdapter poiListAdapter = (POIListAdapter) getListAdapter();
			poiListAdapter.setList(pois);
			poiListAdapter.notifyDataSetChanged();
		}

		// Recorded after every load, so the next reload of the same location takes the data-swap
		// branch.
		lastLocationId = thisLocationId;
		setListShown(true);
	}

	@Override
	public void onLoaderReset(Loader<List<PointOfInterest>> loader) {
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// The first character of the task id picks the action: 'T' shows task details in the
		// detail container and 'F' starts the form activity; any other prefix does nothing.
		String taskId = getPoiFromList(position).getTaskId();

		if (isTaskPoi(taskId)) {
			loadTaskFragment(taskId);
		} else if (isFormPoi(taskId)) {
			loadFormActivity(taskId);
		}
	}

	private void loadTaskFragment(String taskId) {
		TaskDetailsFragment taskDetailsFragment = TaskDetailsFragment
				.getInstance(taskId);
		activity.displayFragmentInDetailContainer(taskDetailsFragment);
	}

	private void loadFormActivity(String taskId) {
		// The form stack entry records that it came from the location list, together with
		// P2D2.getCurrentElementID as a string.
		FormStackItem formStack = new FormStackItem(taskId,
				FormStackItem.Origin.LOCATION,
				String.valueOf(P2D2.getCurrentElementID()));
		activity.startFormActivity(taskId, formStack);
	}

	private boolean isTaskPoi(String taskId) {
		return taskId.charAt(0) == 'T';
	}

	private boolean isFormPoi(String taskId) {
		return taskId.charAt(0) == 'F';
	}

	private POIListAdapter getPoiListAdapter() {
		return (POIListAdapter) getListAdapter();
	}

	private PointOfInterest getPoiFromList(int position) {
		return getPoiListAdapter().getItem(position);
	}

	/**
	 * Can be called when no bar was ever opened.
	 */
	private void cancelActionMode() {
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	@Override
	public String getTelemetryName() {
		// The name reported to telemetry depends on the POI type, so task and form lists appear
		// under separate names.
		if (poiType == POIType.FORM) {
			return "FormListFragment";
		}

		if (poiType == POIType.TASK) {
			return "TaskListFragment";
		}

		return "POIListFragment";
	}

	@Override
	public Map<String, String> getTelemetryDimensions() {
		// No extra dimensions; a new empty map is returned on each call.
		return new HashMap<String, String>();
	}

	public POIType getPoiType() {
		return poiType;
	}
}
