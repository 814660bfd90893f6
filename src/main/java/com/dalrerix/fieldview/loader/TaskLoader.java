/*
 * Loads one Task by its string id. The constructor registers with the LoaderManager under its hash
 * code. onCreateLoader builds the TASK URI with the id as its last path segment and starts a
 * TypedElementLoader, and onLoadFinished passes the task to the callback.
 */
package com.dalrerix.fieldview.loader;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.dalrerix.fieldview.model.Task;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.typewriter.loader.TypedElementLoader;

import java.lang.ref.WeakReference;

public class TaskLoader implements LoaderManager.LoaderCallbacks<Task> {

	private final WeakReference<Context> context;
	private String taskId;
	private OnLoadFinished<Task> callback;
	
	public TaskLoader(Context context, LoaderManager manager, String taskId, OnLoadFinished<Task> callback){
		this.context = new WeakReference<Context>(context);
		this.taskId = taskId;
		this.callback = callback;
		// taskId is set before this call because onCreateLoader, which can run inside initLoader,
		// reads it to build the URI.
		manager.initLoader(this.hashCode(), null, this);
	}
	
	public Loader<Task> onCreateLoader(int id, Bundle args) {
		Uri uri = Uris.TASK.buildUpon().appendPath(taskId).build();
		Loader<Task> loader = new TypedElementLoader<Task>(context.get(), Task.class, uri, null, null, null, null);
		loader.forceLoad();
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Task> loader, Task task) {
		// The callback is required here; unlike SimpleItemLoader, it is called without a null
		// check.
		callback.loaded(task);
	}

	@Override
	public void onLoaderReset(Loader<Task> loader) {}
	
}
