/*
 * Loads the fields of one task type a single time. The constructor registers with the
 * LoaderManager under its hash code. onCreateLoader queries TASK_TYPE_FIELD_LIST with the type id
 * appended through a TypedLoader. onLoadFinished destroys the loader before handing the list to
 * the callback, so later changes to the data are not delivered.
 */
package com.dalrerix.fieldview.loader;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.dalrerix.fieldview.model.TaskTypeField;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.typewriter.loader.TypedLoader;

import java.lang.ref.WeakReference;
import java.util.List;

public class TaskTypeFieldLoader implements LoaderManager.LoaderCallbacks<List<TaskTypeField>> {

	private final WeakReference<Context> context;
	private final OnLoadFinished<List<TaskTypeField>> callback;
	/**
	 * Kept so onLoadFinished can destroy the loader this object registered.
	 */
	private final LoaderManager manager;
	private final long taskTypeId;
	
	public TaskTypeFieldLoader(Context context, LoaderManager manager, long taskTypeId, OnLoadFinished<List<TaskTypeField>> callback) {
		this.context = new WeakReference<Context>(context);
		this.manager = manager;
		this.callback = callback;
		this.taskTypeId = taskTypeId;
		manager.initLoader(this.hashCode(), null, this);
	}
	
	public Loader<List<TaskTypeField>> onCreateLoader(int id, Bundle args) {
		// For task type 5 this is the TASK_TYPE_FIELD_LIST URI with /5 appended.
		Uri uri =  ContentUris.withAppendedId(Uris.TASK_TYPE_FIELD_LIST,  taskTypeId);
		Loader<List<TaskTypeField>> loader = new TypedLoader<TaskTypeField>(context.get(), TaskTypeField.class, uri, null, null, null, null);
		loader.forceLoad();
		return loader;
	}

	public void onLoadFinished(Loader<List<TaskTypeField>> loader, List<TaskTypeField> list) {
		// Destroys by the same hash code that was passed to initLoader. Once it is gone, loading
		// again needs a new instance.
		manager.destroyLoader(this.hashCode());
		callback.loaded(list);
	}

	@Override
	public void onLoaderReset(Loader<List<TaskTypeField>> loader) {}
}
