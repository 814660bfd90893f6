package com.dalrerix.fieldview.util.actionbar;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewParent;

public class ActionItemTarget implements Target {
    private final Activity mActivity;
    private final int mItemId;
    ActionBarViewWrapper mActionBarWrapper;

    public ActionItemTarget(Activity activity, int itemId) {
        mActivity = activity;
        mItemId = itemId;
    }

    @Override
    public Point getPoint() {
        // The wrapper is rebuilt on every call, so the point reflects the current action bar view.
        setUp();
        return new ViewTarget(mActionBarWrapper.getActionItem(mItemId)).getPoint();
    }

    public View getView() {
        setUp();
        return mActionBarWrapper.getActionItem(mItemId);
    }

    protected void setUp() {
        ViewParent actionBarView = new ActionBarReflector(mActivity).getActionBarView();
        this.mActionBarWrapper = new ActionBarViewWrapper(actionBarView);
    }
}
