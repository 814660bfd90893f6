package com.dalrerix.fieldview.util.actionbar;

import android.view.View;
import android.view.ViewParent;

/**
 * Finds the views of an action bar's items. An action item's view carries its menu item's id, so
 * the item is looked up by id in the action bar's view tree, then in the rest of its window.
 */
class ActionBarViewWrapper {
    private final ViewParent actionBarView;

    ActionBarViewWrapper(ViewParent actionBarView) {
        this.actionBarView = actionBarView;
    }

    /**
     * The view showing the action item with the given id, or null when the item is not shown in
     * the action bar (e.g. it sits in the overflow menu).
     */
    View getActionItem(int itemId) {
        // A null parent, or one that is not a View, has no item views to search.
        if (!(actionBarView instanceof View)) {
            return null;
        }
        View actionBar = (View) actionBarView;
        View found = actionBar.findViewById(itemId);
        // The window search returns the first view with that id, which may lie outside the action
        // bar.
        return found != null ? found : actionBar.getRootView().findViewById(itemId);
    }
}
