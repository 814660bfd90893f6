/*
 * Loads LibraryTask rows as a list from whatever URI the caller supplies, through
 * SimpleListLoader.
 */
package com.dalrerix.fieldview.loader;

import android.content.Context;
import android.net.Uri;

import androidx.loader.app.LoaderManager;

import com.dalrerix.fieldview.model.LibraryTask;

import java.util.List;

public class LibraryTaskLoader extends SimpleListLoader<LibraryTask> {

    /**
     * Unlike the other list loaders, it builds no URI and passes the given one on unchanged.
     */
    public LibraryTaskLoader(Uri uri, Context context, LoaderManager manager,
                             OnLoadFinished<List<LibraryTask>> callback) {
        super(uri, context, manager, callback);
    }

    @Override
    protected Class<LibraryTask> getType() {
        return LibraryTask.class;
    }
}
