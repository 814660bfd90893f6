/*
 * Sets up spinners whose items come from a content Uri through SpinnerLoader and wires selection
 * callbacks once data has loaded. initializeSpinner installs an adapter holding a dummy item and,
 * given a Uri, calls populateSpinner. populateSpinner restarts a loader keyed by the spinner and
 * attaches the item-selected listener when the load returns. selectItemWhenSpinnerHasLoaded
 * observes that same adapter, so it must be called after initializeSpinner, and it reselects an
 * item by numeric id each time the data changes.
 */
package com.dalrerix.fieldview.util;

import android.content.Context;
import android.database.DataSetObserver;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.loader.app.LoaderManager;

import com.dalrerix.fieldview.interfaces.HasNumericId;
import com.dalrerix.fieldview.loader.SpinnerLoader;

import java.lang.ref.WeakReference;
import java.util.List;

public class LoadableSpinnerManager {
    /**
     * Held weakly so this manager does not by itself keep the context alive. context.get() returns
     * null once the context is collected, and that value is passed on to the adapter and loader.
     */
    private final WeakReference<Context> context;
    private LoaderManager loaderManager;

    public LoadableSpinnerManager(final Context context, final LoaderManager loaderManager) {
        this.context = new WeakReference<Context>(context);
        this.loaderManager = loaderManager;
    }

    public <T> void initializeSpinner(final Class<T> klass, final Spinner spinner) {
        initializeSpinner(klass, spinner, null, null);
    }

    /**
     * contentUri and callback may both be null. Without a Uri the spinner shows only the dummy
     * item and no load is started.
     */
    public <T> void initializeSpinner(final Class<T> klass, final Spinner spinner,
                                      final Uri contentUri, final SpinnerLoader.OnSpinnerItemSelectedListener<T> callback) {

        // Each item's label is its toString(), so the item class decides the text shown.
        final SpinnerLoader.SimpleLoadableSpinnerAdapter<T> adapter = new SpinnerLoader.SimpleLoadableSpinnerAdapter<>(context.get(), new SpinnerLoader.ValueBinder<T>() {
            @Override
            public String value(T data) {
                return data.toString();
            }
        });

        //Set font size
        adapter.setTextSizeSp(16.0F);

        // add dummy item
        adapter.addDummyItem(klass);

        spinner.setAdapter(adapter);

        if (contentUri != null) {
            populateSpinner(klass, contentUri, spinner, callback);
        }

    }

    public <T> void populateSpinner(final Class<T> type, final Uri contentUri, final Spinner spinner,
                                    final SpinnerLoader.OnSpinnerItemSelectedListener<T> callback) {

        final SpinnerLoader.OnDataLoadCallback onDataLoadCallback = new SpinnerLoader.OnDataLoadCallback<T>() {

            @Override
            public void onDataLoaded(List<T> list) {
                // Selection events are not passed on until data has loaded, and the listener is
                // set again on every load.
                spinner.setOnItemSelectedListener(getSpinnerItemClick(spinner, callback));
            }
        };

        // The loader fills the spinner's current adapter, which must be the one set by
        // initializeSpinner.
        SpinnerLoader spinnerLoader = new SpinnerLoader(context.get(), contentUri, null, type,
                spinner.getAdapter(), onDataLoadCallback);
        // The loader id is the spinner's identity, so a new load for the same spinner replaces an
        // earlier one that may still be running.
        loaderManager.restartLoader(System.identityHashCode(spinner), null, spinnerLoader);
    }

    private <T> AdapterView.OnItemSelectedListener getSpinnerItemClick(final Spinner spinner, final SpinnerLoader.OnSpinnerItemSelectedListener<T> callback) {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {

                if (callback != null) {
                    Object selection = spinner.getAdapter().getItem(pos);
                    // The cast is unchecked, so a wrong T only fails where the callback uses the
                    // value.
                    callback.onItemSelected((T) selection);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                if (callback != null) {
                    callback.onNothingSelected();
                }
            }
        };
    }

    public <T extends HasNumericId> void selectItemWhenSpinnerHasLoaded(final Class<T> dataType, final Spinner spinner, final long numericId) {
        selectItemWhenSpinnerHasLoaded(dataType, spinner, numericId, null);
    }

    public <T extends HasNumericId> void selectItemWhenSpinnerHasLoaded(final Class<T> dataType, final Spinner spinner, final long numericId, final DataSetObserver dataSetObserver) {

        // The spinner must already hold a SimpleLoadableSpinnerAdapter, or this cast throws
        // ClassCastException. The observer stays registered, so selection is repeated on every
        // later data change.
        SpinnerLoader.SimpleLoadableSpinnerAdapter<T> adapter = (SpinnerLoader.SimpleLoadableSpinnerAdapter<T>) spinner.getAdapter();
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // 0 means there is no item to select, but the extra observer is still notified on
                // each change.
                if (numericId != 0L) {
                    selectSpinnerItem(dataType, spinner, numericId);
                }
                if (dataSetObserver != null) {
                    dataSetObserver.onChanged();
                }
            }
        });
    }

    private <T extends HasNumericId> void selectSpinnerItem(final Class<T> dataType, final Spinner spinner, final long numericId) {
        SpinnerLoader.SimpleLoadableSpinnerAdapter<T> adapter = (SpinnerLoader.SimpleLoadableSpinnerAdapter<T>) spinner.getAdapter();
        List<T> spinnerData = adapter.getList();

        // Linear scan that selects the first item whose numeric id matches. If none matches, the
        // selection is left unchanged.
        for (int i = 0; i < spinnerData.size(); i++) {
            if (spinnerData.get(i).getNumericId() == numericId) {
                spinner.setSelection(i);
                break;
            }
        }
    }
}
