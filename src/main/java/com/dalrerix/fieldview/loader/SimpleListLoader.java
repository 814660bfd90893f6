/*
 * Base for loaders that turn a content URI into a typed list. A subclass passes its URI to the
 * constructor, which registers with the LoaderManager at once, and supplies the element class
 * through getType. onCreateLoader builds a TypedLoader for that class and URI, and the finished
 * list goes to the callback if one is set.
 */
package com.dalrerix.fieldview.loader;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.dalrerix.fieldview.util.typewriter.loader.TypedLoader;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class SimpleListLoader<T> implements LoaderManager.LoaderCallbacks<List<T>> {

	protected Uri uri;
	protected final WeakReference<Context> context;
	protected LoaderManager loaderManager;
	protected OnLoadFinished<List<T>> callback;
	
	public SimpleListLoader(Uri uri, Context context, LoaderManager loaderManager, OnLoadFinished<List<T>> callback){
		this.uri = uri;
		this.context =  new WeakReference<Context>(context);
		this.loaderManager = loaderManager;
		this.callback = callback;
		// Registration happens inside this constructor, so getType and onCreateLoader can run
		// before any subclass field is assigned; the subclasses shown build their URI in static
		// methods for that reason.
		loaderManager.initLoader(this.hashCode(), null, this);
	}
	
	public Loader<List<T>> onCreateLoader(int id, Bundle args) {
		Loader<List<T>> loader = new TypedLoader<T>(context.get(), getType(), uri, null, null, null, null);
		loader.forceLoad();
		return loader;
	}
	
	@Override
	public void onLoadFinished(Loader<List<T>> loader, List<T> list) {
		if(callback != null)
			callback.loaded(list);
	}
	
	@Override
	public void onLoaderReset(Loader<List<T>> loader) {}
	
	/**
	 * Called from onCreateLoader, possibly while the superclass constructor is still running, so
	 * implementations should return a constant rather than read instance fields.
	 */
	protected abstract Class<T> getType();
}
