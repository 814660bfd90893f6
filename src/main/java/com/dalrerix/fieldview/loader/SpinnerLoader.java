/*
 * Fills spinner adapters from a content URI. Unlike the other loaders, the constructor does not
 * call initLoader, so the caller must register this object with a LoaderManager. onCreateLoader
 * starts a SpinnerItemLoader that queries through TypedResolver on a background thread.
 * onLoadFinished hands the list to the adapter when it implements P2D2SpinnerAdapter and then to
 * the optional OnDataLoadCallback. The nested adapters get each item's text from a ValueBinder,
 * and the filterable one keeps a separate filtered list that its Filter refills and that its
 * positions index.
 */
package com.dalrerix.fieldview.loader;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.dalrerix.fieldview.adapter.SimpleSpinnerAdapter;
import com.dalrerix.fieldview.util.typewriter.content.TypedResolver;
import com.dalrerix.fieldview.view.FilterableSpinner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SpinnerLoader<T> implements LoaderManager.LoaderCallbacks<List<T>> {
	
	/**
	 * Reports either the chosen item or that the selection was cleared.
	 */
	public interface OnSpinnerItemSelectedListener<T> {
		void onItemSelected(T selection);
		void onNothingSelected();
	}
	
	/**
	 * Maps an item to the text the spinner shows for it.
	 */
	public interface ValueBinder<T> {
		public String value(T item);
	}
	
	/**
	 * The adapter contract onLoadFinished depends on: setList receives each loaded list.
	 */
	public interface P2D2SpinnerAdapter<T> {
		public void setList(List<T> list);
		public void notifyDataSetChanged();
	}


	/**
	 * Receives the loaded data after it has been set to the adapter.
	 */
	public abstract static class OnDataLoadCallback<T> {
		/**
		 * @param list  The current loaded list. 
		 */
		public abstract void onDataLoaded(List<T> list);
	}
	
	/**
	 * A simple adapter for T type list objects whose item text is supplied by a ValueBinder
	 * instead of the objects "toString()"; override getItemText() to customise it further.
	 *
	 * @param <T>
	 */
	public static class SimpleLoadableSpinnerAdapter<T>  extends SimpleSpinnerAdapter<T> implements P2D2SpinnerAdapter<T>{
		/**
		 * May be null, in which case getItemText returns an empty string for every item.
		 */
		protected ValueBinder<T> valueBinder;
		
		public SimpleLoadableSpinnerAdapter(Context context, ValueBinder<T> nameBinder) {
			super(context, new ArrayList<T>());
			this.valueBinder = nameBinder;
		}
		
		/**
		 * Replaces the list with a single default-constructed instance. klass needs an accessible
		 * no-argument constructor; otherwise the exception is printed and the current list is left
		 * as it was.
		 */
		public void addDummyItem(Class<T> klass){
			try{
				List<T> list = new ArrayList<T>();
				T item = klass.newInstance();
				list.add(item);
				setList(list);
			
			} catch (InstantiationException  e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		
		protected String getItemText(T item) {
			// Null items and a missing binder both give an empty string instead of throwing.
			return item != null && valueBinder!= null ? valueBinder.value(item) : "";
		}
	}
	
	
	
	public static class SimpleLoadableFilterableSpinnerAdapter<T>  extends SimpleLoadableSpinnerAdapter<T> implements FilterableSpinner.FilterableSpinnerAdapter<T>{

		/**
		 * Items currently shown. Positions passed to getItem, getCount and getView refer to this
		 * list, not to the unfiltered one.
		 */
		private List<T> filteredList = new ArrayList<T>();
		/**
		 * A value of -1 means no row is drawn in bold.
		 */
		int _highlightedPosition = -1;
		
		public SimpleLoadableFilterableSpinnerAdapter(Context context, ValueBinder<T> nameBinder) {
			super(context, nameBinder);
		}
		
		@Override
		public void setList(List<T> list) {
			super.setList(list);
			// Takes a copy, so later filtering can clear and refill this list without touching the
			// list passed in.
			filteredList = new ArrayList<T>(list);
			notifyDataSetChanged();
		}
		
		@Override
		public List<T> getUnfilteredList() {
			// Returns the inherited list field, which the filter searches.
			return list;
		}

		@Override
		public T getItem(int position) {
			// Positions are looked up in the filtered list. For example, with A, B, C filtered
			// down to C, position 0 returns C.
			return filteredList.get(position);
		}
		
		@Override
		public T getUnfilteredItem(int position) {
			return getUnfilteredList().get(position);
		}
		
		@Override
		public T getFilteredItem(int position) {
			return getFilteredList().get(position);
		}

		@Override
		public int getCount() {
			// The count follows the filtered list, which keeps it consistent with getItem.
			return getFilteredList().size();
		}
		
		@Override
		public Filter getFilter(){
			// Each call builds a new filter. AnyWordFilter matches against getList, and this
			// subclass only installs the results.
			return new FilterableSpinner.FilterableSpinnerAdapter.AnyWordFilter<T>() {
							
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					SimpleLoadableFilterableSpinnerAdapter.this.filteredList.clear();
					// The contents are replaced in place rather than by assigning a new list, so
					// anything holding getFilteredList sees the new items.
					SimpleLoadableFilterableSpinnerAdapter.this.filteredList.addAll((Collection<T>) results.values);
					
					SimpleLoadableFilterableSpinnerAdapter.this.notifyDataSetChanged();
					
				}
				
				@Override
				protected List<T> getList() {
					return SimpleLoadableFilterableSpinnerAdapter.this.getUnfilteredList();
				}
			};
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view =  super.getView(position, convertView, parent);
			
			// A row is bolded only when its position equals the highlighted one and the view is a
			// TextView.
			if(position == _highlightedPosition)
				if(view instanceof TextView)
					((TextView)view).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			
			return view;
		}
		
		@Override
		public List<T> getFilteredList() {
			return filteredList;
		}
		
		@Override
		public void setHighlightedPosition(int position) {
			// Takes effect on the next getView, because no redraw is requested here.
			_highlightedPosition = position;
		}
		
	}
	private final WeakReference<Context> context;
	private final Uri uri;
	private final String[] projection;
	private final Adapter adapter;
	private final Class<T> clazz;
	/**
	 * Null when the five-argument constructor is used.
	 */
	private final OnDataLoadCallback<T> loadCallback;

	public SpinnerLoader(Context context, Uri uri, String[] projection, Class<T> clazz, Adapter adapter) {
		this(context, uri, projection, clazz, adapter, null);
	}
	
	public SpinnerLoader(Context context, Uri uri, String[] projection, Class<T> clazz, Adapter adapter, OnDataLoadCallback<T> loadCallback) {
		this.context = new WeakReference<Context>(context);
		this.uri = uri;
		this.projection = projection;
		this.clazz = clazz;
		this.adapter = adapter;
		this.loadCallback = loadCallback;
	}

	@Override
	public Loader<List<T>> onCreateLoader(int id, Bundle args) {
		// Selection, selection arguments and sort order are always null, so only the URI and the
		// projection shape the query.
		Loader<List<T>> loader = new SpinnerItemLoader<T>(context.get(), clazz, uri, projection, null, null, null);
		loader.forceLoad();
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<List<T>> loader, List<T> data) {
		
		// An adapter that does not implement P2D2SpinnerAdapter is left untouched, but
		// loadCallback still receives the data.
		if(adapter != null && adapter instanceof P2D2SpinnerAdapter)
			((P2D2SpinnerAdapter)adapter).setList(data);
		
		if(loadCallback != null)
			loadCallback.onDataLoaded(data);
	}

	@Override
	public void onLoaderReset(Loader<List<T>> loader) {

	}
	/**
	 * Background loader that runs one TypedResolver query and returns its typed result; its
	 * package-private constructor is reached through onCreateLoader.
	 */
	public static class SpinnerItemLoader<T> extends AsyncTaskLoader<List<T>> {
		private final String[] projection;
		private final String selection;
		private final String[] selectionArgs;
		private final String sortOrder;
		private final Class<T> klass;
		private final Uri uri;
		
		SpinnerItemLoader(Context context, Class<T>klass, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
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
			// Uses getContext, the application context that Loader keeps, rather than the outer
			// weak reference.
			return new TypedResolver(getContext().getContentResolver()).query(uri, projection, selection, selectionArgs, sortOrder, klass);
		}
	}
}
