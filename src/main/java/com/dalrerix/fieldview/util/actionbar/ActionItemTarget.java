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
        // A toolbar action bar (the platform's since API 21) has no android.R.id.home view, which
        // the reflector needs; its items are then looked up in the whole window.
        ViewParent actionBarView = mActivity.findViewById(android.R.id.home) != null
                ? new ActionBarReflector(mActivity).getActionBarView()
                : (ViewParent) mActivity.getWindow().getDecorView();
        this.mActionBarWrapper = new ActionBarViewWrapper(actionBarView);
    }
}
