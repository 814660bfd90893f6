/*
 * Shows a small line graph of three weekly series as a filter tile. build() inflates the layout
 * once, configures a hidden graph and starts a SeriesLoaderTask. On a background thread the task
 * queries the S-curve content URI and sorts each row into the "Found", "Complete" or "Closed" list
 * by its Series column. The map of lists is handed back on the main thread to the onGraphLoaded
 * callback, which styles one series per list, adds them, redraws and fades the graph in. The
 * context is held weakly, and the task keeps only the application context.
 */
package com.dalrerix.fieldview.view;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.loader.OnLoadFinished;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.FadeUtil;
import com.dalrerix.fieldview.view.graphview.GraphViewData;
import com.dalrerix.fieldview.view.graphview.GraphViewSeries;
import com.dalrerix.fieldview.view.graphview.GraphViewSeriesStyle;
import com.dalrerix.fieldview.view.graphview.GraphViewStyle;
import com.dalrerix.fieldview.view.graphview.LineGraphView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Filter tile showing the S-curve data as a line graph.
 */
public class FilterTileGraphView extends AbsFilterTileView {

    /**
     * Held weakly, and methods call context.get() directly, so they rely on the context still
     * being reachable when they run.
     */
    private final WeakReference<Context> context;
    private View view;

    private LineGraphView graphView;
    /**
     * The task holds this callback only through a WeakReference, so this strong field keeps it
     * reachable for as long as the view lives. A callback held nowhere else could be collected
     * before the task finishes, and the result would then be dropped.
     */
    private OnLoadFinished<Map<String, List<GraphViewData>>> onGraphLoaded = new OnLoadFinished<Map<String, List<GraphViewData>>>() {
        @Override
        public void loaded(Map<String, List<GraphViewData>> seriesData) {
            // The graph is set only by initGraph, so a result that arrives before a layout exists
            // is ignored.
            if (graphView == null) {
                return;
            }

            // The keys match the task's SERIES_ constants. A missing key gives null, which
            // getSeries turns into an empty series.
            List<GraphViewData> foundData = seriesData.get("Found");
            List<GraphViewData> completeData = seriesData.get("Complete");
            List<GraphViewData> closedData = seriesData.get("Closed");

            GraphViewSeries foundSeries = getSeries(foundData, R.color.red_light, R.color.red_light);
            GraphViewSeries completeSeries = getSeries(completeData, R.color.yellow_light, R.color.yellow_light);
            GraphViewSeries closedSeries = getSeries(closedData, R.color.green_pale, R.color.green_pale);

            graphView.addSeries(foundSeries);
            graphView.addSeries(completeSeries);
            graphView.addSeries(closedSeries);
            // Redraw runs once, after all three series are added. The fade then reveals the graph
            // that initGraph left INVISIBLE, so it appears only with data in place.
            graphView.redraw(true);
            FadeUtil.show(graphView);
        }
    };

    public FilterTileGraphView(Context context) {
        this.context = new WeakReference<>(context);
    }

    @Override
    public View build() {
        // The null check makes build() idempotent: the first call inflates the layout and starts
        // exactly one load, and later calls return the same view without reloading.
        if (view == null) {
            view = initLayout();
            loadGraph();
        }

        return view;
    }

    private View initLayout() {
        LayoutInflater inflater = LayoutInflater.from(context.get());
        View root = inflater.inflate(R.layout.view_filter_tile_graph, null);

        initGraph(root);

        return root;
    }

    private void initGraph(View root) {
        graphView = (LineGraphView) root.findViewById(R.id.graph_view);
        graphView.setGraphViewStyle(getGraphViewStyle());
        graphView.setShowGrid(false);
        graphView.setShowLabels(false);
        graphView.setShowLegend(false);
        // The graph stays hidden until onGraphLoaded fades it in.
        graphView.setVisibility(View.INVISIBLE);
    }

    private void loadGraph() {
        // The query runs off the main thread, and the result comes back through onPostExecute to
        // onGraphLoaded.
        new SeriesLoaderTask(context.get(), onGraphLoaded).execute();
    }

    private GraphViewSeries getSeries(List<GraphViewData> data, int lineColorRes, int pointColorRes) {
        // A null list becomes an empty one, so a series is always built and added even with no
        // rows.
        if (data == null) {
            data = new ArrayList<>();
        }

        GraphViewData[] datas = data.toArray(new GraphViewData[data.size()]);
        GraphViewSeriesStyle graphViewSeriesStyle = getGraphViewSeriesStyle(lineColorRes, pointColorRes);
        return new GraphViewSeries("", graphViewSeriesStyle, datas);
    }

    private GraphViewStyle getGraphViewStyle() {
        return new GraphViewStyle(0, 0);
    }

    private GraphViewSeriesStyle getGraphViewSeriesStyle(int lineColorRes, int pointColorRes) {
        int lineColor = context.get().getResources().getColor(lineColorRes);
        int pointColor = context.get().getResources().getColor(pointColorRes);

        return new GraphViewSeriesStyle(lineColor, pointColor, 1);
    }

    @Override
    public String getFilterTileId() {
        return "-1";
    }

    @Override
    public void reload() {

    }

    /**
     * It is static, so the task holds no implicit reference to the enclosing view and reaches it
     * only through the weak callback.
     */
    private static class SeriesLoaderTask extends AsyncTask<Void, Void, Map<String, List<GraphViewData>>> {

        private static final String SERIES_FOUND = "Found";
        private static final String SERIES_COMPLETE = "Complete";
        private static final String SERIES_CLOSED = "Closed";

        private final WeakReference<Context> context;
        private final WeakReference<OnLoadFinished<Map<String, List<GraphViewData>>>> callbackRef;

        private SeriesLoaderTask(Context context, OnLoadFinished<Map<String, List<GraphViewData>>> onLoadFinished) {
            // The application context is kept instead of the caller's, so a running task does not
            // pin a shorter-lived context.
            this.context = new WeakReference<>(context.getApplicationContext());
            callbackRef = new WeakReference<>(onLoadFinished);
        }

        @Override
        protected Map<String, List<GraphViewData>> doInBackground(Void... params) {
            Uri uri = Uris.SCURVE_GRAPH_TILE_DATA;

            List<GraphViewData> foundData = new ArrayList<>();
            List<GraphViewData> completeData = new ArrayList<>();
            List<GraphViewData> closedData = new ArrayList<>();

            // A null cursor skips the loop, and the map then carries three empty lists.
            Cursor cursor = context.get().getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // The indices are looked up on every row. getColumnIndexOrThrow throws
                    // IllegalArgumentException if a column is absent.
                    int weekIndex = cursor.getColumnIndexOrThrow("Week");
                    int totalIndex = cursor.getColumnIndexOrThrow("WeekTotal");
                    int nameIndex = cursor.getColumnIndexOrThrow("Series");

                    int week = cursor.getInt(weekIndex);
                    int weekTotal = cursor.getInt(totalIndex);
                    String name = cursor.getString(nameIndex);

                    // A row with Week=3, WeekTotal=12 and Series="Complete" becomes point (3, 12)
                    // in completeData. Rows with any other series name are dropped.
                    GraphViewData data = new GraphViewData(week, weekTotal);

                    if (SERIES_FOUND.equals(name)) {
                        foundData.add(data);
                    } else if (SERIES_COMPLETE.equals(name)) {
                        completeData.add(data);
                    } else if (SERIES_CLOSED.equals(name)) {
                        closedData.add(data);
                    }
                }
                cursor.close();
            }

            // The map always contains all three keys, each possibly with an empty list.
            Map<String, List<GraphViewData>> map = new HashMap<>();
            map.put(SERIES_FOUND, foundData);
            map.put(SERIES_COMPLETE, completeData);
            map.put(SERIES_CLOSED, closedData);

            return map;
        }

        @Override
        protected void onPostExecute(Map<String, List<GraphViewData>> seriesList) {
            // If the callback has been collected, the loaded data is discarded.
            OnLoadFinished<Map<String, List<GraphViewData>>> callback = callbackRef.get();
            if (callback != null) {
                callback.loaded(seriesList);
            }
        }
    }
}
