/*
 * The dialog's title is set and loading starts in onActivityCreated, once the dialog exists.
 * onCreateLoader builds a typed query over the messages URI, and each finished load replaces the
 * list adapter. The list's empty view shows while no messages are present.
 */
package com.dalrerix.fieldview.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.adapter.MessageListAdapter;
import com.dalrerix.fieldview.model.Message;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.typewriter.loader.TypedLoader;

import java.util.List;

/**
 * Lists messages from the content provider. Its one loader lives in the fragment's own loader
 * manager, which keeps it when the dialog is rebuilt.
 */
public class MessagesDialogFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<List<Message>> {

    public static final String FRAGMENT_TAG = "messages_dialog_fragment";

    private ListView list;
    private Loader<List<Message>> loader;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setTitle(R.string.messages_dialog_title);
        // Loader id 0. If a loader with that id already exists, initLoader reuses it without
        // calling onCreateLoader and delivers its last result again.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_messages_dialog, container);
        list = (ListView) view.findViewById(android.R.id.list);
        // A ListView shows the empty view in place of the list while its adapter has no items,
        // including before the first load finishes, when no adapter is set yet.
        list.setEmptyView(view.findViewById(android.R.id.empty));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        list = null;
        // The loader itself stays with the loader manager; only the view and this fragment's
        // reference to the loader are dropped.
        loader = null;
    }

    @Override
    public Loader<List<Message>> onCreateLoader(int id, Bundle args) {
        // The application context keeps the loader from holding the activity, which can be
        // destroyed while the loader lives on.
        loader = new TypedLoader<>(getActivity().getApplicationContext(), Message.class, Uris.MESSAGES, null, null, null, null);
        // forceLoad requests a load immediately.
        loader.forceLoad();
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<List<Message>> loader, List<Message> data) {
        populateListView(data);
    }

    @Override
    public void onLoaderReset(Loader<List<Message>> loader) {

    }

    private void populateListView(List<Message> messages) {
        // A new adapter is built for each result instead of the old one being updated.
        MessageListAdapter adapter = new MessageListAdapter(getActivity(), messages);
        list.setAdapter(adapter);
    }

}
