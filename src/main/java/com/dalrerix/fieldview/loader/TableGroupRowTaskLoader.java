/*
 * Loads the point-of-interest records for one table group row as a list, leaving registration,
 * loading and delivery to SimpleListLoader.
 */
package com.dalrerix.fieldview.loader;

import android.content.Context;
import android.net.Uri;

import androidx.loader.app.LoaderManager;

import com.dalrerix.fieldview.model.PointOfInterest;
import com.dalrerix.fieldview.provider.uri.Uris;

import java.util.List;

public class TableGroupRowTaskLoader extends SimpleListLoader<PointOfInterest> {

	public TableGroupRowTaskLoader(Context context, LoaderManager loaderManager, String rowId, OnLoadFinished<List<PointOfInterest>> callback) {
		super(getUri(rowId), context, loaderManager, callback);
	}

	@Override
	protected Class<PointOfInterest> getType() {
		return PointOfInterest.class;
	}
	
	
	
	private static Uri getUri(String rowId) {
		// The string row id becomes one encoded path segment after the TABLE_GROUP_ROW_TASKS URI,
		// so "r1" gives .../r1.
		return Uris.TABLE_GROUP_ROW_TASKS.buildUpon().appendPath(rowId).build();
	}
}
