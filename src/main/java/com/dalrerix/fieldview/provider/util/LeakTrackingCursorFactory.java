package com.dalrerix.fieldview.provider.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.dalrerix.fieldview.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Use for debugging cursor leaks. Set this as the 'factory' when creating the SQLiteDatabase to be
 * tested.
 */
public class LeakTrackingCursorFactory implements SQLiteDatabase.CursorFactory {

    public static final String TAG = LeakTrackingCursorFactory.class.getSimpleName();

    // Keep references to all cursors. WeakReferences so we have evidence of which cursors were not closed yet.
    private final List<WeakReference<LeakTrackingCursor>> cursorReferences = Collections.synchronizedList(new ArrayList<WeakReference<LeakTrackingCursor>>());

    /**
     * Throws on every construction, so the class is unusable as it stands.
     */
    public LeakTrackingCursorFactory() {
        throw new IllegalStateException("LeakTrackingCursorFactory should not be used outside of DEBUG builds.");
    }

    @Override
    public Cursor newCursor(SQLiteDatabase database, SQLiteCursorDriver sqLiteCursorDriver, String string, SQLiteQuery sqLiteQuery) {
        return new LeakTrackingCursor(this, sqLiteCursorDriver, string, sqLiteQuery);
    }

    /**
     * Synchronized with close and the purge so the list is never walked while it is being added
     * to.
     */
    public synchronized void onCursorOpened(LeakTrackingCursor leakTrackingCursor) {

        WeakReference<LeakTrackingCursor> weakReference = new WeakReference<>(leakTrackingCursor);
        cursorReferences.add(weakReference);

        // Purging on every open keeps the count logged below limited to cursors that are still
        // reachable.
        purgeGarbageCollectedCursors();

        Log.d(TAG, "Cursor Opened. Total: " + cursorReferences.size());
    }

    public synchronized void onCursorClosed(LeakTrackingCursor leakTrackingCursor) {

        purgeGarbageCollectedCursors();
        removeCursorReference(leakTrackingCursor, "Cursor Closed. ");
    }

    /**
     * Remove references to any cursors held by WeakReference if they have been garbage collected. This
     * isn't really necessary since purgeGarbageCollectedCursors is called whenever a cursor is
     * opened or closed. Just belt and braces here.
     */
    public synchronized void purgeGarbageCollectedCursors() {
        removeCursorReference(null, "Cursor Collected. ");
    }

    /**
     * Passing null matches references whose cursor has already been collected, because get() then
     * returns null; passing a cursor removes that cursor's own entry.
     */
    private synchronized void removeCursorReference(LeakTrackingCursor leakTrackingCursor, String message) {
        Iterator<WeakReference<LeakTrackingCursor>> i = cursorReferences.iterator();
        while (i.hasNext()) {
            LeakTrackingCursor cursor = i.next().get();
            if (cursor == leakTrackingCursor) { // ie clean up weak references after collection as well as the closed cursor itself..
                i.remove();
                Log.d(TAG, message + "Total: " + cursorReferences.size());
            }
        }
    }

    /**
     * Returns the live synchronized list itself, so callers that iterate it must synchronize on
     * the list.
     */
    public List<WeakReference<LeakTrackingCursor>> getCursorReferences() {
        purgeGarbageCollectedCursors();
        return cursorReferences;
    }

    /**
     * Cursor that reports its opening and closing to the factory that created it.
     */
    public static class LeakTrackingCursor extends SQLiteCursor {

        private LeakTrackingCursorFactory leakTrackingCursorFactory;

        public LeakTrackingCursor(LeakTrackingCursorFactory factory, SQLiteCursorDriver sqLiteCursorDriver, String string, SQLiteQuery sqLiteQuery) {
            super(sqLiteCursorDriver, string, sqLiteQuery);
            this.leakTrackingCursorFactory = factory;
            // Registers from within the constructor, so the factory sees the cursor before
            // construction has finished.
            leakTrackingCursorFactory.onCursorOpened(LeakTrackingCursor.this);
        }

        @Override
        public void close() {
            // The factory is told only after the underlying close has returned; if that close
            // throws, the cursor stays listed as open.
            super.close();
            leakTrackingCursorFactory.onCursorClosed(this);
        }

    }
}
