/*
 * Loads the ordered Location chain for an element and hands it to a listener as a LocationPath.
 * The constructor registers the loader under its hash code. onCreateLoader starts a
 * LocationPathTaskLoader, which queries the path URI in the background and adds each location in
 * turn. The listener can be cleared so that late results are dropped.
 */
package com.dalrerix.fieldview.loader;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.dalrerix.fieldview.model.Location;
import com.dalrerix.fieldview.model.LocationPath;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.typewriter.content.TypedResolver;

import java.lang.ref.WeakReference;
import java.util.List;

public class LocationPathLoader implements LoaderManager.LoaderCallbacks<LocationPath> {

    private long elementID;
    private final WeakReference<Context> context;
    private OnLocationPathLoadedListener listener;

    public LocationPathLoader(Context context, LoaderManager manager, long elementID,
                              OnLocationPathLoadedListener listener) {
        this.elementID = elementID;
        this.context = new WeakReference<>(context);
        this.listener = listener;
        // If a loader with this id already exists it is reused, and the element id stored here
        // does not affect it.
        manager.initLoader(hashCode(), null, this);
    }

    @NonNull
    @Override
    public Loader<LocationPath> onCreateLoader(int id, Bundle args) {
        // Builds a new background loader for the stored element id and starts it right away with
        // forceLoad.
        Loader<LocationPath> loader = new LocationPathTaskLoader(context.get(),
                elementID);
        loader.forceLoad();
        return loader;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<LocationPath> loader, LocationPath data) {
        // The listener may have been cleared while the load was still running.
        if (listener != null) {
            listener.onLoad(data);
        }
    }

    /**
     * The owner calls this when it no longer wants results; any load still running then finishes
     * without effect.
     */
    public void clearListener() {
        listener = null;
    }

    @Override
    public void onLoaderReset(@NonNull Loader<LocationPath> loader) {

    }

    /**
     * Receives the finished path on the main thread.
     */
    public interface OnLocationPathLoadedListener {
        void onLoad(LocationPath path);
    }

    /**
     * Static so the background loader holds no reference to the outer callbacks object or its
     * listener.
     */
    static class LocationPathTaskLoader extends AsyncTaskLoader<LocationPath> {

        private final long elementId;

        public LocationPathTaskLoader(Context context, long elementId) {
            super(context);
            this.elementId = elementId;
        }

        @Override
        public LocationPath loadInBackground() {
            // For example, element 42 queries LOCATION_PATH/42.
            Uri uri = ContentUris.withAppendedId(Uris.LOCATION_PATH, elementId);
            List<Location> locations = new TypedResolver(getContext()
                    .getContentResolver())
                    .query(uri, Location.class);

            LocationPath path = new LocationPath();
            // Locations are added in the order the query returns them; an empty result gives an
            // empty LocationPath.
            for (Location location : locations) {
                path.addToPath(location);
            }
            return path;
        }
    }
}
