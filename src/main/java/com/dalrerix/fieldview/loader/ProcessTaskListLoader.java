/*
 * Loads the ProcessTask rows for one process at one location, building the query URI from both ids
 * and leaving registration, loading and delivery of the list to SimpleListLoader.
 */
package com.dalrerix.fieldview.loader;

import android.content.Context;
import android.net.Uri;

import androidx.loader.app.LoaderManager;

import com.dalrerix.fieldview.model.ProcessTask;
import com.dalrerix.fieldview.provider.uri.Uris;

import java.util.List;

public class ProcessTaskListLoader extends SimpleListLoader<ProcessTask> {

	public ProcessTaskListLoader(Context context, long locationId, long processId, LoaderManager manager, OnLoadFinished<List<ProcessTask>> callback) {
		super(getUri(locationId, processId), context, manager, callback);

	}
	
	@Override
	protected Class<ProcessTask> getType() {
		return ProcessTask.class;
	}
	
	private static Uri getUri(long locationId, long processId){
		// For location 3 and process 7 the path becomes PROCESS_TASKS/location/3/process/7, with
		// both ids written in decimal by String.valueOf.
		Uri uri = Uris.PROCESS_TASKS.buildUpon()
				.appendPath("location")
				.appendPath(String.valueOf(locationId))
				.appendPath("process")
				.appendPath(String.valueOf(processId))
				.build();

		return uri;
	}
}
