/*
 * Base for one-shot background loads: a subclass computes the result in doInBackground, and it is
 * passed to an OnLoadFinished callback on the main thread. A cancelled task drops the callback
 * without calling it.
 */
package com.dalrerix.fieldview.loader;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public abstract class AbsDataLoaderTask<T> extends AsyncTask<Void, Void, T> {

    protected final WeakReference<Context> context;
    protected OnLoadFinished<T> callbackRef;

    public AbsDataLoaderTask(Context context, OnLoadFinished<T> callback) {
        // Only the application context is kept, and only weakly, so a running task does not hold
        // on to an Activity.
        this.context = new WeakReference<>(context.getApplicationContext());
        this.callbackRef = callback;
    }

    @Override
    protected void onPostExecute(T pointOfInterests) {
        callbackRef.loaded(pointOfInterests);
        // Cleared after delivery so the callback runs at most once and is not retained by a
        // finished task.
        callbackRef = null;
    }

    @Override
    protected void onCancelled(T pointOfInterests) {
        callbackRef = null;
    }
}
