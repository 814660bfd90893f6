/*
 * Loads the markers inside a viewport rectangle in the background and passes the list to the
 * callback.
 */
package com.dalrerix.fieldview.loader;

import android.content.Context;
import android.graphics.RectF;

import com.dalrerix.fieldview.database.MarkerHandler;
import com.dalrerix.fieldview.model.Marker;

import java.util.List;

public class MarkerLoaderTask extends AbsDataLoaderTask<List<Marker>> {

    private final RectF viewport;


    public MarkerLoaderTask(Context context, RectF viewport, OnLoadFinished<List<Marker>> caller) {
        super(context, caller);
        this.viewport = viewport;
    }

    @Override
    protected List<Marker> doInBackground(Void... voids) {
        MarkerHandler handler = new MarkerHandler(context.get());
        // MarkerHandler is given the application context held by the base class and does the
        // viewport query.
        return handler.getMarkers(viewport);
    }
}
