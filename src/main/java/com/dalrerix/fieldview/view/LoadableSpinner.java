/*
 * Fills a Spinner with rows from a content provider query that runs off the main thread. load
 * stores the view binder and optional listener, cancels a running query, and starts a
 * SpinnerLoader. When the query finishes, the loader either builds a LoadableSpinnerAdapter around
 * the returned cursor or swaps the cursor into the existing adapter, then calls the listener. The
 * adapter passes each row to the ViewBinder for display. Detaching from the window cancels a
 * running query and releases the adapter's cursor.
 */
package com.dalrerix.fieldview.view;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import androidx.cursoradapter.widget.ResourceCursorAdapter;

import com.dalrerix.fieldview.R;

import java.lang.ref.WeakReference;

public class LoadableSpinner extends Spinner {

    private OnSpinnerLoadedListener onSpinnerLoadedListener;
    private ViewBinder viewBinder;

    public LoadableSpinner(Context context) {
        super(context);
    }

    private SpinnerLoader spinnerLoader;

    public LoadableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void load(Uri uriToQuery, ViewBinder viewBinder) {
        load(uriToQuery, viewBinder, null);
    }

    /**
     * A running earlier query is cancelled first, so its result is not delivered. The binder and
     * listener are stored before the new task starts because onPostExecute reads them back through
     * the getters.
     */
    public void load(Uri uriToQuery, ViewBinder viewBinder, OnSpinnerLoadedListener onSpinnerLoadedListener) {
        cancelRunningTasks();

        this.viewBinder = viewBinder;
        this.onSpinnerLoadedListener = onSpinnerLoadedListener;

        // The loader holds only weak references, so a query still in flight does not keep this
        // view alive.
        spinnerLoader = new SpinnerLoader(getContext(), this, uriToQuery);
        spinnerLoader.execute();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        cancelRunningTasks();
        // Releases the cursor through changeCursor(null). Calling setAdapter(null) here would
        // throw, because the override rejects null.
        closeOpenCursors();
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // Sanity check
        if(!(adapter instanceof LoadableSpinner.LoadableSpinnerAdapter)) {
            throw new IllegalStateException("Adapter must be of type LoadableSpinnerAdapter");
        }

        super.setAdapter(adapter);
    }

    private void cancelRunningTasks() {
        // Only a task in the RUNNING state is cancelled. A finished task is left alone.
        if(spinnerLoader != null && spinnerLoader.getStatus() == AsyncTask.Status.RUNNING) {
            spinnerLoader.cancel(true);
        }
    }

    private void closeOpenCursors() {
        LoadableSpinnerAdapter adapter = (LoadableSpinnerAdapter) getAdapter();
        if(adapter != null) {
            adapter.changeCursor(null);
        }
    }

    //---- Public Interfaces and Implementations ----------------------------------------

    /**
     * Interface for binding a cursor to a view.
     */
    public interface ViewBinder {

        /**
         * Bind a view to a given cursor. Typically used to read a field
         * from the given cursor and place it in a text view.
         *
         * @param view View to bind the item to.
         * @param cursor The cursor that points to the item.
         */
        void bind(View view, Cursor cursor);
    }

    /**
     * Interface for listening for the spinner finishing loading its options
     */
    public interface OnSpinnerLoadedListener {

        /**
         * Called when the spinner finishes loading its options from the cursor
         *
         * @param loadableSpinner the spinner that finished loading
         */
        void onSpinnerLoaded(LoadableSpinner loadableSpinner);
    }

    /**
     * Static, with weak references, so the task does not hold an implicit reference to the
     * spinner.
     */
    private static class SpinnerLoader extends AsyncTask<Void, Void, Cursor> {

        private final WeakReference<Context> context;
        private final WeakReference<LoadableSpinner> spinnerRef;
        private final Uri uri;

        private SpinnerLoader(Context context, LoadableSpinner spinner, Uri uri) {
            // Keeps the application context rather than the spinner's context, so the query does
            // not hold on to the hosting activity.
            this.context = new WeakReference<>(context.getApplicationContext());
            this.spinnerRef = new WeakReference<>(spinner);
            this.uri = uri;
        }

        @Override
        protected Cursor doInBackground(Void... params) {
            // With no projection, selection or sort order, this asks for every column of every row
            // the provider returns. The result may be null.
            return context.get().getContentResolver().query(uri, null, null, null, null);
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            LoadableSpinner spinner = spinnerRef.get();
            // If the cursor is null or the spinner has been collected, nothing changes and the
            // listener is not called.
            if(spinner != null && cursor != null) {
                LoadableSpinnerAdapter adapter = (LoadableSpinnerAdapter) spinner.getAdapter();
                if (adapter == null) {
                    // The first load builds the adapter with the binder stored at that moment.
                    // Later loads go through changeCursor, which closes the previous cursor, and
                    // the adapter keeps the binder it was built with.
                    spinner.setAdapter(new LoadableSpinnerAdapter(spinner.getContext(), cursor, spinner.getViewBinder()));
                } else {
                    adapter.changeCursor(cursor);
                }

                if(spinner.getOnSpinnerLoadedListener() != null) {
                    spinner.getOnSpinnerLoadedListener().onSpinnerLoaded(spinner);
                }
            }
        }
    }

    public static class LoadableSpinnerAdapter extends ResourceCursorAdapter {

        private final ViewBinder viewBinder;

        public LoadableSpinnerAdapter(Context context, Cursor cursor, ViewBinder viewBinder) {
            // The closed spinner uses the platform simple_spinner_item layout, and the dropdown
            // list uses vp_spinner_item.
            this(
                context,
                android.R.layout.simple_spinner_item,
                R.layout.vp_spinner_item,
                cursor,
                viewBinder
            );
        }

        public LoadableSpinnerAdapter(Context context, int layout, int dropDownLayout, Cursor cursor, ViewBinder viewBinder) {
            // Flags of 0 mean the adapter neither requeries on its own nor registers a content
            // observer. New data arrives only through another load.
            super(context, layout, cursor, 0);
            setDropDownViewResource(dropDownLayout);

            this.viewBinder = viewBinder;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // ResourceCursorAdapter has already inflated the row and moved the cursor to its
            // position. The binder only reads fields into the view.
            viewBinder.bind(view, cursor);
        }
    }

    //---- Accessors ----------------------------------------

    public OnSpinnerLoadedListener getOnSpinnerLoadedListener() {
        return onSpinnerLoadedListener;
    }

    public ViewBinder getViewBinder() {
        return viewBinder;
    }
}
