/*
 * Loads the media attached to one table group row as Media objects, leaving registration and
 * delivery to SimpleListLoader.
 */
package com.dalrerix.fieldview.loader;

import android.content.Context;
import android.net.Uri;

import androidx.loader.app.LoaderManager;

import com.dalrerix.fieldview.model.Media;
import com.dalrerix.fieldview.provider.uri.Uris;

import java.util.List;

public class TableGroupRowMediaLoader extends SimpleListLoader<Media> {

	public TableGroupRowMediaLoader(Context context, LoaderManager loaderManager, String rowId, OnLoadFinished<List<Media>> callback) {
		super(getUri(rowId), context, loaderManager, callback);
	}

	@Override
	protected Class<Media> getType() {
		return Media.class;
	}
	
	private static Uri getUri(String rowId) {
		// The string row id becomes one encoded path segment after the TABLE_GROUP_ROW_PHOTOS URI.
		return Uris.TABLE_GROUP_ROW_PHOTOS.buildUpon().appendPath(rowId).build();
	}
}
