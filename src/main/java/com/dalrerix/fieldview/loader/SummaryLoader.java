package com.dalrerix.fieldview.loader;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.dalrerix.fieldview.model.LocationSummary;
import com.dalrerix.fieldview.provider.uri.Uris;

import java.util.List;

/**
 * Loads the summaries for one location a single time and then tears down its loader.
 */
public class SummaryLoader extends SimpleListLoader<LocationSummary> {

	/**
	 * This field hides the inherited loaderManager field; both hold the same manager.
	 */
	private final LoaderManager loaderManager;

	/**
	 * Loads summary items into the given callback on completion of the async process. 
	 * 
	 * This only needs to run once to establish the count (vs. show the progress of the count).
	 * This calls into the loader manager on the onLoadFinished call to destroy the loader, since this only needs to run once.
	 * 
	 * @param context
	 * @param loaderManager
	 * @param locationId
	 */
	public SummaryLoader(Context context, LoaderManager loaderManager, long locationId, OnLoadFinished<List<LocationSummary>> callback) {
		super(getUri(locationId), context, loaderManager, callback);
		this.loaderManager = loaderManager;
	}
	
	@Override
	protected Class<LocationSummary> getType() {
		return LocationSummary.class;
	}
	
	private static Uri getUri(long locationId){
		return ContentUris.withAppendedId(Uris.LOCATION_SUMMARY, locationId);
	}
	
	@Override
	public void onLoadFinished(Loader<List<LocationSummary>> loader,List<LocationSummary> list) {
		// The callback runs before the loader is destroyed, so the list is delivered first.
		super.onLoadFinished(loader, list);
		//destroy the loader when finished because this is only needed to establish the task count, 
		//not to use to load dynamically.
		loaderManager.destroyLoader(loader.getId());
	}
}
