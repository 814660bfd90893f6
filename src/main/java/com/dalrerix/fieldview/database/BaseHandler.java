package com.dalrerix.fieldview.database;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.dalrerix.fieldview.util.UriUtils;
import com.dalrerix.fieldview.util.telemetry.TelemetryHelper;
import com.dalrerix.fieldview.util.typewriter.content.ContentValuesMarshaller;
import com.dalrerix.fieldview.util.typewriter.content.TypedResolver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * Shared provider access for one model type. The context is held weakly, so every call that
 * reaches getContext() needs the owner to still be alive.
 */
public abstract class BaseHandler<T> implements LifecycleObserver {
    public static final String INVALID_ID = "-1";
    private WeakReference<Context> context;
    private HandlerThread thread;
    protected Handler threadHandler;

    public BaseHandler(Context context) {
        this.context = new WeakReference<>(context);
    }

    /**
     * Registering with a lifecycle is what creates threadHandler; with the one-argument
     * constructor it stays null.
     */
    public BaseHandler(Context context, Lifecycle lifecycle) {
        this(context);
        lifecycle.addObserver(this);
    }

    protected Context getContext() {
        return context.get();
    }

    /**
     * Defines how to map the database content values to the specified type
     */
    public abstract ContentValuesMarshaller<T> getContentValuesMarshaller();

    /**
     * Returns the type this handler is designed to work with
     */
    public abstract Class<T> getType();

    protected T get(Uri uri) {
        return new TypedResolver(getContext().getContentResolver()).get(uri, getType());
    }

    /**
     * Executes a query and returns the first record found
     * @param uri query to be run
     * @param callback consumer to be passed the first record
     *
     * The query runs in the background; the callback runs on the main thread
     */
    protected void getAsync(Uri uri, Consumer<T> callback) {
        // The main-thread handler is built before the background work so the result is delivered
        // on the main looper.
        Handler handler = new Handler(getContext().getMainLooper());
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                T record = get(uri);
                handler.post(() -> callback.accept(record));
            }
        });
    }

    /**
     * Executes a query and returns all records as the type designated by {@link BaseHandler#getType()}
     * @param uri query to run
     * @return records
     */
    public List<T> query(Uri uri) {
        return getMarshalledList(uri, getType());
    }

    /**
     * Returns the last path segment of the uri the provider hands back, which callers treat as the
     * new row id.
     */
    protected String insert(Uri uri, T object) {
        return UriUtils.getLastPathSegment(new TypedResolver(getContext().getContentResolver()).insert(uri, object, getContentValuesMarshaller()));
    }

    /**
     * Tests whether the id from an insert uri is valid
     * @param id id from uri
     * @return true if the id is valid
     */
    protected boolean isValidInsertId(String id) {
        // Only the literal "-1" counts as invalid; any other string, including null, passes.
        return !INVALID_ID.equals(id);
    }

    protected int update(Uri uri, T object) {
        return new TypedResolver(getContext().getContentResolver()).update(uri, object, null, null, getContentValuesMarshaller());
    }

    protected int delete(Uri uri) {
        // Every delete is reported to telemetry with the target uri before it runs.
        TelemetryHelper.PoisonPill.execute(getClass(), uri.toString());
        return getContext().getContentResolver().delete(uri, null, null);
    }

    protected <U> List<U> getMarshalledList(Uri uri, Class<U> type) {
        return new TypedResolver(getContext().getContentResolver()).query(uri, type);
    }

    /**
     * Same thing as {@link BaseHandler#getMarshalledList} but runs in the background and delivers the result on the main thread
     */
    protected <U> void getMarshalledListAsync(Uri uri, Class<U> type, Consumer<List<U>> callback) {
        Handler handler = new Handler(getContext().getMainLooper());
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                List<U> result = getMarshalledList(uri, type);
                handler.post(() -> callback.accept(result));
            }
        });
    }

    /**
     * Apply a batch of content resolver operations with self-contained error handling.
     */
	protected ContentProviderResult [] applyBatch(ContentProviderOperation ... cpo) {
        //convert to array list
        return applyBatch(new ArrayList<>(Arrays.asList(cpo)));
    }
	
	protected ContentProviderResult [] applyBatch(ArrayList<ContentProviderOperation> cpo) {
        TelemetryHelper.PoisonPill.execute(this.getClass(), cpo.toString());

        // Stays an empty array when the batch throws, so a failure shows up as zero results rather
        // than an exception.
        ContentProviderResult[] cpr = new ContentProviderResult[0];
		try {
			cpr = getContext().getContentResolver().applyBatch("com.dalrerix.fieldview.DataProvider", cpo);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		} catch(Exception e) {
            e.printStackTrace();
        }
        return cpr;
	}

    protected boolean applyBatchForResult(ArrayList<ContentProviderOperation> cpo) {
	    // True only when the provider returns one result per operation; a caught failure returns
	    // an empty array, so a non-empty batch reports false.
	    return applyBatch(cpo).length == cpo.size();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onLifecycleCreate() {
        Class<? extends BaseHandler> handlerClass = getClass();
        // The thread is named after the concrete handler class to tell handlers apart.
        thread = new HandlerThread(handlerClass.toString());
        thread.start();
        threadHandler = new Handler(thread.getLooper());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onLifecycleDestroy() {
        // quitSafely lets messages already due finish; threadHandler is cleared so later posts
        // fail instead of reaching a dead looper.
        thread.quitSafely();
        threadHandler = null;
    }
}
