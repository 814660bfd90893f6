/*
 * Loads the Process rows for one location as a typed list: the constructor turns the location id
 * into a content URI and hands it to SimpleListLoader, which starts the load and delivers the list
 * to the callback.
 */
package com.dalrerix.fieldview.loader;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import androidx.loader.app.LoaderManager;

import com.dalrerix.fieldview.model.Process;
import com.dalrerix.fieldview.provider.uri.Uris;

import java.util.List;

public class ProcessListForLocationLoader extends SimpleListLoader<Process> {

	public ProcessListForLocationLoader(Context context, long locationId, LoaderManager manager, OnLoadFinished<List<Process>> callback) {
		super(getUri(locationId), context, manager, callback);
	}

	@Override
	protected Class<Process> getType() {
		return Process.class;
	}

	private static Uri getUri(long locationId) {
		// The id becomes the last path segment, so location 42 gives the PROCESS_LIST_FOR_LOCATION
		// URI followed by /42.
		return ContentUris.withAppendedId(Uris.PROCESS_LIST_FOR_LOCATION, locationId);
	}
}
