/*
 * Loads a single PredefinedAnswer by its numeric id, relying on SimpleItemLoader to run the query
 * and deliver the item to the listener.
 */
package com.dalrerix.fieldview.loader;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import androidx.loader.app.LoaderManager;

import com.dalrerix.fieldview.model.PredefinedAnswer;
import com.dalrerix.fieldview.provider.uri.Uris;

public class PredefinedAnswerLoader extends SimpleItemLoader<PredefinedAnswer> {

    public PredefinedAnswerLoader(Context context, LoaderManager manager, long predefinedAnswerID,
                                  OnLoadFinished<PredefinedAnswer> listener) {
        // The URI is built statically before the super constructor, which also receives the model
        // class it maps the row to.
        super(context, manager, getUri(predefinedAnswerID), PredefinedAnswer.class, listener);
    }

    private static Uri getUri(long predefinedAnswerID) {
        // The id is appended as a path segment, for example id 12 gives PREDEFINED_ANSWER_ID/12.
        return ContentUris.withAppendedId(Uris.PREDEFINED_ANSWER_ID, predefinedAnswerID);
    }
}
