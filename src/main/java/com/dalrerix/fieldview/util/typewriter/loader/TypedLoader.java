package com.dalrerix.fieldview.util.typewriter.loader;

import android.content.Context;
import android.net.Uri;

import androidx.loader.content.AsyncTaskLoader;

import com.dalrerix.fieldview.util.typewriter.content.TypedResolver;

import java.util.List;

/**
 * Queries a content Uri on a worker thread and maps every row to a T through TypedResolver.
 * The result is an empty list, never null, when the provider gives no rows.
 */
public class TypedLoader<T> extends AsyncTaskLoader<List<T>> {

    /**
     * The row type TypedResolver maps each row to.
     */
    private final Class<T> klass;
    private final Uri uri;
    private final String[] projection;
    private final String selection;
    private final String[] selectionArgs;
    private final String sortOrder;

    public TypedLoader(Context context, Class<T> klass, Uri uri, String[] projection,
                       String selection, String[] selectionArgs, String sortOrder) {
        super(context);
        this.klass = klass;
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
    }

    @Override
    public List<T> loadInBackground() {
        // A new resolver is made on every load. All rows are held in memory at once. Null
        // projection, selection, arguments and order are passed on as they are.
        return new TypedResolver(getContext().getContentResolver())
                .query(uri, projection, selection, selectionArgs, sortOrder, klass);
    }
}
