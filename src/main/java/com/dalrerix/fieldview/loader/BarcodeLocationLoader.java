/*
 * Loads the Location linked to a barcode element through the LoaderManager and passes it to an
 * OnLoadFinished callback. Registering happens in the constructor, which leads to onCreateLoader
 * building a TypedElementLoader for the barcode URI. The loader is not destroyed after delivery,
 * so the manager may pass later results to the same callback.
 */
package com.dalrerix.fieldview.loader;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.dalrerix.fieldview.model.Location;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.typewriter.loader.TypedElementLoader;

import java.lang.ref.WeakReference;

public class BarcodeLocationLoader implements LoaderManager.LoaderCallbacks<Location> {

    private final WeakReference<Context> context;
    private long elementID;
    private OnLoadFinished<Location> callback;

    public BarcodeLocationLoader(Context context, LoaderManager manager,
                                 long elementID, OnLoadFinished<Location> caller) {
        this.context = new WeakReference<>(context);
        this.elementID = elementID;
        this.callback = caller;
        // The loader id is this object's hash code, so separate instances normally get separate
        // loaders. If a loader with that id already exists, the manager reuses it and
        // onCreateLoader is not called again.
        manager.initLoader(hashCode(), null, this);
    }

    @NonNull
    @Override
    public Loader<Location> onCreateLoader(int id, Bundle args) {
        Loader<Location> loader = getLocationLoader(elementID);
        // forceLoad starts the query right away instead of waiting for the loader's own start
        // logic.
        loader.forceLoad();
        return loader;
    }

    /**
     * Protected so a subclass can supply a different Location loader for the same element id.
     */
    protected Loader<Location> getLocationLoader(long elementID) {
        return new TypedElementLoader<>(context.get(),
                Location.class,
                barcodeUriFrom(elementID),
                null,
                null,
                null,
                null);
    }

    private static Uri barcodeUriFrom(long elementID) {
        // Appends the id as the last path segment, for example id 42 gives LOCATION_FROM_BARCODE
        // followed by /42.
        return ContentUris.withAppendedId(Uris.LOCATION_FROM_BARCODE, elementID);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Location> loader, Location data) {
        // The callback is kept after this call, so every result the manager delivers, including
        // one delivered again to a new owner, reaches it.
        callback.loaded(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Location> loader) {

    }
}
