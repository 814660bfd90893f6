/*
 * Loads the stored rectangle of one location in the background and passes it to the callback as a
 * RectF.
 */
package com.dalrerix.fieldview.loader;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;

import com.dalrerix.fieldview.model.Calibration;
import com.dalrerix.fieldview.model.DBRect;
import com.dalrerix.fieldview.util.typewriter.content.TypedResolver;

public class LocationRectLoaderTask extends AbsDataLoaderTask<RectF> {

    private final long elementId;

    public LocationRectLoaderTask(Context context, long elementId, OnLoadFinished<RectF> caller) {
        super(context, caller);
        this.elementId = elementId;
    }

    @Override
    protected RectF doInBackground(Void... voids) {
        // Calibration builds the URI for this location's rectangle.
        Uri uri = Calibration.locationRectForLocation(elementId);

        DBRect rect =
                new TypedResolver(context.get().getContentResolver())
                        .get(uri, DBRect.class);

        // A missing row yields an empty RectF at (0,0,0,0), so the callback never receives null.
        return rect != null ? rect.toRectF() : new RectF();
    }
}
