package com.dalrerix.fieldview.util;

import android.content.Context;

import com.dalrerix.fieldview.database.SettingHandler;
import com.dalrerix.fieldview.database.UserHandler;
import com.dalrerix.fieldview.database.UserRightHandler;
import com.dalrerix.fieldview.model.User;

public class UserUtil {
    public static void initUserRights(Context context, User user){
        user.setRights(new UserRightHandler(context).getViewTaskRights(user.getUserId()));
    }

    public static void initUserSettings(Context context, User user){
        user.setSettings(new SettingHandler(context).getSettings(user.getUserId()));
    }

    public static User getUserById(Context context, long userId){
        return new UserHandler(context).get(userId);
    }
}
