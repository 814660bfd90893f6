/*
 * Finds the locations that apply to a point on an element image. The constructor registers this
 * object with the LoaderManager under its own hash code, and onCreateLoader starts a
 * RelevantLocationTaskLoader. That loader queries the RELEVANT_LOCATIONS URI on a background
 * thread and keeps rows that either have no calibration or whose polygon contains the point. When
 * nothing is kept, it falls back to the location that owns the image, and onLoadFinished passes
 * the list to the callback.
 */
package com.dalrerix.fieldview.loader;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.dalrerix.fieldview.database.LocationHandler;
import com.dalrerix.fieldview.model.Location;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.LocationPolygon;
import com.dalrerix.fieldview.util.typewriter.cursor.CursorMarshaller;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RelevantLocationLoader implements LoaderManager.LoaderCallbacks<List<Location>> {

	/**
	 * Held through a WeakReference so this callbacks object does not by itself keep the Context
	 * reachable.
	 */
	private final WeakReference<Context> context;
	private PointF point;
	private long elementImageId;
	private OnLoadFinished<List<Location>> callback;
	
	public RelevantLocationLoader(Context context, long elementImageId, PointF point, LoaderManager manager, OnLoadFinished<List<Location>> callback){
		this.context = new WeakReference<Context>(context);
		this.point = point;
		this.elementImageId = elementImageId;
		this.callback = callback;
		// The hash code serves as the loader id, so separate instances normally get separate
		// loaders; initLoader reuses an existing loader with that id instead of calling
		// onCreateLoader again, so every field is set before this call.
		manager.initLoader(this.hashCode(), null, this);
	}
	
	public Loader<List<Location>> onCreateLoader(int id, Bundle args) {
		Loader<List<Location>> loader = new RelevantLocationTaskLoader(context.get(), point, elementImageId);
		// AsyncTaskLoader does not start a load on its own, so forceLoad is what makes
		// loadInBackground run.
		loader.forceLoad();
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<List<Location>> loader, List<Location> list) {
		// The callback is required here, because it is called without a null check.
		callback.loaded(list);
	}

	@Override
	public void onLoaderReset(Loader<List<Location>> loader) {}
	
	
	private static class RelevantLocationTaskLoader extends AsyncTaskLoader<List<Location>> {
		private final WeakReference<Context> context;
		private PointF point;
		private long elementImageId;

		
		public RelevantLocationTaskLoader(Context context, PointF point, long elementImageId){
			super(context);
			this.context = new WeakReference<Context>(context);
			this.point = point;
			this.elementImageId = elementImageId;
		}

		@Override
		public List<Location> loadInBackground() {

			Uri uri = buildUri();
			List<Location> list = new ArrayList<>();
			final CursorMarshaller<Location> marshaller = new CursorMarshaller<>(Location.class);
			Cursor c = context.get().getContentResolver().query(uri, null, null, null, null);
			if(c != null){
				while(c.moveToNext()){
					Location location = marshaller.marshall(c);
					// A location with zero calibrations is kept wherever the point lies. One with
					// a positive count is kept only if LocationPolygon reports that its element's
					// polygon contains the point, and a negative count is dropped.
					if(location.getCalibrationCount()==0 || (location.getCalibrationCount() > 0 && LocationPolygon.containsPoint(context.get(), location.getElementId(), point))){
						list.add(location);
					}
				}
				// The cursor is closed only after every row has been read. A null cursor skips the
				// loop and goes straight to the fallback.
				c.close();
			}
			// fall back to the location owning the element image
			if(list.isEmpty()){
				Location location = new LocationHandler(context.get()).getForElementImageId(elementImageId);
				// Only a non-null location with a positive element id is added, so the result can
				// still be an empty list, but it is never null.
				if(location!=null&&location.getElementId()>0)
					list.add(location);
			}
			return list;
		}
		
		private Uri buildUri(){
			Uri.Builder builder = Uris.RELEVANT_LOCATIONS.buildUpon();
			// The int cast truncates toward zero, so x = 12.9 is sent as pointX=12 and -3.7 as -3.
			builder.appendQueryParameter("pointX", String.valueOf((int)point.x));
			builder.appendQueryParameter("pointY", String.valueOf((int)point.y));
			builder.appendQueryParameter("elementImageId", String.valueOf(elementImageId));
			return builder.build();
		}
	}
}
