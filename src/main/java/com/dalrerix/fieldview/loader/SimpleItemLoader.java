/*
 * Loads a single object of a given class from a content URI. The constructor registers with the
 * LoaderManager using its hash code as the id, and onCreateLoader builds a TypedElementLoader for
 * the URI and starts it. onLoadFinished forwards the item to the callback only when a callback was
 * supplied.
 */
package com.dalrerix.fieldview.loader;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.dalrerix.fieldview.util.typewriter.loader.TypedElementLoader;

import java.lang.ref.WeakReference;

public class SimpleItemLoader<T> implements LoaderManager.LoaderCallbacks<T> {

	private final WeakReference<Context> context;
	private final Uri uri;
	private final OnLoadFinished<T> callback;
	private final Class<T> type;
	
	public SimpleItemLoader(Context context, LoaderManager manager, Uri uri, Class<T> type, OnLoadFinished<T> callback){
		this.context = new WeakReference<Context>(context);
		this.uri = uri;
		this.type = type;
		this.callback = callback;
		// initLoader can call onCreateLoader during this call, which is why the URI, type and
		// context are assigned first.
		manager.initLoader(this.hashCode(), null, this);
	}
	
	public Loader<T> onCreateLoader(int id, Bundle args) {
		Loader<T> loader = new TypedElementLoader<T>(context.get(), type, uri, null, null, null, null);
		// Without forceLoad the loader would not start on its own.
		loader.forceLoad();
		return loader;
	}

	public void onLoadFinished(Loader<T> loader, T item) {
		if(callback != null)
			callback.loaded(item);
	}

	public void onLoaderReset(Loader<T> loader) {
		
	}

}
