/*
 * Finds the home button in an activity by the platform android.R.id.home id, giving BaseReflector
 * a start point for finding the action bar.
 */
package com.dalrerix.fieldview.util.actionbar;

import android.app.Activity;
import android.view.View;

public class ActionBarReflector extends BaseReflector {
    private Activity mActivity;

    public ActionBarReflector(Activity activity) {
        mActivity = activity;
    }

    @Override
    public View getHomeButton() {
        View home = mActivity.findViewById(android.R.id.home);
        // Throws instead of returning null, so callers such as getActionBarView never get a null
        // back from here.
        if (home == null) {
            throw new RuntimeException("insertShowcaseViewWithType cannot be used when the theme has no ActionBar");
        }
        return home;
    }

    @Override
    public void showcaseActionItem(int itemId) {
    }
}
