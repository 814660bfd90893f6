package com.dalrerix.fieldview.util.typewriter.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.AsyncTaskLoader;

import com.dalrerix.fieldview.util.typewriter.cursor.CursorMarshaller;
import com.dalrerix.fieldview.util.typewriter.util.ClassUtil;

/**
 * Queries a content Uri on a worker thread and maps its first row to a T through
 * CursorMarshaller. With no cursor or no rows the result is a default-constructed T, never null,
 * as TypedResolver.get gives.
 */
public class TypedElementLoader<T> extends AsyncTaskLoader<T> {

    /**
     * Must have a no-argument constructor, or loading throws a RuntimeException from ClassUtil.
     */
    private final Class<T> klass;
    private final Uri uri;
    private final String[] projection;
    private final String selection;
    private final String[] selectionArgs;
    private final String sortOrder;

    public TypedElementLoader(Context context, Class<T> klass, Uri uri, String[] projection,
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
    public T loadInBackground() {
        Cursor cursor = getContext().getContentResolver()
                .query(uri, projection, selection, selectionArgs, sortOrder);
        // A missing cursor gives a default T, as an empty one does, so callers never get null.
        if (cursor == null) {
            return ClassUtil.newInstance(klass);
        }
        try {
            // Only the first row is read. Any further rows are ignored.
            return cursor.moveToFirst() ? new CursorMarshaller<T>(klass).marshall(cursor) : ClassUtil.newInstance(klass);
        }
        finally {
            // Runs on every path, including when marshall or newInstance throws.
            cursor.close();
        }
    }
}
