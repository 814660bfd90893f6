/*
 * Declares a typed List that is also Closable and exposes an Android database Cursor.
 */
package com.dalrerix.fieldview.util.typewriter.cursor;

import android.database.Cursor;

import java.util.List;

public interface ListCursor<T> extends List<T>, Closable {
    public Cursor getCursor();
}
