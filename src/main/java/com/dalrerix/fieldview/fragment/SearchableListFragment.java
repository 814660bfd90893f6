/*
 * Adds an optional search box above a list fragment. When the searchable flag is set before the
 * view is built, the fragment inflates its own layout with a search view, a progress area and a
 * list area; otherwise it defers entirely to the base list fragment. The flag survives recreation
 * through the saved-instance bundle. Query text flows from the search view's listener into
 * currentSearch and, only when it differs from the last value, into the onNewSearch hook that
 * subclasses override. The progress area shows until an adapter is set, which switches to the list
 * with a fade.
 */
package com.dalrerix.fieldview.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SearchView;
import android.widget.TextView;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.util.ScreenUtils;

import java.lang.reflect.Field;

/**
 *
 * {@link BaseListFragment} with a {@link android.widget.SearchView}
 */
public abstract class SearchableListFragment extends BaseListFragment {

	/**
	 * Key under which onSaveInstanceState stores the searchable flag and onCreate reads it back.
	 */
	private static final String STATE_KEY_IS_SEARCHABLE = "state_key_is_searchable";
	private boolean isSearchable = false;
	private boolean isListShown = false;
	/**
	 * Becomes true at the end of the first onCreateView and is not reset in onDestroyView, so
	 * setSearchable refuses changes from then on.
	 */
	private boolean isViewSetup = false;

	// fragment's content view
	private ViewGroup searchViewContainer;
	private SearchView searchView;

	// stock fragment views
	private View progressContainer;
	private View listContainer;
	private TextView emptyView;

	/**
	 * Last query handed to onNewSearch, or preset from defaultSearch; used to drop repeated change
	 * events carrying the same text.
	 */
	private String currentSearch;
	/**
	 * Query kept by setSearchQuery while no search view exists, applied when onCreateView builds
	 * the view.
	 */
	private String defaultSearch;

	/*
	 * Fragment Lifecycle Methods
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Falls back to the field's current value when the bundle lacks the key, so a flag set
			// through setSearchable before creation is kept.
			isSearchable=savedInstanceState.getBoolean(STATE_KEY_IS_SEARCHABLE, isSearchable);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		// The layout choice depends on the flag at this moment, which is why setSearchable throws
		// once the view has been set up.
		if (isSearchable()) {
			view = inflater.inflate(R.layout.fragment_searchable_list, container, false);
		} else {
			view = super.onCreateView(inflater, container, savedInstanceState);
		}

		if (isSearchable()) {
			progressContainer = view.findViewById(R.id.progress_container);
			listContainer = view.findViewById(R.id.list_container);
			searchViewContainer = (ViewGroup) view.findViewById(R.id.search_container);
			searchView = (SearchView) view.findViewById(R.id.search);
			emptyView = (TextView) view.findViewById(android.R.id.empty);
			if (searchView != null) {
				if (defaultSearch != null) {
					// Applied before the listener is attached, so onNewSearch is not called for
					// it; currentSearch is set by hand so a later identical change counts as a
					// duplicate.
					searchView.setQuery(defaultSearch, false);
					currentSearch = defaultSearch;
				}
				// Listen for query changes
				searchView.setOnQueryTextListener(onSearchTextListener);
				tryAndOverrideSearchCloseClick();
			}
		}
		isViewSetup=true;

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Views are dropped so the fragment keeps no references into a destroyed hierarchy; the
		// next onCreateView looks them up again.
		searchView = null;
		searchViewContainer = null;
		progressContainer = null;
		listContainer = null;
		emptyView = null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Show the progress layout and hide the list until ready
		if (isSearchable()) {
			// Starts in the loading state; setListAdapter later switches to the list.
			setListShownNoAnimation(false);
		}
	}

	/**
	 * Overrides the search view's close button click so that the query is cleared,
	 * focus returns to the search container and the keyboard is hidden.
	 */
	private void tryAndOverrideSearchCloseClick() {
		try {
			// Reads SearchView's private close-button field by reflection; if the field is absent
			// or the cast fails, the exception is printed and the stock close behaviour stays.
			Field field = SearchView.class.getDeclaredField("mCloseButton");
			field.setAccessible(true);
			ImageView closeButton = (ImageView) field.get(searchView);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Clears the text without submitting, then moves focus to the container so the
					// search field gives it up.
					searchView.setQuery("", false);
					searchViewContainer.requestFocus();
					ScreenUtils.hideKeyboard(getActivity(), searchView);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_KEY_IS_SEARCHABLE, isSearchable);
	}

	@Override
	public void setListShown(boolean shown) {
		setListShown(shown, true);
	}

	@Override
	public void setListShownNoAnimation(boolean shown) {
		setListShown(shown, false);
	}

	/**
	 * This may be invoked before the activity is attached, in which case it does nothing
	 * for a searchable fragment.
	 *
	 * @param shown whether the list is shown instead of the progress layout
	 * @param animate whether to animate the change
	 */
	public void setListShown(boolean shown, boolean animate) {
		if (!isSearchable()) {
			if (animate) {
				// Calls the base versions directly, because this class's one-argument overrides
				// would route straight back into this method.
				super.setListShown(shown);
			} else {
				super.setListShownNoAnimation(shown);
			}
			return;
		}
		// Without an activity there is no context for loading animations, so the call is ignored
		// and isListShown is left unchanged.
		if (getActivity() == null) {
			return;
		}
		if (shown) {
			// Fades in only when the list was hidden before; a second setListShown(true) just
			// re-applies visibility. Hiding fades whenever animate is true.
			if (animate && shown != isListShown) {
				progressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim
						.fade_out));
				listContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim
						.fade_in));
			}
			progressContainer.setVisibility(View.GONE);
			listContainer.setVisibility(View.VISIBLE);
		} else {
			if (animate) {
				progressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim
						.fade_in));
				listContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim
						.fade_out));
			}
			progressContainer.setVisibility(View.VISIBLE);
			listContainer.setVisibility(View.GONE);
		}
		// Updated only on the searchable path; non-searchable calls leave it as it was.
		isListShown = shown;
	}

	@Override
	public void setListAdapter(ListAdapter adapter) {
		super.setListAdapter(adapter);
		if (isSearchable()) {
			setListShown(true);
		}
	}

	protected void setSearchable(boolean searchable) {
		if (isViewSetup) {
			throw new IllegalStateException("Can't set searchable after onCreateView() has been called");
		}
		isSearchable=searchable;
	}

	protected void setSearchQuery(String query) {
		if (!isSearchable()) {
			return;
		}
		if (searchView != null) {
			searchView.setQuery(query, false);
		} else {
			defaultSearch = query;
		}
	}

	@Override
	public void setEmptyText(CharSequence message) {
		if (isSearchable()) {
			emptyView.setText(message);
		} else {
			super.setEmptyText(message);
		}
	}

	private SearchView.OnQueryTextListener onSearchTextListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String query) {
			searchViewContainer.requestFocus();
			ScreenUtils.hideKeyboard(getActivity(), getView());
			return true;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			// Null and empty text both become "", so newText is never null past this point.
			// Example: with currentSearch null, text "" gives one onNewSearch(""), and a following
			// "" is ignored as a duplicate.
			if (TextUtils.isEmpty(newText)) {
				newText = "";
			}

            /* handle sublte scenario where old search query was null, but new search query is
               text. (equals() wont work)
             */
			if (currentSearch == null && newText == null) {
				// ignore the duplicate search
				return true;
			}
			if (currentSearch != null && currentSearch.equals(newText)) {
				// ignore the duplicate search
				return true;
			}
			currentSearch = newText;
			onNewSearch(currentSearch);
			return true;
		}
	};

	/**
	 * Hook for subclasses, called once per distinct query text.
	 */
	protected void onNewSearch(String query) {
		// default to no action
	}

	protected String getCurrentSearch() {
		return currentSearch;
	}

	protected boolean isListShown() {
		return isListShown;
	}

	protected boolean isSearchable() {
		return isSearchable;
	}

}
