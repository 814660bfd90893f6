/*
 * Holds the user list and a loading flag as LiveData for `UsernameListFragment`. `loadUsers` and
 * `clearUsers` run on background threads and publish with `postValue`. `setHandlers` must be
 * called before `loadUsers`, because the handler is read there.
 */
package com.dalrerix.fieldview.fragment;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dalrerix.fieldview.database.UserHandler;
import com.dalrerix.fieldview.model.User;
import com.dalrerix.fieldview.provider.database.DatabaseUtil;
import com.dalrerix.fieldview.util.SyncUtils;

import java.util.ArrayList;
import java.util.List;

public class UsernameListViewModel extends AndroidViewModel {

    private UserHandler userHandler;

    private MutableLiveData<List<User>> users;
    private MutableLiveData<Boolean> loading;

    public UsernameListViewModel(Application application) {
        super(application);
        users = new MutableLiveData<List<User>>();
        users.setValue(new ArrayList<User>());
        loading = new MutableLiveData<Boolean>();
        // Starts true, so the list is hidden until the first load finishes.
        loading.setValue(true);
    }

    public void loadUsers() {
        // With `postValue`, if true and false are both posted before the main thread runs,
        // observers see only false.
        loading.postValue(true);

        // only load users if the sync is not running and the database exists
        if (SyncUtils.isSyncServiceRunning(getApplication())
                || !DatabaseUtil.databaseExists()) {
            // leave the current users unchanged
        } else {
            users.postValue(userHandler.getUsers());
        }
        loading.postValue(false);
    }

    public void clearUsers() {
        users.postValue(new ArrayList<User>());
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public LiveData<List<User>> getUsers() {
        return users;
    }

    public void setHandlers(UserHandler userHandler) {
        this.userHandler = userHandler;
    }
}
