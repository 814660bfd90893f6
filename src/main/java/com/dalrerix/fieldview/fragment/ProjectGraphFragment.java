/*
 * Draws a week-by-week line graph of three series (total found, complete, closed) for either every
 * organisation or the user's own, chosen from the current user's rights. Loading runs as a chain
 * of background queries: the total series loads first and fixes the axis bounds, its listener
 * starts the complete query, and that listener starts the closed query, so series are always added
 * in the order total, complete, closed. A reload from the action bar spinner cancels any running
 * task first. The loading, graph and empty views are switched so that only one of them shows.
 */
package com.dalrerix.fieldview.fragment;

import android.app.ActionBar;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.adapter.NavigationAdapter;
import com.dalrerix.fieldview.model.ScurveSeries;
import com.dalrerix.fieldview.model.SimpleSpinnerItem;
import com.dalrerix.fieldview.model.User;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.FadeUtil;
import com.dalrerix.fieldview.view.graphview.GraphView;
import com.dalrerix.fieldview.view.graphview.GraphViewData;
import com.dalrerix.fieldview.view.graphview.GraphViewSeries;
import com.dalrerix.fieldview.view.graphview.GraphViewSeriesStyle;
import com.dalrerix.fieldview.view.graphview.GraphViewStyle;
import com.dalrerix.fieldview.view.graphview.LineGraphView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ProjectGraphFragment extends Fragment
{
	/**
	 * Durations passed to addSeriesAnimated for each series and to the cross fade in
	 * setVisibleView.
	 */
	private static final int SERIES_ANIMATION_DURATION = 1500;
	private static final int FADE_ANIMATION_DURATION = 750;

	/**
	 * An organisation id of 0 means data for every organisation; it also switches the action bar
	 * to the organisation spinner and selects the general empty text.
	 */
	private static final int ORGANISATION_ID_ALL = 0;

	/**
	 * Organisation whose data is queried; set from rights in initRights and changed by the
	 * spinner, and passed to each loader task as its issued_to_organisation_id query parameter.
	 */
	private long organisationId;

	/**
	 * Axis bounds taken from the latest non-empty total series; null until the first such series
	 * arrives.
	 */
	private GraphBounds graphBounds;

	private LineGraphView graphView;

	/**
	 * Latest loaded series, each replaced when its query returns; the tracker listener reads them
	 * to build titles with counts.
	 */
	private GraphViewSeries totalSeries;
	private GraphViewSeries completeSeries;
	private GraphViewSeries closedSeries;

	/**
	 * Tasks of the current load chain, kept so cancelCurrentlyRunningTasks can stop them on reload
	 * or destroy.
	 */
	private GraphSeriesLoaderTask totalSeriesTask;
	private GraphSeriesLoaderTask completeSeriesTask;
	private GraphSeriesLoaderTask closedSeriesTask;

	// views
	private View loadingView;
	private View emptyView;

	// actionbar navigation
	private List<SimpleSpinnerItem> navigationItems;

	// listeners
	private ActionBar.OnNavigationListener navigationListener = new ActionBar.OnNavigationListener()
	{
		// The first selection is ignored because onActivityCreated already starts a load for the
		// organisation set in initRights.
		boolean firstLoad = true;	// skip the first callback

		@Override
		public boolean onNavigationItemSelected(int itemPosition, long itemId)
		{
			if (firstLoad)
			{
				firstLoad = false;
				return true;
			}

			// Positions beyond the list built in getNavigationItems are ignored; otherwise the
			// item's id becomes the organisation id and a fresh load chain starts.
			if (navigationItems != null && itemPosition < navigationItems.size())
			{
				SimpleSpinnerItem spinnerItem = navigationItems.get(itemPosition);

				organisationId = spinnerItem.getId();
				loadGraphData();
			}
			return true;
		}
	};

	private final LineGraphView.OnTrackerMoveListener graphTrackerListener = new LineGraphView.OnTrackerMoveListener()
	{
		@Override
		public String onTrackerMoved(double trackerValueX)
		{
			// The tracker X is rounded to the nearest week, e.g. 12.6 becomes week 13, and that
			// week is used for the counts in every series title and for the tracker label.
			int week = (int) Math.round(trackerValueX);
			updateSeriesTitles(week);

			return "Week " + week;
		}

		@Override
		public void onTrackerCancelled()
		{
			// -1 restores the plain titles without a count.
			updateSeriesTitles(-1);
		}

		private void updateSeriesTitles(int week)
		{
			updateGraphSeriesTitle(totalSeries, getString(R.string.graph_total_title), week);
			updateGraphSeriesTitle(completeSeries, getString(R.string.graph_complete_title), week);
			updateGraphSeriesTitle(closedSeries, getString(R.string.graph_closed_title), week);
		}
	};

	private final GraphView.LabelFormatter graphLabelFormatter = new GraphView.LabelFormatter()
	{
		@Override
		public String formatLabelForYAxis(double value)
		{
			// Zero on the Y axis gets no label; all other values on both axes are rounded to whole
			// numbers, e.g. 9.5 shows as 10.
			return value == 0 ? "" : formatLabel(value);
		}

		@Override
		public String formatLabelForXAxis(double value)
		{
			return formatLabel(value);
		}

		private String formatLabel(double value)
		{
			return String.valueOf((int) Math.round(value));
		}
	};

	private final OnGraphSeriesLoadedListener completeSeriesLoadedListener = new OnGraphSeriesLoadedListener()
	{
		@Override
		public void onGraphSeriesLoadedListener(Cursor cursor)
		{
			// This listener only runs after a non-empty total series has set graphBounds, so the
			// single-point padding in addSeriesIfNotEmpty can use it.
			completeSeries = getGraphSeriesFrom(cursor, R.string.graph_complete_title, R.color.yellow_dark, R.color.yellow_light);
			addSeriesIfNotEmpty(completeSeries);

			// finally, load data for closed series
			closedSeriesTask = new GraphSeriesLoaderTask(getActivity(), ScurveSeries.Closed, organisationId, closedSeriesLoadedListener);
			closedSeriesTask.execute();
		}
	};

	private final OnGraphSeriesLoadedListener closedSeriesLoadedListener = new OnGraphSeriesLoadedListener()
	{
		@Override
		public void onGraphSeriesLoadedListener(Cursor cursor)
		{
			closedSeries = getGraphSeriesFrom(cursor, R.string.graph_closed_title, R.color.green_light, R.color.green_pale);
			addSeriesIfNotEmpty(closedSeries);
		}
	};

	private final OnGraphSeriesLoadedListener totalSeriesLoadedListener = new OnGraphSeriesLoadedListener()
	{
		@Override
		public void onGraphSeriesLoadedListener(Cursor cursor)
		{
			// The action bar spinner stops whether or not any rows came back.
			hideLoadingSpinnerInActionBar();

			totalSeries = getGraphSeriesFrom(cursor, R.string.graph_total_title, R.color.red, R.color.red_light);

			// An empty total series ends the chain: no complete or closed query runs and the empty
			// view is shown instead.
			if (totalSeries.getValues().length > 0)
			{
				// Bounds are computed before anything is drawn; the Y axis always starts at 0, and
				// old series are removed so a reload does not stack lines on the previous
				// organisation's.
				graphBounds = getGraphBounds(totalSeries);

				graphView.removeAllSeries();
				graphView.setManualXAxis(graphBounds.minX, graphBounds.maxX);
				graphView.setManualYAxis(0.0, graphBounds.maxY);
				graphView.redraw(true);

				addSeriesIfNotEmpty(totalSeries);
				setVisibleView(graphView);

				// load complete data for graph
				completeSeriesTask = new GraphSeriesLoaderTask(getActivity(), ScurveSeries.Complete, organisationId, completeSeriesLoadedListener);
				completeSeriesTask.execute();
			}
			else
			{
				graphEmpty();
			}
		}
	};

	// ====================================================================
	// LIFECYCLE
	// ====================================================================
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Rights must be read first, because initActionBar picks its mode from organisationId.
		initRights();
		initActionBar();
	}

	private void initRights()
	{
		// work out which organisation to load graph data for based on current user's rights
		final User currentUser = P2D2.getCurrentUser();
		final Set<Integer> rights = currentUser.getRights();

		// Right 183 selects all organisations; otherwise right 187 limits the graph to the user's
		// own organisation; with neither right, the hosting activity is finished.
		if (rights.contains(183))
		{
			organisationId = ORGANISATION_ID_ALL;
		}
		else if (rights.contains(187))
		{
			organisationId = currentUser.getOrganisationId();
		}
		else
		{
			// no right to view the graph
			getActivity().finish();
		}
	}

	private void initActionBar()
	{
		final ActionBar actionBar = getActivity().getActionBar();

		// All-organisations users get a list spinner of organisations in place of the title;
		// everyone else sees their organisation name with a subtitle.
		if (organisationId == ORGANISATION_ID_ALL)
		{
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			actionBar.setListNavigationCallbacks(getNavigationAdapter(), navigationListener);
		}
		else
		{
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(P2D2.getCurrentUser().getOrganisation());
			actionBar.setSubtitle(getString(R.string.graph_sub_title));
		}
	}

	private SpinnerAdapter getNavigationAdapter()
	{
		// The list is kept in navigationItems so the listener can map a selected position back to
		// an organisation id.
		navigationItems = getNavigationItems();
		return new NavigationAdapter<SimpleSpinnerItem>(getActivity(), navigationItems);
	}

	private List<SimpleSpinnerItem> getNavigationItems()
	{
		final List<SimpleSpinnerItem> items = new ArrayList<SimpleSpinnerItem>();

		final Uri filterUri = Uris.ISSUED_TO_ORGANISATION_FILTERS;
		// Each row supplies _id and name; a null cursor yields an empty list, and the finally
		// block closes the cursor even if getColumnIndexOrThrow throws.
		final Cursor cursor = getActivity().getContentResolver().query(filterUri, null, null, null, null);

		if (cursor != null)
		{
			try
			{
				while (cursor.moveToNext())
				{
					int orgId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
					String orgName = cursor.getString(cursor.getColumnIndexOrThrow("name"));

					items.add(new SimpleSpinnerItem(orgId, orgName));
				}
			}
			finally
			{
				cursor.close();
			}
		}

		return items;
	}

	// ====================================================================
	// UI
	// ====================================================================
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View root = inflater.inflate(R.layout.fragment_project_graph, null);
		initGeneralViews(root);
		initGraphView(root);
		return root;
	}

	private void initGeneralViews(final View root)
	{
		// spinner
		loadingView = root.findViewById(R.id.graph_loading);
		// The full-screen loading view starts visible, so the first call to setVisibleView
		// cross-fades away from it.
		loadingView.setVisibility(View.VISIBLE);

		// empty view
		emptyView = root.findViewById(R.id.graph_empty);
	}

	private void initGraphView(final View root)
	{
		graphView = (LineGraphView) root.findViewById(R.id.graph_view);
		graphView.setGraphViewStyle(getGraphViewStyle());
		graphView.setVerticalLabelWidthEms(3);
		graphView.setTrackerEnabled(true);
		graphView.setQueueAnimations(true);
		// As the tracker moves, the listener rewrites each series title with that week's count.
		graphView.setOnTrackerMoveListener(graphTrackerListener);
		graphView.setNiceAxisLabels(true);
		graphView.setMaxVerticalAxisTicks(10);
		graphView.setMaxHorizontalAxisTicks(10);
		graphView.setLabelFormatter(graphLabelFormatter);
	}

	private GraphViewStyle getGraphViewStyle()
	{
		final int gray06 = getResources().getColor(R.color.gray06);
		final int gray01 = getResources().getColor(R.color.gray01);

		return new GraphViewStyle(gray01, gray06);
	}

	private GraphViewSeriesStyle getGraphViewSeriesStyle(int colorResource, int trackerColorResource)
	{
		final int color = getResources().getColor(colorResource);
		final int trackerColor = getResources().getColor(trackerColorResource);

		return new GraphViewSeriesStyle(color, trackerColor, 2);
	}

	private void updateGraphSeriesTitle(GraphViewSeries series, String baseTitle, int weekNumber)
	{
		if (series != null)
		{
			String title = baseTitle;

			if (weekNumber >= 0)
			{
				int count = 0;

				final GraphViewData[] values = series.getValues();

				if (values.length > 0)
				{
					// Weeks are indexed from the series' first week, which assumes one row per
					// consecutive week; e.g. first week 10 and tracker week 13 give index 3, and a
					// week outside the series shows a count of 0.
					int index = weekNumber - (int) values[0].valueX;

					if (index >= 0 && index < values.length)
					{
						count = (int) values[index].valueY;
					}
				}

				title += ": " + count;
			}

			series.setTitle(title);
		}
	}

	// ====================================================================
	// FRAGMENT
	// ====================================================================
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		loadGraphData();
	}

	private void loadGraphData()
	{
		// Earlier tasks are cancelled first so their late results cannot overwrite the new
		// organisation's series.
		cancelCurrentlyRunningTasks();
		showLoadingSpinnerInActionBar();

		// must load 'total series' data first (used to calculate graph dimensions)
		totalSeriesTask = new GraphSeriesLoaderTask(getActivity(), ScurveSeries.Found, organisationId, totalSeriesLoadedListener);
		totalSeriesTask.execute();
	}

	private GraphBounds getGraphBounds(GraphViewSeries series)
	{
		GraphBounds graphBounds = new GraphBounds();
		// Bounds are read from totalSeries, which the caller has just assigned; maxY is the
		// largest weekly total, and X runs from the first row's week to the last row's.
		graphBounds.maxY = getMaxY(totalSeries);
		graphBounds.minX = getMinX(totalSeries);
		graphBounds.maxX = getMaxX(totalSeries);

		// set minimum minX value as 0
		// set 1 less than graphBounds.maxX to avoid single X point not being drawn
		if (graphBounds.minX == graphBounds.maxX)
		{
			// For example, a single point at week 5 gives minX 4 and maxX 5, while a single point
			// at week 0 keeps both bounds at 0.
			int minX = Math.max(((int) graphBounds.maxX - 1), 0);
			graphBounds.minX = minX;
		}

		return graphBounds;
	}

	private void cancelCurrentlyRunningTasks()
	{
		final GraphSeriesLoaderTask[] tasks = new GraphSeriesLoaderTask[]{
				totalSeriesTask,
				completeSeriesTask,
				closedSeriesTask
		};

		for (GraphSeriesLoaderTask task : tasks)
		{
			// Only running tasks are cancelled; pending or finished tasks are left alone, and
			// passing true lets the background query be interrupted.
			if (task != null && task.getStatus() == AsyncTask.Status.RUNNING)
			{
				task.cancel(true);
			}
		}
	}

	private void addSeriesIfNotEmpty(GraphViewSeries series)
	{
		if (series.getValues().length > 0)
		{
			// a single point isn't visible in the graph - link it to the lower bounds
			if (series.getValues().length == 1 && graphBounds != null)
			{
				series.setValues(new GraphViewData[]{
						new GraphViewData(graphBounds.minX, graphBounds.minY),
						series.getValues()[0]
				});
			}

			graphView.addSeriesAnimated(series, SERIES_ANIMATION_DURATION);
		}
	}

	private GraphViewSeries getGraphSeriesFrom(Cursor cursor, int titleId, int colorResource, int trackerColorResource)
	{
		final GraphViewData[] values = getGraphDataFrom(cursor);
		final GraphViewSeriesStyle seriesStyle = getGraphViewSeriesStyle(colorResource, trackerColorResource);

		return new GraphViewSeries(getString(titleId), seriesStyle, values);
	}

	private GraphViewData[] getGraphDataFrom(Cursor cursor)
	{
		// The array is sized from the row count and filled from the first row, because a fresh
		// cursor sits before its first row; the cursor is closed here, so each cursor can be read
		// only once.
		final GraphViewData[] values = new GraphViewData[cursor.getCount()];
		int i = 0;

		while (cursor.moveToNext())
		{
			int weekNumber = cursor.getInt(cursor.getColumnIndexOrThrow("Week"));
			int weekTotal = cursor.getInt(cursor.getColumnIndexOrThrow("WeekTotal"));
			values[i++] = new GraphViewData(weekNumber, weekTotal);
		}
		cursor.close();

		return values;
	}

	private double getMaxY(GraphViewSeries series)
	{
		// Starting from 0 means a series whose totals are all zero or negative gives maxY 0.
		double maxY = 0;

		final GraphViewData[] values = series.getValues();

		for (GraphViewData v : values)
		{
			if (v.valueY > maxY)
			{
				maxY = v.valueY;
			}
		}

		return maxY;
	}

	private double getMaxX(GraphViewSeries series)
	{
		final GraphViewData[] values = series.getValues();

		// With two or more rows, the last row's week is taken as the largest, so this relies on
		// rows arriving in ascending week order; an empty series gives 0.
		if (values.length == 1)
		{
			return values[0].valueX;
		}
		else if (values.length > 1)
		{
			return values[values.length - 1].valueX;
		}

		return 0;
	}

	private double getMinX(GraphViewSeries series)
	{
		final GraphViewData[] values = series.getValues();

		if (values.length > 0)
		{
			return values[0].valueX;
		}

		return 0;
	}

	private void setVisibleView(View visibleView)
	{
		final View[] views = new View[]{
				graphView,
				loadingView,
				emptyView
		};

		View currentVisibleView = null;

		// If more than one view is visible, the last one in this order counts as the current view.
		for (View view : views)
		{
			if (view.getVisibility() == View.VISIBLE)
			{
				currentVisibleView = view;
			}
		}

		if (currentVisibleView == null)
		{
			// first view; do not animate as we have nothing to transition from
			visibleView.setVisibility(View.VISIBLE);
		}
		else if (visibleView != currentVisibleView)
		{
			// cross fade is expensive - only tween if the currently visible view is changing
			FadeUtil.toggleViewVisibility(visibleView, currentVisibleView, FADE_ANIMATION_DURATION);
		}
	}

	private void graphEmpty()
	{
		// A specific organisation (id above 0) gets the subcontractor text; the all-organisations
		// case gets the general text.
		int emptyTextId = (organisationId > ORGANISATION_ID_ALL) ? R.string.graph_empty_text_subcontractor : R.string.graph_empty_text;

		TextView emptyText = (TextView) emptyView.findViewById(R.id.graph_empty_text);
		emptyText.setText(emptyTextId);

		setVisibleView(emptyView);
	}

	private void showLoadingSpinnerInActionBar()
	{
		// The action bar spinner is used only while the full-screen loading view is not visible,
		// so the two never show together.
		if (loadingView.getVisibility() != View.VISIBLE && getActivity() != null)
		{
			getActivity().setProgressBarIndeterminateVisibility(true);
		}
	}

	private void hideLoadingSpinnerInActionBar()
	{
		// getActivity() returns null once the fragment is detached, and that can happen before a
		// task's result arrives.
		if (getActivity() != null)
		{
			getActivity().setProgressBarIndeterminateVisibility(false);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Stopping the in-flight queries means their results are never delivered to a destroyed
		// fragment.
		cancelCurrentlyRunningTasks();
	}

	// ====================================================================
	// ASYNCTASK/LISTENER
	// ====================================================================
	private static class GraphSeriesLoaderTask extends AsyncTask<Void, Void, Cursor>
	{
		/**
		 * The task keeps only the application context and a weak reference to its listener, so it
		 * holds neither the activity nor the fragment alive.
		 */
		private final WeakReference<Context> context;
		private final ScurveSeries series;
		private final long organisationId;
		private final WeakReference<OnGraphSeriesLoadedListener> callbackRef;

		private GraphSeriesLoaderTask(Context context, ScurveSeries series, long organisationId, OnGraphSeriesLoadedListener callback)
		{
			this.context = new WeakReference<Context>(context.getApplicationContext());
			this.series = series;
			this.organisationId = organisationId;
			this.callbackRef = new WeakReference<OnGraphSeriesLoadedListener>(callback);
		}

		@Override
		protected Cursor doInBackground(Void... params)
		{
			Uri uri = getScurveUri(series);
			// Runs on a background thread; the returned cursor is handed to onPostExecute on the
			// main thread.
			return context.get().getContentResolver().query(uri, null, null, null, null);
		}

		private Uri getScurveUri(ScurveSeries series)
		{
			// Both the series number and the organisation id are sent as query parameters on the
			// s-curve URI.
			return Uris.SCURVE_SERIES
				.buildUpon()
				.appendQueryParameter("series", String.valueOf(series.toInt()))
				.appendQueryParameter("issued_to_organisation_id", String.valueOf(organisationId))
				.build();
		}

		@Override
		protected void onPostExecute(Cursor result)
		{
			// Because the listener is only weakly held, a result that arrives after the listener
			// has been collected is dropped; a cancelled task never reaches this method.
			OnGraphSeriesLoadedListener callback = callbackRef.get();
			if (callback != null)
			{
				callback.onGraphSeriesLoadedListener(result);
			}
		}
	}

	public interface OnGraphSeriesLoadedListener
	{
		/**
		 * Receives the query result on the main thread; each listener in this class passes the
		 * cursor to getGraphSeriesFrom, which reads it and closes it.
		 */
		void onGraphSeriesLoadedListener(Cursor cursor);
	}

	// ====================================================================
	// MODEL
	// ====================================================================
	public static class GraphBounds
	{
		/**
		 * minY is never assigned, so it stays 0.0 and serves as the baseline for single-point
		 * series.
		 */
		double minX;
		double minY;
		double maxX;
		double maxY;
	}
}
