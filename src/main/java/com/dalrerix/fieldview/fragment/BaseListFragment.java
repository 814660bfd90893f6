/*
 * Keeps a list's scroll place when the fragment is recreated. onSaveInstanceState stores the first
 * visible position and that row's pixel offset. onCreate reads them back, and the first
 * setListAdapter call after that scrolls to them and clears them. Subclasses get this by setting
 * their adapter through setListAdapter.
 */
package com.dalrerix.fieldview.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

public abstract class BaseListFragment extends ListFragment {

    protected final static String KEY_STATE_LIST_POSITION = "list_position";
    protected final static String KEY_STATE_LIST_TOP = "list_top";

    /**
     * -1 means no position is waiting to be restored; stateTop is read only together with a
     * position of 0 or more.
     */
    protected int statePosition;
    protected int stateTop;

    public BaseListFragment() {
        statePosition = -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initStateToRestore(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initStateToRestore(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            statePosition = savedInstanceState.getInt(KEY_STATE_LIST_POSITION, -1);
            stateTop = savedInstanceState.getInt(KEY_STATE_LIST_TOP);
        }
    }

    @Override
    public void setListAdapter(ListAdapter newAdapter) {
        // Only restore the saved position when no adapter was assigned before this call
        boolean hasAdapter = hasAdapter();
        // hasAdapter is read before the super call because afterwards it would reflect the new
        // adapter. For example, a saved position 12 and top -40 give setSelectionFromTop(12, -40),
        // and clearState then stops a later adapter swap from jumping back.
        super.setListAdapter(newAdapter);

        if (hasStateToRestore() && hasListView() && !hasAdapter) {
            getListView().setSelectionFromTop(statePosition, stateTop);
            clearState();
        }
    }

    private boolean hasAdapter() {
        return getListView() != null && getListView().getAdapter() != null;
    }

    private boolean hasListView() {
        return getListView() != null;
    }

    // Retain list view place
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // If reading the list fails with IllegalStateException, no keys are saved, so onCreate
        // later falls back to -1 and nothing is restored.
        try {
            int position = getListView().getFirstVisiblePosition();
            int top = getListTop();

            outState.putInt(KEY_STATE_LIST_POSITION, position);
            outState.putInt(KEY_STATE_LIST_TOP, top);
        } catch (IllegalStateException e) {
            Log.d("BaseListFragment", "State not saved: " + e.getMessage());
        }
    }

    // Offset of the first visible child from the top of the list
    private int getListTop() {
        ListView list = getListView();
        // With no child views, or a null first child, the offset is 0, so the restore lands on the
        // top edge of the saved row.
        if (list == null || list.getChildCount() <= 0) {
            return 0;
        }
        View listView = list.getChildAt(0);
        return listView == null ? 0 : listView.getTop();
    }

    private void clearState() {
        statePosition = -1;
        stateTop = 0;
    }

    private boolean hasStateToRestore() {
        return statePosition > -1;
    }
}
