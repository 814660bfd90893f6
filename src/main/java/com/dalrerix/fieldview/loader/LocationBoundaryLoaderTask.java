/*
 * Builds one closed, coloured outline per child location of an element from its calibration
 * points. The work runs in the background, and the result goes to the callback registered in
 * AbsDataLoaderTask.
 */
package com.dalrerix.fieldview.loader;

import android.content.Context;
import android.graphics.Path;

import com.dalrerix.fieldview.database.LocationHandler;
import com.dalrerix.fieldview.model.CalibrationPoint;
import com.dalrerix.fieldview.plan.PathColorPair;

import java.util.ArrayList;
import java.util.List;

public class LocationBoundaryLoaderTask extends AbsDataLoaderTask<List<PathColorPair>> {

    private final long elementId;

    public LocationBoundaryLoaderTask(Context context, long elementId, OnLoadFinished<List<PathColorPair>> caller) {
        super(context, caller);
        this.elementId = elementId;
    }

    @Override
    protected List<PathColorPair> doInBackground(Void... voids) {
        LocationHandler handler = new LocationHandler(context.get());
        // The grouping below relies on the points of each element arriving next to each other in
        // this list.
        List<CalibrationPoint> points = handler.getCalibrationPointsForChildLocations(elementId);

        return buildPathsFromPoints(points);
    }

    /**
     * Starts a new PathColorPair whenever the element id changes and takes its colour from that
     * group's first point. For example, ids 4,4,4,9,9 give two closed paths, one with three points
     * and one with two. An empty list gives an empty result.
     */
    private List<PathColorPair> buildPathsFromPoints(List<CalibrationPoint> points) {
        List<PathColorPair> paths = new ArrayList<>();
        // -1 acts as a start marker, so the first point always opens a group as long as element
        // ids differ from -1.
        long previousID = -1;
        // This first pair is never added to the result; it only lets the close call below run
        // safely before the first group exists.
        PathColorPair pathColorPair = new PathColorPair();
        pathColorPair.path = new Path();
        for (int i = 0; i < points.size(); i++) {
            CalibrationPoint point = points.get(i);
            long currentID = point.getElementID();

            if (currentID != previousID) {
                // Closes the previous group's outline before the next one starts.
                pathColorPair.path.close();
                pathColorPair = new PathColorPair();
                pathColorPair.path = new Path();
                pathColorPair.color = point.getWorkflowColour();
                paths.add(pathColorPair);
                // The group starts at its first point, and the lineTo that follows joins the same
                // point before later points extend the outline.
                pathColorPair.path.moveTo(point.getPositionX(), point.getPositionY());
                previousID = currentID;
            }
            pathColorPair.path.lineTo(point.getPositionX(), point.getPositionY());
            // The last group has no following id change to close it, so it is closed here.
            if (i == points.size() - 1) pathColorPair.path.close();
        }
        return paths;
    }
}
