/*
 * A single point to aim at, such as ViewTarget's view centre.
 */
package com.dalrerix.fieldview.util.actionbar;

import android.graphics.Point;

public interface Target {
    public Point getPoint();
}
