/*
 * Gives the centre of a view in window coordinates, either for a given view or for one found by id
 * in an activity.
 */
package com.dalrerix.fieldview.util.actionbar;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

public class ViewTarget implements Target
{
    private final View mView;

    public ViewTarget(View view) {
        mView = view;
    }

    public ViewTarget(int viewId, Activity activity) {
        // findViewById returns null when no view has this id, and getPoint then throws.
        mView = activity.findViewById(viewId);
    }

    @Override
    public Point getPoint() {
        int[] location = new int[2];
        mView.getLocationInWindow(location);

        // Example: a view at (40, 100) that is 200 by 50 gives (140, 125); odd sizes lose half a
        // pixel to integer division.
        int x = location[0] + mView.getWidth() / 2;
        int y = location[1] + mView.getHeight() / 2;

        return new Point(x, y);
    }
}
