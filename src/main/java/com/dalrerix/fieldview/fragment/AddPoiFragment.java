/*
 * Shows a fixed list of point-of-interest kinds to add and, on a click, opens the matching screen
 * in the host's detail container. The list adapter is created after the activity is created and
 * cleared when the view goes away. Task and asset choices first check a user right for the current
 * user and show a no-right toast when it is off, while the form choice has no check. A screen
 * opens only when the host is a LocationActivity; with any other host the click does nothing
 * visible.
 */
package com.dalrerix.fieldview.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.LocationActivity;
import com.dalrerix.fieldview.adapter.AddPoiListAdapter;
import com.dalrerix.fieldview.database.AssetHandler;
import com.dalrerix.fieldview.database.UserRightHandler;
import com.dalrerix.fieldview.util.ToastUtil;

/**
 * Used for selecting the type of poi to create
 */
public class AddPoiFragment extends BaseListFragment {
    public static final String KEY_TASK_TYPE_ID = "key_task_type_id";
    public static final String KEY_CLIPBOARD_ID = "key_clipboard_id";
    public static final String KEY_PARENT_POSITION = "key_parent_position";
    public static final String KEY_FORM_TEMPLATE_ID = "key_form_template_id";
    public static final String KEY_TASK_ID = "key_task_id";
    public static final String KEY_WORKFLOW_COLOUR = "key_workflow_colour";
    /**
     * List positions dispatched in onListItemClick; the clipboard position has no case there, so
     * clicking it does nothing beyond the base handler.
     */
    public static final int POSITION_TASK = 0;
    public static final int POSITION_FORM = 1;
    public static final int POSITION_ASSET = 2;
    public static final int POSITION_CLIPBOARD = 3;

    /**
     * Returns null for any other host so callers can skip the display instead of failing a cast.
     */
    private LocationActivity getLocationActivity() {
        return getActivity() instanceof LocationActivity ? (LocationActivity) getActivity() : null;
    }

    public AddPoiListAdapter getAddPoilistAdapter() {
        return getListAdapter() instanceof AddPoiListAdapter ? (AddPoiListAdapter) getListAdapter() : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_add_poi_extend, container, false);
    }

    @Override
    public void onDestroyView() {
        // Empties the adapter, if one is set, before the base class tears the view down.
        if(getAddPoilistAdapter() != null)
            getAddPoilistAdapter().clear();

        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadItemsIntoList();
    }

    private void loadItemsIntoList() {
        // The null check keeps an adapter that getListAdapter already reports from being replaced
        // by a new one.
        if(getListAdapter() == null)
            getListView().setAdapter(new AddPoiListAdapter(getActivity()));

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        switch (position) {
            case POSITION_TASK:
                loadAddTaskFragment();
                break;
            case POSITION_FORM:
                loadAddFormFragment();
                break;
            case POSITION_ASSET:
                loadAddAssetFragment();
                break;
        }
    }

    private void loadAddTaskFragment() {
        // Right 172 is checked for the current user before the task type list is shown.
        if(new UserRightHandler(getActivity()).isRightEnabled(P2D2.getCurrentUser(), 172)){
            displayFragmentInDetailContainer(new TaskTypeListFragment());
        } else{
            ToastUtil.show(getActivity(), R.string.no_right);
        }
    }

    private void displayFragmentInDetailContainer(Fragment fragment) {
        if (getLocationActivity() == null) return;
        getLocationActivity().displayFragmentInDetailContainer(fragment);
    }

    private void loadAddFormFragment() {
        displayFragmentInDetailContainer(new FormTypeListFragment());
    }

    private void loadAddAssetFragment() {
        // Right 36 gates asset creation for the current user.
        if(new UserRightHandler(getActivity()).isRightEnabled(P2D2.getCurrentUser(), 36)) {
            // A new asset id is generated before anything is shown; an id of zero or below gets
            // the same no-right toast as a missing right. Otherwise the details screen opens for
            // that id, with the current element id as its parent.
            long assetId = new AssetHandler(getActivity()).generateNewAssetId();
            if (assetId > 0) {
                long parentId = P2D2.getCurrentElementID();
                displayFragmentInDetailContainer(AssetDetailsFragment.getInstance(assetId, parentId));
            } else{
                ToastUtil.show(getActivity(), R.string.no_right);
            }
        } else{
            ToastUtil.show(getActivity(), R.string.no_right);
        }
    }
}
