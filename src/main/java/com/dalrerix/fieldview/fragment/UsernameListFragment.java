/*
 * Shows the users that can log in, backed by a fragment-scoped `UsernameListViewModel`. `onAttach`
 * creates the model and gives it a `UserHandler`. `onActivityCreated` builds the adapter and
 * starts a background load. LiveData observers push each new list into the adapter and switch
 * between the list and the progress view. The clicked row stays checked in single-choice mode, and
 * `getSelectedUser` reads it back.
 */
package com.dalrerix.fieldview.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.LoginActivity;
import com.dalrerix.fieldview.adapter.UsernameListAdapter;
import com.dalrerix.fieldview.database.UserHandler;
import com.dalrerix.fieldview.model.User;

import java.util.List;

public class UsernameListFragment extends ListFragment
{

    UsernameListViewModel viewModel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        UserHandler handler = new UserHandler(context);
        // Scoped to this fragment, so the model and its data survive view recreation. Each attach
        // replaces the handler.
        viewModel = new ViewModelProvider(this).get(UsernameListViewModel.class);
        viewModel.setHandlers(handler);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        initListView();
        // The first creation gets the empty list from the model constructor; after recreation it
        // gets the list already loaded.
        createAdapter(viewModel.getUsers().getValue());
        loadUsersAsync();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        viewModel = null;
    }

    private void initListView() {
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getListView().setSelector(R.drawable.selector_holo_blue_transparent_lighter);

        setEmptyText(getString(R.string.login_user_list_empty));
    }

    //creates the adapter
    private void createAdapter(List<User> users) {
        final UsernameListAdapter adapter = new UsernameListAdapter(getActivity(), users);
        // The observers are bound to the view lifecycle, so they are dropped with the view and not
        // duplicated when `createAdapter` runs for a new view.
        viewModel.getUsers().observe(getViewLifecycleOwner(), new Observer<List<User>>() {
            @Override
            public void onChanged(List<User> users) {
                adapter.setList(users);
                adapter.notifyDataSetChanged();
            }
        });
        setListAdapter(adapter);
        // While users are loading, the list is hidden and the progress is shown instead.
        viewModel.getLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean newValue) {
                if(newValue) {
                    setListShown(false);
                } else {
                    setListShown(true);
                }
            }
        });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        // The list marks the checked item before this callback, so `getSelectedUser` already
        // returns the clicked user.
        getLoginActivity().updatePasswordFragment();
        super.onListItemClick(l, v, position, id);
    }

    private LoginActivity getLoginActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof LoginActivity) {
            return (LoginActivity) activity;
        } else {
            return null;
        }
    }

    public User getSelectedUser()
    {
        User user = null;
        if (getListView() != null)
        {
            // With nothing checked this is `INVALID_POSITION`, and the method returns null.
            int position = getListView().getCheckedItemPosition();
            if (position != ListView.INVALID_POSITION)
            {
                user = (User) getListView().getItemAtPosition(position);
            }
        }

        return user;
    }

    private void loadUsersAsync() {
        // The local copy keeps the model reachable in the background task even after
        // `onDestroyView` nulls the field.
        final UsernameListViewModel model = viewModel;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                model.loadUsers();
                return null;
            }
        }.execute();
    }

    private void clearUsersAsync() {
        final UsernameListViewModel model = viewModel;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                model.clearUsers();
                return null;
            }
        }.execute();
    }

    // Clear the selection and reload the users
    public void resetUserList()
    {
        getListView().clearChoices();
        loadUsersAsync();
    }

    // Make the list contain no users
    public void clearUserList()
    {
        getListView().clearChoices();
        clearUsersAsync();
    }
}
