/*
 * Loads the PointOfInterest child tasks of one form as a list through SimpleListLoader.
 */
package com.dalrerix.fieldview.loader;

import android.content.Context;
import android.net.Uri;

import androidx.loader.app.LoaderManager;

import com.dalrerix.fieldview.model.PointOfInterest;
import com.dalrerix.fieldview.provider.uri.Uris;

import java.util.List;

public class FormAnswerTaskLoader extends SimpleListLoader<PointOfInterest> {

    /**
     * The form id comes before the LoaderManager here, unlike the order used by the other list
     * loaders.
     */
    public FormAnswerTaskLoader(Context context,
                                String formID,
                                LoaderManager manager,
                                OnLoadFinished<List<PointOfInterest>> listener) {
        super(getUriFrom(formID), context, manager, listener);
    }

    @Override
    protected Class<PointOfInterest> getType() {
        return PointOfInterest.class;
    }

    private static Uri getUriFrom(String formID) {
        // The form id becomes a path segment rather than a query parameter, for example "F1" gives
        // CHILD_TASKS/F1.
        return Uris.CHILD_TASKS.buildUpon()
                .appendPath(formID).build();
    }
}
