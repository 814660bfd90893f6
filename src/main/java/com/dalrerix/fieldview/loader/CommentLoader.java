/*
 * Loads all comments for one owner id through the LoaderManager and passes the list once to an
 * OnLoadFinished callback. The constructor registers the loader, onCreateLoader builds a
 * TypedLoader for the owner's comment URI and starts it, and onLoadFinished tears the loader down
 * before passing the data on.
 */
package com.dalrerix.fieldview.loader;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.dalrerix.fieldview.model.Comment;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.typewriter.loader.TypedLoader;

import java.lang.ref.WeakReference;
import java.util.List;

public class CommentLoader implements LoaderManager.LoaderCallbacks<List<Comment>> {

    private final WeakReference<Context> context;
    private final LoaderManager manager;
    private String ownerId;
    private OnLoadFinished<List<Comment>> callback;

    public CommentLoader(Context context, LoaderManager manager,
                         String ownerId, OnLoadFinished<List<Comment>> callback) {
        this.context = new WeakReference<>(context);
        this.manager = manager;
        this.ownerId = ownerId;
        this.callback = callback;
        // Uses this object's hash code as the loader id, which onLoadFinished reuses to destroy
        // the same loader.
        manager.initLoader(hashCode(), null, this);
    }

    @NonNull
    @Override
    public Loader<List<Comment>> onCreateLoader(int id, Bundle args) {
        // The owner id becomes an extra path segment, for example owner "abc" gives
        // COMMENTS_FOR_OWNER followed by /abc.
        Uri uri = Uris.COMMENTS_FOR_OWNER.buildUpon()
                .appendPath(ownerId).build();

        Loader<List<Comment>> loader = new TypedLoader<>(context.get(), Comment.class, uri, null, null, null, null);
        loader.forceLoad();
        return loader;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<Comment>> loader, List<Comment> data) {
        // The loader is destroyed before the callback, so each instance delivers one result and
        // the manager does not deliver it again later.
        manager.destroyLoader(hashCode());
        callback.loaded(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<Comment>> loader) {

    }

}
