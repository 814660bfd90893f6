/*
 * Lists news feed messages read from the NEWSFEED_MESSAGES URI through a TypedLoader, managed by
 * the fragment's LoaderManager. The first load is started only when the sync service is not
 * running; restartLoader is the way to load again later. Each finished load creates the list
 * adapter or refills the existing one. Public methods show or hide the whole feed view.
 */
package com.dalrerix.fieldview.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.adapter.NewsFeedMessageListAdapter;
import com.dalrerix.fieldview.model.Message;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.SyncUtils;
import com.dalrerix.fieldview.util.typewriter.loader.TypedLoader;

import java.util.List;

public class NewsFeedFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<Message>> {

	/**
	 * The loader id comes from this instance's hash code, so each fragment instance uses its own
	 * id in the LoaderManager.
	 */
	private final int LOADER_ID = hashCode();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initListView();
		// While a sync is running no loader is started here, and the list stays empty until
		// restartLoader is called.
		if (!SyncUtils.isSyncServiceRunning(getContext())) {
			initLoader();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void initListView() {
		setEmptyText(getString(R.string.login_newsfeed_empty));
		// The list is marked shown right away, so the empty text appears instead of a progress
		// spinner before data arrives.
		setListShownNoAnimation(true);
		getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
		getListView().setDivider(getListDivider());
		getListView().setDividerHeight(1);
		getListView().setSelector(android.R.color.transparent);
	}

	private void initLoader() {
		getLoaderManager().initLoader(LOADER_ID, null, this);
	}

	public void restartLoader() {
		// Unlike initLoader, this throws away any existing loader with the same id and queries
		// again.
		getLoaderManager().restartLoader(LOADER_ID, null, this);
	}

	@Override
	public Loader<List<Message>> onCreateLoader(int id, Bundle args) {
		TypedLoader<Message> loader = new TypedLoader<Message>(getActivity(), Message.class, Uris.NEWSFEED_MESSAGES,
				null, null, null, null);
		// forceLoad starts the query at once rather than waiting for the loader to be started.
		loader.forceLoad();
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<List<Message>> loader, List<Message> data) {
		// The first result creates the adapter. Later results swap its list and notify it, so the
		// ListView keeps its adapter.
		if (listHasAnAdapter()) {
			updateAdapter(data);
		}
		else {
			createAdapter(data);
		}
	}

	@Override
	public void onLoaderReset(Loader<List<Message>> loader) {

	}

	private boolean listHasAnAdapter() {
		return getListAdapter() != null;
	}

	private void createAdapter(List<Message> messages) {
		setListAdapter(new NewsFeedMessageListAdapter(getActivity(), messages));

	}

	private void updateAdapter(List<Message> messages) {
		NewsFeedMessageListAdapter adapter = (NewsFeedMessageListAdapter) getListAdapter();
		adapter.setList(messages);
		adapter.notifyDataSetChanged();
	}

	private Drawable getListDivider() {
		return new ColorDrawable(Color.parseColor("#DDDDDD"));
	}

	public void showNewsFeed() {
		// getView() is null before onCreateView and after onDestroyView, so call this only while
		// the view exists. GONE also removes the view from layout.
		this.getView().setVisibility(View.VISIBLE);
	}

	public void hideNewsFeed() {
		this.getView().setVisibility(View.GONE);
	}

}
