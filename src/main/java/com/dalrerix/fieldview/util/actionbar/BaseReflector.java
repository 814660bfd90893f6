/*
 * Subclasses supply the home button, and the action bar view is taken to be that button's
 * grandparent.
 */
package com.dalrerix.fieldview.util.actionbar;

import android.view.View;
import android.view.ViewParent;

public abstract class BaseReflector {
    public abstract View getHomeButton();

    public abstract void showcaseActionItem(int index);

    public ViewParent getActionBarView() {
        return getHomeButton().getParent().getParent();
    }
}
