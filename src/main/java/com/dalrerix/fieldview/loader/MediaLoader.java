/*
 * Loads the media of one type for one owner through the LoaderManager and passes the list once to
 * an OnLoadFinished callback. The constructor registers the loader, onCreateLoader builds and
 * starts a TypedLoader for the owner and type URI, and onLoadFinished destroys the loader before
 * passing the data on.
 */
package com.dalrerix.fieldview.loader;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.dalrerix.fieldview.model.Media;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.typewriter.loader.TypedLoader;

import java.lang.ref.WeakReference;
import java.util.List;

public class MediaLoader implements LoaderManager.LoaderCallbacks<List<Media>> {

    private final WeakReference<Context> context;
    private final LoaderManager manager;
    private String ownerId;
    private long mediaTypeId;
    private OnLoadFinished<List<Media>> callback;

    public MediaLoader(Context context, LoaderManager manager,
                       String ownerId, long mediaTypeId, OnLoadFinished<List<Media>> callback) {
        this.context = new WeakReference<>(context);
        this.manager = manager;
        this.ownerId = ownerId;
        this.mediaTypeId = mediaTypeId;
        this.callback = callback;
        // The loader id is this object's hash code, and onLoadFinished uses the same id to destroy
        // the loader.
        manager.initLoader(hashCode(), null, this);
    }

    @NonNull
    @Override
    public Loader<List<Media>> onCreateLoader(int id, Bundle args) {
        Uri uri = buildUri();

        Loader<List<Media>> loader = new TypedLoader<>(context.get(), Media.class, uri, null, null, null, null);
        loader.forceLoad();
        return loader;
    }

    private Uri buildUri() {
        // The owner id becomes a path segment and the type a query parameter, for example owner
        // "abc" with type 3 gives MEDIA_FOR_OWNER/abc?media_type_id=3.
        Uri.Builder builder = Uris.MEDIA_FOR_OWNER.buildUpon().appendPath(ownerId)
                .appendQueryParameter("media_type_id", String.valueOf(mediaTypeId));
        return builder.build();
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<Media>> loader, List<Media> data) {
        // The loader is destroyed before delivery, so each instance reports one result and is not
        // given it again later.
        manager.destroyLoader(hashCode());
        callback.loaded(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<Media>> loader) {

    }

}
