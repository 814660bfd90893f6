/*
 * Loads the comments attached to one table group row as Comment objects, leaving registration and
 * delivery to SimpleListLoader.
 */
package com.dalrerix.fieldview.loader;

import android.content.Context;
import android.net.Uri;

import androidx.loader.app.LoaderManager;

import com.dalrerix.fieldview.model.Comment;
import com.dalrerix.fieldview.provider.uri.Uris;

import java.util.List;

public class TableGroupRowCommentLoader extends SimpleListLoader<Comment> {

	public TableGroupRowCommentLoader(Context context, LoaderManager loaderManager, String rowId, OnLoadFinished<List<Comment>> callback) {
		super(getUri(rowId), context, loaderManager, callback);
	}

	@Override
	protected Class<Comment> getType() {
		return Comment.class;
	}
	
	private static Uri getUri(String rowId) {
		// The row id is appended as given; appendPath encodes characters such as '/', so the id
		// stays a single segment.
		return Uris.TABLE_GROUP_ROW_COMMENTS.buildUpon().appendPath(rowId).build();
	}
}
