package com.dalrerix.fieldview.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.model.User;

import java.util.List;

/**
 * Users who can log in on this device: the full name (or the user name when there is none) as
 * title and the organisation as subtitle. The checked row is the user to log in as.
 */
public class UsernameListAdapter extends SimpleTwoLineAdapter<User> {

    public UsernameListAdapter(Context context, List<User> users) {
        super(context, users, R.layout.list_item_username);
    }

    @Override
    protected String getTitle(User user) {
        // A null or empty full name falls back to the user name.
        return !TextUtils.isEmpty(user.getFullname()) ? user.getFullname() : user.getUsername();
    }

    @Override
    protected String getSubTitle(User user) {
        return user.getOrganisation();
    }
}
