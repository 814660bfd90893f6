/*
 * Defines the contract for a filter tile that builds and reloads its own view and reports actions
 * to a listener. It also decides from the current user's rights whether the single static task
 * graph tile is shown.
 */
package com.dalrerix.fieldview.view;

import android.view.View;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.interfaces.OnFilterTileActionListener;

import java.lang.ref.WeakReference;
import java.util.Set;

public abstract class AbsFilterTileView {

    public static final String TASK_GRAPH_TILE_ID = "-1";
    public static final String TASK_GRAPH_TILE_NAME = "Task S-curve";
    private static final boolean TASK_GRAPH_ENABLED = true;

    private WeakReference<OnFilterTileActionListener> actionListenerRef;


    public void setActionListener(OnFilterTileActionListener actionListener) {
        // Only a weak reference is kept, so getActionListener returns null once the listener has
        // been collected.
        this.actionListenerRef = new WeakReference<>(actionListener);
    }

    public OnFilterTileActionListener getActionListener() {
        return actionListenerRef.get();
    }


    public abstract String getFilterTileId();

    public abstract View build();

    public abstract void reload();

    public static int getStaticTileCount() {
        // Gives one static tile when the task graph is available to the current user, otherwise
        // none.
        return isTaskGraphEnabledForUser() ? 1 : 0;
    }

    public static boolean isTaskGraphEnabledForUser() {
        if (!TASK_GRAPH_ENABLED) {
            return false;
        }

        Set<Integer> userRights = P2D2.getCurrentUser().getRights();

        // Holding either right is enough.
        return userRights.contains(183) || userRights.contains(187);
    }
}
